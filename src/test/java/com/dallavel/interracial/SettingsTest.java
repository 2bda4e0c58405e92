/*
 * Drives the settings screen against the ApiServerStub server and checks three things: the
 * screen's state, what the server then holds, and which screen opens next. The helpers keep a
 * fixed order. loaded() builds the activity and waits for its layout, a click opens a confirm
 * dialog, answer() reads and replies to it, and serverSetting() or listSeenBy() then asks the
 * server directly. Tests share the AppTestBase server and preferences, so a token must be written
 * before the activity is built.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavel.interracial.activity.ActivityAbout;
import com.dallavel.interracial.activity.ActivityChangeEmail;
import com.dallavel.interracial.activity.ActivityChangePassword;
import com.dallavel.interracial.activity.ActivityLogOrReg;
import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivitySettings;
import com.dallavel.interracial.model.NotificationInfo;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The settings screen. */
public class SettingsTest extends AppTestBase {

    /**
     * A switch's state is read as the mipmap id its drawable was created from, so it compares
     * against R.mipmap.ic_swith_on or ic_swith_off and not against any view flag.
     */
    private static int switchOf(ActivitySettings s, int id) {
        return shadowOf(((ImageView) s.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private NotificationInfo serverSetting() throws IOException {
        // Goes through the app's own API client rather than the screen, so an assertion on it
        // proves the toggle reached the server and not just the icon.
        return ApiClient.getApiService().GetUserSetting().execute().body().data;
    }

    private ActivitySettings loaded() {
        ActivitySettings s = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // Tests click only after R.id.layout turns visible, which they treat as the point when the
        // fetched settings have been applied to the switches.
        waitFor(() -> s.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
        return s;
    }

    /** Answers the latest confirm dialog, after checking its question. */
    private static void answer(String question, boolean yes) {
        // getLatestDialog returns the most recently shown dialog, so answer must be called right
        // after the click that opens the confirm.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
        // tv_ok confirms and tv_cancel declines; the question is asserted first, so a click that
        // opens the wrong dialog fails before any reply is sent.
        d.findViewById(yes ? R.id.tv_ok : R.id.tv_cancel).performClick();
    }

    private String listSeenBy(String email) throws IOException {
        // Logs in as the given seeded email with the shared seed password, so the list is fetched
        // as that user sees it.
        String token = ApiClient.getApiService().UserLogin(email, ApiServerStub.SEED_PASSWORD).execute().body().data.token;
        // Returns the first page, of 50 entries, as raw JSON text. Callers look for a quoted name
        // in it, so the page must be large enough to include the profile being checked.
        return new String(new URL(server.baseUrl() + "api/list?page=1&pageSize=50&token=" + token).openStream().readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    public void menuOpensSettingsWhosePushSwitchIsSavedAndWhoseEntriesOpenTheirPages() throws Exception {
        ActivitySettings s = openSettings();
        waitFor(() -> s.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
        // A fresh seeded user loads with both switches on.
        assertEquals(R.mipmap.ic_swith_on, switchOf(s, R.id.img_push_notification));
        assertEquals(R.mipmap.ic_swith_on, switchOf(s, R.id.img_email_notification));
        s.findViewById(R.id.img_push_notification).performClick();
        waitFor(() -> switchOf(s, R.id.img_push_notification) == R.mipmap.ic_swith_off);
        // Turning push off must be saved on the server as 0 once the icon has changed.
        assertEquals(0, serverSetting().push);
        s.findViewById(R.id.layout_change_email).performClick();
        next(ActivityChangeEmail.class);
        s.findViewById(R.id.layout_change_password).performClick();
        next(ActivityChangePassword.class);
        s.findViewById(R.id.layout_about).performClick();
        next(ActivityAbout.class);
    }

    @Test
    public void eachSwitchKeepsTheOtherValueAndStaysWhenTheServerIsGone() throws Exception {
        // The token must be stored before loaded() builds the activity, so that the screen fetches
        // the seeded user's settings.
        prefs().edit().putString("token", ApiServerStub.SEED_TOKEN).commit();
        // The arguments are push then email, as the icons asserted next show: push 0 is off and
        // email 1 is on.
        assertTrue(ApiClient.getApiService().SetUserSetting(0, 1).execute().body().isSuccessful());
        ActivitySettings s = loaded();
        assertEquals(R.mipmap.ic_swith_off, switchOf(s, R.id.img_push_notification));
        assertEquals(R.mipmap.ic_swith_on, switchOf(s, R.id.img_email_notification));
        s.findViewById(R.id.img_email_notification).performClick();
        waitFor(() -> switchOf(s, R.id.img_email_notification) == R.mipmap.ic_swith_off);
        // Toggling only email must leave push at 0, so each save sends the other switch's current
        // value along with the changed one.
        assertEquals(0, serverSetting().push);
        s.findViewById(R.id.img_push_notification).performClick();
        waitFor(() -> switchOf(s, R.id.img_push_notification) == R.mipmap.ic_swith_on);
        NotificationInfo n = serverSetting();
        assertEquals(1, n.push);
        assertEquals(0, n.email);
        // With the server stopped, the email click must fail with the network_error toast and
        // leave its icon off; the switch does not keep a change the server never took.
        server.stop();
        s.findViewById(R.id.img_email_notification).performClick();
        waitFor(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.ic_swith_off, switchOf(s, R.id.img_email_notification));
    }

    @Test
    public void hidingIsConfirmedFirstTakesTheProfileOutOfOthersListsAndCanBeUndone() throws Exception {
        prefs().edit().putString("token", ApiServerStub.SEED_TOKEN).commit();
        ActivitySettings s = loaded();
        TextView label = s.findViewById(R.id.tv_hide_profile);
        s.findViewById(R.id.layout_hide_profile).performClick();
        // Declining the hide_profile_tip_1 question closes the dialog, and the profile stays in
        // the list the VIP seed user sees.
        answer(app.getString(R.string.hide_profile_tip_1), false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(listSeenBy(ApiServerStub.SEED_VIP_EMAIL).contains("\"Alex\""));
        s.findViewById(R.id.layout_hide_profile).performClick();
        answer(app.getString(R.string.hide_profile_tip_1), true);
        // After confirming, the label switches to unhide_profile, and the profile must then be
        // missing from the other user's list.
        waitFor(() -> label.getText().toString().equals(app.getString(R.string.unhide_profile)));
        assertFalse(listSeenBy(ApiServerStub.SEED_VIP_EMAIL).contains("\"Alex\""));
        s.findViewById(R.id.layout_hide_profile).performClick();
        // Once the profile is hidden, the same row asks hide_profile_tip_2, and confirming
        // restores both the label and the list entry.
        answer(app.getString(R.string.hide_profile_tip_2), true);
        waitFor(() -> label.getText().toString().equals(app.getString(R.string.hide_profile)));
        assertTrue(listSeenBy(ApiServerStub.SEED_VIP_EMAIL).contains("\"Alex\""));
    }

    @Test
    public void deletingIsConfirmedThenClearsTheUserClosesMainAndEndsTheAccount() throws Exception {
        // Main is started first so the test can prove the delete flow finishes it as well as the
        // settings screen.
        ActivityMain main = startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class);
        ActivitySettings s = loaded();
        s.findViewById(R.id.layout_delete_profile).performClick();
        answer(app.getString(R.string.delete_profile_tip), true);
        next(ActivityLogOrReg.class);
        assertTrue(main.isFinishing());
        assertTrue(s.isFinishing());
        // Both the token and user_email are cleared, and the seeded login failing afterwards shows
        // the account was removed on the server.
        assertEquals("", prefs().getString("token", ""));
        assertEquals("", prefs().getString("user_email", ""));
        assertFalse(logsIn(ApiServerStub.SEED_EMAIL, ApiServerStub.SEED_PASSWORD));
    }

    @Test
    public void logOutClearsTheUserAndClosesMainButKeepsTheAccount() throws Exception {
        ActivityMain main = startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class);
        ActivitySettings s = loaded();
        s.findViewById(R.id.tv_logout).performClick();
        // The test idles one second before expecting the welcome screen to be started.
        idleFor(1000);
        next(ActivityLogOrReg.class);
        assertTrue(main.isFinishing());
        assertTrue(s.isFinishing());
        assertEquals("", prefs().getString("token", ""));
        assertEquals("", prefs().getString("user_email", ""));
        // Unlike delete, log-out leaves the server account working, so the seeded credentials
        // still log in.
        assertTrue(logsIn(ApiServerStub.SEED_EMAIL, ApiServerStub.SEED_PASSWORD));
    }
}
