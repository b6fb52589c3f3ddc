/*
 * Exercises GcmService through Robolectric. launchService starts the service, and a push broadcast
 * that carries the package category and the SEND permission then reaches it. The tests expect the
 * service to relay the push as a PUSH_NOTICE broadcast and, when the push asks for a notification,
 * to set an alarm that shows it 1.5 seconds later. The relay is watched with a receiver the tests
 * register, the alarms through the AlarmManager shadow and the shown notification through the
 * NotificationManager shadow. The tests also cover the keyboard-cancel message sent to Unity and
 * closeService.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GcmServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in arrival order by the receiver registered before each test.
     */
    private final List<Intent> relayed = new ArrayList<>();

    @Before
    public void listenToTheRelay() {
        IntentFilter filter = new IntentFilter(GcmService.PUSH_NOTICE);
        // Only intents that carry the package name as a category match, which is the same category
        // the test pushes carry.
        filter.addCategory(app.getPackageName());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relayed.add(intent);
            }
        }, filter);
    }

    /** Unity's call, then Android's part: it creates and starts the service. */
    private ServiceController<GcmService> launch() {
        GcmService.launchService(app);
        // launchService only requests the start; Robolectric records the intent, and the test then
        // creates and starts the service from it as Android would.
        Intent started = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1: the service's first start.
        return Robolectric.buildService(GcmService.class, started).create().startCommand(0, 1);
    }

    /** The GCM server's part: a push for this package, sent with the SEND permission. */
    private void push(String id, String notification, String message) {
        // Every extra is a string, the notification id included, and soundname is always
        // "default".
        Intent intent = new Intent(GcmService.RECEIVER_INTENT_FILTER)
                .addCategory(app.getPackageName())
                .putExtra("notification_id", id)
                .putExtra("message", message)
                .putExtra("soundname", "default");
        // A null notification leaves the extra out altogether, which the second test expects to
        // mean "relay only".
        if (notification != null) {
            intent.putExtra("notification", notification);
        }
        // Sent with the receiver permission, so only receivers that hold it get the push.
        app.sendBroadcast(intent, GcmService.RECEIVER_PERMISSION);
        // Delivery happens on the main looper; idling runs the service's receiver and, in turn,
        // the relay receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private Notification shownNotification() {
        // Notifications are read under id 0, whatever the push's own id is.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void aPushShowsItsMessageOneAndAHalfSecondsLaterAndIsRelayed() {
        // With auto-schedule, alarms fire as the main looper's clock advances, so the delay can be
        // stepped through.
        ShadowAlarmManager.setAutoSchedule(true);
        launch();
        push("5", "true", "Hello");

        assertEquals(1, relayed.size());
        assertEquals(app.getPackageName(), relayed.get(0).getPackage());
        assertEquals("5", relayed.get(0).getStringExtra("notification_id"));
        assertEquals("true", relayed.get(0).getStringExtra("notification"));
        assertEquals("Hello", relayed.get(0).getStringExtra("message"));
        assertEquals("default", relayed.get(0).getStringExtra("soundname"));
        // The alarm's request code is the notification id parsed from the string "5".
        assertEquals(5, shadowOf(alarms().get(0).operation).getRequestCode());

        // After 1499 ms nothing is shown and one more millisecond shows it, which pins the delay
        // at exactly 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertNull(shownNotification());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Notification notification = shownNotification();
        // The push has no title extra, so "Game" is the title the service supplies itself.
        assertEquals("Game", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap intent carries the same request code as the alarm.
        assertEquals(5, shadowOf(notification.contentIntent).getRequestCode());
    }

    @Test
    public void aPushWithoutNotificationOnlyRelaysAndAnEmptyIdIsZero() {
        launch();
        push("5", null, "Quiet");
        assertEquals(1, relayed.size());
        // Without the notification extra the push is still relayed, but no alarm is set.
        assertTrue(alarms().isEmpty());

        // An empty id is expected to become request code 0 rather than fail to parse.
        push("", "true", "Hello");
        assertEquals(2, relayed.size());
        assertEquals(0, shadowOf(alarms().get(0).operation).getRequestCode());
    }

    @Test
    public void anInputMethodWithSeveralClientsCancelsUnitysKeyboard() {
        // The input method is linked to the running service entry below by one process name, which
        // both the service info and the running entry carry.
        InputMethodInfo ime = new InputMethodInfo("com.example.ime", "com.example.ime.Keyboard", "Keyboard", null);
        ime.getServiceInfo().processName = "com.example.ime";
        shadowOf(app.getSystemService(InputMethodManager.class)).setInputMethodInfoList(List.of(ime));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.process = "com.example.ime";
        // With two clients on that process, the first push is expected to send Unity a
        // keyboard-cancel message; dropping to one client at the second push sends none.
        running.clientCount = 2;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        launch();

        push("1", "true", "Hello");
        running.clientCount = 1;
        push("2", "true", "Hello");

        // Exactly one Unity message across both pushes.
        assertEquals(1, ShadowLog.getLogsForTag(UnityPlayer.TAG).size());
        assertEquals("AppManager.setCancelKeyBoard()", ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg);
    }

    @Test
    public void afterCloseServicePushesReachNothing() {
        ServiceController<GcmService> service = launch();
        // closeService is expected to request that GcmService stop; the test then destroys it as
        // Android would.
        GcmService.closeService(app);
        assertEquals(GcmService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();

        push("5", "true", "Hello");
        // Once the service is destroyed, a push is neither relayed nor scheduled, so the push
        // receiver is expected to live only as long as the service.
        assertTrue(relayed.isEmpty());
        assertTrue(alarms().isEmpty());
    }
}
