/*
 * Drives the login screen, both from the welcome screen and on its own. A correct login stores the
 * token and user name, keeps the email but not the password, and closes both earlier screens.
 * Blank fields only show a toast and start nothing, and a wrong password leaves the stored state
 * untouched.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dallavel.interracial.activity.ActivityForgotPwd;
import com.dallavel.interracial.activity.ActivityLogOrReg;
import com.dallavel.interracial.activity.ActivityLogin;
import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in. */
public class LoginTest extends AppTestBase {

    @Test
    public void logInFromWelcomeSavesUserClosesWelcomeAndOpensMain() {
        // An empty token makes startLoggedIn open the welcome screen as a logged-out user.
        ActivityLogOrReg welcome = startLoggedIn("", ActivityLogOrReg.class);
        welcome.findViewById(R.id.tv_login).performClick();
        ActivityLogin login = next(ActivityLogin.class);
        logIn(login, ApiServerStub.SEED_EMAIL, ApiServerStub.SEED_PASSWORD);
        next(ActivityMain.class);
        // The password goes in the request body, not in a request line that logs keep.
        assertTrue(server.requestLines().stream().noneMatch(l -> l.contains(ApiServerStub.SEED_PASSWORD)));
        assertTrue(welcome.isFinishing());
        assertTrue(login.isFinishing());
        assertFalse(prefs().getString("token", "").isEmpty());
        assertEquals("Alex", prefs().getString("user_name", ""));
        // A fresh login screen refills the email from the stored login but leaves the password
        // empty, and no loginpwd entry is ever stored.
        ActivityLogin again = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals(ApiServerStub.SEED_EMAIL, field(again, R.id.et_email).getText().toString());
        assertEquals("", field(again, R.id.et_password).getText().toString());
        assertFalse(prefs().contains("loginpwd"));
    }

    @Test
    public void emptyFieldsToastWithoutRequestAndForgotPasswordOpens() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // An email of a single space counts as empty. The email is checked before the password.
        logIn(login, " ", ApiServerStub.SEED_PASSWORD);
        assertEquals(app.getString(R.string.reg_email_empty_tip), ShadowToast.getTextOfLatestToast());
        logIn(login, ApiServerStub.SEED_EMAIL, "");
        assertEquals(app.getString(R.string.reg_password_empty_tip), ShadowToast.getTextOfLatestToast());
        // Waiting in real time gives any request that slipped out time to answer. Exactly two
        // toasts and no started screen show that none was sent.
        idleReal(300);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).peekNextStartedActivity());
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        next(ActivityForgotPwd.class);
    }

    @Test
    public void wrongPasswordShowsServerErrorAndSavesNothing() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        logIn(login, ApiServerStub.SEED_EMAIL, "wrong-password");
        // The toast carries the server's own error text, and no token or login name is stored.
        waitFor(() -> "Incorrect email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs().getString("token", ""));
        assertEquals("", prefs().getString("loginname", ""));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    private static EditText field(ActivityLogin login, int id) {
        return login.findViewById(id);
    }

    private void logIn(ActivityLogin login, String email, String password) {
        field(login, R.id.et_email).setText(email);
        field(login, R.id.et_password).setText(password);
        login.findViewById(R.id.tv_login).performClick();
    }

    /**
     * Waits on the wall clock: the waitFor condition turns true only once millis have passed, so
     * the looper keeps running until then.
     */
    private void idleReal(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
