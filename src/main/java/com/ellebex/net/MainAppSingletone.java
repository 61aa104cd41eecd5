/*
 * Application subclass that keeps a static reference to itself and sets up the app-wide managers
 * once per process, before any activity is created. Setup runs in a fixed order: preferences,
 * configuration file, cookie handling, language, data, then sound.
 */
package com.ellebex.net;

import android.app.Application;

import com.ellebex.net.config.ConfigParser;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.SoundManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

public class MainAppSingletone extends Application {

	/**
	 * Null until onCreate runs. It is assigned before initializeInstance, so code started during
	 * setup can already reach it through getInstance.
	 */
	private static MainAppSingletone sInstance;

	public static MainAppSingletone getInstance(){
		return sInstance;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;  
		sInstance.initializeInstance();
	}
	
	protected void initializeInstance() {
		mLogger.printInfo("%%%%%%%%%%%%   Main Application Initilalization  %%%%%%%%%%%%");

		ValuesAndPreferencesManager.initPrefManager(getApplicationContext());
		ConfigParser.initAppConfigurationFile(getApplicationContext());
		GeneralRestClient.initConnectionCookieManager();
		LanguageManager.initLanguageManager(getApplicationContext());
		DataManager.initDataManagerInstance(getApplicationContext());
		SoundManager.initSoundManager(getApplicationContext());
	}
}
