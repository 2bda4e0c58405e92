/*
 * Checks the conversation list: each row's last message, unread count, date and the chat it opens.
 * It also checks photo handling in recycled rows, reloads from a pull and from two broadcasts, and
 * the empty state. open reaches the screen through the main screen, while openAlone builds it
 * directly. row polls the laid-out rows until one shows the name, so every lookup also waits for
 * loading.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityMessageList;
import com.dallavel.interracial.activity.ActivityMessage_1;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import okhttp3.MultipartBody;

/** The conversations screen. */
public class MessageListTest extends AppTestBase {

    private ActivityMessageList open(String token) {
        startLoggedIn(token, ActivityMain.class).findViewById(R.id.img_top_message).performClick();
        return next(ActivityMessageList.class);
    }

    /** The screen on its own, so that no main screen's poll reloads the list while the test pulls or scrolls it. */
    private ActivityMessageList openAlone() {
        prefs().edit().putString("token", ApiServerStub.SEED_TOKEN).commit();
        return Robolectric.buildActivity(ActivityMessageList.class).setup().get();
    }

    /** The row of the conversation with name, once shown. */
    private View row(ActivityMessageList list, String name) {
        RecyclerView rv = list.findViewById(R.id.listview_message);
        // A one-element array lets the lambda hand the matching view back to the method.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView tv = rv.getChildAt(i).findViewById(R.id.tv_name);
                // Only children laid out on screen are searched. A row scrolled off is not found
                // until the list is scrolled.
                if (tv != null && tv.getText().toString().equals(name)) found[0] = rv.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationsShowAndTapOpensChat() {
        ActivityMessageList list = open(ApiServerStub.SEED_TOKEN);
        View bella = row(list, "Bella"), diego = row(list, "Diego");
        assertEquals("Let me know :)", text(bella, R.id.tv_content));
        assertEquals("2", text(bella, R.id.tv_count));
        assertEquals(View.GONE, diego.findViewById(R.id.tv_count).getVisibility());
        // A message from yesterday shows its date as month-day followed by a space, not a time.
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("MM-dd ")), text(diego, R.id.tv_time));
        bella.performClick();
        row(list, "Chloe").performClick();
        // The shadow returns the most recently started intent first, so Chloe's intent comes out
        // before Bella's.
        Intent toChloe = shadowOf(app).getNextStartedActivity(), toBella = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMessage_1.class.getName(), toBella.getComponent().getClassName());
        assertEquals(2, toBella.getIntExtra("userId", 0));
        assertEquals("Bella", toBella.getStringExtra("userName"));
        // Alex wrote last to Chloe: the row still names and opens the other user.
        assertEquals(3, toChloe.getIntExtra("userId", 0));
        assertEquals("Chloe", toChloe.getStringExtra("userName"));
    }

    @Test
    public void aContactWithoutAPhotoShowsTheDefaultHeadInARecycledRow() throws Exception {
        server.addUser("Nobody", "nobody@example.com");
        server.addMessage("nobody@example.com", ApiServerStub.SEED_EMAIL, "No photo", 0);
        for (int i = 1; i <= 10; i++) {
            server.addUser("Pen " + i, "pen" + i + "@example.com");
            server.addMessage("pen" + i + "@example.com", ApiServerStub.SEED_EMAIL, "Hello", 0);
        }
        // The stored token is Nobody's, so the API call that follows runs as that user.
        prefs().edit().putString("token", server.login("nobody@example.com")).commit();
        ApiClient.getApiService().UpdateUserPhoto(MultipartBody.Part.createFormData("", ""), null, null, null, "", "image_one").execute();
        ActivityMessageList list = openAlone();
        RecyclerView rv = list.findViewById(R.id.listview_message);
        row(list, "Pen 10");
        // Waits until no visible row shows the default head, meaning every pen friend's photo has
        // loaded into its row.
        waitFor(() -> {
            idleFor(100);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View head = rv.getChildAt(i).findViewById(R.id.img_head);
                if (head != null && headResource(head) == R.mipmap.head_default) return false;
            }
            return true;
        });
        // Newest first: the ten pen friends, then Nobody, whose row is one of theirs scrolled off the top.
        while (rv.findViewHolderForAdapterPosition(10) == null) {
            rv.scrollBy(0, 40);
            idleFor(50);
        }
        View nobody = row(list, "Nobody");
        // Gives any photo load still running for that view's earlier user time to land. The head
        // must still be the default afterwards.
        for (int i = 0; i < 10; i++) { idleFor(100); Thread.sleep(10); }
        assertEquals(R.mipmap.head_default, headResource(nobody.findViewById(R.id.img_head)));
    }

    private static int headResource(View head) {
        return shadowOf(((ImageView) head).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pullAndBothBroadcastsReload() {
        ActivityMessageList list = openAlone();
        row(list, "Bella");
        server.addMessage(ApiServerStub.SEED_VIP_EMAIL, ApiServerStub.SEED_EMAIL, "Pulled", 0);
        // A new message from Bella shows after the pull, and her unread count goes from 2 to 3.
        pull(list.findViewById(R.id.swipe_refresh_widget_message));
        waitFor(() -> text(row(list, "Bella"), R.id.tv_content).equals("Pulled"));
        assertEquals("3", text(row(list, "Bella"), R.id.tv_count));
        server.addMessage("diego@example.com", ApiServerStub.SEED_EMAIL, "Broadcast", 0);
        // Both the refresh_message and the refresh_message_list broadcasts reload the list without
        // a pull.
        app.sendBroadcast(new Intent("com.dallavel.interracial.refresh_message"));
        waitFor(() -> text(row(list, "Diego"), R.id.tv_content).equals("Broadcast"));
        server.addMessage("grace@example.com", ApiServerStub.SEED_EMAIL, "Read elsewhere", 0);
        app.sendBroadcast(new Intent("com.dallavel.interracial.refresh_message_list"));
        waitFor(() -> text(row(list, "Grace"), R.id.tv_content).equals("Read elsewhere"));
    }

    @Test
    public void noOrFailedConversationsShowTheEmptyState() {
        // Fatima has no conversations, so the empty view shows and the info layout is hidden.
        ActivityMessageList list = open(server.login("fatima@example.com"));
        View info = list.findViewById(R.id.layout_info), none = list.findViewById(R.id.layout_noinfo);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.getVisibility());
        server.addMessage(ApiServerStub.SEED_VIP_EMAIL, "fatima@example.com", "Hi Fatima", 0);
        app.sendBroadcast(new Intent("com.dallavel.interracial.refresh_message"));
        // One new message and a broadcast replace the empty state with Bella's row.
        assertEquals("Hi Fatima", text(row(list, "Bella"), R.id.tv_content));
        assertEquals(View.GONE, none.getVisibility());
        server.stop();
        // With the server down the reload fails, and the screen goes back to the empty state
        // instead of keeping the old row.
        app.sendBroadcast(new Intent("com.dallavel.interracial.refresh_message"));
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.getVisibility());
    }
}
