/*
 * Walks the upgrade screen: its three-page intro pager and dots, the three plans with prices and
 * legal links, and purchases through the billing stub. openUpgrade reaches the screen from the
 * main screen and waits until the upgrade button is clickable. Billing outcomes are read from the
 * "GooglePay" log tag, and assertStillUnpaid asks the server for VIP info, which must stay empty.
 * One test has the billing stub answer unpaid. The other answers paid and follows the purchase
 * until the licence key and then the server refuse it.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.Constants;

import com.dallavel.interracial.activity.ActivityDefaultWeb;
import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityPayVIP;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Upgrade through the Play billing stand-in; no purchase gets past the licence key or the server. */
public class PayVipTest extends AppTestBase {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private ActivityPayVIP openUpgrade() {
        ActivityMain main = startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class);
        main.findViewById(R.id.layout_vip_membership).performClick();
        ActivityPayVIP pay = next(ActivityPayVIP.class);
        // The upgrade button is only tapped after it becomes clickable; taps before then are not
        // part of these tests.
        waitFor(pay.findViewById(R.id.tv_upgrade_now)::isClickable);
        return pay;
    }

    private void waitForBillingError(int code) {
        // The app logs billing errors as "onBillingError:" followed by the code, so the match must
        // be exact.
        waitFor(() -> ShadowLog.getLogsForTag("GooglePay").stream().anyMatch(l -> l.msg.equals("onBillingError:" + code)));
    }

    private void assertStillUnpaid() throws Exception {
        // Null data from GetVIPInfo means the seeded user has no membership on the server.
        assertNull(ApiClient.getApiService().GetVIPInfo(ApiServerStub.SEED_TOKEN).execute().body().data);
    }

    @Test
    public void plansShowPricesAndLinksAndAnUnpaidPurchaseChangesNothing() throws Exception {
        ActivityPayVIP pay = openUpgrade();
        ViewPager pager = pay.findViewById(R.id.viewpager);
        LinearLayout dots = pay.findViewById(R.id.layout_why_dian);
        assertEquals(3, pager.getAdapter().getCount());
        // Turning to page 2 must move the "on" dot to the third dot and turn the first dot off.
        pager.setCurrentItem(2);
        assertEquals(3, dots.getChildCount());
        assertEquals(R.mipmap.ic_dian_on, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_dian_off, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        View one = pay.findViewById(R.id.layout_1_month), three = pay.findViewById(R.id.layout_3_months),
                six = pay.findViewById(R.id.layout_6_months);
        assertEquals("Basic $29.99 Only 1.00 / day", text(one, R.id.tv_flag) + " " + text(one, R.id.tv_price) + " " + text(one, R.id.tv_price_sub));
        assertEquals("Popular $59.99 Only 20.00 / month", text(three, R.id.tv_flag) + " " + text(three, R.id.tv_price) + " " + text(three, R.id.tv_price_sub));
        assertEquals("Best value $89.99 Only 15.00 / month", text(six, R.id.tv_flag) + " " + text(six, R.id.tv_price) + " " + text(six, R.id.tv_price_sub));
        // Choosing a plan tab shows that plan's layout and hides the why tab.
        pay.findViewById(R.id.tv_3_months).performClick();
        assertEquals(View.VISIBLE, three.getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.layout_why).getVisibility());

        TextView desc = three.findViewById(R.id.tv_vip_desc);
        // The spans come back in text order, so index 0 is the terms link and index 1 the privacy
        // link.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        String[] titles = {"Terms of Service", "Privacy Policy"}, urls = {"http://vendor.example/terms_of_use", "http://vendor.example/privacy_policy"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(desc);
            // Each link opens the in-app web screen with a title and URL extra instead of a
            // browser.
            Intent web = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityDefaultWeb.class.getName(), web.getComponent().getClassName());
            assertEquals(titles[i], web.getStringExtra("title"));
            assertEquals(urls[i], web.getStringExtra("url"));
        }

        // From the why tab, upgrade only turns to the six-month plan; there it orders and asks Play, which answers unpaid.
        pay.findViewById(R.id.tv_why).performClick();
        View upgrade = pay.findViewById(R.id.tv_upgrade_now);
        upgrade.performClick();
        assertEquals(View.VISIBLE, six.getVisibility());
        // The second tap is made on the six-month plan, so it places an order.
        upgrade.performClick();
        waitForBillingError(Constants.BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE);
        // No intent sender was launched, because Play never got as far as a purchase screen.
        assertNull(shadowOf(pay).getLastIntentSenderRequest());
        assertStillUnpaid();
    }

    @Test
    public void paidPurchaseStopsAtTheLicenceKeyAndThenAtTheServerCheck() throws Exception {
        // The billing stub is set to answer paid before the screen opens.
        billing.answerPaid();
        ActivityPayVIP pay = openUpgrade();
        pay.findViewById(R.id.tv_1_month).performClick();
        View upgrade = pay.findViewById(R.id.tv_upgrade_now);
        upgrade.performClick();
        // A paid answer surfaces as an intent sender for the Play purchase screen.
        waitFor(() -> shadowOf(pay).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadowOf(pay).getLastIntentSenderRequest();
        // Sending the request starts Play's screen; its started intent is then handed back as the
        // result under the same request code.
        request.send();
        Intent paid = shadowOf(app).getNextStartedActivity();
        shadowOf(pay).callOnActivityResult(request.requestCode, Activity.RESULT_OK, paid);
        // The placeholder licence key can't verify Play's signature: the app never reports the purchase.
        waitForBillingError(Constants.BILLING_ERROR_INVALID_SIGNATURE);
        assertTrue(ShadowLog.getLogsForTag("GooglePay").stream().noneMatch(l -> l.msg.startsWith("onProductPurchased")));

        // Play now lists the subscription as owned; the app sends it to the server, which refuses it.
        upgrade.performClick();
        waitFor(() -> "The purchase could not be verified with the store".equals(ShadowToast.getTextOfLatestToast()));
        assertStillUnpaid();
    }
}
