// Stand-in for Google Analytics' EasyTracker (an outside service): it does nothing and records nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker
{
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance()
	{
		return instance;
	}

	/**
	 * Google Analytics' EasyTracker reports the activity's start; this empty body does not.
	 */
	public void activityStart(Activity activity)
	{
	}

	public void activityStop(Activity activity)
	{
	}
}
