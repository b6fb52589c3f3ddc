// Stand-in for Tapjoy's install referrer receiver (the ad SDK is not rebuilt): logs the referrer
// it is handed under the tag "Tapjoy".
package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Tapjoy", "referrer: " + intent.getStringExtra("referrer"));
    }
}
