/*
 * Obtains a GCM registration ID for this device and passes it to Unity by calling setDeviceToken
 * on the AppManager object. initialize first runs checkPlayServices, which may show an error
 * dialog; if services are usable it reuses an ID cached in SharedPreferences when it was stored
 * under the current versionCode, and otherwise registerInBackground asks GCM on an AsyncTask
 * thread, caches the new ID with that version and sends it on. The cache is a preferences file
 * named after the activity's class, so the activity and context from the two-argument constructor
 * are needed by nearly every method.
 */
package jp.co.dravalor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class GcmManager {
	private static final String TAG = "GcmRegistrationMnager";
	// RegistrationIdを保存するキー
	public static final String PROPERTY_REG_ID = "";
	// アプリのバージョンを保存するためのキー
	private static final String PROPERTY_APP_VERSION = "0";

	// 発行されたSenderId
	private String projectId;
	// Activityサンプルクラス
	// contextなどを取得するための取り回し用クラス
	private Activity activity;
	private Context context;
	/**
	 * Request code handed to getErrorDialog for the resolution flow that dialog may start.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * コンストラクタ
	 */
	public GcmManager() {
		// Leaves activity, context and projectId null; getRegistrationId and storeRegistrationId
		// call methods on activity, so they throw NullPointerException on an instance built here.
		Log.d("Unity", "constract");
	}
	/**
	 * コンストラクタ
	 *
	 * @param activity
	 *            Activityサンプルクラス
	 * @param projectId
	 *            発行されたSenderId
	 */
	public GcmManager(Activity activity, String projectId) {
		// コンテキストとSenderIdを保存
		this.activity = activity;
		// The application context serves Play Services, GCM and package lookups, while the
		// activity itself is still needed for dialogs, the UI thread and preferences.
		this.context = this.activity.getApplicationContext();
		this.projectId = projectId;
		Log.d("Unity","os_version:"+Build.VERSION.SDK_INT);
	}

	/**
	 * GCM使用可否 端末使用 RegistrationIdまたは取得 両方行う
	 */
	public void initialize()
	{
		Log.d("Unity", "GcmManager initialize");
		// Google Play Serviceが利用可能か確認
		if (checkPlayServices()) {

			// プリファレンスに保存したRegistrationIdの取得を試みる
			final String regid = getRegistrationId();
			Log.d("Unity", "regid:"+regid);
			Log.d("Unity", "PROPERTY_REG_ID:"+PROPERTY_REG_ID);
			// An empty result covers both no cached ID and an ID cached under an older app
			// version; either way a fresh registration is requested.
			if (regid.isEmpty()) {
				// 取得に失敗した場合はGCMサーバーに登録する
				registerInBackground();
			}
			else
			{
				Log.i(TAG, "No valid Google Play Services APK found.");
				// The cached ID reaches Unity right away, with no network call.
				UnityPlayer.UnitySendMessage("AppManager", "setDeviceToken", regid);
			}
		}
	}

	/**
	 * Google Play Serviceが利用可能か判定
	 *
	 * @return true/false true:利用可 false:利用不可
	 */
	public boolean checkPlayServices() {
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		Log.d("Unity", "resultCode:"+resultCode);
		Log.d("Unity", "ConnectionResult.SUCCESS:"+ConnectionResult.SUCCESS);
		// Any result other than SUCCESS returns false, whether or not a dialog is shown; a dialog
		// is only offered for errors the user can resolve.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.d("Unity", "GooglePlayServicesUtil");
				Log.d("Unity", "isUserRecoverableError");
				// runOnUiThread runs the dialog code directly when already on the UI thread and
				// posts it otherwise, so this method may return false before the dialog appears.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Dialog dialog = null;
						try {
							dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
									PLAY_SERVICES_RESOLUTION_REQUEST);
						} catch (Resources.NotFoundException notFoundException) {
							Log.d("Unity", "getErrorDialog error");
						}
						if (dialog != null) {
							dialog.show();
						} else {
							// Fallback when getErrorDialog returns null or its resources are
							// missing: a locally built dialog explains the same status code
							// instead.
							setDialog(resultCode, -1);
						}
					}
				});
				Log.d("Unity", "getErrorDialog");
			} else {
				// Google Play Serviceが利用できないデバイス
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}
	public void setDialog(int statusCode,int requestCode)
	{
        // Builds the fallback dialog from getErrorText plus a note that some features will not
        // work; Continue only dismisses, End finishes the activity, and since the dialog is
        // cancelable, back acts like Continue.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("GooglePlayServiceエラー");
        String mes=getErrorText(statusCode);
        // メッセージを設定
        mes=mes+"\n続行した場合、一部機能が使用できません";
        builder.setMessage(mes);

        // ボタンをそれぞれ設定
        builder.setPositiveButton("続行", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
        });
        builder.setNegativeButton("終了", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
					GcmManager.this.activity.finish();
                }
        });
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
	}
	public String getErrorText(int ErrorCode){
		String message="";
		String mes="";
		mes = "Google Play Service";
		message="を開始することができません。";
		mes=mes+message;
		// Starts from a base sentence saying Google Play Service cannot start; most cases prepend
		// a reason ending in "ため、", some also append an instruction, and
		// SERVICE_VERSION_UPDATE_REQUIRED, TIMEOUT and CANCELED replace it entirely. For
		// NETWORK_ERROR the result is "ネットワークエラーが発生したため、Google Play Serviceを開始することができません。".
		switch(ErrorCode){

		case ConnectionResult.SERVICE_MISSING:
			message="Google Play Serviceは存在しないため、";
			mes=message+mes;
			message="\nGoogle Play Serviceをインストールしてください。";
			mes=mes+message;
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			message="Google Play Serviceのアップデートを行ってください。";
			mes=message;
			break;
		case ConnectionResult.SERVICE_DISABLED:
			message="Google Play Serviceが無効になっているため、";
			mes=message+mes;
			message="\nGoogle Play Serviceの設定を変更してください。";
			mes=mes+message;
			break;
		case ConnectionResult.INVALID_ACCOUNT:
			message="使用しているアカウントは無効なため、";
			mes=message+mes;
			message="\n設定を変更してください。";
			mes=mes+message;
			break;
		case ConnectionResult.SIGN_IN_REQUIRED:
			message="署名エラーが発生したため、";
			mes=message+mes;
			message="\nGoogle Play Serviceの設定を変更してください。";
			mes=mes+message;
			break;
		case ConnectionResult.RESOLUTION_REQUIRED:
			message="接続が完了しなかったため、";
			mes=message+mes;
			break;
		case ConnectionResult.NETWORK_ERROR:
			message="ネットワークエラーが発生したため、";
			mes=message+mes;
			break;
		case ConnectionResult.INTERNAL_ERROR:
			message="内部エラーが発生したため、";
			mes=message+mes;
			break;
		case ConnectionResult.SERVICE_INVALID:
			message="インストールされているGoogle Play Serviceが無効なため、";
			mes=message+mes;
			message="\nGoogle Play Serviceをインストールしてください。";
			mes=mes+message;
			break;
		case ConnectionResult.DEVELOPER_ERROR:
			message="アプリケーションが間違って設定されているため、";
			mes=message+mes;
			break;
		case ConnectionResult.LICENSE_CHECK_FAILED:
			message="ライセンスでエラーが発生したため、";
			mes=message+mes;
			break;
		case ConnectionResult.INTERRUPTED:
			message="接続中に割り込みが発生したため、";
			mes=message+mes;
			break;
		case ConnectionResult.TIMEOUT:
			message="接続がタイムアウトしました。";
			mes=message;
			break;
		case ConnectionResult.CANCELED:
			message="Google Play Serviceをキャンセルしました。";
			mes=message;
			break;
		case ConnectionResult.API_UNAVAILABLE:
			message="このAPIではGoogle Play Serviceを利用することはできないため、";
			mes=message+mes;
			break;
		default:
			message="Google Play Serviceに予期せぬエラーが発生したため、";
			mes=message+mes;
			break;
		}
		return mes;
	}

	/**
	 * SharedPreferencesに保存されたregistrationIdを取得
	 *
	 * @return 取得したregistrationId
	 */
	public String getRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences();

		// registrationIdを取得
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		Log.d("Unity", "registrationId:"+registrationId);
		// 何も見つからなかった場合処理を終了
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// アプリのバージョンをSharedPreferencesから取得
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

		// 現在のアプリバージョンを取得
		int currentVersion = getAppVersion();

		// アプリバージョンが変更されていた場合処理を終了
		if (registeredVersion != currentVersion) {
			// A version missing from the preferences reads as Integer.MIN_VALUE and so counts as
			// changed; for example an ID saved under versionCode 3 is rejected after an update to
			// 4, which makes initialize register again.
			Log.i(TAG, "App version changed.");
			return "";
		}

		// 取得に成功した場合
		return registrationId;
	}

	/**
	 * GCMサーバへ端末登録を非同期で問い合わせる 結果はコンソールに表示される
	 */
	public void registerInBackground() {
		// Registration runs on an AsyncTask because gcm.register makes a blocking network call
		// that must stay off the UI thread.
		final GoogleCloudMessaging gcm=GoogleCloudMessaging.getInstance(context);
		Log.d("Unity", "registerInBackground");
		new AsyncTask<Void, Void, String>()
		{
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// GCMサーバへ端末登録を問い合わせる
					String regid = gcm.register(projectId);

					msg = "Device registered, registration ID=" + regid;

					sendRegistrationIdToBackend();

					// 発行したregistrationIdを端末に保存
					storeRegistrationId(regid);
					Log.d("Unity", "regid:"+regid);
					UnityPlayer.UnitySendMessage("AppManager", "setDeviceToken", regid);

				} catch (IOException ex) {
					// On IOException nothing is cached and Unity is not notified, so the next
					// initialize call registers again; the message is only logged.
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg)
			{
				// Runs on the UI thread and only logs the outcome string built in doInBackground.
				Log.i(TAG, msg);
			}

		}.execute(null, null, null);
	}

	/**
	 * プロジェクト内で共用できるようプリファレンスを取得
	 *
	 * @return プリファレンス
	 */
	private SharedPreferences getGCMPreferences() {
		// SharedPreferencesの保存場所を決める
		// プロジェクト内で同じプリファレンスを取得すれば共用できる
		return activity.getSharedPreferences(activity.getClass().getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * アプリケーションサーバへの登録ID送信（処理なし）
	 */
	private void sendRegistrationIdToBackend() {
	}

	/**
	 * registrationIdをSharedPreferencesに保存する
	 *
	 * @param regId
	 *            registrationId
	 */
	private void storeRegistrationId(String regId) {
		final SharedPreferences prefs = getGCMPreferences();

		// 現在のアプリのバージョンを取得
		int appVersion = getAppVersion();

		Log.i(TAG, "Saving regId on app version " + appVersion);

		// 保存処理開始
		SharedPreferences.Editor editor = prefs.edit();

		// Old entries are removed and new ones put in one editor, so the ID and the versionCode
		// that getRegistrationId later compares are written together; commit writes synchronously,
		// here on the AsyncTask thread.
		editor.remove(PROPERTY_REG_ID);
		editor.remove(PROPERTY_APP_VERSION);

		// 発行したregistrationIdを保存
		editor.putString(PROPERTY_REG_ID, regId);

		// アプリケーションのバージョンも保存
		editor.putInt(PROPERTY_APP_VERSION, appVersion);

		// 保存処理を実行
		editor.commit();
	}

	/**
	 * アプリケーションのバージョンを取得
	 *
	 * @return アプリケーションのバージョン
	 */
	 private int getAppVersion() {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					0);
			// This versionCode is the integer stored with the ID and compared in
			// getRegistrationId; a failed lookup of the app's own package is rethrown unchecked
			// and ends the calling thread's work with an exception.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
