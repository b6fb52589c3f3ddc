/*
 * Runs a started Android service that, while alive, listens for incoming push messages sent under
 * the send permission and tagged with this app's package category. Each push is read for a numeric
 * id. If its "notification" extra reads true, the service may ask Unity to cancel the keyboard,
 * then schedules a local notice at a time from Util.getAfterTime(1500). In every case that does
 * not throw, the push extras are rebroadcast to this app's own package under PUSH_NOTICE.
 * launchService and closeService start and stop the service, and onCreate and onDestroy pair
 * registering the receiver with unregistering it.
 */
package jp.co.dravalor.lib;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GcmService extends Service {
	final static public String TAG = "GCM(プッシュ通知)サービス"; 

	public final static String RECEIVER_PERMISSION = "com.google.android.c2dm.permission.SEND";
	public final static String RECEIVER_INTENT_FILTER = "com.google.android.c2dm.intent.RECEIVE";
	public static final String PACKAGE_NAME = "jp.co.dravalor.lib.GcmService.PACKAGE_NAME";

	public static final String PUSH_NOTICE = "jp.co.dravalor.lib.GcmService.PUSH_NOTICE";
	
	/**
	 * Set only in onCreate and unregistered in onDestroy, so onDestroy depends on onCreate having
	 * run first.
	 */
	public WakefulBroadcastReceiver receiver;
	
	public GcmService(){
		Log.d(TAG,"constract GcmService");
	}
	
	public static void launchService(Context	context){
		Log.d(TAG,"launchService");
		Intent intent = new Intent(context,GcmService.class);
		context.startService(intent);
	}
	
	public static void closeService(Context context){
		Log.d(TAG,"closeService");
		Intent intent = new Intent(context,GcmService.class);
		context.stopService(intent);
	}
	
	@Override
	public void onCreate() {
		Log.d(TAG,"onCreate GcmService");
		super.onCreate();

		// 受信アクションを設定
		IntentFilter intentFilter = new IntentFilter(RECEIVER_INTENT_FILTER);
		// The category limits delivery to pushes addressed to this package's category.
		intentFilter.addCategory(getPackageName());
		receiver = new WakefulBroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG,"プッシュ通知受信しました");
				final Bundle data = intent.getExtras();
				Log.d(TAG, "notification_id:"+data.getCharSequence("notification_id"));
				final String noticeIdStr = (String)data.getCharSequence("notification_id");
				Log.d(TAG, "noticeIdStr:"+noticeIdStr);
				// A null or empty id becomes 0, and "42" becomes 42. A non-numeric id throws
				// NumberFormatException, which nothing here catches, so the rebroadcast below is
				// skipped.
				final int tagId = (noticeIdStr != null && noticeIdStr.length() > 0) ? Integer.parseInt(noticeIdStr) : 0;
				Log.d(TAG, "tagId:"+tagId);
				
				// parseBoolean is true only for "true", ignoring case. A missing extra gives
				// false, so no notice is shown, but the rebroadcast still happens.
				if (Boolean.parseBoolean(data.getString("notification"))) {
					Log.d(TAG,"showNotice");
					checkKeyboardShow(context);
					// A package lookup failure is caught here so the rebroadcast below still runs.
					try {
						showNotice(data, context, tagId);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				
				// プッシュ通知broadcast
				final Intent pushNoticeIntent = new Intent(PUSH_NOTICE);
				// The relay carries every extra of the push, so it is addressed to this app's
				// package and only this app's receivers pick it up.
				pushNoticeIntent.addCategory(getPackageName());
				pushNoticeIntent.setPackage(getPackageName());
				pushNoticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pushNoticeIntent.putExtras(data);
				
				Log.d(TAG,"プッシュ通知ブロードキャスト");
				sendBroadcast(pushNoticeIntent);
				Log.d("Unity", "onReceive 終わり");
			}
		};
		
		// Only senders holding RECEIVER_PERMISSION can deliver to this receiver, and no handler is
		// given, so onReceive runs on the main thread.
		registerReceiver(receiver, intentFilter, RECEIVER_PERMISSION, null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG,"onBind");
		return null;
	}
	
	@Override
	public void onDestroy(){
		Log.d(TAG,"onDestroy");
		unregisterReceiver(receiver);
		super.onDestroy();
	}


	/**
	 * アプリケーションのActivity名を返す
	 * @return アプリケーションのActivity名
	 * @throws NameNotFoundException 
	 */
	public String getActivityName(final Context context) throws NameNotFoundException {
    	PackageManager pm = context.getPackageManager();
    	PackageInfo pi = pm.getPackageInfo(
    	context.getPackageName(), PackageManager.GET_ACTIVITIES);
    	// Takes the first activity in the package's declared list, and that name becomes the
    	// notice's target.
    	return pi.activities[0].name;
	}
	
	private String getApplicationTitleName(final Context context) throws NameNotFoundException {
		final PackageManager pm = context.getPackageManager();
		final ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
		return (String) pm.getApplicationLabel(applicationInfo);

	}
	
	/**
	 * アラーム(Notice)を表示する
	 * @param bundle
	 * @throws NameNotFoundException 
	 */
	public void showNotice(final Bundle bundle,final Context context,final int id) throws NameNotFoundException{
		Log.d(TAG,"show notice");
		String packagename = context.getPackageName();
		Log.d(TAG,"packageName:"+packagename);

		String activityName = getActivityName(context);
		
		final String applicationTitle = getApplicationTitleName(context);	
		
		// getIdentifier returns 0 when the app has no "app_icon" drawable, and that 0 is passed to
		// the notice unchanged.
		final int iconId = context.getResources().getIdentifier("app_icon", "drawable", packagename);
		Log.d(TAG,"iconId:"+iconId);
		Log.d(TAG,"message:"+bundle.getCharSequence("message"));
		Log.d(TAG, "notification_id:"+bundle.getCharSequence("notification_id"));
		
		// Stays empty when the push carries no "soundname" extra.
		String soundName = "";
		if (bundle.getCharSequence("soundname") != null && bundle.getCharSequence("soundname").toString() != "") {
			soundName = bundle.getCharSequence("soundname").toString();
			Log.d(TAG, "soundname:"+bundle.getCharSequence("soundname"));
		}
		
		// The same id serves as the notice id here and again in send, so a later push with an
		// equal id is given the same id.
		final LocalNoticeIntent intent = new LocalNoticeIntent(
				id,
				applicationTitle,
				bundle.getCharSequence("message"),
				iconId,
				activityName,
				packagename,
				soundName);
		Log.d(TAG,"LocalNoticeIntent ok");
		final long time = Util.getAfterTime(1500);
		intent.send(getBaseContext(), time, id);
		Log.d(TAG,"intent.send ok");
	}

	public void printLog(final Bundle bundle){
    	
        // getString yields null for values that are not strings, so those keys log as "null".
        for (final String key : bundle.keySet()) {
        	Log.d(TAG,key + " : " + bundle.getString(key));
        }
	}
	
	public void checkKeyboardShow(Context context) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		
		Set<String> inputProcesses = new HashSet<String>();
		// Gathers the process names of every installed input method, so running services can be
		// matched to them below.
		for (InputMethodInfo info : imm.getInputMethodList()) {
		    inputProcesses.add(info.getServiceInfo().processName);
		}
		
		// Integer.MAX_VALUE asks for every running service rather than a capped count.
		List<RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);
		if (runningServiceInfos == null) {
		    return;
		}
		for (RunningServiceInfo info : runningServiceInfos) {
		    // A running service in an input-method process with more than one client is taken to
		    // mean the keyboard is showing. The first match sends one message to Unity and stops
		    // the loop.
		    if (inputProcesses.contains(info.process) && info.clientCount > 1) {
		    	UnityPlayer.UnitySendMessage("AppManager", "setCancelKeyBoard", "");
		        break;
		    }
		}
	}
}
