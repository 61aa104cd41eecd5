/*
 * Counts launches in a private "rate_app" preference file and, once both the launch and the day
 * thresholds are met, shows a three-button rating dialog. promtRatingDialog is meant to be called
 * once per launch. It bumps the counter, stamps the first-launch time if none is stored, and
 * passes its own editor to showRateDialog so the buttons can record the answer. "Rate now" and
 * "don't rate" set the dontshowagain flag, which stops all further counting. "Later" resets the
 * launch count.
 */
package com.ellebex.net.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.lang.LanguageManager;

/**
 * this will be used to show rating dialog to rate app
 */

public class ApplicationRater 
{
    private final static  int DAYS_UNTIL_PROMPT = 5;//Min number of days
    private final static  int LAUNCH_UNTIL_PROMPT = 10;//Min number of launches

    public static void promtRatingDialog(final Context context)
    {
    	SharedPreferences prefs = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	//if we don't display dialog again
    	if(!prefs.getBoolean("dontshowagain", false) )
    	{
    		// The count is incremented before the threshold check, so the tenth call is the first
    		// one that can prompt.
    		long launch_count = prefs.getLong("launch_count", 0) + 1;
    		editor.putLong("launch_count", launch_count);
    		Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
    		// Zero means no first launch has been stored yet, so the current time becomes the
    		// start of the waiting period.
    		if (date_firstLaunch == 0)
    		{
    			date_firstLaunch = System.currentTimeMillis();
    			editor.putLong("date_first_launch", date_firstLaunch);
    		}
    		//	Wait at least n days before opening
    		if (launch_count >= LAUNCH_UNTIL_PROMPT) 
    		{
    			// Five days in milliseconds is 5*24*60*60*1000 = 432,000,000, which fits in int
    			// range.
    			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
    			{
    				showRateDialog(context, editor);
    			}
    		}
    		// Commits the new count and first-launch time. show() does not block, so this commit
    		// happens before any button's own commit on the same editor.
    		editor.commit();
    	}
    }
  
    /**
     * The editor comes from promtRatingDialog, and every button writes through it, then commits.
     */
    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor)
    {
    	final String APP_PACKAGE_NAME = context.getApplicationInfo().packageName;
    	final String APP_TITLE = AppConfigAndVars.configData.labelFullName;
    	
    	final Dialog dialog = new Dialog(context);
    	
    	final AlertDialog.Builder builder = new AlertDialog.Builder(context );
    	// Every "@" in the localized message is replaced with the app's full name from the
    	// configuration.
    	String message = LanguageManager.getLanguageStringValue("rateApplicationMessage").replace("@", APP_TITLE);
    	// Not cancelable, so the user must pick one of the three buttons to close it.
    	builder.setMessage(message)
    		.setTitle(LanguageManager.getLanguageStringValue("rateApplicationTitle"))
    		.setIcon(context.getApplicationInfo().icon)
    		.setCancelable(false)
    		.setPositiveButton(LanguageManager.getLanguageStringValue("rateNow"), new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				if (editor != null) 
    				{
    					editor.putBoolean("dontshowagain", true);
    					editor.commit();
    				}
	    			// Opens the store's details page for this package through the market: scheme.
	    			context.startActivity(new Intent(Intent.ACTION_VIEW,	Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
    				dialog.dismiss();
    			}
    		})
    		.setNeutralButton(LanguageManager.getLanguageStringValue("rateLater"), new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog, int which) 
    			{	
					if (editor != null) 
					{	
    					// Only the count is reset; the first-launch time is kept, so the day
    					// condition stays met and the prompt returns after ten more launches.
    					editor.putLong("launch_count", 0);
    					editor.commit();
    				}
					dialog.dismiss();
    			}
    		})
    		.setNegativeButton(LanguageManager.getLanguageStringValue("dontRate"), new DialogInterface.OnClickListener() 
    		{
	    		public void onClick(DialogInterface dialog, int which) 
	    		{
	    			if (editor != null) 
	    			{
	    				editor.putBoolean("dontshowagain", true);
	    				editor.commit();
	    			}
	    			dialog.dismiss();
	    		}
    		});
    			
    		final AlertDialog alert = builder.create();
    		alert.show();	
  	 }
    
}
