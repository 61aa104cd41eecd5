/*
 * Chains into the default uncaught-exception handling. The trace is written to a private file for
 * CrushReportManager to offer on the next start, and the exception then goes to the handler that
 * was the default when this one was built.
 */
package com.ellebex.net.utils;

import android.content.Context;

import com.ellebex.net.MainAppSingletone;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to a private app file (read back by
 * CrushReportManager on the next start), then hands on to the previous default handler.
 */
public class CustomUncaughtExpetionHandler implements Thread.UncaughtExceptionHandler
{
	private final Thread.UncaughtExceptionHandler defaultHandler;
	private final String fileName;

	public CustomUncaughtExpetionHandler(String fileName)
	{
		this.fileName = fileName;
		// Captured at construction, so this object must be created before it is installed as the
		// default; otherwise it would capture itself.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		try
		{
			// MODE_PRIVATE overwrites any earlier file, so only the latest crash is kept.
			FileOutputStream out = MainAppSingletone.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(out);
			ex.printStackTrace(writer);
			writer.close();
		}
		catch (Exception e)
		{
			// Any failure to write is only logged, so the previous handler still runs.
			mLogger.printError(e.getMessage());
		}
		// Passing the exception on keeps the platform's usual crash handling after the trace is
		// saved.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
