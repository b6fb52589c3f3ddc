/*
 * Tests how Notice.show picks where a notice appears. While the game activity runs, it starts
 * CallDialogActivity with the title and message; if the keyboard flag is also set, it shows a
 * toast instead. With no game activity, it posts a notification on "default_channel".
 * CallDialogActivity's own dialog and the sound choices that Notice logs are checked too.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeKeyboard() {
        // The keyboard flag is static; clearing it after each test keeps the toast case from
        // leaking into later tests.
        UnityAndroidActivityClass.setKeyboardState(false);
    }

    private void show(String sound) {
        // The app icon and request code 3 are passed so that the notification test can check both;
        // only the sound name varies.
        new Notice().show(app, "Title", "Message", R.drawable.app_icon,
                UnityAndroidActivityClass.class, 3, sound);
        // Idling lets any activity start, toast or notification that show posted take effect
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification shownNotification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void alertShowsTitleAndMessageAndCloseEndsIt() {
        Intent intent = new Intent(app, CallDialogActivity.class)
                .putExtra(CallDialogActivity.TITLE_KEY, "Title")
                .putExtra(CallDialogActivity.CONTENTS_KEY, "Message");
        // setup runs create through resume, so the dialog is already showing.
        ActivityController<CallDialogActivity> alert =
                Robolectric.buildActivity(CallDialogActivity.class, intent).setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        // Not cancelable, so back or an outside tap cannot dismiss it; only the button closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("閉じる", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the button finishes the hosting activity, not just the dialog.
        assertTrue(alert.get().isFinishing());
    }

    @Test
    public void alertWithoutMessageEndsAtOnce() {
        Intent intent = new Intent(app, CallDialogActivity.class)
                .putExtra(CallDialogActivity.TITLE_KEY, "Title");
        // Without a CONTENTS_KEY extra, create alone finishes the activity and builds no dialog.
        CallDialogActivity alert = Robolectric.buildActivity(CallDialogActivity.class, intent).create().get();

        assertTrue(alert.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void inTheForegroundTheNoticeOpensTheAlert() {
        // setup resumes the game activity, so the app counts as being in the foreground.
        ActivityController<UnityAndroidActivityClass> game =
                Robolectric.buildActivity(UnityAndroidActivityClass.class).setup();
        show("");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallDialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Title", started.getCharSequenceExtra(CallDialogActivity.TITLE_KEY));
        assertEquals("Message", started.getCharSequenceExtra(CallDialogActivity.CONTENTS_KEY));
        // In the foreground nothing goes to the notification tray.
        assertNull(shownNotification());
        // Tearing the activity down clears the static foreground and visible flags for later
        // tests.
        game.pause().stop().destroy();
    }

    @Test
    public void withTheKeyboardOpenTheNoticeIsAToast() {
        ActivityController<UnityAndroidActivityClass> game =
                Robolectric.buildActivity(UnityAndroidActivityClass.class).setup();
        UnityAndroidActivityClass.setKeyboardState(true);
        show("");

        assertEquals("Message", ShadowToast.getTextOfLatestToast());
        // The toast takes the alert's place: no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        game.pause().stop().destroy();
    }

    @Test
    public void inTheBackgroundTheNoticeIsANotificationOnTheChannel() {
        // No game activity exists in this test, so the notice becomes a notification.
        show("");

        Notification notification = shownNotification();
        // The channel that UnityAndroidActivityClassTest expects the game activity to create.
        assertEquals("default_channel", notification.getChannelId());
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
        // The tap intent uses the request code passed to show and opens the activity class passed
        // with it.
        assertEquals(3, shadowOf(notification.contentIntent).getRequestCode());
        assertEquals(UnityAndroidActivityClass.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * From Android 8 the channel, not the notification, carries sound and vibration: the support
     * library drops both from a notification with a channel id. So the choice shows in Notice's log.
     */
    @Test
    public void soundNamesPickNoSoundTheDefaultSoundOrTheNotificationRingtone() {
        // An empty name is expected to log no sound choice, "default" the default sound, and any
        // other name, here "bell", the notification ringtone.
        show("");
        show("default");
        show("bell");

        List<String> choices = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Notice.TAG)) {
            if (item.msg.startsWith("SoundSetting:")) {
                choices.add(item.msg);
            }
        }
        assertEquals(List.of("SoundSetting:defaultSound", "SoundSetting:notificationSound"), choices);
    }
}
