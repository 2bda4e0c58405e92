/*
 * Drives the change-email screen against the stub API server, once from the settings entry and
 * once built directly with a stored token. The send helper fills both fields and taps the submit
 * view, so every attempt passes through the screen's own checks before any request is made. The
 * success test checks the toast, both stored email preferences, and that only the new address logs
 * in afterwards. The failure test shows that the local checks and a server refusal leave the
 * account unchanged.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dallavel.interracial.activity.ActivityChangeEmail;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Changing the email. */
public class ChangeEmailTest extends AppTestBase {

    /**
     * Each call overwrites both fields, so one screen instance can be reused for several attempts
     * in a row.
     */
    private static void send(ActivityChangeEmail c, String email, String password) {
        ((EditText) c.findViewById(R.id.et_email)).setText(email);
        ((EditText) c.findViewById(R.id.et_password)).setText(password);
        c.findViewById(R.id.tv_change_email).performClick();
    }

    @Test
    public void newEmailFromSettingsLogsInAndTheOldOneNoLonger() throws Exception {
        openSettings().findViewById(R.id.layout_change_email).performClick();
        ActivityChangeEmail c = next(ActivityChangeEmail.class);
        assertEquals("Current email: " + ApiServerStub.SEED_EMAIL, ((TextView) c.findViewById(R.id.tv_current_email)).getText().toString());
        send(c, "alex.new@example.com", ApiServerStub.SEED_PASSWORD);
        // The request completes asynchronously; the screen finishing is the sign that the server
        // accepted it, so the assertions run only after that.
        waitFor(c::isFinishing);
        assertEquals(app.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("alex.new@example.com", prefs().getString("loginname", ""));
        assertEquals("alex.new@example.com", prefs().getString("user_email", ""));
        assertTrue(logsIn("alex.new@example.com", ApiServerStub.SEED_PASSWORD));
        assertFalse(logsIn(ApiServerStub.SEED_EMAIL, ApiServerStub.SEED_PASSWORD));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordLeaveTheEmail() throws Exception {
        // Storing the seed token first lets the screen be built directly, without going through
        // login and settings.
        prefs().edit().putString("token", ApiServerStub.SEED_TOKEN).commit();
        ActivityChangeEmail c = Robolectric.buildActivity(ActivityChangeEmail.class).setup().get();
        // A single space counts as empty: the email tip is shown and no request goes out.
        send(c, " ", ApiServerStub.SEED_PASSWORD);
        assertEquals(app.getString(R.string.reg_email_empty_tip), ShadowToast.getTextOfLatestToast());
        send(c, "alex.new@example.com", "");
        assertEquals(app.getString(R.string.reg_password_empty_tip), ShadowToast.getTextOfLatestToast());
        send(c, "alex.new@example.com", "wrong-password");
        // This message comes from the stub server, so the test waits for it instead of asserting
        // at once; afterwards the screen stays open.
        waitFor(() -> "Password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.isFinishing());
        assertTrue(logsIn(ApiServerStub.SEED_EMAIL, ApiServerStub.SEED_PASSWORD));
    }
}
