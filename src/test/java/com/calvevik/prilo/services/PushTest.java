/*
 * Drives push handling end to end under Robolectric. setUp points the app at a local test server
 * and makes the Play Services check answer SUCCESS. Each test then either starts the splash screen
 * and waits for a registration token, or hands a JSON payload to GcmListenerService through
 * deliver. It reads back what was posted through the shadow NotificationManager, what the app's
 * database stored and what the open screens show. Every screen opened through open, or added to
 * screens by hand, is paused in tearDown so that its receivers do not carry over into the next
 * test.
 */
package com.calvevik.prilo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;
import com.calvevik.prilo.model.NotificationModel;
import com.calvevik.prilo.ui.NotificationsActivity;
import com.calvevik.prilo.ui.OfferDetailsActivity;
import com.calvevik.prilo.ui.PlaceActivity;
import com.calvevik.prilo.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import prilo.standin.PriloStandInServer;

/** Registering for push, receiving a message, and the notifications list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.PlayServicesApp.class)
public class PushTest {
    private PriloStandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every screen a test opens, kept so that tearDown can pause each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The flag is static and outlives a test, so it is set back to true before each one;
        // withoutPlayServicesSplashDoesNotRegister turns it off for its own run only.
        TestSupport.PlayServicesApp.installed = true;
    }

    @After
    public void tearDown() {
        // Unregisters their receivers from LocalBroadcastManager, which outlives the test.
        for (ActivityController<?> screen : screens)
            screen.pause();
        server.stop();
    }

    /**
     * Builds and fully starts the screen (setup runs create, start and resume) and records its
     * controller for tearDown; the intent may be null, as it is for MainActivity.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** GCM delivers a message to the app's listener service. */
    private void deliver(String payload) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", payload);
        // The service is created and sent one start command, then the main looper is idled so that
        // work it posted there runs before deliver returns; the unread count on an open screen is
        // checked right after, with no settle.
        Robolectric.buildService(GcmListenerService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text becomes the title, and the text plus " now" becomes the message: message("offer",
     * 2, "Weekend buffet") gives type offer, id 2, title Weekend buffet and message Weekend buffet
     * now. The text is not escaped, so it must hold no quote or backslash.
     */
    private static String message(String type, int id, String text) {
        return "{\"title\":\"" + text + "\",\"id\":" + id + ",\"business_name\":\"Saffron Spice Kitchen\",\"type\":\""
                + type + "\",\"message\":\"" + text + " now\"}";
    }

    /** The screen that the system notification opens, or null when none is posted. */
    private Intent posted() {
        // Only the first notification the shadow holds is examined, so a test that expects none
        // after an earlier post must cancel all first.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (all.isEmpty())
            return null;
        // The last saved intent is the screen the notification opens; with a single saved intent
        // this is index 0.
        Intent[] intents = shadowOf(all.get(0).contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.activity_toolbar)).getTitle().toString();
    }

    private void tapRow(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // The centre of the row in the list's own coordinates, since getLeft and getTop are
        // relative to the parent.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same point 50 ms later make a tap. getChildAt counts
        // laid-out rows, so position matches the adapter position only while the list is scrolled
        // to its top.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void splashRegistersOnceAndTheTokenIsSentAtLogin() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Registration finishes asynchronously, so settle is repeated (10 s at most) until the
        // token lands in login_pref under gcm_device_id.
        for (long end = System.currentTimeMillis() + 10_000; prefs("login_pref").getString("gcm_device_id", "").isEmpty()
                && System.currentTimeMillis() < end; )
            TestSupport.settle();
        String token = prefs("login_pref").getString("gcm_device_id", "");
        assertFalse(token.isEmpty());
        // Logging in after the token is stored must carry it to the server, which keeps it per
        // mobile number.
        TestSupport.logIn();
        assertEquals(token, server.deviceId(TestSupport.MOBILE));
    }

    @Test
    public void withoutPlayServicesSplashDoesNotRegister() throws Exception {
        TestSupport.PlayServicesApp.installed = false;
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The fixed wait gives a registration, had one started, time to finish, so the empty token
        // below is a real absence rather than one that has not yet arrived.
        Thread.sleep(2500);
        TestSupport.settle();
        assertEquals("", prefs("login_pref").getString("gcm_device_id", ""));
    }

    @Test
    public void messagesAreStoredNotifiedAndCountedOnTheMoreTab() throws Exception {
        TestSupport.logIn();
        MainActivity main = open(MainActivity.class, null);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        TestSupport.settle();
        assertEquals("0", text(main, R.id.txtNotificationsCount));

        deliver(message("offer", 2, "Weekend buffet"));
        // A single unread offer opens its own details, and its id 2 is passed as the notification
        // extra.
        assertEquals(OfferDetailsActivity.class.getName(), posted().getComponent().getClassName());
        assertEquals("2", posted().getStringExtra("notification"));
        deliver(message("business", 4, "New place"));
        // With two unread messages, the business message opens the list. The open main screen's
        // count has already moved to 2 without a settle.
        assertEquals(NotificationsActivity.class.getName(), posted().getComponent().getClassName());
        assertEquals("2", text(main, R.id.txtNotificationsCount));
        // Messages are stored newest first: index 0 is the business message delivered last, and
        // its id is kept as the string 4.
        List<NotificationModel> stored = ((PriloApplication) app).getDatabaseHelper().getNotificationList();
        assertEquals("New place now", stored.get(0).message);
        assertEquals("business", stored.get(0).type);
        assertEquals("4", stored.get(0).notificationId);

        // The list opened from the More tab, and back again.
        main.findViewById(R.id.btnNotifications).performClick();
        // The button only starts the list. The test opens the list from that same intent, then
        // hands main a cancelled result as Back would, and checks that main stays open.
        Intent opened = shadowOf(main).getNextStartedActivity();
        NotificationsActivity list = open(NotificationsActivity.class, opened);
        list.onBackPressed();
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
    }

    /** Each screen that a notification opens keeps what it shows, and where Back goes, when turned. */
    @Test
    public void screensOpenedFromANotificationSurviveATurn() throws Exception {
        TestSupport.logIn();
        String[] types = {"offer", "business", "general"};
        for (String type : types) {
            deliver(message(type, 4, "Turned"));
            // Builds whatever screen this type's notification names, using the notification's own
            // intent.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(posted().getComponent().getClassName()).asSubclass(Activity.class), posted()).setup();
            screens.add(screen);
            TestSupport.settle();
            // recreate destroys and rebuilds the screen as a turn of the device does; the checks
            // below run on the new instance from screen.get().
            screen.recreate();
            TestSupport.settle();
            Activity turned = screen.get();
            // The general type has no content check; only where Back leads is tested for it.
            if (type.equals("offer"))
                assertEquals("Anniversary gift voucher", text(turned, R.id.offer_details_offer_name));
            else if (type.equals("business"))
                assertEquals("Bean There Cafe", text(turned, R.id.lblPlaceName));
            turned.onBackPressed();
            assertEquals(MainActivity.class.getName(), shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void listShowsNewestFirstAndATapExpandsAndMarksRead() throws Exception {
        TestSupport.logIn();
        deliver(message("offer", 2, "Weekend buffet"));
        deliver(message("general", 0, "Welcome"));
        // The general message, delivered last, opens the list directly.
        NotificationsActivity list = open(NotificationsActivity.class, posted());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerViewNotifications);
        // The title counts unread messages, and both are unread here.
        assertEquals("Notifications (2)", title(list));
        assertEquals("Welcome", ((TextView) rows.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());

        // Row 1 is the older offer. Tapping it expands its message to 15 lines and marks it read,
        // so the count drops to 1.
        tapRow(rows, 1);
        assertEquals(15, ((TextView) rows.getChildAt(1).findViewById(R.id.txtMessage)).getMaxLines());
        assertEquals("Notifications (1)", title(list));

        // A message arriving while the list is open shows at once.
        deliver(message("business", 4, "New place"));
        TestSupport.settle();
        assertEquals("Notifications (2)", title(list));
        // The list keeps read messages too: it has three rows but only two unread.
        assertEquals(3, rows.getAdapter().getItemCount());

        // Opened from the notification, back leads to the main screen.
        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routingFollowsTypeUnreadCountFlagAndLogin() {
        // user_id is written straight into login_pref, and this test never logs in through the
        // server; removing it later gives the logged-out case.
        prefs("login_pref").edit().putString("user_id", "1").commit();
        String[] types = {"business", "promo"};
        String[] targets = {PlaceActivity.class.getName(), NotificationsActivity.class.getName()};
        String[] extras = {"4", "1"};
        for (int i = 0; i < types.length; i++) {
            ((PriloApplication) app).getDatabaseHelper().markAllNotificationStatusRead();
            deliver(message(types[i], 4, "Only unread"));
            assertEquals(targets[i], posted().getComponent().getClassName());
            // The business message opens PlaceActivity with its id 4 as the extra; the promo opens
            // the list with 1 as the extra.
            assertEquals(extras[i], posted().getStringExtra("notification"));
        }
        // A payload that is not JSON is not stored.
        int before = ((PriloApplication) app).getDatabaseHelper().getNotificationList().size();
        deliver("not json");
        assertEquals(before, ((PriloApplication) app).getDatabaseHelper().getNotificationList().size());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared so that posted returns null unless a new notification appears.
        manager.cancelAll();
        // A notify_flag of 0 in user_pref mutes notifications. It is set back to 1 before the
        // logged-out case, so that case is tested on its own.
        prefs("user_pref").edit().putString("notify_flag", "0").commit();
        deliver(message("offer", 2, "Muted"));
        assertNull(posted());
        prefs("user_pref").edit().putString("notify_flag", "1").commit();
        prefs("login_pref").edit().remove("user_id").commit();
        deliver(message("offer", 2, "Logged out"));
        assertNull(posted());
        // Both the muted and the logged-out messages are still stored, though neither was posted.
        assertEquals(before + 2, ((PriloApplication) app).getDatabaseHelper().getNotificationList().size());
    }
}
