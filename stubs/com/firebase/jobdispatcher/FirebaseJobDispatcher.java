// Part of a small working replacement for firebase-jobdispatcher (not served): hands each job on
// to the platform's AlarmManager. The alarm for a tag starts the job's service at the start of
// its window (a recurring job again every window end seconds); the same tag replaces the pending
// alarm, and cancel removes it.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.SystemClock;

public class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    /** The job's service is not declared in the manifest. */
    public static final int SCHEDULE_RESULT_BAD_SERVICE = 1;

    private final Context context;
    private final AlarmManager alarmManager;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        Intent intent = new Intent(job.tag, null, context, job.service).putExtras(job.extras);
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return SCHEDULE_RESULT_BAD_SERVICE;
        }
        PendingIntent operation = alarm(intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long start = SystemClock.elapsedRealtime() + job.trigger.windowStart * 1000L;
        if (job.recurring) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, start,
                    job.trigger.windowEnd * 1000L, operation);
        } else {
            alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, start,
                    (job.trigger.windowEnd - job.trigger.windowStart) * 1000L, operation);
        }
        return SCHEDULE_RESULT_SUCCESS;
    }

    /** Cancels the job with this tag, whichever declared service it runs. */
    public void cancel(String tag) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services) {
                PendingIntent operation = alarm(new Intent(tag).setClassName(context, service.name),
                        PendingIntent.FLAG_NO_CREATE);
                if (operation != null) {
                    alarmManager.cancel(operation);
                    operation.cancel();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private PendingIntent alarm(Intent intent, int flags) {
        return PendingIntent.getService(context, 0, intent, flags);
    }
}
