// Stand-in for Google Play's billing service (com.android.vending.billing.IInAppBillingService, which anjlab's
// BillingProcessor binds): billing supported, the three VIP subscriptions with prices, and every purchase
// answered unpaid (user cancelled) unless a test calls answerPaid. A paid purchase's buy intent carries what
// Play's screen would return, under a stand-in signature that no licence key verifies. A bought subscription is
// owned: it is listed, and buying it again answers "already owned".
package com.dallavel.interracial.stub.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Imitates the in-app billing service: it reports billing as supported, prices three
 * subscriptions, and records each paid purchase so that it is listed and cannot be bought twice.
 */
public class PlayBillingStub extends IInAppBillingService.Stub {
    private static final int OK = 0, USER_CANCELED = 1, UNAVAILABLE = 3, ALREADY_OWNED = 7;
    private static final String SIGNATURE = "c3RhbmQtaW4=";
    private static final String[][] SKUS = {{"1.month.vip.membership", "29.99", "P1M"},
            {"3.months.vip.membership", "59.99", "P3M"}, {"6.months.vip.membership", "89.99", "P6M"}};

    private final Context context;
    private final ArrayList<String> owned = new ArrayList<>(), signatures = new ArrayList<>();
    private boolean paid;

    public PlayBillingStub(Context context) {
        this.context = context;
    }

    /** Purchases from now on are paid. */
    public void answerPaid() {
        paid = true;
    }

    private static Bundle answer(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers OK for any API version and item type, whereas Play rejects versions or types it
        // does not support.
        return OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            for (String[] s : SKUS) {
                if (!s[0].equals(id)) continue;
                try {
                    details.add(new JSONObject().put("productId", id).put("type", "subs")
                            .put("title", "VIP membership").put("price", "$" + s[1])
                            .put("price_amount_micros", Math.round(Double.parseDouble(s[1]) * 1e6))
                            .put("price_currency_code", "USD").put("subscriptionPeriod", s[2]).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle b = answer(OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        for (String p : owned) if (p.contains("\"" + sku + "\"")) return answer(ALREADY_OWNED);
        // Play would return a buy intent and report cancellation only through the purchase
        // screen's result; here getBuyIntent itself answers 1 (user cancelled).
        if (!paid) return answer(USER_CANCELED);
        String purchase;
        try {
            purchase = new JSONObject().put("orderId", "GPA.PLAY." + (owned.size() + 1)).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", "play-token-" + (owned.size() + 1))
                    .put("autoRenewing", true).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.add(purchase);
        signatures.add(SIGNATURE);
        Intent result = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", SIGNATURE);
        Bundle b = answer(OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, owned.size(), result, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = answer(OK);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", "subs".equals(type) ? owned : new ArrayList<>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", "subs".equals(type) ? signatures : new ArrayList<>());
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Always answers 3 (billing unavailable), whereas Play consumes the purchase.
        return UNAVAILABLE;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return answer(UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return answer(UNAVAILABLE);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        return answer(UNAVAILABLE);
    }
}
