// Stand-in for Unity's engine player (not served): the current activity, and UnitySendMessage,
// which logs each message under the tag "UnitySendMessage" so that a run or test reads what Unity
// was told.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i(TAG, gameObject + "." + method + "(" + argument + ")");
    }
}
