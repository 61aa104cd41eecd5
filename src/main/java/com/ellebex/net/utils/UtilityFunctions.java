/*
 * Holds small shared helpers: a success callback type, a Handler subclass and a dp-to-pixel
 * converter.
 */
package com.ellebex.net.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public final class UtilityFunctions
{
	public interface ExecutionCallback
	{
		void onExecute(boolean isSuccess);
	}

	public static class GeneralHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{

		}
	}
	public static int pxFromDp(final Context context, final float dp)
	{
		// The cast truncates toward zero, so 3 dp at density 1.5 gives 4 px, not 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

}
