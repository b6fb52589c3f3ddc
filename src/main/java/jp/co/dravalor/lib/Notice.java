/*
 * Shows a notice in one of three ways, depending on the app's state. While the Unity activity
 * counts itself as resumed, it opens CallDialogActivity with the title and message. If Util
 * reports the soft keyboard showing, it posts a toast of the message alone instead. Otherwise it
 * posts a system notification on the channel named by the app's string resource, and tapping it
 * opens the given activity class.
 */
package jp.co.dravalor.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class Notice {

    public static final String TAG = "Notice";

    public Notice(){

    }

    public <T> void show(final Context context, CharSequence title, final CharSequence message , int icon, Class<T> cls, int requestCode, CharSequence sound ){

        Log.d(TAG,"check foreground");
        // Foreground here means resumed > paused, taken from UnityAndroidActivityClass's lifecycle
        // counters, not from a system query.
        if( UnityAndroidActivityClass.isApplicationForeground() ) {
            if( !Util.checkKeyboardShow(context) ) {

                Log.d(TAG,"Dialog Intent Create");
                Intent dialogIntent = new Intent(context, CallDialogActivity.class);
                dialogIntent.putExtra(CallDialogActivity.TITLE_KEY, title);
                dialogIntent.putExtra(CallDialogActivity.CONTENTS_KEY, message);
                // NEW_TASK lets a context that is not an activity start the dialog;
                // EXCLUDE_FROM_RECENTS keeps it out of the recents list.
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
                Log.d(TAG, "CallDialogActivity Started");
            }
            else {
                Log.d(TAG, "Toast");
                // A toast needs a looper thread, so it is posted to the main thread in case show
                // runs on a background thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(context,message,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        Log.d(TAG, "Toast Show");
                    }
                });
            }
        } else {

            Intent intent = new Intent(context, cls);
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id resource is the same one UnityAndroidActivityClass registers on
            // Android O and later.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context,
                            context.getString(context.getResources().getIdentifier(
                                    LocalNoticeManager.DEFAULT_NOTICE_CHANNEL_ID,
                                    "string",
                                    context.getPackageName()
                            ))
                    )
                            .setContentTitle(title)
                            .setContentText(message)
                            .setTicker(message)
                            .setSmallIcon(icon)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setPriority(NotificationCompat.PRIORITY_MAX);

            // A null or empty sound gives a silent notice with no vibration. "default" sets the
            // default sound flag. Any other name plays the system notification ringtone, not a
            // sound of that name.
            if (sound != null) {
                if (sound.toString() != null) {
                    if(! sound.toString().equals("") ) {
                        if (sound.toString().equals("default")) {
                            builder.setDefaults(Notification.DEFAULT_SOUND);
                            Log.d(TAG, "SoundSetting:defaultSound");
                        } else {
                            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            Log.d(TAG, "SoundSetting:notificationSound");
                        }
                        // Whenever a sound is set, the device also vibrates for 500 ms with no
                        // delay.
                        builder.setVibrate(new long[]{0, 500});
                    }
                }
            }

            Log.d(TAG, "NotificationManager notify");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is always 0, so each new notification replaces the previous one from this
            // method.
            notificationManager.notify(0, builder.build());
        }
    }
}
