/*
 * Keeps one AlertDialog, built at construction, and forwards each call to it, so the same dialog
 * can be shown, updated and dismissed many times.
 */
package com.ellebex.net.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One reusable AlertDialog: title and message can be changed while it is shown. A title or icon
 * resource of -1 means none.
 */
public class AlertDialogBuilder
{
	private AlertDialog dialog;

	public AlertDialogBuilder(Context context, int titleRes, String message, int iconRes)
	{
		// getString is called only for a real resource, so -1 never reaches the resource lookup.
		this(context, titleRes == -1 ? null : context.getString(titleRes), message, iconRes);
	}

	public AlertDialogBuilder(Context context, String title, String message, int iconRes)
	{
		dialog = new AlertDialog.Builder(context).create();
		if (title != null)
			dialog.setTitle(title);
		dialog.setMessage(message);
		if (iconRes != -1)
			dialog.setIcon(iconRes);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener)
	{
		// AlertDialog buttons set after show() have no effect, so the button setters must run
		// before the first show. Setting the same slot again replaces that button.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener)
	{
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	public void setNeutralButton(String text, DialogInterface.OnClickListener listener)
	{
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
	}

	public void setTitle(String title)
	{
		dialog.setTitle(title);
	}

	public void setMeassage(String message)
	{
		dialog.setMessage(message);
	}

	public void setCanceble(boolean cancelable)
	{
		dialog.setCancelable(cancelable);
	}

	public boolean isShowing()
	{
		return dialog.isShowing();
	}

	public void show()
	{
		dialog.show();
	}

	public void dismiss()
	{
		dialog.dismiss();
	}
}
