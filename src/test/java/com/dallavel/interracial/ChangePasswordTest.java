/*
 * Exercises the change-password screen, whose three fields send fills before tapping the change
 * view. The happy path starts from settings and shows that the new password logs in, the old one
 * fails, and no password is left in preferences. The second test walks every local check in order
 * through one reused screen. It then sends a wrong current password, which the stub server
 * rejects.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dallavel.interracial.activity.ActivityChangePassword;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Changing the password. */
public class ChangePasswordTest extends AppTestBase {

    private static void send(ActivityChangePassword c, String current, String password, String again) {
        ((EditText) c.findViewById(R.id.et_current_password)).setText(current);
        ((EditText) c.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) c.findViewById(R.id.et_new_password_again)).setText(again);
        c.findViewById(R.id.tv_change_password).performClick();
    }

    @Test
    public void newPasswordFromSettingsLogsInAndTheOldOneNoLonger() throws Exception {
        openSettings().findViewById(R.id.layout_change_password).performClick();
        ActivityChangePassword c = next(ActivityChangePassword.class);
        send(c, ApiServerStub.SEED_PASSWORD, "newpass42", "newpass42");
        waitFor(c::isFinishing);
        assertEquals(app.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());
        // After a successful change, no password is kept under "loginpwd".
        assertFalse(prefs().contains("loginpwd"));
        assertTrue(logsIn(ApiServerStub.SEED_EMAIL, "newpass42"));
        assertFalse(logsIn(ApiServerStub.SEED_EMAIL, ApiServerStub.SEED_PASSWORD));
    }

    @Test
    public void eachCheckAndAWrongCurrentPasswordLeaveThePassword() throws Exception {
        prefs().edit().putString("token", ApiServerStub.SEED_TOKEN).commit();
        ActivityChangePassword c = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
        String p = ApiServerStub.SEED_PASSWORD;
        // Each row holds the current password, the new one, its repeat and the expected toast. The
        // rows follow the screen's check order, so each row breaks one rule while the fields
        // checked before it are valid. For example, the second row has a valid current password
        // and a single space as the new one, which counts as empty.
        String[][] cases = {{"", "newpass42", "newpass42", app.getString(R.string.reg_password_empty_tip)},
                {p, " ", "newpass42", app.getString(R.string.new_password_empty_tip)},
                {p, "newpass42", "", app.getString(R.string.new_password_confire_empty_tip)},
                {p, "newpass42", "newpass43", app.getString(R.string.password_equal_tip)}};
        // All rows share one screen instance because send overwrites every field each time.
        for (String[] testCase : cases) {
            send(c, testCase[0], testCase[1], testCase[2]);
            assertEquals(testCase[3], ShadowToast.getTextOfLatestToast());
        }
        send(c, "wrong-password", "newpass42", "newpass42");
        // The refusal arrives from the stub server, so the test waits for its toast; the screen
        // then stays open and the seed password still logs in.
        waitFor(() -> "Current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.isFinishing());
        assertTrue(logsIn(ApiServerStub.SEED_EMAIL, p));
    }
}
