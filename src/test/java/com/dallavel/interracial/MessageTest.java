/*
 * Drives the one-user chat screen end to end against the stub server, through the conversations
 * list or by opening it directly with user id 6. The helpers read the message RecyclerView: count
 * gives the number of messages, row scrolls a position into view and returns its bound row, and
 * send submits text through the keyboard's send action. Each test seeds or changes messages on the
 * server, then waits for the list to settle before asserting. Results reach the screen
 * asynchronously, so every check on new rows is made through waitFor rather than read at once.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityMessageList;
import com.dallavel.interracial.activity.ActivityMessage_1;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.stub.api.ApiServerStub;
import com.yuyh.library.imgsel.ui.ISListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** The chat with one user. */
public class MessageTest extends AppTestBase {
    private static final String FATIMA = "fatima@example.com";

    /** The chat with user id 6 (Fatima), opened as other screens open it. */
    private ActivityMessage_1 chatWithFatima() {
        startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class);
        Intent intent = new Intent(app, ActivityMessage_1.class).putExtra("userId", 6).putExtra("userName", "Fatima");
        return Robolectric.buildActivity(ActivityMessage_1.class, intent).setup().get();
    }

    /**
     * The adapter holds one item beyond the messages, so it is subtracted: five messages give an
     * item count of 6 and a result of 5. With no adapter yet the count is 0.
     */
    private static int count(ActivityMessage_1 chat) {
        RecyclerView rv = chat.findViewById(R.id.listview_message);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount() - 1;
    }

    private View row(ActivityMessage_1 chat, int position) {
        // A position only has a view holder once it is laid out, so the list is scrolled there and
        // the test waits for the holder before reading its view.
        RecyclerView rv = chat.findViewById(R.id.listview_message);
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void send(ActivityMessage_1 chat, String text) {
        EditText et = chat.findViewById(R.id.et_msg_content);
        et.setText(text);
        // The keyboard's send action is the path under test, not a button.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void chatShowsSendsTextAndPhotoAndMarksRead() throws Exception {
        startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class).findViewById(R.id.img_top_message).performClick();
        ActivityMessageList list = next(ActivityMessageList.class);
        RecyclerView conversations = list.findViewById(R.id.listview_message);
        // More than one child means the conversations have loaded, so the first row can be tapped.
        waitFor(() -> conversations.getChildCount() > 1);
        conversations.getChildAt(0).performClick();
        ActivityMessage_1 chat = next(ActivityMessage_1.class);
        waitFor(() -> count(chat) == 5);
        assertEquals("Let me know :)", text(row(chat, 4), R.id.tv_content));
        // Received rows carry no progress bar, while rows this user sent do, as the later check on
        // row 5 shows.
        assertNull(row(chat, 4).findViewById(R.id.progressBar));
        // Opening the chat read it: the list reloads on the chat's broadcast without Bella's unread count.
        waitFor(() -> conversations.getChildAt(0).findViewById(R.id.tv_count).getVisibility() == View.GONE);

        // A whitespace-only message goes first. The count reaching 6 rather than 7, with row 5
        // holding the real text, shows that the blank one was dropped.
        send(chat, "   ");
        send(chat, "See you Saturday");
        waitFor(() -> count(chat) == 6);
        assertEquals("See you Saturday", text(row(chat, 5), R.id.tv_content));
        assertNotNull(row(chat, 5).findViewById(R.id.progressBar));
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.et_msg_content));

        // A photo of noise, far over the 1500 KB that the upload is compressed to at full JPEG quality.
        int[] noise = new java.util.Random(1).ints(1200 * 1200).toArray();
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(noise, 1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The permissions are granted before the photo button is tapped, so the album choice can
        // start the picker directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.img_send_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_list).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(ISListActivity.class.getName(), picker.getComponent().getClassName());
        // The picker returns its chosen paths as a string list under "result"; here that list
        // holds the one noise photo.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        waitFor(() -> count(chat) == 7);
        // A photo row shows the picture layout and hides the text layout.
        assertEquals(View.VISIBLE, row(chat, 6).findViewById(R.id.layout_picture).getVisibility());
        assertEquals(View.GONE, row(chat, 6).findViewById(R.id.layout_text).getVisibility());
        // The conversations list previews a photo message as "[Photo]".
        waitFor(() -> text(conversations.getChildAt(0), R.id.tv_content).equals("[Photo]"));
        // The stored content of the seventh message is a server path. It is fetched back to see
        // what was actually uploaded.
        String path = ApiClient.getApiService().QueryMessageInfoListByUser(2, 1, 20).execute().body().data.list.get(6).content;
        try (java.io.InputStream in = new java.net.URL(server.baseUrl() + path).openStream()) {
            byte[] sent = in.readAllBytes();
            // The upload must fit the 1500 KB limit but stay above 500 KB. The lower bound shows
            // the image was still sent at high quality.
            assertTrue(sent.length <= 1500 * 1024 && sent.length > 500 * 1024);
            // A JPEG stream begins with the 0xFF byte of its start marker, so this shows the PNG
            // was re-encoded.
            assertEquals((byte) 0xFF, sent[0]);
        }
    }

    @Test
    public void timesShowWhenMoreThanTenMinutesAfterTheLastShownTime() {
        // Going by the message texts, the last argument is minutes in the past, giving times of
        // 60, 50, 45 and 40 minutes ago.
        server.addMessage(FATIMA, ApiServerStub.SEED_EMAIL, "one", 60);
        server.addMessage(FATIMA, ApiServerStub.SEED_EMAIL, "ten minutes later", 50);
        server.addMessage(FATIMA, ApiServerStub.SEED_EMAIL, "five after that", 45);
        server.addMessage(FATIMA, ApiServerStub.SEED_EMAIL, "five more", 40);
        ActivityMessage_1 chat = chatWithFatima();
        waitFor(() -> count(chat) == 4);
        // Row 0 shows its time. Row 1 is exactly ten minutes later, which is not more than ten, so
        // it is hidden. Row 2 is fifteen minutes after row 0, the last shown time, so it shows.
        // Row 3 is only five minutes after row 2, so it is hidden.
        int[] expected = {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 4; i++) assertEquals("row " + i, expected[i], row(chat, i).findViewById(R.id.tv_time).getVisibility());
    }

    @Test
    public void olderPagesLoadOnPullUntilNoneAreLeft() {
        // Message 1 is the newest, so a first page of 20 holds messages 20 down to 1, with message
        // 1 at the bottom.
        for (int i = 25; i > 0; i--) server.addMessage(FATIMA, ApiServerStub.SEED_EMAIL, "message " + i, i);
        ActivityMessage_1 chat = chatWithFatima();
        waitFor(() -> count(chat) == 20);
        assertEquals("message 1", text(row(chat, 19), R.id.tv_content));
        SwipeRefreshLayout refresh = chat.findViewById(R.id.swipe_refresh_widget);
        // Pull-to-refresh stays disabled while the list is not at its top.
        assertFalse(refresh.isEnabled());
        RecyclerView rv = chat.findViewById(R.id.listview_message);
        // The large negative scroll reaches the top of the list, which enables the pull.
        rv.scrollBy(0, -100000);
        assertTrue(refresh.isEnabled());
        pull(refresh);
        waitFor(() -> count(chat) == 25);
        waitFor(() -> !refresh.isRefreshing());
        // A second pull finds no older page left, and the refresh control is then disabled for
        // good.
        pull(refresh);
        waitFor(() -> !refresh.isEnabled());
        assertEquals(25, count(chat));
        // All 25 messages are in oldest-first order, so position i holds message 25 - i.
        for (int i = 0; i < 25; i++) assertEquals("message " + (25 - i), text(row(chat, i), R.id.tv_content));
    }

    @Test
    public void refreshBroadcastNamingThisUserAddsOnlyNewMessages() throws Exception {
        ActivityMessage_1 chat = chatWithFatima();
        // Even an empty first page tells the conversations list that the chat was read.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.dallavel.interracial.refresh_message_list".equals(i.getAction())));
        assertEquals(0, count(chat));
        server.addMessage(FATIMA, ApiServerStub.SEED_EMAIL, "first", 0);
        server.addMessage(FATIMA, ApiServerStub.SEED_EMAIL, "second", 0);
        // The broadcast names users as a comma-separated list; "6," includes this chat's user.
        app.sendBroadcast(new Intent("com.dallavel.interracial.refresh_message").putExtra("userIds", "6,"));
        waitFor(() -> count(chat) == 2);
        server.addMessage(FATIMA, ApiServerStub.SEED_EMAIL, "third", 0);
        // This list names only user 2, so the chat must not reload.
        app.sendBroadcast(new Intent("com.dallavel.interracial.refresh_message").putExtra("userIds", "2,"));
        // The sleep and idle give a wrongly triggered load time to arrive before the count is
        // checked.
        Thread.sleep(300);
        idleFor(100);
        assertEquals(2, count(chat));
        app.sendBroadcast(new Intent("com.dallavel.interracial.refresh_message").putExtra("userIds", "2,6"));
        // The wait uses >= 3 so that a duplicated reload would not hang here. The exact check on
        // the next line then shows that only the one new message was added.
        waitFor(() -> count(chat) >= 3);
        assertEquals(3, count(chat));
        assertEquals("third", text(row(chat, 2), R.id.tv_content));
    }

    @Test
    public void failedSendKeepsTheTextAndLetsItBeSentAgain() throws Exception {
        ActivityMessage_1 chat = chatWithFatima();
        // Blocking user 6 through the API makes the server refuse this user's sends.
        ApiClient.getApiService().BlockUser(6).execute();
        // The toast count is taken first so that each failed send can be matched to exactly one
        // new toast.
        int toasts = ShadowToast.shownToastCount();
        send(chat, "Hello?");
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("You cannot contact this user", ShadowToast.getTextOfLatestToast());
        assertEquals("Hello?", text(chat.getWindow().getDecorView(), R.id.et_msg_content));
        send(chat, "Hello?");
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        // Neither failed attempt leaves a row in the list.
        assertEquals(0, count(chat));
    }
}
