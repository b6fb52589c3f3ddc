/*
 * Covers the game activity's launch work and the hand-off in measure. Launching creates the
 * notification channel once even across two activities, and static flags follow foreground and
 * visibility through the lifecycle. measure copies the CARewardSDKClass settings, plus its own pid
 * argument, into CARController's static fields.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import jp.co.CAReward_Ack.CARController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidActivityClassTest {

    @Test
    public void launchMakesTheChannelOnceAndCountsTheLifecycle() {
        ActivityController<UnityAndroidActivityClass> first =
                Robolectric.buildActivity(UnityAndroidActivityClass.class).setup();
        assertTrue(UnityAndroidActivityClass.isApplicationForeground());
        assertTrue(UnityAndroidActivityClass.isApplicationVisible());
        // A second activity, created and destroyed, must neither add a channel nor log the channel
        // message again.
        Robolectric.buildActivity(UnityAndroidActivityClass.class).create().destroy();

        NotificationManager manager = RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class);
        assertEquals(1, manager.getNotificationChannels().size());
        NotificationChannel channel = manager.getNotificationChannel("default_channel");
        assertEquals("お知らせ", channel.getName().toString());
        // The log line marks channel creation, so a count of one shows the second launch skipped
        // it.
        assertEquals(1, ShadowLog.getLogsForTag(UnityAndroidActivityClass.TAG).stream()
                .filter(log -> log.msg.equals("set bkon NotificationChannel")).count());

        first.pause();
        // Pausing clears foreground but leaves visible set; visible clears only once the activity
        // is stopped and destroyed.
        assertFalse(UnityAndroidActivityClass.isApplicationForeground());
        assertTrue(UnityAndroidActivityClass.isApplicationVisible());
        first.stop().destroy();
        assertFalse(UnityAndroidActivityClass.isApplicationVisible());
    }

    @Test
    public void measureHandsTheSettingsAndPidToCARewardAndNotifiesTheLaunchOnce() {
        // The settings are static fields, set here as the game scripts would set them before
        // calling measure.
        CARewardSDKClass.m_appkey = "key-1";
        CARewardSDKClass.m_cid = "cid-2";
        CARewardSDKClass.m_mcwait = true;
        CARewardSDKClass.m_nor = 3;
        CARewardSDKClass.m_cpi = 4;
        ActivityController<UnityAndroidActivityClass> controller =
                Robolectric.buildActivity(UnityAndroidActivityClass.class).create();

        controller.get().measure("pid-5");

        assertEquals("key-1", CARController.appkey);
        assertEquals("cid-2", CARController.cid);
        // The pid comes from measure's argument, since CARewardSDKClass has no field for it.
        assertEquals("pid-5", CARController.pid);
        assertTrue(CARController.mcwait);
        assertEquals(3, CARController.nor);
        assertEquals(4, CARController.cpi);
        // A single log under "CARController" stands for a single launch notification.
        assertEquals(1, ShadowLog.getLogsForTag("CARController").size());
        controller.destroy();
    }
}
