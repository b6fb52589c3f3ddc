package jp.co.dravalor.lib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * The job that LocalNoticeManager.add schedules: when it runs, it shows the notice its extras
 * describe.
 */
public class LocalNoticeJobService extends JobService {

    public static final String TAG = "LocalNoticeJobService";
    public static final String TAG_ID = "jp.co.dravalor.lib.LocalNoticeJobService.TAG_ID";
    public static final String NOTICE_TITLE = "jp.co.dravalor.lib.LocalNoticeJobService.NOTICE_TITLE";
    public static final String NOTICE_TEXT = "jp.co.dravalor.lib.LocalNoticeJobService.NOTICE_TEXT";
    public static final String ICON_ID = "jp.co.dravalor.lib.LocalNoticeJobService.ICON_ID";
    public static final String ACTIVITY_NAME = "jp.co.dravalor.lib.LocalNoticeJobService.ACTIVITY_NAME";
    public static final String SOUND_NAME = "jp.co.dravalor.lib.LocalNoticeJobService.SOUND_NAME";

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d(TAG, "onStartJob");
        showNotice(this, job.getExtras());
        // The notice is shown; nothing goes on in the background.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }

    /**
     * Shows the notice described by the extras above, with the tag as request code. LocalNoticeIntent's
     * receiver shows its notices through here too.
     */
    public static void showNotice(Context context, Bundle extras) {
        String activityName = extras.getString(ACTIVITY_NAME);
        try {
            new Notice().show(context,
                    extras.getCharSequence(NOTICE_TITLE),
                    extras.getCharSequence(NOTICE_TEXT),
                    extras.getInt(ICON_ID),
                    Class.forName(activityName),
                    extras.getInt(TAG_ID),
                    extras.getCharSequence(SOUND_NAME));
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "no activity " + activityName, e);
        }
    }
}
