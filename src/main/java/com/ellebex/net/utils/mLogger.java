/*
 * Writes tagged messages to the Android log only when both the global switch and the flag for that
 * kind of message are on; null messages are skipped.
 */
package com.ellebex.net.utils;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public final class mLogger
{
	private static boolean	isShowInfoLog	= true	;
	private static boolean	isShowDebugLog	= true	;
    private static boolean	isShowErrorLog	= true	;
	/**
	 * Every print method needs this as well as its own flag, so while it is false nothing is
	 * logged.
	 */
	private static boolean	isGlobalShow	= false	;
	public static  boolean  isAPIstringsDebugLog = true ;
	public static void printInfo(String log)
	{
		if (isShowInfoLog && isGlobalShow && log != null) 
		{
			Log.i("Info", log);
		}
	}
	public static void printDebug(String log)
	{
		if (isShowDebugLog && isGlobalShow && log != null)
		{
			Log.i("Debug", log);
		}
	}
    public static void printError(String log)
    {
        if (isShowErrorLog && isGlobalShow && log != null)
        {
            Log.e("Debug","ERROR : "+ log);
        }
    }
	public static void printAPIcall(String APIname,String url,List<NameValuePair> params)
	{
		if (isAPIstringsDebugLog && isGlobalShow)
		{
			StringBuilder sb = new StringBuilder();
			
			if (url !=null)
			{
				sb.append(url+"\n");
			}
			// The "&" is added even when params is null or empty; with url "u" and params a=1, b=2
			// the text becomes "u\n&a=1\n&b=2\n".
			sb.append("&");
			
			if (params != null) 
			{
				for ( int i=0; i<params.size(); i++)
				{
					if (i!=0)
					{
						sb.append("&");
					}
					sb.append(params.get(i).getName()+"="+params.get(i).getValue());
					sb.append("\n");
				}
			}
			
			Log.i("API string",APIname+"  LINK :"+sb.toString());
		}
	}
}
