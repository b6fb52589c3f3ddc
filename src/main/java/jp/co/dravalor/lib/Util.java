package jp.co.dravalor.lib;

import android.content.Context;
import android.os.SystemClock;

public class Util {

    /**
     * Whether the keyboard is shown, as Unity last told UnityAndroidActivityClass.setKeyboardState.
     */
    public static boolean checkKeyboardShow(Context context) {
        return UnityAndroidActivityClass.isOpenKeyboard();
    }

    /**
     * The moment that many milliseconds from now, in the elapsed-realtime clock that
     * LocalNoticeIntent.send schedules with.
     */
    public static long getAfterTime(int milliseconds) {
        return SystemClock.elapsedRealtime() + milliseconds;
    }
}
