/*
 * Checks at start-up for the crash file written by CustomUncaughtExpetionHandler and offers the
 * user a non-cancelable dialog. Sending reads the file into a mail intent, cancelling notifies the
 * optional callback, and both paths delete the file. isToShowCrushNotification is meant to be
 * checked before startCrushNotificationDialog.
 */
package com.ellebex.net.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.lang.LanguageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Offers to mail the stack trace that CustomUncaughtExpetionHandler left in fileName. The file
 * is deleted whichever way the user answers, so each crash is offered once.
 */
public class CrushReportManager
{
	private Context context;
	private String fileName;
	/**
	 * Optional; it is only notified when the user declines to send.
	 */
	private OnReportActionDialogCallback callback;

	public CrushReportManager(Context context, String fileName)
	{
		this.context = context;
		this.fileName = fileName;
	}

	public void setCrushReportDialogActionCallback(OnReportActionDialogCallback callback)
	{
		this.callback = callback;
	}

	public boolean isToShowCrushNotification()
	{
		// The file's presence alone decides; its contents are not checked here.
		return context.getFileStreamPath(fileName).exists();
	}

	public void startCrushNotificationDialog()
	{
		final AlertDialogBuilder dialog = new AlertDialogBuilder(context, LanguageManager.getLanguageStringValue("previouslyCrashed"),
				LanguageManager.getLanguageStringValue("wantToSendReport"), -1);
		dialog.setPositiveButton(LanguageManager.getLanguageStringValue("sendReport"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// The dialog is dismissed before the mail intent starts.
				dialog.dismiss();
				sendReport();
			}
		});
		dialog.setNegativeButton(LanguageManager.getLanguageStringValue("cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.dismiss();
				// Deleting here means the same crash is not offered again on the next start.
				context.deleteFile(fileName);
				if (callback != null)
					callback.onCancel();
			}
		});
		// Not cancelable, so back or an outside tap cannot close it; one of the two buttons always
		// runs, and each deletes the file.
		dialog.setCanceble(false);
		dialog.show();
	}

	private void sendReport()
	{
		// Stays null if reading fails, and the mail is still started, with a null body text.
		String trace = null;
		File file = context.getFileStreamPath(fileName);
		try
		{
			trace = GeneralRestClient.readStream(new FileInputStream(file));
		}
		catch (IOException e)
		{
			mLogger.printError(e.getMessage());
		}
		// Deleted even when reading failed, so an unreadable file is not offered again.
		file.delete();

		Intent intent = new Intent(Intent.ACTION_SEND);
		// The mail MIME type, so only apps that handle mail messages are matched.
		intent.setType("message/rfc822");
		intent.setPackage("com.google.android.gm");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getPackageName() + " crash report");
		intent.putExtra(Intent.EXTRA_TEXT, trace);
		// NEW_TASK lets startActivity work when the stored context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public interface OnReportActionDialogCallback
	{
		void onCancel();
	}
}
