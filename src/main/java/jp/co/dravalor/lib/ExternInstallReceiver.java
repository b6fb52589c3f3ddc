/*
 * Fans out each received broadcast to two library receivers created once per instance: Tapjoy's
 * InstallReferrerReceiver first, then Google conversion tracking's InstallReceiver, both given the
 * application context and the same intent.
 */
package jp.co.dravalor.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.ads.conversiontracking.InstallReceiver;
import com.tapjoy.InstallReferrerReceiver;

public class ExternInstallReceiver extends BroadcastReceiver {

	private InstallReferrerReceiver mTapjoy_InstallReceiver;
	private InstallReceiver mConversiontracking_InstallReceiver;

	public ExternInstallReceiver() {
		Log.d("Unity", "ExternInstallReceiver start");
		mTapjoy_InstallReceiver = new InstallReferrerReceiver();
		mConversiontracking_InstallReceiver = new InstallReceiver();

		Log.d("Unity", "ExternInstallReceiver end");
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Unity", "onReceive start");
		// The order is fixed, and an exception thrown by the first receiver would stop the second
		// from running.
		mTapjoy_InstallReceiver.onReceive(context.getApplicationContext(), intent);
		mConversiontracking_InstallReceiver.onReceive(context.getApplicationContext(), intent);
		Log.d("Unity", "onReceive end");
	}

}
