/*
 * Holds one static BillingProcessor and the Activity it was made for, so any screen can look up
 * subscription listings or start a subscription purchase. init must run before getSkuDetailList,
 * subscribe or getBillingProcessor, because until then, and after release, both fields are null.
 * Each init releases the previous processor first, so at most one processor is held and the screen
 * that called init last owns it.
 */
package com.dallavel.interracial.common;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * One BillingProcessor for subscriptions, owned by the screen that last called init.
 */
public class BillingManager {
    // Placeholder: the project has no licence key and makes none. It must not be empty: the library
    // skips the signature check for an empty key, while this one fails it, so the check stays in force.
    private static final String LICENSE_KEY_PLACEHOLDER = "LICENSE_KEY_PLACEHOLDER";

    private static BillingProcessor billingProcessor;
    private static Activity activity;

    public static void init(Activity act, BillingProcessor.IBillingHandler handler) {
        release();
        activity = act;
        billingProcessor = new BillingProcessor(act, LICENSE_KEY_PLACEHOLDER, handler);
    }

    public static List<SkuDetails> getSkuDetailList(ArrayList<String> productIds) {
        return billingProcessor.getSubscriptionListingDetails(productIds);
    }

    public static void subscribe(String productId) {
        // The purchase flow starts from the Activity stored by init, not from the screen that
        // calls subscribe.
        billingProcessor.subscribe(activity, productId);
    }

    public static BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    public static void release() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        billingProcessor = null;
        activity = null;
    }
}
