/*
 * Plays one session from start to end and prints each result instead of asserting. It launches the
 * game activity, starts GcmService, runs registration, which shows the Play services dialog here,
 * and shows a local notice as an in-app alert. It then loads HTML into the WebView overlay, shows
 * a notice as a toast while the keyboard flag is set, and calls measure. Last, it stops the
 * activity and sends a push that ends as a notification, then prints every Unity message and the
 * count of alarms still scheduled. The steps share the activity, the app and static flags, so
 * their order matters.
 */
package jp.co.dravalor.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android (Robolectric here) launches UnityAndroidActivityClass, then this plays the
 * game scripts' part, calling the plug-in as Unity does, and prints what the plug-in hands back.
 * Where Android would create a started service, it does that too. Run it with
 * {@code mvn -q test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Set once the activity exists; startService reads the recorded service starts from it.
     */
    private Application app;

    @Test
    public void play() throws Exception {
        // Auto-schedule fires alarms as the main looper's clock advances, which the notices and
        // the push below rely on.
        ShadowAlarmManager.setAutoSchedule(true);
        ActivityController<UnityAndroidActivityClass> game =
                Robolectric.buildActivity(UnityAndroidActivityClass.class).setup();
        UnityAndroidActivityClass activity = game.get();
        app = activity.getApplication();
        // Creates the process-wide cookie sync instance before the WebView plugin is used.
        CookieSyncManager.createInstance(activity);

        GcmService.launchService(activity);
        // launchService only requests the start; this creates and starts the service from the
        // recorded intent.
        startService(GcmService.class);

        new GcmManager(activity, "1234").initialize();
        idle(Duration.ZERO);
        // Play services is not shadowed here, so registration is expected to leave its error
        // dialog as the latest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Play services dialog: " + shadowOf(dialog).getTitle() + " / "
                + shadowOf(dialog).getMessage());
        dialog.dismiss();

        LocalNoticeManager.init(activity);
        // With delay 0 and no repeat the job is due at once; it runs while the activity is
        // resumed, so the notice becomes a CallDialogActivity start.
        LocalNoticeManager.add(1, "体力回復", "体力が満タンになりました", 0, 0, "default");
        startService(LocalNoticeJobService.class);
        Intent alert = shadowOf(app).getNextStartedActivity();
        // The alert activity is built by hand from the intent the notice started, as Android would
        // launch it.
        Robolectric.buildActivity(CallDialogActivity.class, alert).setup();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("In-app alert: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());

        WebViewPlugin webView = new WebViewPlugin();
        webView.Init("WebViewObject");
        webView.LoadHtmlStr("<h1>お知らせ</h1>");
        webView.SetVisibility(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is expected as the content view's last child, a layout holding the WebView
        // as its first child.
        WebView shown = (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        System.out.println("WebView overlay " + (shown.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + " with: " + shadowOf(shown).getLastLoadDataWithBaseURL().data);

        UnityAndroidActivityClass.setKeyboardState(true);
        // With the keyboard flag set, this second notice is expected to become a toast instead of
        // an alert.
        LocalNoticeManager.add(2, "イベント", "イベント開始まで1時間", 0, 0, "");
        startService(LocalNoticeJobService.class);
        System.out.println("Toast while the keyboard is open: " + ShadowToast.getTextOfLatestToast());
        // Cleared so that the flag cannot affect the background push below.
        UnityAndroidActivityClass.setKeyboardState(false);

        CARewardSDKClass.m_appkey = "app-key";
        CARewardSDKClass.m_cid = "c-1";
        // Only appkey and cid are set; the other CARewardSDKClass fields keep whatever values they
        // already hold.
        activity.measure("pid-1");
        System.out.println("CA Reward: " + ShadowLog.getLogsForTag("CARController").get(0).msg);

        // Pausing and stopping take the game out of the foreground and out of view, so the push's
        // notice is posted as a notification.
        game.pause().stop();
        Intent push = new Intent(GcmService.RECEIVER_INTENT_FILTER).addCategory(app.getPackageName())
                .putExtras(pushExtras("3", "true", "ガチャ更新"));
        app.sendBroadcast(push, GcmService.RECEIVER_PERMISSION);
        // 1500 ms is the push-to-notification delay that GcmServiceTest pins down, so the
        // notification exists after this idle.
        idle(Duration.ofMillis(1500));
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        System.out.println("Notification in the background: "
                + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " on channel " + notification.getChannelId());

        for (ShadowLog.LogItem message : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("Unity was told: " + message.msg);
        }
        System.out.println("Alarms left: "
                + shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    private static Bundle pushExtras(String id, String notification, String message) {
        Bundle extras = new Bundle();
        extras.putString("notification_id", id);
        extras.putString("notification", notification);
        extras.putString("message", message);
        return extras;
    }

    private void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Android's part: it creates the service that the plug-in, or an alarm now due, started. */
    private void startService(Class<? extends android.app.Service> service) {
        // Idling first lets any due alarm request its service start before the next started
        // service is read.
        idle(Duration.ZERO);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }
}
