/*
 * Shows a toast in one call, picking short or long duration and taking either a string resource id
 * or literal text; each method builds the toast and shows it at once.
 */
package com.ellebex.net.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastMessageManager
{
	public static void printShortToastMessage(Context context, int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void printShortToastMessage(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same as the short form, but uses the long display duration.
	 */
	public static void printLongToastMessage(Context context, int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void printLongToastMessage(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
