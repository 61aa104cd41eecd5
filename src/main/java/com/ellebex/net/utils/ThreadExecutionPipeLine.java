package com.ellebex.net.utils;

import android.os.Looper;
import android.util.Log;

/**
 * This is a helper class used to execute each runnable
 * in queue order by order
 */
public final class ThreadExecutionPipeLine extends Thread 
{
	
	private static final String TAG = ThreadExecutionPipeLine.class.getSimpleName();
	private UtilityFunctions.GeneralHandler handler;
	private EmptyQueueCallback listener;
	private boolean isOn;
	private int numOfoperationInProggressQueue = 0;

	public ThreadExecutionPipeLine(EmptyQueueCallback listener) 
	{
		this.isOn = true;
		this.listener = listener;
	}

	/**
	 * The handler is created on this thread after Looper.prepare(), so posted runnables run here
	 * one at a time in order.
	 */
	public void run() 
	{
		try 
		{
			Looper.prepare(); // allocates a message queue for this thread
			mLogger.printInfo("DownloadThread entering the loop");
			synchronized (this)
			{
				handler = new UtilityFunctions.GeneralHandler();
				isOn = true;
				notifyAll();
			}
			Looper.loop();
			mLogger.printInfo("DownloadThread exiting gracefully");

		} 
		catch (Throwable t) 
		{
			mLogger.printError(t.getMessage());
		}

	}

	/******************************************
	 * ThreadExecutionPipeLine API (called from main thread) *
	 *****************************************/
	
	public synchronized void requestStop() 
	{
		awaitHandler();
		if(isOn)
		{
			handler.post(new Runnable() 
			{
				public void run()
				{
					Log.i(TAG,"DownloadThread loop quitting by request");
					Looper.myLooper().quit();
				}
			});
			isOn = false;
		}
	}
	
	/**
	 * handler is set only once run() has started; a call made before that waits for it.
	 */
	public synchronized void enqueueExecutionTread(Runnable runnable)
	{
		awaitHandler();
		if(isOn)
		{
			handler.post(runnable);
		}
	}
	
	private synchronized void awaitHandler()
	{
		while(handler == null)
		{
			try 
			{
				wait();
			} 
			catch (InterruptedException e) 
			{
				return;
			}
		}
	}
	
	public synchronized void incrementQueueCounter()
	{
		numOfoperationInProggressQueue ++;
	}
	
	/**
	 * onEmptyQueue fires each time the counter drops to zero. Each increment must be paired with
	 * one decrement.
	 */
	public synchronized void decrementQueueCounter()
	{
		numOfoperationInProggressQueue --;
		if(numOfoperationInProggressQueue == 0 && listener != null)
		{
			listener.onEmptyQueue();
		}
	}
	public static interface EmptyQueueCallback
	{
		public void onEmptyQueue();
	}
}
