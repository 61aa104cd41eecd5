/*
 * Shows the signed-in customer's email, first name, last name, country and currency, lets the user
 * edit the fields the config allows, and sends the changes to the server. onCreate builds the
 * views and fills them from DataManager.currentCustomer. onResume sets the localized labels,
 * applies the editability rules and checks the session token. Typing or picking a country calls
 * checkIfSaveNeeded, which enables Save only while a field differs from the cached customer. Save
 * sends only the changed values and, on success, writes them back into currentCustomer and the
 * local SQL store; a password change goes through ChangePasswordDialog, which calls back into
 * onSave.
 */
package com.ellebex.net;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.CountryAPImanager;
import com.ellebex.net.connection.CustomerAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.ChangePasswordDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

/**
 * Extends BasePickerActivity, whose country picker state (dialogType, listOfcountries,
 * countryPick, countryAPImanager) is read here but not declared in this class.
 */
public class PersonalDetailsActivity extends BasePickerActivity implements
		View.OnClickListener, ChangePasswordDialog.StartPasswordSaveCallback {
	private EditText email, firstName, lastName, country, currency;

	private LinearLayout countriyFieldContainerLayout,
			emailFieldContainerLayout, firstNameFieldContainerLayout,
			lastNameFieldContainerLayout;

	private Button saveChangesBt, backToTraidingBt, changePasswordBt;
	private TextView emailTitle, firstNametitle, lastNametitle, countryTitle,
			currencyTitle;

	private TextWatcher textChangeWhatcher;

	private CustomerAPIManager customerAPIManager;
	/**
	 * Static so returnToLogin can finish this screen by reference on older platforms; it is
	 * assigned in onCreate.
	 */
	protected static Activity activityInstance;

	/**
	 * These four hold only the values that differ from the cached customer, with null meaning
	 * unchanged. The save callback reads them back after the request returns, so starting a second
	 * save before the first answers overwrites what the first callback will see.
	 */
	private String tempEmail = null;
	private String tempfirstName = null;
	private String templastName = null;
	private String tempCountryId = null;

	@Override
	public void onStart() {
		mLogger.printInfo("%%%%%%%%%%%%   PERSONAL DETAILS ACTIVITY ON START %%%%%%%%%%%%");
		super.onStart();
		// Analytics runs only when the config flag is exactly "1"; the null check comes first so
		// equals is never called on null.
		if ((AppConfigAndVars.configData.useGoogleAnalytics != null)
				&& (AppConfigAndVars.configData.useGoogleAnalytics.equals("1")))
			EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		mLogger.printInfo("%%%%%%%%%%%%    PERSONAL DETAILS ACTIVITY ON STOP %%%%%%%%%%%%");
		super.onStop();
		if ((AppConfigAndVars.configData.useGoogleAnalytics != null)
				&& (AppConfigAndVars.configData.useGoogleAnalytics.equals("1")))
			EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Labels are reapplied on every resume so a language change made elsewhere shows up when
		// the user returns.
		initiateViewsWithProperTextLanguage();
		addChangeListener();
		if (DataManager.isCurrentActiveUserExist()) {
			// The token is checked only when a user is stored; an invalid token sends the user to
			// login through returnToLogin.
			AccountAPIManager.checkIfTokenExpired(this,
					new UtilityFunctions.ExecutionCallback() {
						@Override
						public void onExecute(boolean isValid) {
							if (!isValid) {
								returnToLogin();
							}
						}
					});
		}

	}

	@Override
	void initiateViewsWithProperTextLanguage() {
		saveChangesBt.setText(LanguageManager
				.getLanguageStringValue("saveChanges"));
		backToTraidingBt.setText(LanguageManager
				.getLanguageStringValue("backToTrade"));
		changePasswordBt.setText(LanguageManager
				.getLanguageStringValue("changePassword"));
		emailTitle.setText(LanguageManager.getLanguageStringValue("email"));
		firstNametitle.setText(LanguageManager
				.getLanguageStringValue("firstName"));
		lastNametitle
				.setText(LanguageManager.getLanguageStringValue("lastName"));
		countryTitle.setText(LanguageManager.getLanguageStringValue("country"));
		currencyTitle
				.setText(LanguageManager.getLanguageStringValue("currency"));
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Set before anything else so returnToLogin always has an instance to finish.
		activityInstance = this;
		// Runs before the layout is built because initActivityViews reads DataManager and config
		// state.
		DataAndSettingStateLoader.reObtainDataAndSettingsState(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.personal_detailes_activity_layout);
		countryAPImanager = new CountryAPImanager(this);
		customerAPIManager = new CustomerAPIManager(this);
		initActivityViews();
	}

	private void initActivityViews() {
		// Initializing components
		email = (EditText) findViewById(R.id.emailEditView1);
		firstName = (EditText) findViewById(R.id.firstNameEditView1);
		lastName = (EditText) findViewById(R.id.lastNameEditView1);
		country = (EditText) findViewById(R.id.countryEditView1);
		currency = (EditText) findViewById(R.id.currencyEditView1);

		countriyFieldContainerLayout = (LinearLayout) findViewById(R.id.countryFieldContainerLay);
		emailFieldContainerLayout = (LinearLayout) findViewById(R.id.emailFieldContainerLay);
		firstNameFieldContainerLayout = (LinearLayout) findViewById(R.id.firstNameFieldContainerLay);
		lastNameFieldContainerLayout = (LinearLayout) findViewById(R.id.lastNameFieldContainerLay);

		saveChangesBt = (Button) findViewById(R.id.saveChangesBt1);
		saveChangesBt.setOnClickListener(this);
		// Save starts disabled; only checkIfSaveNeeded turns it on.
		saveChangesBt.setEnabled(false);

		backToTraidingBt = (Button) findViewById(R.id.backToTraidingBt2);
		backToTraidingBt.setOnClickListener(this);

		changePasswordBt = (Button) findViewById(R.id.changePasswordBt1);
		changePasswordBt.setOnClickListener(this);

		emailTitle = (TextView) findViewById(R.id.titleEmail1);
		firstNametitle = (TextView) findViewById(R.id.titlefirstName1);
		lastNametitle = (TextView) findViewById(R.id.titleLastName1);
		countryTitle = (TextView) findViewById(R.id.titleCountry1);
		currencyTitle = (TextView) findViewById(R.id.titleCurrency1);

		// With no cached customer the fields stay empty. The email box shows the stored login name
		// rather than currentCustomer.email.
		if (DataManager.currentCustomer != null) {
			String userName = ValuesAndPreferencesManager
					.getCurrentUserLoginName();
			if (userName != null) {
				email.setText(userName);
			}
			firstName.setText(DataManager.currentCustomer.FirstName);
			lastName.setText(DataManager.currentCustomer.LastName);
			country.setText(DataManager.currentCustomer.Country);
			currency.setText(DataManager.getCustomerCurrencySign());
		}

		// Only onTextChanged does work, so the Save state is re-evaluated on every keystroke in a
		// watched field.
		textChangeWhatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				checkIfSaveNeeded();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		};

		countriyFieldContainerLayout = (LinearLayout) findViewById(R.id.countryFieldContainerLay);
		emailFieldContainerLayout = (LinearLayout) findViewById(R.id.emailFieldContainerLay);
		firstNameFieldContainerLayout = (LinearLayout) findViewById(R.id.firstNameFieldContainerLay);
		lastNameFieldContainerLayout = (LinearLayout) findViewById(R.id.lastNameFieldContainerLay);

	}

	/**
	 * Applies the editable-field config. A null list watches first and last name but not email. An
	 * empty list leaves listeners and backgrounds untouched. Otherwise each field is watched or
	 * unwatched by its name in the list. Email uses drawable backgrounds while the other fields
	 * use plain colours.
	 */
	private void addChangeListener() {
		if (AppConfigAndVars.configData.editableFields != null) {
			if (!AppConfigAndVars.configData.editableFields.isEmpty()) {
				if (AppConfigAndVars.configData.editableFields.contains("email")) {
					email.addTextChangedListener(textChangeWhatcher);
					emailFieldContainerLayout
							.setBackgroundResource(R.drawable.editble_upper_bg);
				} else {
					email.removeTextChangedListener(textChangeWhatcher);
					emailFieldContainerLayout
							.setBackgroundResource(R.drawable.no_editble_upper_bg);
				}

				if (AppConfigAndVars.configData.editableFields
						.contains("firstName")) {
					firstName.addTextChangedListener(textChangeWhatcher);
					firstNameFieldContainerLayout
							.setBackgroundColor(Color.WHITE);

				} else {
					firstName.removeTextChangedListener(textChangeWhatcher);
					firstNameFieldContainerLayout
							.setBackgroundColor(Color.parseColor("#cdcdcd"));
				}

				if (AppConfigAndVars.configData.editableFields
						.contains("lastName")) {
					lastName.addTextChangedListener(textChangeWhatcher);
					lastNameFieldContainerLayout
							.setBackgroundColor(Color.WHITE);
				} else {
					lastName.removeTextChangedListener(textChangeWhatcher);
					lastNameFieldContainerLayout.setBackgroundColor(Color
							.parseColor("#cdcdcd"));
				}

				if (AppConfigAndVars.configData.editableFields
						.contains("country")) {
					country.setOnClickListener(this);
					countriyFieldContainerLayout.setBackgroundColor(Color.WHITE);
				} else {
					country.setOnClickListener(null);
					countriyFieldContainerLayout.setBackgroundColor(Color
							.parseColor("#cdcdcd"));
				}
			}
		}

		else {
			lastName.addTextChangedListener(textChangeWhatcher);
			firstName.addTextChangedListener(textChangeWhatcher);
			email.removeTextChangedListener(textChangeWhatcher);
		}

		// forcedCountry is checked last, so it overrides the list. For example, with "country" in
		// editableFields and forcedCountry set, the country field still ends up grey and not
		// clickable.
		if (AppConfigAndVars.configData.forcedCountry == null) {
			country.setOnClickListener(this);
			countriyFieldContainerLayout.setBackgroundColor(Color.WHITE);
		} else {
			country.setOnClickListener(null);
			countriyFieldContainerLayout.setBackgroundColor(Color
					.parseColor("#cdcdcd"));
		}

	}

	/**
	 * Returns true if any of email, first name, last name or country differs from the cached
	 * customer; currency is never compared. For example, a cached first name "Ann" with "Anna"
	 * typed returns true. The field text is the receiver of equals, so a null cached value counts
	 * as changed. DataManager.currentCustomer must be non-null here.
	 */
	private boolean isChangeHaveBeenMade() {

		if (!email.getEditableText().toString()
				.equals(DataManager.currentCustomer.email)
				|| !firstName.getEditableText().toString()
						.equals(DataManager.currentCustomer.FirstName)
				|| !lastName.getEditableText().toString()
						.equals(DataManager.currentCustomer.LastName)
				|| !country.getEditableText().toString()
						.equals(DataManager.currentCustomer.Country)) {

			return true;
		} else {
			return false;
		}
	}

	private void checkIfSaveNeeded() {
		if (isChangeHaveBeenMade()) {
			saveChangesBt.setEnabled(true);
		} else {
			saveChangesBt.setEnabled(false);
		}
	}

	@Override
	protected void onListItemPicked() {
		// Handles only the country picker; any other dialog type, or an empty country list, leaves
		// the field as it is.
		if (dialogType == DIALOG_TYPE_COUNTRY_PICKER) {
			if (!listOfcountries.isEmpty()) {
				country.setText(listOfcountries.get(countryPick).name);
				// Called explicitly because the country field has no text watcher, so setText
				// alone would not update the Save button.
				checkIfSaveNeeded();
			}

		}

	}

	/**
	 * Compares each field with the cached customer and keeps only the changed values in the temp
	 * fields before sending the update.
	 */
	private void startUpdateProcces() {

		if (!email.getEditableText().toString()
				.equals(DataManager.currentCustomer.email)) {
			tempEmail = email.getEditableText().toString();
		} else {
			tempEmail = null;
		}

		if (!firstName.getEditableText().toString()
				.equals(DataManager.currentCustomer.FirstName)) {
			tempfirstName = firstName.getEditableText().toString();
		} else {
			tempfirstName = null;
		}

		if (!lastName.getEditableText().toString()
				.equals(DataManager.currentCustomer.LastName)) {
			templastName = lastName.getEditableText().toString();
		} else {
			templastName = null;
		}

		if (!country.getEditableText().toString()
				.equals(DataManager.currentCustomer.Country)) {
			// The server gets the id of the country at countryPick, not the displayed name, so
			// this relies on the last pick still indexing listOfcountries.
			tempCountryId = listOfcountries.get(countryPick).id;

		} else {
			tempCountryId = null;
		}

		showLoadingDialog(
				LanguageManager.getLanguageStringValue("processing"), false);

		// The arguments are positional: customer id, first name, last name, email, then country id
		// in the sixth slot. Unchanged values go in as null, as do the slots this screen never
		// sets.
		customerAPIManager.updateCustomerData(
				DataManager.currentCustomer.id, tempfirstName, templastName,
				tempEmail, null, tempCountryId, null, null, null,
				new GeneralRestClient.DoneCallback() {
					@Override
					public void onDone(RestResponse result) {
						// Failures are handled in three layers: an invalid response shows "server
						// unreachable", a failed connection status shows "operation failed", and a
						// failed operation status shows the server's own error key.
						if (result.isValidResponse()) {
							StatusObj statusObj = BaseParser.parseStatus(result
									.getResponseString());
							if (statusObj.isConnectionSuccessful) {

								if (statusObj.isOperationStatusOK) {
									removeLoadingDialog();
									showAlertDialog(LanguageManager
											.getLanguageStringValue("successfullyUpdated"));

									// A Customer holding only the id and the changed values is
									// written to the local store. The cached customer is updated
									// in place, so later comparisons use the saved values.
									Customer customer = new Customer();
									customer.id = DataManager.currentCustomer.id;

									if (tempEmail != null) {
										customer.email = tempEmail;
										DataManager.currentCustomer.email = customer.email;
									}

									if (tempfirstName != null) {
										customer.FirstName = tempfirstName;
										DataManager.currentCustomer.FirstName = customer.FirstName;
									}

									if (templastName != null) {
										customer.LastName = templastName;
										DataManager.currentCustomer.LastName = customer.LastName;
									}

									if (tempCountryId != null) {
										// The cache stores the displayed country name, matching
										// what isChangeHaveBeenMade compares against, while the
										// server was sent the id.
										customer.Country = country
												.getEditableText().toString();
										DataManager.currentCustomer.Country = customer.Country;
									}

									DataManager.sqlDBmanager
											.updateCustomerData(customer);

									// Disabled because the fields now match the cache.
									saveChangesBt.setEnabled(false);
								}

								else {
									removeLoadingDialog();
									String errorMessage = BaseParser
											.parseApiErrorMessage(result
													.getResponseString());
									// The error key "parametersMissing" sends the user to login;
									// any other key is looked up in LanguageManager and shown.
									if (errorMessage.equals("parametersMissing")) {
										returnToLogin();
									} else {
										showAlertDialog(LanguageManager
												.getLanguageStringValue(errorMessage));

									}

								}

							} else {
								removeLoadingDialog();
								showAlertDialog(LanguageManager
										.getLanguageStringValue("errorOperationFailed"));
							}

						} else {
							removeLoadingDialog();
							showAlertDialog(LanguageManager
									.getLanguageStringValue("errorServerUnreachable"));
						}
					}
				});

	}

	@Override
	public void onClick(View btn) {
		// Views are told apart by identity against the stored fields.
		if (btn == country) {
			lounchCountryPicker();
		} else if (btn == currency) {
			lounchCurrencyPicker();
		} else if (btn == saveChangesBt) {
			startUpdateProcces();

		} else if (btn == backToTraidingBt) {
			Intent intent = new Intent(this, MainTabActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses the existing MainTabActivity and removes the
			// activities stacked above it, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);

		} else if (btn == changePasswordBt) {

			ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(
					this, this);
			changePasswordDialog.show();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void returnToLogin() {

		super.returnToLogin();
		// FLAG_ACTIVITY_CLEAR_TASK exists only after Gingerbread MR1. Newer platforms therefore
		// start login in a fresh task that wipes the old one, while older ones finish
		// MainTabActivity and this screen by hand before starting login. Both branches set the
		// invalidToken extra to true.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("invalidToken", true);
			// Start login in a fresh task, clearing the existing one
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("invalidToken", true);
			MainTabActivity.activityInstance.finish();
			activityInstance.finish();
			startActivity(intent);
			finish();
		}
	}

	private void showAlertDialog(String text) {
		AlertDialogBuilder dialog = new AlertDialogBuilder(this, -1, text,
				-1);
		dialog.setNeutralButton(
				LanguageManager.getLanguageStringValue("ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public void onSave(String newPass) {
		showLoadingDialog(
				LanguageManager.getLanguageStringValue("processing"), false);
		customerAPIManager.updateCustomerData(
				DataManager.currentCustomer.id, null, null, null, null, null,
				null, newPass, null, new GeneralRestClient.DoneCallback() {
					@Override
					public void onDone(RestResponse result) {
						StatusObj statusObj = BaseParser.parseStatus(result
								.getResponseString());
						if (statusObj.isConnectionSuccessful) {

							if (statusObj.isOperationStatusOK) {
								removeLoadingDialog();
								showAlertDialog(LanguageManager
										.getLanguageStringValue("successfullyUpdated"));
							} else {
								removeLoadingDialog();
								showAlertDialog(LanguageManager
										.getLanguageStringValue("errorOperationFailed"));

							}

						} else {
							removeLoadingDialog();
							showAlertDialog(LanguageManager
									.getLanguageStringValue("errorOperationFailed"));
						}
					}
				});

	}
}
