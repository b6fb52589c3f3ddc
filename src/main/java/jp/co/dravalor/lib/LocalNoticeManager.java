/*
 * Schedules and cancels local notices as Firebase JobDispatcher jobs run by LocalNoticeJobService.
 * init stores the context and the launch activity name in static fields and creates one shared
 * dispatcher. add and remove do nothing until that has happened. add packs the notice fields, the
 * app icon and the activity name into the job extras and keys the job by its numeric tag, so a
 * later add or remove with the same tag acts on that job.
 */
package jp.co.dravalor.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

public class LocalNoticeManager {

    public static final String TAG = "LocalNoticeManager";
    /**
     * Static state shared by every call: init sets it and add reads it, so init must run first.
     */
    public static Context mContext;
    public static FirebaseJobDispatcher dispatcher;

    public static String mClassName;
    public static String mPackageName;

    public static final String DEFAULT_NOTICE_CHANNEL_ID = "default_notification_channel_id";
    public static final String DEFAULT_NOTICE_CHANNEL_NAME = "default_notification_channel_name";

    public static void init(Context context) throws PackageManager.NameNotFoundException {

        Log.d(TAG,"init");

        mContext = context;
        mClassName = getActivityName(context);
        mPackageName = context.getPackageName();

        Log.d(TAG,"mClassName:"+mClassName);
        Log.d(TAG,"mPackageName:"+mPackageName);

        // The dispatcher is built only once; a later init updates the context and names but keeps
        // the existing dispatcher.
        if( dispatcher == null ){
            dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            Log.d(TAG,"dispatcher create");
        }
    }

    public static void add(int tag,String title,String text,int trigger,int interval,String soundName) {

        Log.d(TAG, "tag:" + tag);
        Log.d(TAG, "title:" + title);
        Log.d(TAG, "text:" + text);
        Log.d(TAG, "trigger:" + trigger);
        Log.d(TAG, "interval:" + interval);
        Log.d(TAG, "soundName:" + soundName);

        // Before init the call is dropped silently and no job is scheduled.
        if( dispatcher == null ){
            return ;
        }

        PackageManager packageManager = mContext.getPackageManager();

        ApplicationInfo applicationInfo;
        try
        {
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The app's icon resource id is passed on so the job service can show it with the notice.
        int i_icon = applicationInfo.icon;

        Bundle extras = new Bundle();
        extras.putInt(LocalNoticeJobService.TAG_ID,tag);
        extras.putString(LocalNoticeJobService.NOTICE_TITLE,title);
        extras.putString(LocalNoticeJobService.NOTICE_TEXT, text);
        extras.putInt(LocalNoticeJobService.ICON_ID, i_icon);
        extras.putString(LocalNoticeJobService.ACTIVITY_NAME,mClassName);
        extras.putString(LocalNoticeJobService.SOUND_NAME,soundName);

        // With replace-current set, scheduling the same tag again overwrites the pending job
        // rather than adding a second one.
        Job.Builder jbuilder = dispatcher.newJobBuilder()
                .setService(LocalNoticeJobService.class) // the JobService that will be called
                .setTag(Integer.toString(tag)) // uniquely identifies the job
                .setExtras(extras)
                .setReplaceCurrent(true);

        // A trigger of 0 or 1 fires at once. Larger values set a window in seconds: trigger 60
        // runs between 60 and 70 seconds from now. A positive interval only turns on recurrence;
        // its value is never given to the builder.
        if( trigger > 1 ){
            if( interval > 0 ){
                jbuilder.setRecurring(true);
            }
            jbuilder.setTrigger(Trigger.executionWindow(trigger, trigger + 10));
            Log.d(TAG, "setTrigger " + trigger);
        }
        else {
            jbuilder.setTrigger(Trigger.NOW);
            Log.d(TAG,"Trigger.NOW");
        }

        // A failed schedule is only logged; the caller gets no result.
        final int result = dispatcher.schedule(jbuilder.build());
        Log.d(TAG,"dispatcher schedule");
        if( result != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS ){
            Log.d(TAG,"schedule error.");
        }
    }

    public static void remove(int tag) {

        if( dispatcher == null ){
            return ;
        }

        // Cancels by the same string form of the tag that add used, so tag 7 cancels job "7".
        dispatcher.cancel(Integer.toString(tag));
        Log.d(TAG,"remove tag"+tag);
    }

    public static String getActivityName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        // Returns the first activity the package manager lists for this package; add passes this
        // name to the job service in the extras.
        return packageInfo.activities[0].name;
    }
}
