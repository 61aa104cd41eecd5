/*
 * Gives support-library FragmentActivity subclasses one shared loading dialog, a one-button
 * message dialog and an error toast, with text from LanguageManager. The dialog is built on the
 * first showLoadingDialog call, using colors from AppConfigAndVars.configData, and is reused after
 * that. removeLoadingDialog hides it, and onDestroy dismisses any that is still showing. Each
 * onResume calls the subclass hook initiateViewsWithProperTextLanguage.
 */
package com.ellebex.net;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.LoadingCustomDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.mLogger;

public abstract class BaseLoadingDialogFragmentActivity extends FragmentActivity {
	
	/**
	 * Null until the first showLoadingDialog call, then shared by every show and remove call for
	 * the activity's lifetime.
	 */
	private LoadingCustomDialog customDialog;
	
	@Override
	protected void onResume() {
		super.onResume();
		initiateViewsWithProperTextLanguage();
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
	
	
	//============ abstracted methods ===========
	abstract void initiateViewsWithProperTextLanguage();
	

	//============ Methods ===========
	public void showLoadingDialog(String text, boolean isCancelable) {
		// Reusing the existing dialog means repeated calls update its text and cancelable flag
		// instead of stacking dialogs. An unparsable color string makes Color.parseColor throw on
		// the first call.
		if(customDialog == null) {
			customDialog = new LoadingCustomDialog(this, Color.parseColor(AppConfigAndVars.configData.loadingTextColor), R.drawable.loading_dialog_icon, Color.parseColor(AppConfigAndVars.configData.loadingBGColor));
		}
		
		customDialog.setCancelable(isCancelable);
		customDialog.setText(text);
		if(!customDialog.isShowing()) {
			customDialog.show();
		}
	}
	
	/**
	 * Same flow as the String overload, with the text given as a resource id.
	 */
	public void showLoadingDialog(int res_id, boolean isCancelable) {
		if(customDialog == null) {
			customDialog = new LoadingCustomDialog(this, Color.parseColor(AppConfigAndVars.configData.loadingTextColor), R.drawable.loading_dialog_icon, Color.parseColor(AppConfigAndVars.configData.loadingBGColor));
		}
		
		customDialog.setCancelable(isCancelable);
		customDialog.setText(res_id);
		if(!customDialog.isShowing()) {
			customDialog.show();
		}
		
	}
	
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
	
	public void showServerErrorNotification(Context context) {
		Toast.makeText(context, LanguageManager.getLanguageStringValue("errorCommunicationProblem"), Toast.LENGTH_SHORT).show();
	}

	public void removeLoadingDialog() {
		// Nothing is dismissed here while finishing; onDestroy dismisses it. Exceptions from
		// dismiss are logged and swallowed.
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
	
	/**
	 * Does nothing here; subclasses can override it.
	 */
	protected void returnToLogin() {
		
	}
}
