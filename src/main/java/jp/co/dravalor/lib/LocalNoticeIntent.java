package jp.co.dravalor.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A notice to show later: send has AlarmManager deliver it to Receiver, which shows it the way a
 * LocalNoticeJobService job does.
 */
public class LocalNoticeIntent extends Intent {

    public LocalNoticeIntent(int id, CharSequence title, CharSequence message, int iconId,
                             String activityName, String packageName, String soundName) {
        setClassName(packageName, Receiver.class.getName());
        putExtra(LocalNoticeJobService.TAG_ID, id);
        putExtra(LocalNoticeJobService.NOTICE_TITLE, title);
        putExtra(LocalNoticeJobService.NOTICE_TEXT, message);
        putExtra(LocalNoticeJobService.ICON_ID, iconId);
        putExtra(LocalNoticeJobService.ACTIVITY_NAME, activityName);
        putExtra(LocalNoticeJobService.SOUND_NAME, soundName);
    }

    /**
     * Delivers this notice at time, a moment in SystemClock.elapsedRealtime as Util.getAfterTime
     * gives it. A later send under the same id replaces one still pending.
     */
    public void send(Context context, long time, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time,
                PendingIntent.getBroadcast(context, id, this, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalNoticeJobService.showNotice(context, intent.getExtras());
        }
    }
}
