/*
 * Drives the sign-in screen. It reads an email (or, on MetaTrader builds, an account id) and a
 * password, checks them locally, then sends them to CustomerAPIManager for server validation. A
 * validated login saves the token and the customer record in the local database, and may first
 * switch the account to demo status. It then either returns RESULT_OK to the caller (when launched
 * with fromAppCall) or opens MainTabActivity, finishing this screen in both cases. On MetaTrader
 * builds a server picker replaces the bottom buttons, and the chosen server link is sent with the
 * validation request.
 */
package com.ellebex.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.ValidationObject;
import com.ellebex.net.connection.CustomerAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.custom.AutofitTextView;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.ForgotPasswordDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.utils.ConnectionChangeManager;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.net.utils.RegionCountryValidator;
import com.ellebex.net.utils.ToastMessageManager;
import com.ellebex.net.utils.Validator;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

/**
 * Implements ForgotPasswordDialog.OnSentResultCallback so it can pass itself to the dialog as both
 * context and listener.
 */
public class LoginActivity extends BaseLoadingDialogActivity implements ForgotPasswordDialog.OnSentResultCallback{

	public LoginActivity() {
		super();
	}

	
	private CustomerAPIManager customerAPIManager;

	private EditText mEmailBox;
	private EditText mPassWordBox;
	
	private Button loginButton;
	private Button openAccountButton;
	private TextView forgotPassButton;
	
	/**
	 * Used both when starting OpenAccountActivity and in onActivityResult; only a result carrying
	 * this code leads to the success dialog.
	 */
	private static final int OPEN_ACCOUNT_ACITVITY_REQUEST_CODE = 117;
	private TextView loginAppVersionTextView;
	/**
	 * Read from the launching intent's fromAppCall extra and defaults to false. When true, a
	 * successful login ends with setResult(RESULT_OK) instead of starting MainTabActivity.
	 */
	private boolean fromAppCall = false;
	/**
	 * Built on the first no-connection event and reused afterwards, so repeated failures share one
	 * dialog instead of creating new ones.
	 */
	private AlertDialogBuilder dialogBuilder;
	
	
	private String tempUserEmail;
	
	/**
	 * Server link sent with MetaTrader validations. initMetaServerPicker sets it to the first
	 * configured server, and a pick in the server dialog changes it. It stays null when no servers
	 * are configured.
	 */
	private String MTserverLink=null;
	private LinearLayout metaServerPickerLayout = null;
	private AutofitTextView metaServerPickedNameView = null;
	private ImageButton metaServerPickButton = null;
	private LinearLayout bottomButtonsLay = null;
	
	@Override
	public void onStart() {
		mLogger.printInfo("%%%%%%%%%%%%   LOGIN ACTIVITY ON START %%%%%%%%%%%%");
		super.onStart();
		
		// Analytics tracking runs only when the config value is exactly "1"; a null value leaves
		// it off. onStop uses the same test, so start and stop always pair.
		if (AppConfigAndVars.configData.useGoogleAnalytics!=null&&AppConfigAndVars.configData.useGoogleAnalytics.
				equals("1")) {
			EasyTracker.getInstance().activityStart(this);
		}   
	}
	
	@Override
	public void onStop() {
		mLogger.printInfo("%%%%%%%%%%%%   LOGIN ACTIVITY ON STOP %%%%%%%%%%%%");
		super.onStop();
		if (AppConfigAndVars.configData.useGoogleAnalytics!=null&&AppConfigAndVars.configData.useGoogleAnalytics.
				equals("1")) {

			EasyTracker.getInstance().activityStop(this);
		}   
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The pref manager is set up before the saved login name is read. A non-null
		// DataManager.tempEmailString is applied second, so it wins over the stored name.
		ValuesAndPreferencesManager.initPrefManager(this);
		String userName = ValuesAndPreferencesManager.getCurrentUserLoginName();
		if (userName!=null) {
			mEmailBox.setText(userName);
		}
		
		if (DataManager.tempEmailString!=null) {
			mEmailBox.setText(DataManager.tempEmailString);
		}
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings and language data are loaded before anything else, because the expired-login
		// toast and every label below come from LanguageManager.
		DataAndSettingStateLoader.loadSettingsAndLanguageDataFromLocalStorage(this);

		// prevent keyboard open on first activity
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Intent intent = getIntent();
		if (intent!=null) {
			// Missing extras default to false, so a plain launch shows no toast and ends a
			// successful login in MainTabActivity.
			fromAppCall = intent.getBooleanExtra("fromAppCall", false);
			boolean invalidToken = intent.getBooleanExtra("invalidToken", false);
			if (invalidToken==true) {
				ToastMessageManager.printLongToastMessage(LoginActivity.this, 
						LanguageManager.getLanguageStringValue("errorLoginExpired"));
			}
		}

		setContentView(R.layout.login_activity_layout);

		customerAPIManager = new CustomerAPIManager(this);


		mEmailBox = (EditText) findViewById(R.id.userNameBox);
		if (DataManager.tempEmailString!=null) {
			mEmailBox.setText(tempUserEmail);
		}
		
		mPassWordBox = (EditText) findViewById(R.id.passWordBox);

		loginButton = (Button)findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The country block is checked on every tap, so a blocked region never reaches
				// startLogin.
				if (RegionCountryValidator.isCountryBlocked(LoginActivity.this)) {
					showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("countryBlockedTitle"), 
							LanguageManager.getLanguageStringValue("countryBlockedMessage"));
					return;
				}
				startLogin();
			}
		}); 

		openAccountButton = (Button)findViewById(R.id.openAccountSplashButton1);
		openAccountButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if (RegionCountryValidator.isCountryBlocked(LoginActivity.this)) {
							showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("countryBlockedTitle"), 
									LanguageManager.getLanguageStringValue("countryBlockedMessage"));
							return;
						}
						// Opening an account needs both checks to pass: the country must not be
						// blocked and registration must be allowed. Each failure shows its own
						// dialog and stops there.
						if (RegionCountryValidator.isRegAllowed(LoginActivity.this)==false){
							showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("countryRegistrationBlockedTitle"), 
									LanguageManager.getLanguageStringValue("countryRegistrationBlockedMessage"));
							return;
						}
						startOpenAccountActivity();
			}
		});
		
		// bottom text fields
		forgotPassButton = (TextView)findViewById(R.id.forgotPassSplashButton1);
		forgotPassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgotPasswordDialog dialog = new ForgotPasswordDialog(LoginActivity.this, LoginActivity.this);
				dialog.show();
			}
		});
		
		// app version column
		loginAppVersionTextView = (TextView)findViewById(R.id.loginAppVersionTextView);
		try {
			// The label shows the installed versionName prefixed with "v". If the package lookup
			// fails, only a log line is written and the label keeps its layout text.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			loginAppVersionTextView.setText("v"+version);
		} catch (PackageManager.NameNotFoundException e) {
			mLogger.printInfo("ERROR : " + e.getMessage());
		}
		
		bottomButtonsLay = ( LinearLayout) findViewById(R.id.bottomLoginViews1);
		// The picker is wired on every build, so MTserverLink gets its default whatever the
		// platform. Only MetaTrader builds show it, and the bottom buttons become INVISIBLE rather
		// than GONE, so they keep their layout space.
		initMetaServerPicker();
		if (AppConfigAndVars.configData.isMetaTraderPlatform==true) {
			metaServerPickerLayout.setVisibility(View.VISIBLE);
			bottomButtonsLay.setVisibility(View.INVISIBLE);
		}
	}

	
	
	
	@Override
	void initiateViewsWithProperTextLanguage() {
		// MetaTrader logins use an account id, so the first box gets a different hint;
		// isUserInputValid also skips the email format check for them.
		if (AppConfigAndVars.configData.isMetaTraderPlatform==true) {
			mEmailBox.setHint(LanguageManager.getLanguageStringValue("mt4AccountId"));
			metaServerPickedNameView.setHint(LanguageManager.getLanguageStringValue("selectServer"));
		}
		else {
			mEmailBox.setHint(LanguageManager.getLanguageStringValue("email"));
		}
		mPassWordBox.setHint(LanguageManager.getLanguageStringValue("password"));
		loginButton.setText(LanguageManager.getLanguageStringValue("login"));

		// A configured title key replaces the default button text only when the language data
		// actually contains that key; otherwise openAccountTitle is used.
		if (AppConfigAndVars.configData.openedAccountForcedTitleKey!=null&&
				LanguageManager.isKeyValueExists(AppConfigAndVars.configData.openedAccountForcedTitleKey)) {
			openAccountButton.setText(LanguageManager.
					getLanguageStringValue(AppConfigAndVars.configData.openedAccountForcedTitleKey));
		}
		else {
			openAccountButton.setText(LanguageManager.getLanguageStringValue("openAccountTitle"));
		}
		
		forgotPassButton.setText(LanguageManager.getLanguageStringValue("forgotYourPassword"));
	}


	private void initMetaServerPicker() {
		metaServerPickerLayout = ( LinearLayout) 	findViewById(R.id.metaServer_Option_pickerLayout);
		metaServerPickedNameView = ( AutofitTextView) 	findViewById(R.id.metaServer_PickName);
		metaServerPickedNameView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startMetaTraderServerPicker();
			}
		});
		metaServerPickButton = ( ImageButton) findViewById(R.id.metaServer_pickBt);
		metaServerPickButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startMetaTraderServerPicker();
			}
		});
		
		// Preselects the first server and labels it with the localized "server" word and 1. The
		// labels use 1-based positions, matching startMetaTraderServerPicker.
		if (AppConfigAndVars.configData.metaTraderServers!=null
				&&!AppConfigAndVars.configData.metaTraderServers.isEmpty()) {
			MTserverLink = AppConfigAndVars.configData.metaTraderServers.get(0);
			metaServerPickedNameView.setText(LanguageManager.getLanguageStringValue("server")+" "+1);
		}
	}

	
	private void startLogin() {
		// Local checks run first, so empty or malformed input never reaches the network check.
		// With no connection, the dialog's retry button calls this method again.
		if(isUserInputValid()) {
			if(ConnectionChangeManager.isNetworkAvailable(LoginActivity.this))
				startLoginProcces(mEmailBox.getEditableText().toString(), mPassWordBox.getEditableText().toString());
			else
				StartNoInternetConnectionDialog();
		}
	}
	
	private boolean isUserInputValid() {
		boolean valid = true;
		// Either empty field gives the same message, and only one dialog is shown. The email
		// format is checked only when both fields are filled and the platform is not MetaTrader,
		// so at most one dialog appears per tap.
		if(mEmailBox.getEditableText().toString().equals("") ||
				mPassWordBox.getEditableText().toString().equals("")) {
			valid = false;
			if ( mEmailBox.getEditableText().toString().equals("")) {
				showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("loginMissingFieldsTitle"), 
						LanguageManager.getLanguageStringValue("loginMissingFieldsMessage"));

			} else if(mPassWordBox.getEditableText().toString().equals("")) {
				showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("loginMissingFieldsTitle"), 
						LanguageManager.getLanguageStringValue("loginMissingFieldsMessage"));
			}
		} 
		
		if (AppConfigAndVars.configData.isMetaTraderPlatform==false&&valid) {
			if ( !Validator.isValidEmail(mEmailBox.getEditableText().toString())) {
				valid = false;
				showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("loginFailedTitle"), 
						LanguageManager.getLanguageStringValue("invalidEmail"));
			} 
		}
		
		
		return valid;
	}

	public void startLoginProcces(final String email, final String password) {
		// Shown before the request is made; every outcome path below removes it, either directly
		// or through updateUserStatusToDemoUser.
		showLoadingDialog(LanguageManager.getLanguageStringValue("loginPleaseWait"), false);

		if (AppConfigAndVars.configData.isMetaTraderPlatform==true) {
			// The chosen server is saved before validation starts, so it is kept even when the
			// login then fails.
			ValuesAndPreferencesManager.saveMetaTraderServer(MTserverLink);
		}
		
		customerAPIManager.startValidation(email, password ,AppConfigAndVars.configData.isMetaTraderPlatform,MTserverLink, 
				new CustomerAPIManager.ValidationResultCallback() {
					@Override
					public void onValidationResult(ValidationObject validationObject) {
						if (validationObject!=null) {
							// An account that validates but has not finished the regulation
							// process is refused, and its token is not saved.
							if (validationObject.isRegulationApproved==true) {
								ValuesAndPreferencesManager.
								saveUserTokenData(validationObject.androidToken, validationObject.androidTokenExpiry);
								// A customer already in the database is refreshed in place from
								// the validation payload. An unknown one needs a second request to
								// fetch its full customer info before anything is stored.
								if (DataManager.checkIfCustomerExistInDB(validationObject.id)) {
									Customer customerSaved = DataManager.sqlDBmanager.getCustomerFromDB(validationObject.id);
									customerSaved.id = validationObject.id;
									customerSaved.accountBalance = validationObject.accountBalance;
									customerSaved.currency = validationObject.currency;
									customerSaved.FirstName = validationObject.FirstName;
									customerSaved.LastName = validationObject.LastName;
									customerSaved.balance = validationObject.balance;
									customerSaved.margin = validationObject.margin;
									customerSaved.equity = validationObject.equity;
									customerSaved.MTId = validationObject.MTid;
									customerSaved.MTserverUrl = validationObject.MTserverURL;
									
									// Credentials and the login id are saved only after the server
									// has accepted them.
									ValuesAndPreferencesManager.saveUserCredentials(email, password);
									ValuesAndPreferencesManager.saveCurrentUserLoginID(validationObject.id);
									boolean ok = true;
									// On a demo build, an account not marked "1" is first switched
									// to demo. updateUserStatusToDemoUser then saves the record
									// and navigates, so ok=false skips the save and navigation
									// here to avoid doing them twice.
									if (AppConfigAndVars.configData.isDemo==true&&!customerSaved.isDemo.equals("1")) {
										ok = false;
										updateUserStatusToDemoUser(customerSaved, true);
									}
									if (ok) {
										DataManager.sqlDBmanager.updateCustomerData(customerSaved);
										removeLoadingDialog();
										if (fromAppCall) {
											setResult(Activity.RESULT_OK);
										}
										else {
											Intent intent = new Intent(LoginActivity.this,
													MainTabActivity.class);
											startActivity(intent);
										}
										finish();
									}
								}
								else {
									customerAPIManager.getCustomeInfo(validationObject.id, new CustomerAPIManager.CustomerResultCallback() {
										@Override
										public void onCustomerInfoResult(Customer customer) {
											// Dismissal is posted with runOnUiThread, so it runs
											// on the UI thread whichever thread delivers this
											// callback.
											LoginActivity.this.runOnUiThread(new Runnable() {
												public void run() {
													removeLoadingDialog();
												}
											});
											if(customer != null ) {
												ValuesAndPreferencesManager.saveUserCredentials(email, password);
												ValuesAndPreferencesManager.saveCurrentUserLoginID(customer.id);
												boolean ok = true;
												if (AppConfigAndVars.configData.isDemo==true&&!customer.isDemo.equals("1")) {
													ok = false;
													updateUserStatusToDemoUser(customer, false);
												}
												if (ok) {
													DataManager.storeCustomerInfoToDB(customer);
													if (fromAppCall) {
														setResult(Activity.RESULT_OK);
													}
													else {
														Intent intent = new Intent(LoginActivity.this,
																MainTabActivity.class);
														startActivity(intent);
													}
													finish();
												}
											} else {
												// When the info fetch returns nothing, the token
												// saved moments earlier is cleared, so a
												// half-finished login leaves no usable token behind.
												ValuesAndPreferencesManager.resetTokenData();
												showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("loginFailedTitle"), 
														LanguageManager.getLanguageStringValue("loginFailedMessage"));
											}
										}
									});
								}
							}
							else {
								removeLoadingDialog();
								showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("loginFailedTitle"), 
										LanguageManager.getLanguageStringValue("pleaseFinishRegulationProcess"));
							}
						}
						else {
							removeLoadingDialog();
							showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("loginFailedTitle"), 
									LanguageManager.getLanguageStringValue("loginFailedMessage"));
						}
					}
					@Override
					public void onValidationFailed(String massage) {
						removeLoadingDialog();
						if (massage!=null) {
							if (massage.equals("pleaseUpdateApp")) {
								showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("loginFailedTitle"), 
										LanguageManager.getLanguageStringValue("loginFailedMustUpdateAndroidAppMessage"));
								
							}
							else {
								showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("loginFailedTitle"), 
										LanguageManager.getLanguageStringValue("loginFailedMessage"));

							}
						}
						else {
							showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("loginFailedTitle"), 
									LanguageManager.getLanguageStringValue("loginFailedMessage"));
						}
					}
				});
	}
	
	/**
	 * exist chooses between updating the existing database row and inserting a new one. The
	 * customer is stored, and the screen moves on, whether or not the server update succeeds.
	 * isDemo becomes "1" only when the response is valid and parses as both connected and
	 * operation OK.
	 */
	private void updateUserStatusToDemoUser(final Customer customer ,final boolean exist) {
		customerAPIManager.updateCustomerData(customer.id, null, null, null, null, null, null, null ,"1", new GeneralRestClient.DoneCallback() {
			@Override
			public void onDone(RestResponse result) {
				
				if (result.isValidResponse()) {
					StatusObj statusObj = BaseParser.parseStatus(result.getResponseString());
					if (statusObj.isConnectionSuccessful && statusObj.isOperationStatusOK) {
						customer.isDemo = "1";
					}
				}
				
				if (exist) {
					DataManager.sqlDBmanager.updateCustomerData(customer);
				}
				else {
					DataManager.storeCustomerInfoToDB(customer);
				}
				
				LoginActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						removeLoadingDialog();
					}
				});
				
				if (fromAppCall) {
					setResult(Activity.RESULT_OK);
				}
				else {
					Intent intent = new Intent(LoginActivity.this,
							MainTabActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the open-account screen shows the confirmation; a cancel
		// or any other request code does nothing.
		switch(requestCode) {
		case OPEN_ACCOUNT_ACITVITY_REQUEST_CODE:
			if(resultCode == RESULT_OK) {

				showNotificationMessageDialog(LoginActivity.this, LanguageManager.getLanguageStringValue("openAccountTitle"), 
						LanguageManager.getLanguageStringValue("accountOpenedSuccessfully"));
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (fromAppCall) {
			finishActivity(Activity.RESULT_OK);
		}
	}

	private void StartNoInternetConnectionDialog() {
		if (dialogBuilder==null) {
			dialogBuilder = new AlertDialogBuilder(
					this, -1,  
					LanguageManager.getLanguageStringValue("errorCheckInternetConnection"), -1);
			dialogBuilder.
			setPositiveButton(LanguageManager.getLanguageStringValue("retry"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogBuilder.dismiss();
					// Retry closes the dialog and reruns startLogin, which checks the input and
					// the connection again.
					startLogin();
				}
			});
			dialogBuilder.
			setNegativeButton(LanguageManager.getLanguageStringValue("cancel"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogBuilder.dismiss();
				}
			});
		}
		// This guard stops a second show call while the shared dialog is already on screen.
		if (!dialogBuilder.isShowing()) {
			dialogBuilder.show();
		}
	}

	
	private void startOpenAccountActivity() {
		
		// Opening an account needs a connection; without one the same no-connection dialog is
		// shown.
		if(ConnectionChangeManager.isNetworkAvailable(LoginActivity.this)) {
			Intent intent = new Intent(getApplicationContext(), OpenAccountActivity.class);
			startActivityForResult(intent, OPEN_ACCOUNT_ACITVITY_REQUEST_CODE);
		}
		else
			StartNoInternetConnectionDialog();
	}


	@Override
	public void onSent() {
		
	}


	/**
	 * Lists the configured servers by position, not by link, so rows read "server 1", "server 2"
	 * and so on. Picking item 1 sets MTserverLink to the second entry and labels the field "server
	 * 2". Nothing happens when no servers are configured.
	 */
	protected void startMetaTraderServerPicker() {
		if (AppConfigAndVars.configData.metaTraderServers != null&&AppConfigAndVars.configData.metaTraderServers.size()>0) {
					ListAdapter adapter = new ArrayAdapter<String>(
							this,R.layout.my_select_dialog_item,android.R.id.text1
							, AppConfigAndVars.configData.metaTraderServers) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							// Use super class to create the View
							View v = super.getView(position, convertView, parent);
							AutofitTextView tv = (AutofitTextView)v.findViewById(android.R.id.text1);
							// Every row is set to 15sp and relabeled with its 1-based position,
							// replacing the link text the adapter bound. The cast assumes
							// my_select_dialog_item uses an AutofitTextView for text1.
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
							tv.setText(LanguageManager.getLanguageStringValue("server")+ " " +String.valueOf(position+1));
							return v;
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    builder.setTitle(LanguageManager.getLanguageStringValue("selectServer"));
				    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int item) {
				             MTserverLink = AppConfigAndVars.configData.metaTraderServers.get(item);
				             metaServerPickedNameView.setText( LanguageManager.getLanguageStringValue("server") + " "+String.valueOf(item+1));
						}
				    });
				    AlertDialog dialog = builder.create();
				    dialog.show();
					}
	}
}
