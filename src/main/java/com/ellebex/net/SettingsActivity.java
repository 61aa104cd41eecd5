/*
 * Shows the app version, the device's time zone name and the current UI language, and lets the
 * user switch to another language from the locales listed in the shared configuration. A pick goes
 * through getAndApplyPickedLanguage. It uses a dictionary stored on the device when that
 * dictionary has entries, and otherwise falls back to loadLanguageFromServer. Both paths install
 * the language in LanguageManager, save its locale as the UI language preference and refresh the
 * texts through initiateViewsWithProperTextLanguage. currentlyPickedLangLocale holds the last
 * choice and is shared by the picker, the demo reload button and the server loader.
 */
package com.ellebex.net;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.lang.LanguageObj;
import com.ellebex.net.parser.GeneralDataParser;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SettingsActivity extends BaseLoadingDialogActivity {

	// UI
	private Button actionBarBt;
	private TextView actionTitle;
	private TextView vesrionInfo;
	private TextView timeZone;
	private TextView languageSettingsTitle;
	private TextView languagePickedName;
	private ImageButton langPickBt;

	// ALGORITHAM
	private String currentlyPickedLangLocale;
	/**
	 * Locale keys in the same order as the picker's items, filled once when the dialog is first
	 * built, so a clicked index maps back to its locale.
	 */
	private ArrayList<String> lang_keys;
	/**
	 * Built on the first open and reused afterwards, so its item list keeps the languages the
	 * configuration had at that moment.
	 */
	private AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings_activity_layout);

		actionBarBt = (Button) findViewById(R.id.topActionButton1);
		// In a demo configuration the top button re-downloads the currently picked language from
		// the server.
		if (AppConfigAndVars.configData.isDemo) {
			actionBarBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadLanguageFromServer(currentlyPickedLangLocale);
				}
			});
		} else {
			actionBarBt.setVisibility(View.INVISIBLE);
		}
		actionBarBt.setVisibility(View.INVISIBLE);

		actionTitle = (TextView) findViewById(R.id.actionTitle1);
		vesrionInfo = (TextView) findViewById(R.id.versionInfoView);
		timeZone = (TextView) findViewById(R.id.timeZoneView);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			vesrionInfo.setText("v" + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			mLogger.printInfo("ERROR : " + e.getMessage());
		}
		// The "z" pattern prints the short name of the default time zone, applied to the time that
		// getRealGMTtime returns.
		SimpleDateFormat formater = new SimpleDateFormat("z", Locale.US);
		timeZone.setText(formater.format(new Date(AppConfigAndVars.getRealGMTtime())));
		languageSettingsTitle = (TextView) findViewById(R.id.languageTitle1);
		languagePickedName = (TextView) findViewById(R.id.lang_name1);
		langPickBt = (ImageButton) findViewById(R.id.lang_pickBt);
		langPickBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens only when the configuration lists at least one language; the
				// icon and the language name both open it the same way.
				if (AppConfigAndVars.configData.localizationsLanguages != null && !AppConfigAndVars.configData.localizationsLanguages.isEmpty()) {
					startLanguagePicker();
				}
			}
		});
		languagePickedName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppConfigAndVars.configData.localizationsLanguages != null && !AppConfigAndVars.configData.localizationsLanguages.isEmpty()) {
					startLanguagePicker();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The name is filled in only when the active locale is one of the configured languages;
		// otherwise currentlyPickedLangLocale and the label keep their previous values.
		if (AppConfigAndVars.configData.localizationsLanguages != null && !AppConfigAndVars.configData.localizationsLanguages.isEmpty()
				&& AppConfigAndVars.configData.localizationsLanguages.containsKey(LanguageManager.getCurrentLanguageLocal())) {
			currentlyPickedLangLocale = LanguageManager.getCurrentLanguageLocal();
			languagePickedName.setText(AppConfigAndVars.configData.localizationsLanguages.get(currentlyPickedLangLocale));
		}
	}

	/**
	 * Called again after every successful language change, so the screen texts are read anew from
	 * LanguageManager; the debug button label stays fixed English.
	 */
	@Override
	void initiateViewsWithProperTextLanguage() {
		actionTitle.setText(LanguageManager.getLanguageStringValue("settings"));
		languageSettingsTitle.setText(LanguageManager.getLanguageStringValue("language"));
		actionBarBt.setText("Reload Lang(DEBUG)");

	}

	/* Language Picker and language loading thread */

	public void startLanguagePicker() {
		// Keys and display names are read from the same map with no change in between, so the i-th
		// name in items belongs to the i-th entry of lang_keys.
		if (mAlertDialog == null) {
			Set<String> set = AppConfigAndVars.configData.localizationsLanguages.keySet();
			Iterator<String> it = set.iterator();
			lang_keys = new ArrayList<String>();
			while (it.hasNext()) {
				lang_keys.add(it.next());
			}

			ArrayList<String> arr = new ArrayList<String>();
			List<String> itemlist = new ArrayList<String>(AppConfigAndVars.configData.localizationsLanguages.values());
			CharSequence[] items = itemlist.toArray(new CharSequence[itemlist.size()]);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(LanguageManager.getLanguageStringValue("pickLanguage"));
			alertDialog.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the clicked item's index; for example, picking the second name
					// selects lang_keys.get(1) as the new locale.
					currentlyPickedLangLocale = lang_keys.get(which);
					languagePickedName.setText(AppConfigAndVars.configData.localizationsLanguages.get(currentlyPickedLangLocale));
					getAndApplyPickedLanguage(currentlyPickedLangLocale);
				}
			});

			mAlertDialog = alertDialog.create();
		}
		if (!mAlertDialog.isShowing()) {
			// The title is set again on every show so it follows any language applied since the
			// dialog was created.
			mAlertDialog.setTitle(LanguageManager.getLanguageStringValue("pickLanguage"));
			mAlertDialog.show();
		}
	}

	/**
	 * Does nothing when the picked locale is already active. A stored dictionary is applied only
	 * if it has entries; a missing or empty one triggers a download instead.
	 */
	private void getAndApplyPickedLanguage(String locale) {
		if (!LanguageManager.isSameLocal(locale)) {
			LanguageObj languageObj = DeviceStorageManager.getLanguageFromInternalStorage(SettingsActivity.this, locale);
			if (languageObj == null || languageObj.isDictionaryEmpty()) {
				loadLanguageFromServer(locale);
			} else {
				LanguageManager.setNewLanguage(languageObj);
				ValuesAndPreferencesManager.saveUILanguage(languageObj.getLanguageLocale());
				initiateViewsWithProperTextLanguage();
			}

		}
	}

	private void loadLanguageFromServer(final String locale) {
		showLoadingDialog(LanguageManager.getLanguageStringValue("loadingLanguage"), false);
		final GeneralAPIManager generalAPIManager = new GeneralAPIManager(SettingsActivity.this);
		generalAPIManager.getLanguage(locale, new GeneralRestClient.DoneCallback() {

			@Override
			public void onDone(final RestResponse result) {
				// An invalid response and a null body both close the loading dialog and show the
				// failure toast; a parsed dictionary that is null or empty is treated as a failure
				// as well.
				if (result.isValidResponse()) {
					if (result.getResponseString() != null) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// The locale is passed to the parser along with the body; only a
								// non-empty result replaces the active language and is written to
								// the preference and to device storage.
								final LanguageObj languageObj = GeneralDataParser.parseLanguage(result.getResponseString(), locale);
								if (languageObj != null && !languageObj.isDictionaryEmpty()) {
									LanguageManager.setNewLanguage(languageObj);
									ValuesAndPreferencesManager.saveUILanguage(languageObj.getLanguageLocale());
									DeviceStorageManager.saveLanguageToInternalStorage(SettingsActivity.this, languageObj);
								} else {
									problemLoadingMessage();
								}
								// The loading dialog is removed on success and on failure. The
								// texts are then refreshed on the UI thread; after a failure this
								// reapplies the language that was still active.
								removeLoadingDialog();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										initiateViewsWithProperTextLanguage();
									}
								});
							}
						}).run();

					} else {
						removeLoadingDialog();
						problemLoadingMessage();
					}
				} else {
					removeLoadingDialog();
					problemLoadingMessage();
				}
			}
		});
	}

	/**
	 * The failure text is looked up in whichever language is active at the time.
	 */
	private void problemLoadingMessage() {
		Toast.makeText(SettingsActivity.this, LanguageManager.getLanguageStringValue("failedLoadingLanguage"), Toast.LENGTH_SHORT).show();
	}
}
