/*
 * Restores app state in a fixed order. Stored configuration comes first, because the streamer
 * ports and the formatters are built from it. Platform data from internal storage comes next, and
 * the current customer comes last. Three entry points share these steps: a blocking one, a
 * background-thread one that loads the customer from the local database, and a background-thread
 * one that first validates the stored credentials with the server. The settings step and the
 * platform step each check a static flag, so repeated calls skip work already done, and completion
 * is reported through OnStateLoaderCallback.onLoaderFinish.
 */
package com.ellebex.net.utils;

import android.content.Context;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.AppConfigDataObject;
import com.ellebex.net.config.ValidationObject;
import com.ellebex.net.connection.CustomerAPIManager;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.parser.GeneralDataParser;

/**
 * This class is used to recover data and settings for running platform.
 */

public final class DataAndSettingStateLoader 
{
	
	/**
	 * Runs on a new thread. If a current user is already set, onLoaderFinish is called at once on
	 * that thread with no server call. Otherwise it is called only from the validation callback,
	 * so UI work in the callback must be posted to the main thread.
	 */
	public static void reObtainDataAndSettingsStateAsynchronouslyWithServerLogin(final Context context,final OnStateLoaderCallback loaderCallback)
	{
		Runnable runnable = new Runnable() 
		{	
			/**
			 * This will recover all required data for platform to run
			 */
			@Override
			public void run() 
			{
				DataAndSettingStateLoader.loadSettingsAndLanguageDataFromLocalStorage(context);
				DataAndSettingStateLoader.loadPlatformDataFromLocalStorage(context);
				if(DataManager.isCurrentActiveUserExist())
				{
					loaderCallback.onLoaderFinish();
				}else
				{
					DataAndSettingStateLoader.loadAndValidateUser(context, loaderCallback);
				}
			}
		};
		
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * Same steps as the blocking version, but on a new thread. onLoaderFinish is called on that
	 * thread in every case, after the optional local user load.
	 */
	public static void reObtainDataAndSettingsStateAsynchronously(final Context context,final OnStateLoaderCallback loaderCallback)
	{
		Runnable runnable = new Runnable() 
		{	
			/**
			 * This will recover all required data for platform to run
			 */
			@Override
			public void run() 
			{
				DataAndSettingStateLoader.loadSettingsAndLanguageDataFromLocalStorage(context);
				DataAndSettingStateLoader.loadPlatformDataFromLocalStorage(context);
				if(!DataManager.isCurrentActiveUserExist())
				{
					DataAndSettingStateLoader.loadUser();
				}
				loaderCallback.onLoaderFinish();
			}
		};
		
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	
	/**
	 * Blocking variant for callers that can wait: no network and no callback.
	 */
	public static void reObtainDataAndSettingsState(Context context)
	{
		DataAndSettingStateLoader.loadSettingsAndLanguageDataFromLocalStorage(context);
		DataAndSettingStateLoader.loadPlatformDataFromLocalStorage(context);
		if(!DataManager.isCurrentActiveUserExist())
		{
			DataAndSettingStateLoader.loadUser();
		}
	}
	
	/**
	 * Load Configuration type and language and Initiate all formaters and streamer
	 * @param context
	 */
	
	public static void loadSettingsAndLanguageDataFromLocalStorage(Context context)
	{
		// Does nothing when settings are already marked loaded. If no stored config exists, the
		// current configData is kept, but ports and formatters are still initialized from it.
		if(!AppConfigDataObject.isSettingsLoaded)
		{
			AppConfigDataObject configData = DeviceStorageManager.getSerializedConfigObjectFromInternalStorage(context);
			if(configData != null)
			{
				mLogger.printInfo("@@ RELOAD @@ : Reload Ssettings !!");
				AppConfigAndVars.configData.applyConfiguration(configData);
			}
			mLogger.printInfo("@@ RELOAD @@ : Initiate Ports and Formater !!");
			// Must follow applyConfiguration, because this call and initFormater read configData
			// (streamerUrl and the label time zone).
			StreamerManager.prepareValidPortsList(AppConfigAndVars.configData.streamerUrl);
			FormaterManager.initFormater();
		}
	}


	/**
	 * load Platform data from local storage
	 * @param context
	 */
	public static void loadPlatformDataFromLocalStorage(Context context)
	{
		if(!DataManager.isLoadedPlatformData)
		{
			mLogger.printInfo("@@ RELOAD @@ : Reload platform data !!");
			// Parses whatever string internal storage returns as platform data, then loads the
			// customer's favorite assets from the database.
			GeneralDataParser.parsePlatformTraderData(DeviceStorageManager.getStringFromInternalStorage(context));
			DataManager.getCustomerFavoriteAssetsFromDB();
		}
	}
	
	/**
	 * Validates the stored login name, password, MetaTrader flag and server through
	 * CustomerAPIManager. Both result paths end by calling onLoaderFinish once.
	 */
	public static void loadAndValidateUser(Context context, final OnStateLoaderCallback loaderCallback)
	{
		final CustomerAPIManager customerAPIManager = new CustomerAPIManager(context);
	
		customerAPIManager.startValidation(ValuesAndPreferencesManager.getCurrentUserLoginName(),
				ValuesAndPreferencesManager.getCurrentUserLoginPass(), AppConfigAndVars.configData.isMetaTraderPlatform,
				ValuesAndPreferencesManager.getMetaTraderServer(), new CustomerAPIManager.ValidationResultCallback() 
				{
					@Override
					public void onValidationResult(ValidationObject validationObject) 
					{
						// A null result skips the token save and the database refresh, but still
						// falls through to the local customer load below.
						if(validationObject != null)
						{
							ValuesAndPreferencesManager.saveUserTokenData(validationObject.androidToken, validationObject.androidTokenExpiry);
							//customer already stored locally: refresh its data with the validated values
							if(DataManager.checkIfCustomerExistInDB(validationObject.id))
							{
								// Only a customer already in the database is refreshed; a
								// validated id with no stored row is not inserted here. Account,
								// balance, margin, equity and MetaTrader fields are copied over
								// the stored record, the login id is saved, and the record is
								// written back.
								Customer customer = DataManager.sqlDBmanager.getCustomerFromDB(validationObject.id);
								customer.id = validationObject.id;
								customer.accountBalance = validationObject.accountBalance;
								customer.currency = validationObject.currency;
								customer.FirstName = validationObject.FirstName;
								customer.LastName = validationObject.LastName;
								customer.balance = validationObject.balance;
								customer.margin = validationObject.margin;
								customer.equity = validationObject.equity;
								customer.MTId = validationObject.MTid;
								customer.MTserverUrl = validationObject.MTserverURL;
								
								ValuesAndPreferencesManager.saveCurrentUserLoginID(validationObject.id);
								
								DataManager.sqlDBmanager.updateCustomerData(customer);	
							}
						}
						
						// -1 means no stored login; in that case currentCustomer is left
						// unchanged.
						if(ValuesAndPreferencesManager.getUserLoginID() != -1)
						{
							mLogger.printInfo("@@ RELOAD @@ : Reload user info !!!!");
							DataManager.currentCustomer = DataManager.getCustomerFromDB(ValuesAndPreferencesManager.getUserLoginID());
						}
						loaderCallback.onLoaderFinish();
					}
					@Override
					public void onValidationFailed(String errors) 
					{
						// A failed validation still restores the locally stored customer, if a
						// login id is stored.
						if(ValuesAndPreferencesManager.getUserLoginID() != -1)
						{
							DataManager.currentCustomer = DataManager.getCustomerFromDB(ValuesAndPreferencesManager.getUserLoginID());
						}
						loaderCallback.onLoaderFinish();
					}
				});
	}
	
	
	public static void loadUser()
	{
		// Same -1 rule as the validated path; with no stored login, currentCustomer is not
		// touched.
		if(ValuesAndPreferencesManager.getUserLoginID() != -1)
		{
			mLogger.printInfo("@@ RELOAD @@ : Reload user info !!");
			DataManager.currentCustomer = DataManager.getCustomerFromDB(ValuesAndPreferencesManager.getUserLoginID());
		}
	}
	
	/**
	 * Completion hook. Which thread calls it depends on the entry point used.
	 */
	public interface OnStateLoaderCallback
	{
		public void onLoaderFinish();
	}
}
