package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityPayVIP;
import com.dallavel.interracial.activity.ActivityVipInfo;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;

import java.time.LocalDate;

/** Membership, priced by the Play billing stand-in. */
public class VipInfoTest extends AppTestBase {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void vipUserSeesOwnPlanWithItsPriceAndDateAndCanChangePlan() {
        // Puts Alex on the second product, the three-month plan, which the stub server makes end
        // three months from now.
        server.makeVip(ApiServerStub.SEED_EMAIL, ApiServerStub.PRODUCT_IDS[1]);
        ActivityMain main = startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class);
        main.findViewById(R.id.layout_vip_membership).performClick();
        ActivityVipInfo info = next(ActivityVipInfo.class);
        View screen = info.findViewById(R.id.layout);
        // The layout turning visible marks the screen as loaded.
        waitFor(() -> screen.getVisibility() == View.VISIBLE);
        // The three-month plan's own SKU, not the last one Play lists (six months, $89.99).
        assertEquals("Popular", text(screen, R.id.tv_flag));
        assertEquals("$59.99", text(screen, R.id.tv_price));
        // $59.99 over three months is 19.997, shown rounded as 20.00 a month.
        assertEquals("Only 20.00 / month", text(screen, R.id.tv_price_sub));
        // Only the day is compared, in ISO form, so the time the server keeps along with it does
        // not matter.
        assertEquals(LocalDate.now().plusMonths(3).toString(), text(screen, R.id.tv_date));
        screen.findViewById(R.id.tv_change_plan).performClick();
        next(ActivityPayVIP.class);
    }
}
