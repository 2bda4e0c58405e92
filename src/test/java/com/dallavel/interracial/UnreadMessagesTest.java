/*
 * Checks the main screen's unread-message badge, the refresh_message broadcast that names the
 * senders of unread messages, and the Timer that repeats the unread poll. The tests reach the
 * activity's private myTask field by reflection and run that TimerTask by hand instead of waiting
 * for its schedule. waitFor and idleFor from AppTestBase let the main looper and the network calls
 * settle before each check. The is_in_app preference decides whether a run of the task brings new
 * unread messages to the badge.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityMessageList;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.stream.Collectors;

/** The unread messages of the main screen. */
public class UnreadMessagesTest extends AppTestBase {

    /** The "userIds" of the refresh_message broadcasts sent so far, in order. */
    private List<String> refreshed() {
        // Robolectric's shadow application records every sendBroadcast, so this is the whole
        // history of the test so far, and index 0 is the first refresh_message sent.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.dallavel.interracial.refresh_message".equals(i.getAction()))
                .map(i -> i.getStringExtra("userIds")).collect(Collectors.toList());
    }

    @Test
    public void badgeAndBroadcastForUnreadThenTheMessageList() {
        ActivityMain main = openMain();
        waitFor(() -> main.findViewById(R.id.img_msg_noread).getVisibility() == View.VISIBLE);
        // The ids come as one comma-separated string, and comparing them as a set ignores their
        // order. String.split drops a trailing empty part, so "2,7," still gives two ids. In the
        // stub server's seed, 2 and 7 are Bella and Grace, the only users with unread messages to
        // Alex.
        Set<String> ids = new HashSet<>(Arrays.asList(refreshed().get(0).split(",")));
        assertEquals(new HashSet<>(Arrays.asList("2", "7")), ids);
        SideMenuTest.assertOpens(main, R.id.img_top_message, ActivityMessageList.class);
    }

    @Test
    public void pollsShareOneTimerThreadThatEndsWithTheScreen() throws Exception {
        // Timer names its threads "Timer-" plus a number, so threads already alive before the
        // screen opens are kept out of the count.
        Set<Thread> before = timerThreads();
        prefs().edit().putString("token", ApiServerStub.SEED_TOKEN).putInt("is_in_app", 1).commit();
        // The controller is kept, not just the activity, so the test can later take the screen
        // through pause, stop and destroy.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        Field task = ActivityMain.class.getDeclaredField("myTask");
        task.setAccessible(true);
        // waitFor takes a condition that cannot throw checked exceptions, so the reflective read
        // wraps IllegalAccessException in an AssertionError.
        waitFor(() -> { try { return task.get(main.get()) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        Object first = task.get(main.get());
        ((TimerTask) first).run();
        // Running the task must put a new task into myTask, and waiting for the change shows that
        // the poll scheduled its next run.
        waitFor(() -> { try { return task.get(main.get()) != first; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        Set<Thread> mine = timerThreads();
        mine.removeAll(before);
        // Two tasks but only one new Timer thread means the next task reuses the first Timer
        // instead of starting another.
        assertEquals(1, mine.size());
        main.pause().stop().destroy();
        // Destroying the screen must end the Timer thread. Otherwise waitFor never sees every new
        // thread dead.
        waitFor(() -> mine.stream().noneMatch(Thread::isAlive));
    }

    private static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void theTimerAsksAgainOnlyWhileInTheApp() throws Exception {
        // Fatima has no messages in the seed, so the badge starts hidden and only the message
        // added below can show it.
        String token = ApiClient.getApiService().UserLogin("fatima@example.com", ApiServerStub.SEED_PASSWORD).execute().body().data.token;
        ActivityMain main = startLoggedIn(token, ActivityMain.class);
        Field task = ActivityMain.class.getDeclaredField("myTask");
        task.setAccessible(true);
        waitFor(() -> { try { return task.get(main) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        View badge = main.findViewById(R.id.img_msg_noread);
        assertEquals(View.GONE, badge.getVisibility());
        server.addMessage("bella@example.com", "fatima@example.com", "Hi Fatima", 0);

        // The scheduled task is run at once rather than after the Timer's 30 real seconds.
        prefs().edit().putInt("is_in_app", 0).commit();
        ((TimerTask) task.get(main)).run();
        // Thirty rounds of idleFor(10) plus a real 10 ms sleep, about 300 ms in all, give a poll
        // time to answer before the badge is checked to be still hidden.
        for (int i = 0; i < 30; i++) { idleFor(10); Thread.sleep(10); }
        assertEquals(View.GONE, badge.getVisibility());

        prefs().edit().putInt("is_in_app", 1).commit();
        ((TimerTask) task.get(main)).run();
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Only one broadcast in the whole test, for Bella's id 2 with a trailing comma, shows that
        // the run with is_in_app 0 sent none.
        assertEquals(List.of("2,"), refreshed());
    }
}
