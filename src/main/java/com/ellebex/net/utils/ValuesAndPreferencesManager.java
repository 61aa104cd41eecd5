/*
 * Wraps one SharedPreferences file in static getters and setters for credentials, the login id,
 * the token and its expiry, data expiry times and UI settings. Each setter commits at once, and
 * each getter supplies its own default when the key was never stored. Expiry values are absolute
 * times built from getRealGMTtime, and the is... checks compare them with the same clock.
 */
package com.ellebex.net.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellebex.net.config.AppConfigAndVars;

/**
 * Static access to the app's stored values (SharedPreferences). initPrefManager must run first.
 * Times are GMT epoch millis as given by AppConfigAndVars.getRealGMTtime().
 */
public final class ValuesAndPreferencesManager
{
	/**
	 * Keys inside the one preferences file; renaming any of them hides values already stored under
	 * the old name.
	 */
	private static final String SHARED_PREFS_TAG = "WebiTraderPrefs";
	private static final String USER_LOGIN_ID = "USER_LOGIN_ID";
	private static final String USRN = "USRN";
	private static final String PSSW = "PSSW";
	private static final String SAVED_TTL = "SAVED_TTL";
	private static final String COUNTRIES_LAST_UPDATE = "COUNTRIES_LAST_UPDATE";
	private static final String TK_VALUE = "TK_VALUE";
	private static final String TK_EXPIRY = "TK_EXPIRY";
	private static final String CONSTANT_LOGIN = "CONSTANT_LOGIN";
	private static final String HELP_TUTORIAL = "HELP_TUTORIAL";
	private static final String VALID_STREAMER_PORT = "VALID_STREAMER_PORT";
	private static final String UI_LANGUAGE_PICK = "UI_LANGUAGE_PICK";
	private static final String META_TRADER_SERVER = "META_TRADER_SERVER";

	/**
	 * Null until initPrefManager runs, and every other method dereferences it.
	 */
	private static SharedPreferences prefs;

	public static void initPrefManager(Context context)
	{
		// The application context is used, so the static field does not keep an Activity alive.
		prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFS_TAG, Context.MODE_PRIVATE);
	}

	/************************ user ************************/

	public static void saveUserCredentials(String userName, String password)
	{
		// commit writes synchronously, so the values are on disk when this returns.
		prefs.edit().putString(USRN, userName).putString(PSSW, password).commit();
	}

	public static String getCurrentUserLoginName()
	{
		return prefs.getString(USRN, null);
	}

	public static String getCurrentUserLoginPass()
	{
		return prefs.getString(PSSW, null);
	}

	/**
	 * Removes the stored password; the login name is removed too unless keepLoginName is true,
	 * so the login form can still be prefilled.
	 */
	public static void clearCurrentUserLoginCredentials(boolean keepLoginName)
	{
		// The password is always removed; both removals go out in one commit.
		SharedPreferences.Editor editor = prefs.edit().remove(PSSW);
		if (!keepLoginName)
			editor.remove(USRN);
		editor.commit();
	}

	/** -1 means no logged-in user. */
	public static void saveCurrentUserLoginID(int id)
	{
		prefs.edit().putInt(USER_LOGIN_ID, id).commit();
	}

	public static int getUserLoginID()
	{
		// -1 is also returned when no id was ever saved.
		return prefs.getInt(USER_LOGIN_ID, -1);
	}

	/** When on, an expired token is renewed with the stored credentials. */
	public static boolean isConstantLogin()
	{
		// Defaults to true when the flag was never stored.
		return prefs.getBoolean(CONSTANT_LOGIN, true);
	}

	/************************ token ************************/

	/** expirationDate is a GMT time in millis. */
	public static void saveUserTokenData(String token, long expirationDate)
	{
		prefs.edit().putString(TK_VALUE, token).putLong(TK_EXPIRY, expirationDate).commit();
	}

	/** Sets the token expiry to interval millis from now. */
	public static void saveTokenExpirationDate(long interval)
	{
		// Stored as an absolute time: an interval of 3600000 gives an expiry one hour after the
		// current GMT time.
		prefs.edit().putLong(TK_EXPIRY, AppConfigAndVars.getRealGMTtime() + interval).commit();
	}

	public static String getToken()
	{
		return prefs.getString(TK_VALUE, null);
	}

	public static long getTokenExpirationDate()
	{
		// 0 when no expiry is stored, which is earlier than any current time.
		return prefs.getLong(TK_EXPIRY, 0);
	}

	public static void resetTokenData()
	{
		prefs.edit().remove(TK_VALUE).remove(TK_EXPIRY).commit();
	}

	/************************ data ttl ************************/

	/** The stored platform data stays valid for ttl millis from now. */
	public static void setNewDBExpiredTTL(long ttl)
	{
		// Stored as an absolute time, the current GMT time plus ttl.
		prefs.edit().putLong(SAVED_TTL, AppConfigAndVars.getRealGMTtime() + ttl).commit();
	}

	public static boolean isDBExpiredTTL()
	{
		// With nothing stored, 0 is always below the current time, so the data counts as expired
		// on first use.
		return prefs.getLong(SAVED_TTL, 0) < AppConfigAndVars.getRealGMTtime();
	}

	public static void setLastCountriesUpdateTime(long time)
	{
		prefs.edit().putLong(COUNTRIES_LAST_UPDATE, time).commit();
	}

	public static boolean isToRefreshCountriesTable()
	{
		// With nothing stored, the difference is the whole current time, which exceeds the
		// interval, so the first call always asks for a refresh.
		return AppConfigAndVars.getRealGMTtime() - prefs.getLong(COUNTRIES_LAST_UPDATE, 0) > AppConfigAndVars.COUNTRIES_UPDATE_INTERVAL;
	}

	/************************ settings ************************/

	public static boolean isStartTutorial()
	{
		// Defaults to true, so the tutorial starts until it is turned off.
		return prefs.getBoolean(HELP_TUTORIAL, true);
	}

	public static void setTutorialEnabled(boolean enabled)
	{
		prefs.edit().putBoolean(HELP_TUTORIAL, enabled).commit();
	}

	public static void saveGoodStreamerPort(String port)
	{
		prefs.edit().putString(VALID_STREAMER_PORT, port).commit();
	}

	public static String getGoodStreamerPort()
	{
		return prefs.getString(VALID_STREAMER_PORT, null);
	}

	public static void saveUILanguage(String locale)
	{
		prefs.edit().putString(UI_LANGUAGE_PICK, locale).commit();
	}

	public static String getUILanguage()
	{
		return prefs.getString(UI_LANGUAGE_PICK, null);
	}

	public static void saveMetaTraderServer(String server)
	{
		prefs.edit().putString(META_TRADER_SERVER, server).commit();
	}

	public static String getMetaTraderServer()
	{
		return prefs.getString(META_TRADER_SERVER, null);
	}
}
