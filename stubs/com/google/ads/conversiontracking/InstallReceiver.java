// Stand-in for Google's conversion-tracking install receiver (the ad SDK is not rebuilt): logs the
// referrer it is handed under the tag "ConversionTracking".
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ConversionTracking", "referrer: " + intent.getStringExtra("referrer"));
    }
}
