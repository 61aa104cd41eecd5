/*
 * Gives activities one shared loading dialog, plus helpers for a one-button message dialog and an
 * error toast whose text comes from LanguageManager. The dialog is created on the first
 * showLoadingDialog call, using colors parsed from AppConfigAndVars.configData. After that it is
 * reused: later calls only change its cancelable flag and text, and show it if hidden.
 * removeLoadingDialog hides it, and onDestroy dismisses it if it is still showing. Every onResume
 * calls the subclass hook initiateViewsWithProperTextLanguage.
 */
package com.ellebex.net;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.LoadingCustomDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.mLogger;

public abstract class BaseLoadingDialogActivity extends Activity {

	// ============== Fields ===================
	private LoadingCustomDialog customDialog;
	
	// ========== Override methods ================
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only the first, so the subclass hook is called again each
		// time the activity returns to the foreground.
		initiateViewsWithProperTextLanguage();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// A loading dialog still showing when the activity goes is dismissed, so its window is
		// not leaked.
		if(customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
		}
		super.onDestroy();
	}
	
	// ============== Methods ================
	
	abstract void initiateViewsWithProperTextLanguage();
		
	/**
	 * Calling this while the dialog is already shown updates its text in place instead of opening
	 * a second dialog. Color.parseColor throws IllegalArgumentException for an unrecognized color
	 * string, so a bad config value makes the first call fail before any dialog exists.
	 */
	public void showLoadingDialog(String text, boolean isCancelable) {
		if(customDialog == null) {
			customDialog = new LoadingCustomDialog(BaseLoadingDialogActivity.this, Color.parseColor(AppConfigAndVars.configData.loadingTextColor), R.drawable.loading_dialog_icon, Color.parseColor(AppConfigAndVars.configData.loadingBGColor));
		}
		
		customDialog.setCancelable(isCancelable);
		customDialog.setText(text);
		if(!customDialog.isShowing()) {
			customDialog.show();
		}
	}
	
	
	/**
	 * Same flow as the String overload, but the text is given as a resource id.
	 */
	public void showLoadingDialog(int res_id, boolean isCancelable) {
		if(customDialog == null) {
			customDialog = new LoadingCustomDialog(BaseLoadingDialogActivity.this, Color.parseColor(AppConfigAndVars.configData.loadingTextColor), R.drawable.loading_dialog_icon, Color.parseColor(AppConfigAndVars.configData.loadingBGColor));
		}
		
		customDialog.setCancelable(isCancelable);
		customDialog.setText(res_id);
		if(!customDialog.isShowing()) {
			customDialog.show();
		}
		
	}
	
	public void removeLoadingDialog() {
		// While the activity is finishing, nothing is dismissed here; onDestroy dismisses it. Any
		// exception from dismiss is logged and swallowed.
		if(!isFinishing()) {
			try {
				if(customDialog != null && customDialog.isShowing()) {
					customDialog.dismiss();
				}
			}catch(Exception e) {
				mLogger.printError("Loading Dialog");
			}
			
		}
	}
	

	
	
	//---------- Static method ------------
	public static LoadingCustomDialog createLocalLoadingDialogInstance(Context context, String text, boolean isCancelable) {
		// This dialog is not stored in customDialog, so the caller must show and dismiss it.
		// Neither onDestroy nor removeLoadingDialog touches it.
		LoadingCustomDialog customDialog = new LoadingCustomDialog(context, Color.parseColor(AppConfigAndVars.configData.loadingTextColor), R.drawable.loading_dialog_icon, Color.parseColor(AppConfigAndVars.configData.loadingBGColor));
		customDialog.setCancelable(isCancelable);
		customDialog.setText(text);
		
		return customDialog; 
	}
	
	
	
	/**
	 * Does nothing if showLoadingDialog has never run. Otherwise it swaps the text and re-shows a
	 * dialog that was dismissed.
	 */
	public void setNewTextToLoadingDialog(String text) {
		if(customDialog != null) {
			customDialog.setText(text);
		}
		
		if(customDialog != null && !customDialog.isShowing()) {
			customDialog.show();
		}
	}
	
	public interface OnNotificationCloseCallback {
		public void onClose();
	}
	
	/**
	 * The single neutral button is labelled with the language string for key ok, and pressing it
	 * only dismisses the dialog.
	 */
	public void showNotificationMessageDialog(Context context, String title, String text) {
		final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, title, text, -1);
		alertDialogBuilder.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialogBuilder.dismiss();
			}
		});
		alertDialogBuilder.show();
		
	}
	
	/**
	 * Like the three-argument version, but the callback runs after the dismiss; a null callback is
	 * allowed and is skipped.
	 */
	public void showNotificationMessageDialog(Context context, String title, String text, final OnNotificationCloseCallback callback) {
		final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, title, text, -1);
		alertDialogBuilder.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialogBuilder.dismiss();
				if(callback != null) {
					callback.onClose();
				}
			}
		});
		alertDialogBuilder.show();
		
	}

	
	/**
	 * Does nothing here; subclasses can override it.
	 */
	protected void returnToLogin() {
		
	}
	
		
	public void showServerErrorNotification(Context context) {
		Toast.makeText(context, LanguageManager.getLanguageStringValue("errorCommunicationProblem"), Toast.LENGTH_SHORT).show();
	}
}
