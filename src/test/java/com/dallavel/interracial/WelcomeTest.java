/*
 * Checks the welcome screen that a logged-out user sees: its three-page pager, the row of dots
 * that marks the current page, and the sign-up and log-in buttons that open their screens.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dallavel.interracial.activity.ActivityLogOrReg;
import com.dallavel.interracial.activity.ActivityLogin;
import com.dallavel.interracial.activity.ActivityRegister;

import org.junit.Test;

/** The welcome screen. */
public class WelcomeTest extends AppTestBase {

    @Test
    public void pagerDotsFollowThePageAndButtonsOpenSignUpAndLogIn() {
        // An empty token opens the screen as a logged-out user.
        ActivityLogOrReg welcome = startLoggedIn("", ActivityLogOrReg.class);
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        LinearLayout dots = welcome.findViewById(R.id.layout_dian);
        assertEquals(3, pager.getAdapter().getCount());
        assertDots(dots, 0);
        // Moving the pager must light the third dot and dim the first.
        pager.setCurrentItem(2);
        assertDots(dots, 2);
        welcome.findViewById(R.id.tv_sign_up).performClick();
        next(ActivityRegister.class);
        welcome.findViewById(R.id.tv_login).performClick();
        next(ActivityLogin.class);
    }

    private static void assertDots(LinearLayout dots, int on) {
        assertEquals(3, dots.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Robolectric's shadow drawable keeps the resource id it was made from, which tells
            // the on dot from the off dots.
            int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == on ? R.mipmap.ic_logorreg_dian_on : R.mipmap.ic_logorreg_dian_off, res);
        }
    }
}
