/*
 * Sends debug, info and error messages to Android's Log only while the compile-time switch IS_SHOW
 * is true; with it false, as here, every method does nothing.
 */
package com.bravotec.android_websockets;

import android.util.Log;

/**
 * DebugLog way of printing logs in debug mode.
 */

public final class DebugLog
{
	private static final boolean IS_SHOW       = false;
	
	public static void printDebugLog(String strTag, String strMsg) {
		if (IS_SHOW) {
			Log.d(strTag, strMsg);
		}
	}

	public static void printDebugLogI(String strMsg) {
		if (IS_SHOW) {
			// Info messages always use the fixed tag SD-WS rather than a caller-supplied one.
			Log.i("SD-WS", strMsg);
		}
	}
	
	public static void printDebugLog(String strTag, String strMsg, Throwable ex) {
		if (IS_SHOW) {
			Log.e(strTag, strMsg, ex);
		}
	}
		
}
