package com.ellebex.net.utils;

import android.content.Context;

import com.ellebex.net.config.VisitorData;
import com.ellebex.net.datamng.DeviceStorageManager;

/**
 * Tells whether the visitor's country is blocked and whether
 * registration is allowed, based on the stored visitor data.
 */

public final class RegionCountryValidator 
{
	/**
	 * Loaded once and then kept for the life of the process. Later changes in storage are not
	 * re-read.
	 */
	private static VisitorData visitorData = null;
	 
	private static void getVisitorData(Context context)
	{
		if(visitorData == null)
		{
			visitorData = DeviceStorageManager.getVisitorDataFromInternalStorage(context);
			if(visitorData == null)
			{
				// A default VisitorData is used when storage has none, so the checks below never
				// see null.
				visitorData = new VisitorData();
			}
		}
	}
	
	public static boolean isCountryBlocked(Context context)
	{
		getVisitorData(context);
		return visitorData.isCountryBlocked();
	}
	
	public static boolean isRegAllowed(Context context)
	{
		getVisitorData(context);
		return visitorData.isRegAllowed();
	}
	
	

}
