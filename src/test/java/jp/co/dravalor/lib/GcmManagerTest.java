/*
 * Drives GcmManager against a Robolectric activity and reads its effects from two places: the
 * activity's "UnityAndroidActivityClass" preferences, where the registration id and a version are
 * kept, and the log under UnityPlayer.TAG, where each message to Unity shows up. With Play
 * services shadowed as present, initialize either sends the stored id or registers anew and stores
 * the result. Without the shadow, the availability check fails and an error dialog appears
 * instead. setDialog and getErrorText are tested directly for the dialog's buttons and text.
 */
package jp.co.dravalor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GcmManagerTest {

    /** The device's part: a Google-signed Play services app is installed. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private UnityAndroidActivityClass activity;
    /**
     * The same preferences file GcmManager reads, opened by name so that tests can seed or inspect
     * the stored id and version without the manager.
     */
    private SharedPreferences stored;

    @Before
    public void launch() {
        // Only create runs, so the activity is never resumed; the tests need it as a context, not
        // as a visible screen.
        activity = Robolectric.buildActivity(UnityAndroidActivityClass.class).create().get();
        stored = activity.getSharedPreferences("UnityAndroidActivityClass", Context.MODE_PRIVATE);
        // Background work runs on the calling thread, so that a test reads its result at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private List<String> unityMessages() {
        // Maps the log entries to their text, in order, so that a list of messages can be compared
        // in a single assertion.
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void firstRunRegistersStoresTheIdAndTellsUnity() {
        // The assertions expect the token to be the package name and the sender id joined by a
        // colon.
        new GcmManager(activity, "1234").initialize();

        assertEquals(List.of("AppManager.setDeviceToken(jp.co.dravalor.lib:1234)"), unityMessages());
        assertEquals("jp.co.dravalor.lib:1234", stored.getString(GcmManager.PROPERTY_REG_ID, null));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void aStoredIdIsSentAsItIsUntilTheVersionChanges() {
        // Seeds an id with 1 stored under key "0"; the last assertion shows 1 is what the manager
        // writes there after registering, so the seeded id counts as current and goes to Unity
        // unchanged.
        stored.edit().putString(GcmManager.PROPERTY_REG_ID, "stored-id").putInt("0", 1).commit();
        new GcmManager(activity, "1234").initialize();
        assertEquals(List.of("AppManager.setDeviceToken(stored-id)"), unityMessages());

        // Storing 0 makes the stored id stale: the next initialize registers again, sends the new
        // token as Unity's second message and overwrites both the id and the value under "0".
        stored.edit().putInt("0", 0).commit();
        new GcmManager(activity, "1234").initialize();
        assertEquals("AppManager.setDeviceToken(jp.co.dravalor.lib:1234)", unityMessages().get(1));
        assertEquals("jp.co.dravalor.lib:1234", stored.getString(GcmManager.PROPERTY_REG_ID, null));
        assertEquals(1, stored.getInt("0", -1));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
    public void aRefusedRegistrationStoresNothingAndTellsUnityNothing() {
        // An empty sender id is expected to make registration fail, so Unity gets no message and
        // no id key is written, not even an empty one.
        new GcmManager(activity, "").initialize();

        assertTrue(unityMessages().isEmpty());
        assertFalse(stored.contains(GcmManager.PROPERTY_REG_ID));
    }

    @Test
    public void withoutPlayServicesItsErrorDialogShows() {
        new GcmManager(activity, "1234").initialize();
        // Idling lets anything posted to the main looper run before the latest dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // This title belongs to the Play services error dialog, not to the dialog that setDialog
        // builds below.
        assertEquals("Get Google Play services", shadowOf((AlertDialog) dialog).getTitle().toString());
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void theOwnDialogExplainsTheErrorAndEndCanFinishTheGame() {
        GcmManager manager = new GcmManager(activity, "1234");
        // Calls setDialog directly, skipping the availability check; -1 is simply the value this
        // test passes as the second argument.
        manager.setDialog(ConnectionResult.SERVICE_DISABLED, -1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("GooglePlayServiceエラー", shadowOf(dialog).getTitle().toString());
        // The message is getErrorText's text for the same code plus one fixed extra line, so
        // changing getErrorText needs no change to this assertion.
        assertEquals(manager.getErrorText(ConnectionResult.SERVICE_DISABLED)
                + "\n続行した場合、一部機能が使用できません", shadowOf(dialog).getMessage().toString());

        // The positive button only closes the dialog; the activity must keep running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        manager.setDialog(ConnectionResult.SERVICE_DISABLED, -1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorTextPutsTheCauseBeforeTheSentenceWithHintsAndReplacements() {
        // The no-argument constructor is enough here because getErrorText needs no activity.
        GcmManager manager = new GcmManager();
        String sentence = "Google Play Serviceを開始することができません。";

        // A code with a known cause puts that cause before the shared sentence; SERVICE_MISSING
        // also adds an install hint on a second line.
        assertEquals("Google Play Serviceは存在しないため、" + sentence
                + "\nGoogle Play Serviceをインストールしてください。",
                manager.getErrorText(ConnectionResult.SERVICE_MISSING));
        assertEquals("ネットワークエラーが発生したため、" + sentence,
                manager.getErrorText(ConnectionResult.NETWORK_ERROR));
        // TIMEOUT, CANCELED and SERVICE_VERSION_UPDATE_REQUIRED each get a whole sentence of their
        // own instead of a cause placed before the shared sentence.
        assertEquals("接続がタイムアウトしました。", manager.getErrorText(ConnectionResult.TIMEOUT));
        assertEquals("Google Play Serviceをキャンセルしました。", manager.getErrorText(ConnectionResult.CANCELED));
        assertEquals("Google Play Serviceのアップデートを行ってください。",
                manager.getErrorText(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED));
        // -42 matches no ConnectionResult code, so this checks the fallback: an unexpected-error
        // cause in front of the same sentence.
        assertEquals("Google Play Serviceに予期せぬエラーが発生したため、" + sentence, manager.getErrorText(-42));
    }
}
