package jp.co.dravalor.lib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;

import jp.co.CAReward_Ack.CARController;

/**
 * This class overrides the Android activity class used by Unity Player, adding
 * runtime checking of app lifecycle status.
 */
public class UnityAndroidActivityClass extends MessagingUnityPlayerActivity {

    public static final String TAG = "UnityActivityClass";

    /**
     * Set only through setKeyboardState; false until first set.
     */
    private static boolean keyboardState = false;

    /**
     * Monitor the activity lifecycle
     */
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG,"onCreate");

        super.onCreate(savedInstanceState);

        Log.d(TAG, "OverrideActivity UnityAndroidActivityClass onCreate called!");

        // Notification channels exist only from Android O. Both string resources must be defined,
        // or getString throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getString( getResources().getIdentifier(
                    LocalNoticeManager.DEFAULT_NOTICE_CHANNEL_ID,
                    "string",
                    this.getPackageName()
                    )
            );
            String CHANNEL_NAME = getString( getResources().getIdentifier(
                    LocalNoticeManager.DEFAULT_NOTICE_CHANNEL_NAME,
                    "string",
                    this.getPackageName()
                    )
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            // Checking first means the channel is created once, not on every onCreate.
            if( manager != null && manager.getNotificationChannel(CHANNEL_ID) == null ) {
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID,
                        CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                manager.createNotificationChannel(channel);
                Log.d(TAG, "set bkon NotificationChannel");
            }
            else {
                Log.d(TAG, "exist bkon NotificationChannel");
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Function called when the activity is resumed. In this case, we
     * increment the resumed value by 1.
     */
    @Override
    public void onResume() {
        // Counters are static, shared by all instances and never reset. Resume, pause, resume
        // gives 2 > 1, which counts as foreground.
        resumed++;

        super.onResume();
    }

    /**
     * Function called when the activity is paused. In this case, we
     * increment the paused value by 1.
     */
    @Override
    public void onPause() {

        paused++;

        // Logged after the increment, so it usually reports false during a pause.
        Log.d(TAG, "application is foreground: " + (resumed > paused));
        super.onPause();
    }

    /**
     * Function called on start of app Activity to monitor its visibility
     */
    @Override
    public void onStart() {
        started++;
        super.onStart();
    }

    /**
     * Function called on stop of app Activity to monitor its visibility
     */
    @Override
    public void onStop() {
        stopped++;
        super.onStop();
    }

    /**
     * Checks if application is visible.
     *
     * @return True if the application is at least visible, false otherwise
     */
    public static boolean isApplicationVisible() {
        return started > stopped;
    }

    /**
     * Checks if application has active focus.
     *
     * @return True if the application has focus, false otherwise
     */
    public static boolean isApplicationForeground() {
        return resumed > paused;
    }

    public void measure( String pid ) {

        // All CARController fields are assigned before notifyAppLaunch is called with this
        // activity's launch intent.
        CARController.appkey = CARewardSDKClass.m_appkey;
        CARController.cid = CARewardSDKClass.m_cid;
        CARController.pid = pid;

        CARController.mcwait = CARewardSDKClass.m_mcwait;
        CARController.nor = CARewardSDKClass.m_nor;
        CARController.cpi = CARewardSDKClass.m_cpi;

        // Comma-joined with a trailing comma, for example "key,cid,pid,wait,nor,cpi,".
        String log = "";
        log += CARewardSDKClass.m_appkey + ",";
        log += CARewardSDKClass.m_cid + ",";
        log += pid + ",";
        log += CARewardSDKClass.m_mcwait + ",";
        log += CARewardSDKClass.m_nor + ",";
        log += CARewardSDKClass.m_cpi + ",";

        Log.d(TAG,"UnityAndroidActivityClass measure:"+log);
        CARController.notifyAppLaunch(getApplicationContext(), getIntent());
    }

    public static boolean isOpenKeyboard() {
        return keyboardState;
    }

    public static void setKeyboardState( boolean key ) {
        keyboardState = key;
        Log.d(TAG,"UnityAndroidActivityClass setKeyboardState:"+keyboardState);
    }
}
