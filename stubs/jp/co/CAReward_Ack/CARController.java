// Stand-in for the CA Reward SDK's controller (the ad SDK is not rebuilt): holds the settings and
// logs each launch notice with them under the tag "CARController".
package jp.co.CAReward_Ack;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CARController {
    public static String appkey;
    public static String cid;
    public static String pid;
    public static boolean mcwait;
    public static int nor;
    public static int cpi;

    public static void notifyAppLaunch(Context context, Intent intent) {
        Log.i("CARController", "launch appkey=" + appkey + " cid=" + cid + " pid=" + pid
                + " mcwait=" + mcwait + " nor=" + nor + " cpi=" + cpi + " intent=" + intent);
    }
}
