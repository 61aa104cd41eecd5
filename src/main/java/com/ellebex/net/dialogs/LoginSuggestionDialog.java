/*
 * Builds, but does not show, a login-required menu whose choices start the login screen or the
 * account-opening screen for a result. When the platform flag in the config is set, the
 * open-account choice is left out, so the same positions mean different actions in the two lists.
 */
package com.ellebex.net.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ellebex.net.LoginActivity;
import com.ellebex.net.MainTabActivity;
import com.ellebex.net.OpenAccountActivity;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.lang.LanguageManager;

public class LoginSuggestionDialog
{
	/**
	 * The context must be an Activity, because both launches cast it to one to call
	 * startActivityForResult.
	 */
	public static AlertDialog createSuggestionLoginDialog(final Context context)
	{
		final CharSequence[] items;
		if(AppConfigAndVars.configData.isMetaTraderPlatform)
		{
			items = new CharSequence[]{LanguageManager.getLanguageStringValue("login"),LanguageManager.getLanguageStringValue("cancel")};	
		}
		else
		{
		 items = new CharSequence[]{LanguageManager.getLanguageStringValue("login"),LanguageManager.getLanguageStringValue("openAccount"),LanguageManager.getLanguageStringValue("cancel")};
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(LanguageManager.getLanguageStringValue("loginRequiredTitle"));
		builder.setItems(items, new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which is the tapped position in items.
				switch(which)
				{
					// Position 0 is login in both lists.
					case 0:
						dialog.dismiss();
						// start logon activity 
						Intent loginIntent = new Intent(context, LoginActivity.class);
						loginIntent.putExtra("fromAppCall", true);
						((Activity) context).startActivityForResult( loginIntent, MainTabActivity.LOGIN_ACITVITY_REQUEST_CODE);
					break;
					
					case 1:
						dialog.dismiss();
						// With the MetaTrader list, the second entry is cancel
						if(items.length == 2)
							break;
						// start openAccount activity
						Intent openAccountIntent = new Intent(context, OpenAccountActivity.class);
						((Activity) context).startActivityForResult(openAccountIntent, MainTabActivity.OPEN_ACCOUNT_ACITVITY_REQUEST_CODE);
						
					break;
					
					// Reached only with the three-item list, where position 2 is cancel.
					case 2:
						dialog.dismiss();
						break;
				}
				
			}
		});
		return builder.create();
	}

}
