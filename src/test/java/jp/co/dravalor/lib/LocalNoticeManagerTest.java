/*
 * Checks LocalNoticeManager's scheduling through the AlarmManager shadow. init must come first;
 * add then schedules one alarm per tag at the given delay in seconds, with a window and an
 * optional repeat, and a second add under the same tag replaces the first. Each due alarm starts a
 * LocalNoticeJobService that shows its notice, and remove cancels by tag.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNoticeManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // dispatcher is static, so resetting it to null makes each test start like a new process;
        // otherwise an init from an earlier test would leak into addBeforeInitSchedulesNothing.
        LocalNoticeManager.dispatcher = null;
        ShadowAlarmManager.setAutoSchedule(true);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** Lets time pass; Android starts the service of each job that falls due. */
    private int runDueJobs(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        int started = 0;
        // Drains every service start that the due alarms requested, builds and starts one job
        // service for each, and counts them so that tests can assert how many jobs fell due.
        for (Intent job; (job = shadowOf(app).getNextStartedService()) != null; started++) {
            Robolectric.buildService(LocalNoticeJobService.class, job).create().startCommand(0, 1);
        }
        return started;
    }

    @Test
    public void aNoticeAddedNowIsShownByItsJob() throws Exception {
        LocalNoticeManager.init(app);
        // Delay 0 with no repeat makes the job due at once, so idling for zero time runs it.
        LocalNoticeManager.add(7, "Title", "Text", 0, 0, "");

        assertEquals(1, runDueJobs(Duration.ZERO));
        Notification notification =
                shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tag 7 becomes the request code of the tap intent, while the notification itself is read
        // under id 0.
        assertEquals(7, shadowOf(notification.contentIntent).getRequestCode());
    }

    @Test
    public void addBeforeInitSchedulesNothing() {
        LocalNoticeManager.add(7, "Title", "Text", 0, 0, "");

        assertTrue(alarms().isEmpty());
    }

    @Test
    public void aLaterNoticeRunsInItsWindowAndRepeatsOnlyWithAnInterval() throws Exception {
        LocalNoticeManager.init(app);
        long now = SystemClock.elapsedRealtime();
        // Both notices wait 60 seconds; the second also passes 3600 as its repeat interval.
        LocalNoticeManager.add(1, "Once", "Text", 60, 0, "");
        LocalNoticeManager.add(2, "Again", "Text", 60, 3600, "");

        ScheduledAlarm once = alarms().get(0);
        assertEquals(now + 60_000, once.getTriggerAtMs());
        // Each alarm gets a 10-second delivery window after its trigger time.
        assertEquals(10_000, once.getWindowLengthMs());
        assertEquals(0, once.getIntervalMs());
        assertEquals(now + 60_000, alarms().get(1).getTriggerAtMs());
        // The expected interval is 70 000 ms, not the 3 600 000 ms that 3600 seconds would give.
        assertEquals(70_000, alarms().get(1).getIntervalMs());

        // At 59 s nothing is due, at 60 s both jobs run, and 70 s later only the repeating one
        // runs again.
        assertEquals(0, runDueJobs(Duration.ofSeconds(59)));
        assertEquals(2, runDueJobs(Duration.ofSeconds(1)));
        assertEquals(1, runDueJobs(Duration.ofSeconds(70)));
    }

    @Test
    public void theSameTagReplacesAndRemoveCancels() throws Exception {
        LocalNoticeManager.init(app);
        LocalNoticeManager.add(1, "First", "Text", 60, 0, "");
        // The same tag with a later delay leaves a single alarm, whose saved intent carries the
        // second title.
        LocalNoticeManager.add(1, "Second", "Text", 120, 0, "");

        assertEquals(1, alarms().size());
        Intent job = shadowOf(alarms().get(0).operation).getSavedIntent();
        assertEquals("Second", job.getStringExtra(LocalNoticeJobService.NOTICE_TITLE));

        LocalNoticeManager.remove(1);
        assertTrue(alarms().isEmpty());
        // After remove, even 130 s, which is past both delays, runs no job and shows no
        // notification.
        assertEquals(0, runDueJobs(Duration.ofSeconds(130)));
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0));
    }
}
