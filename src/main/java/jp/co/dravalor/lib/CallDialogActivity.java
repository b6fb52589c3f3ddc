/*
 * Shows a single non-cancelable alert dialog whose title and message come from the launching
 * intent's extras under TITLE_KEY and CONTENTS_KEY, then closes itself. onCreate checks the intent
 * and both extras, finishing at once if any is missing, and passes the strings to
 * AlertDialogFragment through its arguments bundle. The dialog's close button finishes the host
 * activity, and onStop finishes it as well, so the activity does not remain once it leaves the
 * foreground.
 */
package jp.co.dravalor.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class CallDialogActivity extends FragmentActivity{
	// 固定値
	public static final String TAG="CallDialogActivity";
	public static final String TITLE_KEY    = "jp.co.dravalor.lib.CallDialogActivity.TITLE";
	public static final String CONTENTS_KEY = "jp.co.dravalor.lib.CallDialogActivity.CONTENTS";
	private CharSequence title="";
	private CharSequence message="";
	/**
	 * Null until onCreate builds the dialog; the null check there means each activity instance
	 * creates and shows the fragment only once.
	 */
	private DialogFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"Constructor");
		// インテントを取得
		Intent intent = getIntent();
		if (intent==null) {
			Log.d(TAG,"intent getError!!");
			finish();
			return;
		}
		// エクストラを取得
		Bundle extras = intent.getExtras();
		if (extras==null) {
			Log.d(TAG,"extras getError!!");
			finish();
			return;
		}
		// タイトルを取得
		title = extras.getCharSequence(TITLE_KEY);
		if (title==null) {
			Log.d(TAG,"title getError!!");
			finish();
			return;
		}
		// メッセージを取得
		message = extras.getCharSequence(CONTENTS_KEY);
		if (message==null) {
			Log.d(TAG,"message getError!!");
			finish();
			return;
		}
		if (fragment == null) {
			fragment = AlertDialogFragment.newInstance(title.toString(),message.toString());
			// With cancelling off, back presses and outside touches do not dismiss the dialog, so
			// the user leaves through the close button.
			fragment.setCancelable(false);
		    // フラグメントの表示
		    fragment.show(getSupportFragmentManager(), "alertDialog");
			Log.d(TAG,"show Dialog");
		} 
	}
	

	@Override
	protected void onStop() {
		Log.d(TAG,"onStop-------");
		super.onStop();
		// Finishing here means that leaving the screen ends this activity instead of keeping a
		// half-shown dialog to resume later.
		finish();
	}
	
	public static class AlertDialogFragment extends DialogFragment {

	    public static AlertDialogFragment newInstance(String title,String message) {
			Log.d(TAG,"AlertDialogFragment newInstance");
	        AlertDialogFragment frag = new AlertDialogFragment();
	        // 引数を設定します
	        Bundle args = new Bundle();
	        // Kept as Strings in the fragment's arguments, which the framework restores when it
	        // re-creates the fragment, unlike constructor parameters.
	        args.putString("title", title);
	        args.putString("message", message);
	        frag.setArguments(args);
	        return frag;
	    }

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			Log.d(TAG,"AlertDialogFragment onCreateDialog");
	        // 引数を取得
	        String title = getArguments().getString("title");
	        String message = getArguments().getString("message");

	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());    
	        builder.setTitle(title);
	        builder.setMessage(message);
			builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG,"AlertDialogFragment setPositiveButton");
					getActivity().finish();
				}
	        });
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d(TAG,"AlertDialogFragment setOnCancelListener");
					getActivity().finish();
				}
			});
	        return builder.create();
	    }

	}
}
