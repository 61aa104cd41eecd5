/*
 * Runs the startup chain that precedes the app's main screens: an optional crash report notice,
 * then configuration, UI language, visitor data, and finally a hand-off to LoginActivity or
 * MainTabActivity. Each step takes a cached object from device storage while its expiry time,
 * compared with the current UTC milliseconds, has not passed; otherwise it requests the object
 * through GeneralAPIManager and saves what it parses. A failed language or visitor data step still
 * lets the chain go on. No network or no usable configuration stops the chain with a dialog that
 * offers a retry. startSplashTimeStamp keeps the splash on screen for at least
 * SPLASH_SCREEN_TIMEOUT_MILLIS.
 */
package com.ellebex.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.AppConfigDataObject;
import com.ellebex.net.config.ConfigParser;
import com.ellebex.net.config.VisitorData;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.CustomProgressBar;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.lang.LanguageObj;
import com.ellebex.net.parser.GeneralDataParser;
import com.ellebex.net.utils.ConnectionChangeManager;
import com.ellebex.net.utils.CrushReportManager;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.util.Calendar;

public class SplashActivity extends Activity {

	/**
	 * Minimum time in milliseconds the splash stays visible, counted from startSplashTimeStamp.
	 */
	private static final int SPLASH_SCREEN_TIMEOUT_MILLIS = 1500;
	private GeneralAPIManager generalAPIManager;
	private AlertDialogBuilder dialogBuilder;
	private CustomProgressBar splashProgressBar;
	private TextView versionTextView;
	/**
	 * Reset each time getAppConfigData starts with a network available, so a retry restarts the
	 * minimum display window.
	 */
	private long startSplashTimeStamp;
	private boolean loadingStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		generalAPIManager = new GeneralAPIManager(this);
		setContentView(R.layout.splash_activity_layout);
		splashProgressBar = (CustomProgressBar) findViewById(R.id.customProgressBar1);
		versionTextView = (TextView) findViewById(R.id.currentVersionTextView);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;

			versionTextView.setText("v" + version);
		} catch (PackageManager.NameNotFoundException e) {
			mLogger.printError(e.getMessage());

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loading chain starts from the first onResume only: a splash left and resumed during
		// loading lets that chain go on instead of starting a second one. The crash report notice
		// is offered only when Gmail is installed, and cancelling it continues to loading.
		if (loadingStarted) {
			return;
		}
		loadingStarted = true;
		final CrushReportManager crushReportManager = new CrushReportManager(this, "stucktrace.txt");
		crushReportManager.setCrushReportDialogActionCallback(new CrushReportManager.OnReportActionDialogCallback() {

			@Override
			public void onCancel() {
				getAppConfigData();
			}
		});
		if (appAppInsalled("com.google.android.gm")) {
			if (crushReportManager.isToShowCrushNotification()) {
				crushReportManager.startCrushNotificationDialog();
			} else {
				getAppConfigData();
			}
		} else {
			getAppConfigData();
		}

	}

	/**
	 * Returns true when the package manager finds the given package name; a lookup failure maps to
	 * false.
	 */
	private boolean appAppInsalled(String uri) {
		PackageManager packageManager = getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	private void getAppConfigData() {
		// Without a network, no time stamp is taken and no loading starts; the retry dialog calls
		// this method again, which repeats the check.
		if (ConnectionChangeManager.isNetworkAvailable(SplashActivity.this)) {
			startSplashTimeStamp = System.currentTimeMillis();
			splashProgressBar.setVisibility(View.VISIBLE);
			splashProgressBar.startLoadingAnimation();

			// get the configuration and start program.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// get local configuration if exists
					AppConfigDataObject obj = DeviceStorageManager.getSerializedConfigObjectFromInternalStorage(SplashActivity.this);
					// expiryTTL is compared in UTC milliseconds. For example, a cache that expires
					// at 1,000 is still used at 1,000 and is refetched from 1,001 on.
					if (obj != null) {
						Calendar GMTtime = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
						if (GMTtime.getTimeInMillis() > obj.expiryTTL) {
							getAppPerLabelConfiguration();
						} else {
							AppConfigAndVars.configData.applyConfiguration(obj);
							// allowLocalization decides whether the language step runs before
							// visitor data or is skipped.
							if (AppConfigAndVars.configData.allowLocalization) {
								loadPlatformDefaultLanguage();
							} else {
								loadVisitorDataInfo();
							}

						}
					} else {
						getAppPerLabelConfiguration();
					}
				}
			}).run();
		} else {
			StartNoInternetConnectionDialog();
		}
	}

	/**
	 * If loading took 400 ms, the launch is posted with a delay of 1,100 ms. After 1,600 ms it
	 * launches at once, and at exactly 1,500 ms it is posted with a delay of 0.
	 */
	private void startNextAcitivty() {
		long nowTimeStamp = System.currentTimeMillis();
		if (nowTimeStamp - startSplashTimeStamp > SPLASH_SCREEN_TIMEOUT_MILLIS) {
			launchProperAppActivity();
		} else {
			UtilityFunctions.GeneralHandler handelr = new UtilityFunctions.GeneralHandler();
			handelr.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The delayed launch is handed to the UI thread, because it starts an activity
					// and finishes this one.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							launchProperAppActivity();
						}
					});
				}
			}, SPLASH_SCREEN_TIMEOUT_MILLIS - (nowTimeStamp - startSplashTimeStamp));
		}
	}

	private void getAppPerLabelConfiguration() {
		generalAPIManager.getApplicationConfigrutaionData(new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(final RestResponse result) {
				if (result.isValidResponse()) {
					// Parsing goes ahead only when there is a response code; otherwise, and for an
					// invalid response, the server error dialog is shown.
					if (result.getResponseCode() != null) {
						// PARSING DATA
						new Thread(new Runnable() {

							@Override
							public void run() {
								boolean ok = false;
								// A parsed configuration becomes the shared configuration and
								// replaces the stored copy before the chain continues.
								AppConfigDataObject appConfigData = ConfigParser.parseAppConfigData(result.getResponseString());
								if (appConfigData != null) {
									// set it to config file
									ok = true;
									AppConfigAndVars.configData.applyConfiguration(appConfigData);
									// save the new configuration
									DeviceStorageManager.saveSerializedConfigObjectToInternalStorage(SplashActivity.this, appConfigData);
									if (AppConfigAndVars.configData.allowLocalization) {
										loadPlatformDefaultLanguage();
									} else {
										loadVisitorDataInfo();
									}
								}
								// When parsing fails, the stored configuration is used as a
								// fallback even if it has expired. The error dialog appears only
								// when no stored copy exists.
								if (!ok) {
									appConfigData = DeviceStorageManager.getSerializedConfigObjectFromInternalStorage(SplashActivity.this);
									if (appConfigData != null) {
										// set it to config file
										AppConfigAndVars.configData.applyConfiguration(appConfigData);
										if (AppConfigAndVars.configData.allowLocalization) {
											loadPlatformDefaultLanguage();
										} else {
											loadVisitorDataInfo();
										}
									} else {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												NoConfigurationFileAvailbleDialog();
											}
										});

									}
								}

							}
						}).run();

					} else {
						NoConfigurationFileAvailbleDialog();
					}
				} else {
					NoConfigurationFileAvailbleDialog();
					// COMMUNICATION PROBLEM
				}

			}
		});
	}

	/**
	 * Formatters and the streamer port list are prepared from the applied configuration before
	 * leaving. With at least one registered customer the login screen opens; otherwise
	 * forcedStartScreen picks between login and the main tabs. finish() takes the splash out of
	 * the back stack.
	 */
	private void launchProperAppActivity() {
		FormaterManager.initFormater();
		StreamerManager.prepareValidPortsList(AppConfigAndVars.configData.streamerUrl);
		if (DataManager.getNumOfCutomersRegistered() > 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			Intent intent;
			if (AppConfigAndVars.configData.forcedStartScreen) {
				intent = new Intent(this, LoginActivity.class);
			} else {
				intent = new Intent(this, MainTabActivity.class);
			}
			startActivity(intent);
			this.finish();
		}

	}

	/**
	 * Stops the progress animation before asking. Retry runs getAppConfigData again, while cancel
	 * closes the splash; the dialog cannot be dismissed any other way.
	 */
	private void StartNoInternetConnectionDialog() {
		splashProgressBar.setVisibility(View.INVISIBLE);
		splashProgressBar.stopLoadingAnimation();
		final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, -1, LanguageManager.getLanguageStringValue("errorCheckInternetConnection"), -1);
		dialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("retry"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogBuilder.dismiss();
				getAppConfigData();
			}
		});
		dialogBuilder.setNegativeButton(LanguageManager.getLanguageStringValue("cancel"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogBuilder.dismiss();
				SplashActivity.this.finish();
			}
		});
		dialogBuilder.setCanceble(false);
		dialogBuilder.show();

	}

	/**
	 * Back presses are ignored, so the user cannot leave the splash in the middle of the chain.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * The dialog is built once and shown again on later failures. The positive "closeApp" button
	 * finishes the splash, and the negative "retry" button restarts the chain from the network
	 * check.
	 */
	private void NoConfigurationFileAvailbleDialog() {
		if (dialogBuilder == null) {
			dialogBuilder = new AlertDialogBuilder(SplashActivity.this, LanguageManager.getLanguageStringValue("errorServerUnreachable"), LanguageManager.getLanguageStringValue("errorCommunicationProblem"), -1);
			dialogBuilder.setPositiveButton(LanguageManager.getLanguageStringValue("closeApp"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialogBuilder != null) {
						dialogBuilder.dismiss();
					}
					SplashActivity.this.finish();
				}
			});
			dialogBuilder.setNegativeButton(LanguageManager.getLanguageStringValue("retry"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialogBuilder != null) {
						dialogBuilder.dismiss();
					}
					getAppConfigData();
				}
			});
			dialogBuilder.setCanceble(false);
		}
		if (dialogBuilder != null) {
			dialogBuilder.show();
		}
	}

	/**
	 * The locale comes from the saved UI language preference and falls back to the configuration
	 * default. A stored dictionary with entries avoids a blocking download. If that dictionary's
	 * TTL has passed, it is only refreshed in storage for a later start and the chain continues at
	 * once. Otherwise it is installed when its locale differs from the active one.
	 */
	private void loadPlatformDefaultLanguage() {
		String languageLocale = ValuesAndPreferencesManager.getUILanguage();
		if (languageLocale == null) {
			languageLocale = AppConfigAndVars.configData.defaultLanguage;
		}
		LanguageObj languageObj = DeviceStorageManager.getLanguageFromInternalStorage(this, languageLocale);
		if (languageObj == null || languageObj.isDictionaryEmpty()) {
			loadLanguageFromServer(languageLocale);
		} else {
			Calendar GMTtime = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
			if (GMTtime.getTimeInMillis() > languageObj.getTTL()) {
				updateLanguageFromServerInBackGround(languageLocale);
				loadVisitorDataInfo();
			} else {
				if (!LanguageManager.isSameLocal(languageObj.getLanguageLocale())) {
					LanguageManager.setNewLanguage(languageObj);
				}
				loadVisitorDataInfo();
			}
		}

	}

	/**
	 * On success the language is installed and saved to the preference and to storage. Whatever
	 * the outcome, the chain continues to visitor data, keeping whatever language was already
	 * active after a failure.
	 */
	private void loadLanguageFromServer(final String languageLocale) {
		generalAPIManager.getLanguage(languageLocale, new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(final RestResponse result) {
				if (result.isValidResponse()) {
					if (result.getResponseString() != null) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								final LanguageObj languageObj = GeneralDataParser.parseLanguage(result.getResponseString(), languageLocale);
								if (languageObj != null && !languageObj.isDictionaryEmpty()) {
									LanguageManager.setNewLanguage(languageObj);
									ValuesAndPreferencesManager.saveUILanguage(languageObj.getLanguageLocale());
									DeviceStorageManager.saveLanguageToInternalStorage(SplashActivity.this, languageObj);
								}

								loadVisitorDataInfo();
							}
						}).run();

					} else {
						loadVisitorDataInfo();
					}
				} else {
					loadVisitorDataInfo();
				}
			}
		});
	}

	/**
	 * Only rewrites the stored copy; the active language and the preference stay unchanged, and
	 * failed or empty responses are ignored.
	 */
	private void updateLanguageFromServerInBackGround(final String languageLocale) {
		generalAPIManager.getLanguage(languageLocale, new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(final RestResponse result) {
				if (result.isValidResponse() && result.getResponseString() != null) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							final LanguageObj languageObj = GeneralDataParser.parseLanguage(result.getResponseString(), languageLocale);
							if (languageObj != null && !languageObj.isDictionaryEmpty()) {
								DeviceStorageManager.saveLanguageToInternalStorage(SplashActivity.this, languageObj);
							}
						}
					}).run();
				}
			}
		});
	}

	/**
	 * Cached visitor data is reused while the current UTC milliseconds are at most its time stamp;
	 * for example, a stamp of 5,000 is still valid at 5,000. Otherwise it is fetched. Each branch,
	 * including a failed fetch or a failed parse, ends in startNextAcitivty.
	 */
	private void loadVisitorDataInfo() {
		VisitorData data = DeviceStorageManager.getVisitorDataFromInternalStorage(this);
		Calendar GMTtime = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
		if (data != null && GMTtime.getTimeInMillis() <= data.getTimeStamp()) {
			startNextAcitivty();
		} else {
			generalAPIManager.getVisitorData(new GeneralRestClient.DoneCallback() {

				@Override
				public void onDone(final RestResponse result) {
					if (result.isValidResponse()) {
						if (result.getResponseString() != null) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									VisitorData data = GeneralDataParser.parseVisitorData(result.getResponseString());
									if (data != null) {
										DeviceStorageManager.saveVisitorDataToInternalStorage(SplashActivity.this, data);
									}
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											startNextAcitivty();
										}
									});
								}
							}).run();
						} else {
							startNextAcitivty();
						}
					} else {
						startNextAcitivty();
					}
				}
			});
		}
	}
}
