/*
 * Holds app-wide constants (update intervals in milliseconds, product type codes, UI colours) and
 * runtime state shared through static fields: the clock offset to the server and the current
 * configuration object. setServerRealGMTtime stores the offset from a server timestamp, and
 * getRealGMTtime then adds it to the device clock to give server-aligned UTC time.
 */
package com.ellebex.net.config;

import android.graphics.Color;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * this class is used for general configuration and runtime variables
 */
public final class AppConfigAndVars {
	
	/**
	 * 20 * 60 * 1000 = 1,200,000 ms, or 20 minutes; the other intervals follow the same pattern,
	 * e.g. 24 * 60 * 60 * 1000 = 86,400,000 ms for a day.
	 */
	public static final long CONFIGURATION_DATA_EXPITY_INTERVAL = 20*60*1000;	
	public static final long LANGUAGE_UPDATE_INTERVAL = 24*60*60*1000;
	public static final long COUNTRIES_UPDATE_INTERVAL = 24*60*60*1000;
	public static final long VISITOR_DATA_UPDATE_INTERVAL = 30*60*1000;
	public static final long POSITIONS_UPDATE_INTERVAL = 60*1000;
	
	
	public static final TimeZone DEVICE_CALENDAR_TIME_ZONE_UTC = TimeZone.getTimeZone("UTC");
	
	public static final int NUM_OF_RECONNECTION_TRIES = 3;
	
	public static final int NO_PRODUCT_TYPE = -1;
	public static final int PRODUCT_TYPE_REGULAR_OPTIONS = 0;
	public static final int PRODUCT_TYPE_SIXTY_SECONDS = 1;
	public static final int PRODUCT_TYPE_ONE_TOUCH_OPTION = 2;
	public static final int PRODUCT_TYPE_PAIRS = 3;
	public static final int PRODUCT_TYPE_LONG_TERM = 4;
	
	public static final long MINUTE_TO_MILLIS_MULTIPLY_FACTOR = 60*1000;
	
	//UI elements colors
	public static int RED_COLOR=Color.parseColor("#9b1004");
	public static int GREEN_COLOR=Color.parseColor("#0f7427");
	public static int GREY_COLOR = Color.parseColor("#929292");
	
	/**
	 * Eight-digit strings carry an alpha byte first, so the blink colours are partly transparent,
	 * unlike the six-digit colours above.
	 */
	public static int GREEN_BLINK_COLOR=Color.parseColor("#CC66CC66");
	public static int RED_BLINK_COLOR=Color.parseColor("#CCCC6666");
	
	public static long serverTimeSyncGap = 0;
		
	/**
	 * One shared instance that starts with the field defaults of AppConfigDataObject.
	 */
	public static AppConfigDataObject configData = new AppConfigDataObject();
	
	/**
	 * Example: server time 1,000,500 with device time 1,000,000 stores a gap of 500, which
	 * getRealGMTtime adds to every later device reading. The values are epoch milliseconds, which
	 * a Calendar reports the same whatever its zone.
	 */
	public static void setServerRealGMTtime(long servertime)
	{
		Calendar GMTtime = Calendar.getInstance(DEVICE_CALENDAR_TIME_ZONE_UTC);
		serverTimeSyncGap = servertime - GMTtime.getTimeInMillis();
	}
	
	public static long getRealGMTtime() 
	{
		Calendar GMTtime = Calendar.getInstance(DEVICE_CALENDAR_TIME_ZONE_UTC);
		return GMTtime.getTimeInMillis() + serverTimeSyncGap;
	}

}
