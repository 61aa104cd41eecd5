/*
 * Collects a registration form, checks it locally, and posts it to the server to open an account.
 * onCreate binds the views and creates the API managers. Each onResume re-applies the language
 * text, requests a new captcha, and applies either the forced country and currency from config or
 * the currency picker defaults. Picker choices arrive in onListItemPicked and are kept in
 * countryCODE, phonePREFIX and currencyVALUE, which are sent instead of the text shown in those
 * fields. The open account button runs isUserInputValid, and only when it passes does
 * startOpenAccountProcces post the form and turn the reply into a finished activity or an error
 * alert.
 */
package com.ellebex.net;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.AccountAPIManager;
import com.ellebex.net.connection.CountryAPImanager;
import com.ellebex.net.connection.CustomerAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.ImageAPImanager;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.AlertDialogBuilder;
import com.ellebex.net.dialogs.CustomProgressBar;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.net.utils.Validator;
import com.ellebex.net.utils.mLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenAccountActivity extends BasePickerActivity implements View.OnClickListener {


	private EditText firstName;
	private EditText lastName;
	private EditText phonePrefix;
	private EditText phoneArea;
	private EditText phoneNumber;
	private EditText email;
	private EditText country;
	private EditText currency;
	private EditText pass;
	private EditText confirm_pass;
	private TextView topTitle;
	private TextView explanationString;
	private TextView phoneNumViewtitle;
	private Button openAccount;
	private EditText securityCaptcha;
	private ImageView captchaView;
	private CustomProgressBar captchaLoadingCircle;
	private ImageButton refreshCaptchaButton;
	private AccountAPIManager openAccountAPIManager;
	private CustomerAPIManager customerAPIManager;
	private AlertDialogBuilder dialog;

	// register & update data objects
	private String countryCODE = "";
	/**
	 * Together with countryCODE and phonePREFIX, this is set only by a picker choice or a forced
	 * config value; while it is still empty, isAllFieldsSet reports the form as incomplete.
	 */
	private String currencyVALUE = "";
	private String phonePREFIX = ""; // not the same as phonePrefix in register object - this is from the countriesList Object

	private EditText userIDnum;
	private LinearLayout userIDnumLay;
	private LinearLayout pickersLay;
	
	private boolean fromAppCall = false;
	
	// Google Analytics
	@Override
	public void onStart() {
		
		mLogger.printInfo("%%%%%%%%%%%%   OPEN ACCOUNT ACTIVITY ON START  %%%%%%%%%%%%");
		super.onStart();
			
		// Analytics runs only when the config flag is exactly "1"; the null check comes first so
		// that a missing flag skips tracking instead of throwing.
		if(AppConfigAndVars.configData.useGoogleAnalytics!=null && AppConfigAndVars.configData.useGoogleAnalytics.equals("1"))
		{
			EasyTracker.getInstance().activityStart(this);
		}
	}
	
	@Override
	public void onStop() {
		mLogger.printInfo("%%%%%%%%%%%%   OPEN ACCOUNT ACTIVITY ON STOP  %%%%%%%%%%%%");
		super.onStop();
		if(AppConfigAndVars.configData.useGoogleAnalytics!=null && AppConfigAndVars.configData.useGoogleAnalytics.equals("1"))
		{
			EasyTracker.getInstance().activityStop(this);
		}
	}
	
	/**
	 * Set to true in onResume when config lists "personalId" and never set back to false. While
	 * true, the ID number is required by isAllFieldsSet and is sent as an extra parameter.
	 */
	private boolean extraFieldIdNumber=false;
	
	//---------------------------------  LIFE CYCLE METHOES  --------------------------------//

	@Override
    protected void onResume() {
    	super.onResume();
    		
		// Runs on every resume, after onCreate has bound all the views this method writes to.
		initiateViewsWithProperTextLanguage();
    	 	
    	// get captcha image on each resume of activity OR load captcha
    	getCaptchaImage();
    	
    	// ----- force country & currency settings ------//
    	if(AppConfigAndVars.configData.forcedCountry!=null && AppConfigAndVars.configData.forcedCurrency!=null){
    		// The picker row is hidden only when both country and currency are forced; if only one
    		// is forced, the row stays visible and just that field stops responding to taps.
    		pickersLay.setVisibility(View.GONE);
    	}
    	
    	if(AppConfigAndVars.configData.forcedCountry!=null){
    		// Country details arrive through the callback. countryCODE is set to the forced id
    		// only inside it, so until the callback runs the form still counts as missing a
    		// country.
    		getCountryByID(AppConfigAndVars.configData.forcedCountry, 
    				new BasePickerActivity.OnGetCountrieResultCallBack() {
						@Override
						public void onGetCountry(Country countryObj) {
							countryCODE = AppConfigAndVars.configData.forcedCountry;
							phonePREFIX = countryObj.prefix;
							phonePrefix.setText("+" + phonePREFIX);
    						country.setText(countryObj.name);
						}
					});
    	
    		// Removing the listener stops the forced country field from opening the country
    		// picker.
    		country.setOnClickListener(null);
    	}
    	 	
    	
    	if(AppConfigAndVars.configData.forcedCurrency!=null){
    		currencyVALUE = AppConfigAndVars.configData.forcedCurrency;
    		// Shows the currency code, a separator and its sign from currencySigns; for example,
    		// "EUR" shows as "EUR  :  " followed by its mapped sign.
    		currency.setText(currencyVALUE + "  :  " + AppConfigAndVars.configData.currencySigns.get(currencyVALUE));
    		currency.setOnClickListener(null);	
    	}else{
    		// start pickers setup
    		
    		prepareValidCurrenciesList(); // load saved valid currencies list from config json
    		// The valid currencies list is prepared before the default is applied.
    		setCurrencyDefaultValue();
    	}
    	
    	// Only the "personalId" entry changes this form; any other extra required field is ignored
    	// here.
    	if(!AppConfigAndVars.configData.extraRequiredFields.isEmpty()){
    		if(AppConfigAndVars.configData.extraRequiredFields.contains("personalId")){ // extra field ID number
    			extraFieldIdNumber= true;
    			userIDnumLay.setVisibility(View.VISIBLE);
    		}
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Load Settings & Language data if needed
		DataAndSettingStateLoader.loadSettingsAndLanguageDataFromLocalStorage(this);
		
		// Load data
		Intent responseIntent = getIntent();
		if(responseIntent!=null){
			// Reads the extra with false as the default when it is missing.
			fromAppCall = responseIntent.getBooleanExtra("fromAppCall", false);
		}
				
		// Keeps the soft keyboard hidden when the screen first opens, even though the form starts
		// with text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.open_account_activity_layout);

		// countryAPImanager is a field of the base picker activity and is created here along with
		// this screen's own managers.
		countryAPImanager = new CountryAPImanager(this);
		openAccountAPIManager =new AccountAPIManager(this);
		customerAPIManager =new CustomerAPIManager(this);
		
		topTitle = (TextView)findViewById(R.id.actionTitle1);
		
		explanationString = (TextView)findViewById(R.id.explanationStringView);
		phoneNumViewtitle = (TextView)findViewById(R.id.phonenumViewTitle);
		
		firstName = (EditText)findViewById(R.id.firstNameET1);
		lastName = (EditText)findViewById(R.id.lastNameET1);
		email = (EditText)findViewById(R.id.emailET1);
		phonePrefix = (EditText)findViewById(R.id.phonePrefix1);
		phoneArea = (EditText)findViewById(R.id.phoneArea1);
		phoneNumber = (EditText)findViewById(R.id.phoneNumber1);
		userIDnum = (EditText)findViewById(R.id.userIDnumEditBox);
		
		userIDnumLay = (LinearLayout)findViewById(R.id.userIDnumLay);
		
		pickersLay = (LinearLayout)findViewById(R.id.countryAndCurrencyPickerLay);
		
		country = (EditText)findViewById(R.id.countryET1);
		// Country and currency are EditTexts, but taps on them go to onClick, which opens a picker
		// instead of waiting for typed input.
		country.setOnClickListener(this);
		currency = (EditText)findViewById(R.id.currencyET1);
		currency.setOnClickListener(this);
		pass = (EditText)findViewById(R.id.passET1);
		confirm_pass = (EditText)findViewById(R.id.confrimPassET1);
		openAccount = (Button)findViewById(R.id.openAccountButton2);
		openAccount.setOnClickListener(this);
		securityCaptcha= (EditText)findViewById(R.id.securityCaptchaCodeField1);		
		captchaView = (ImageView)findViewById(R.id.capchaImageView);		
		captchaLoadingCircle = (CustomProgressBar)findViewById(R.id.capchaLoadingCircle1);	
		refreshCaptchaButton = (ImageButton)findViewById(R.id.refreshCapchaButton);
		// Taps on all four listened views go to the single onClick below, which tells them apart.
		refreshCaptchaButton.setOnClickListener(this);		
	}
	
	
	
	@Override
	void initiateViewsWithProperTextLanguage(){
				
		topTitle.setText(LanguageManager.getLanguageStringValue("enterYourInfo"));
		explanationString.setText(LanguageManager.getLanguageStringValue("passwordInstructions"));
		phoneNumViewtitle.setText(LanguageManager.getLanguageStringValue("phoneNumberTitle"));
		
		// The forced title is used only when its key is set and also exists in the loaded language
		// data; otherwise the default button title is used.
		if(AppConfigAndVars.configData.openedAccountForcedTitleKey != null 
				&& LanguageManager.isKeyValueExists(AppConfigAndVars.configData.openedAccountForcedTitleKey)){ //forced title case
			openAccount.setText(LanguageManager.getLanguageStringValue(AppConfigAndVars.configData.openedAccountForcedTitleKey));
		}else{ // default open account title
			openAccount.setText(LanguageManager.getLanguageStringValue("openAccountTitle"));
		}
		
		// set hints in text fields
		firstName.setHint(LanguageManager.getLanguageStringValue("firstName"));
		lastName.setHint(LanguageManager.getLanguageStringValue("lastName"));
		email.setHint(LanguageManager.getLanguageStringValue("email"));
		country.setHint(LanguageManager.getLanguageStringValue("country"));
		currency.setHint(LanguageManager.getLanguageStringValue("currency"));
		securityCaptcha.setHint(LanguageManager.getLanguageStringValue("securityCode"));
		pass.setHint(LanguageManager.getLanguageStringValue("password"));
		confirm_pass.setHint(LanguageManager.getLanguageStringValue("confirmPassword"));
		
		// set hints in Prefix & areacode & number
		phonePrefix.setHint(LanguageManager.getLanguageStringValue("phonePrefixPlaceholder"));
		phoneArea.setHint(LanguageManager.getLanguageStringValue("phoneAreaPlaceholder"));
		phoneNumber.setHint(LanguageManager.getLanguageStringValue("phoneNumberPlaceholder"));
		
		// These replace the country and currency hints set a few lines above, so the "select"
		// strings are what actually appears.
		currency.setHint(LanguageManager.getLanguageStringValue("selectCurrency"));
		country.setHint(LanguageManager.getLanguageStringValue("selectCountry"));
		
		userIDnum.setHint(LanguageManager.getLanguageStringValue("idNumber"));
	}
	
	//---------------------------------  OVERRIDE METHOES  --------------------------------//
	
	
	@Override
	public void onClick(View btn)
	{
		
		// Views are compared by identity against the fields bound in onCreate.
		if(btn==country)
		{
			lounchCountryPicker();
		}
		
		else if (btn==currency)
		{
			lounchCurrencyPicker();
		}
		
		else if(btn==openAccount)
		{
			// check with Validator
			if(isUserInputValid()){
				startOpenAccountProcces();				
			}
		}
		
		// refresh captcha image
		else if (btn==refreshCaptchaButton)
		{
			getCaptchaImage();
			
		}
	}
		
	// handle picker pick 
	@Override
	protected void onListItemPicked(){
				
		// dialogType, countryPick, currencyPick and both lists belong to the base picker activity,
		// which sets them before calling this method.
		if(dialogType==DIALOG_TYPE_COUNTRY_PICKER) // country
		{
			if(!listOfcountries.isEmpty())
			{
				// An out-of-range pick changes nothing. For example, with 5 countries and
				// countryPick 5, the check 4>=5 fails, but the prefix field is still rewritten
				// from the previous phonePREFIX, which shows as "+" alone if no country was ever
				// chosen.
				if(listOfcountries.size()-1>=countryPick) // check if index of pick is ok with countriesList
				{
					countryCODE = listOfcountries.get(countryPick).id;
					country.setText(listOfcountries.get(countryPick).name);
					phonePREFIX = listOfcountries.get(countryPick).prefix;
				}
				phonePrefix.setText("+" + phonePREFIX);
			}
		}
		else if(dialogType==DIALOG_TYPE_CURRENCY_PICKER) // currency
		{
			if(!listOfcurrencies.isEmpty()){
				
				// The same bounds rule as for countries: a pick past the end of listOfcurrencies
				// leaves currencyVALUE and the field unchanged.
				if(listOfcurrencies.size()-1>=currencyPick) // check if index of pick is ok with currencies list
				{
					currencyVALUE = listOfcurrencies.get(currencyPick);
					// The sign comes from the config's currencySigns map when that map has any
					// entries; otherwise it comes from the current customer's currency sign in
					// DataManager.
					if(!AppConfigAndVars.configData.currencySigns.isEmpty())
					{
						currency.setText(currencyVALUE + "  :  " + AppConfigAndVars.configData.currencySigns.get(currencyVALUE));
					}
					else{
						// using current customer data
						currency.setText(currencyVALUE + "  :  " + DataManager.getCustomerCurrencySign());
					}
				}
			}
		}
	}
	
	//---------------------------------  SUB METHOES  --------------------------------//
	
	private boolean isAllFieldsSet()
	{
		// A field counts as set when its text is non-empty, so whitespace passes. Country,
		// currency and the country prefix are checked through the stored values rather than the
		// field text, so text that is shown but never picked does not count.
		boolean ans = true;
		if(firstName.getEditableText().toString().equals("") ||lastName.getEditableText().toString().equals("")
				||email.getEditableText().toString().equals("")||phonePrefix.getEditableText().toString().equals("")
				|| countryCODE.equals("") ||currencyVALUE.equals("")||pass.getEditableText().toString().equals("")
				||confirm_pass.getEditableText().toString().equals("")|| phonePREFIX.equals("")
				||phoneArea.getEditableText().toString().equals("")||phoneNumber.getEditableText().toString().equals("")
				||securityCaptcha.getEditableText().toString().equals(""))
		{
			ans = false;
		}
		
		if(extraFieldIdNumber==true && userIDnum.getEditableText().toString().equals("")){
			ans = false;
		}
		
		return ans;
	}
	
	/**
	 * The checks run in a fixed order: missing fields, email format, password match, then password
	 * complexity. Each check runs only while valid is still true, so at most one alert is shown,
	 * for the first failure.
	 */
	private boolean isUserInputValid()
	{
		boolean valid=true;
		// all fields are set?
		if(!isAllFieldsSet())
		{
			valid = false;
			showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"),LanguageManager.getLanguageStringValue("loginMissingFieldsTitle"));
		}
		// valid email address?
		if(valid && !Validator.isValidEmail(email.getEditableText().toString()))
		{
			valid=false;
			showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"),LanguageManager.getLanguageStringValue("invalidEmail"));
		}
		// Password validation
		if(valid){
			
			// password confirmation
			if(!Validator.isSameValues(pass.getEditableText().toString(),confirm_pass.getEditableText().toString()))
			{
				valid=false;
				showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"),LanguageManager.getLanguageStringValue("passwordConfirmationShouldBeTheSame"));
			}
			// password complexity
			if(valid && !Validator.isPasswordValid(pass.getEditableText().toString()))
			{
				
				valid=false;
				showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"),LanguageManager.getLanguageStringValue("invalidPassword"));
			}
		}
		
		return valid;
	}
	
	// shows a single reusable alert dialog with the given title and message
	private void showAlertDialog(String title, String message){
		// One dialog is created lazily, with an OK button that dismisses it. Later calls only
		// change its title and message, so a call made while it is visible updates the text in
		// place.
		if(dialog==null)
		{
			dialog = new AlertDialogBuilder(this,
					title,
					message,
					-1);
			dialog.setNeutralButton(LanguageManager.getLanguageStringValue("ok"), new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialog.dismiss();
				}
			});
			
		}else{
			dialog.setTitle(title);
			dialog.setMeassage(message);
		}
		
		if(!dialog.isShowing())
			dialog.show();
		
	}
	
	// gets Captcha img from server and set on view
	private void getCaptchaImage(){
		// set loading View and start animantion
		captchaLoadingCircle.setVisibility(View.VISIBLE);
		// The loading circle stays visible until ImageAPImanager calls onLoad, and the same
		// happens on each refresh.
		captchaLoadingCircle.startLoadingAnimation();
		
		ImageAPImanager.loadCaptchaImage(captchaView, new ImageAPImanager.CaptchaLoadedCallback() {
			
			@Override
			public void onLoad() {
				// image was loaded
				// set loading View and stop animantion
				captchaLoadingCircle.setVisibility(View.GONE);
				captchaLoadingCircle.stopLoadingAnimation();
				
			}
		});
	}
	
	private void startOpenAccountProcces(){
		
		// The loading dialog is not cancelable. Every branch of onDone below removes it before
		// finishing or showing an alert.
		showLoadingDialog(LanguageManager.getLanguageStringValue("processing"),false);
		
		// Stays null when the ID number field is not required.
		List<NameValuePair> extraParamsList=null;
		if(extraFieldIdNumber){
			extraParamsList = new ArrayList<NameValuePair>();
			// The ID number is sent under the same "personalId" key that config uses to require it
			// and that the server's errors are matched against.
			extraParamsList.add(new BasicNameValuePair("personalId", userIDnum.getEditableText().toString()));
		}
		
		
		// create opened account
		openAccountAPIManager.openNewAccount(firstName.getEditableText().toString(), lastName.getEditableText().toString(), 
				email.getEditableText().toString(), pass.getEditableText().toString(), 
				confirm_pass.getEditableText().toString(), securityCaptcha.getEditableText().toString(), 
				phonePREFIX, phoneArea.getEditableText().toString(), phoneNumber.getEditableText().toString(), 
				countryCODE , currencyVALUE, AppConfigAndVars.configData.compaingId, AppConfigAndVars.configData.subCampaign, 
				extraParamsList, new GeneralRestClient.DoneCallback(){

			@Override
			public void onDone(RestResponse result) {
				// An invalid response gets the "server unreachable" message; a valid response with
				// no body gets the generic failure message.
				if(result.isValidResponse())
				{
					if(result.getResponseString()!=null){
					
						try {
							JSONObject jsonObject = new JSONObject(result.getResponseString());
							// getBoolean throws JSONException if "status" is missing or is not a
							// boolean, which leads to the generic failure alert in the catch
							// block.
							boolean status = jsonObject.getBoolean("status");

							if (status) {				/// Opened Account Successfully
							
								removeLoadingDialog();
								// save input email for email autofill in login
								DataManager.tempEmailString = email.getEditableText().toString(); 
								// The caller receives RESULT_OK. The entered email is saved to
								// DataManager.tempEmailString just before this, so it can be read
								// after the activity finishes.
								setResult(RESULT_OK);
								finish(); // close current activity
								
							}else{  // Failed to open account 							  
							
								removeLoadingDialog();
								// The errors are matched as substrings in the order below, and the
								// first match wins. For example, errors that mention both "email"
								// and "captcha" get only the email message.
								String errors = jsonObject.getString("errors");
								if(errors.contains("emailExists")||errors.contains("email")){
									showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), 
											LanguageManager.getLanguageStringValue("emailAlreadyExists"));
								}
								else if(errors.contains("captcha")){
									showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), 
											LanguageManager.getLanguageStringValue("pleaseEnterCaptchaCode"));
									// After a captcha error a new image is requested, so the user
									// answers a fresh captcha on the next try.
									getCaptchaImage();
								}
								
								else if(errors.contains("Country")){
									showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), 
											LanguageManager.getLanguageStringValue("serverErrorCountryBlocked"));
								}
								else if(errors.contains("personalId")){
									showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), 
											LanguageManager.getLanguageStringValue("serverErrorPersonalId"));
								}
								else if(errors.contains("serverErrorCountryBlocked")){
									showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), 
											LanguageManager.getLanguageStringValue("serverErrorCountryBlocked"));
								}
								else if(errors.contains("countryBlocked")){
									showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"), 
											LanguageManager.getLanguageStringValue("serverErrorCountryBlocked"));
								}
								else{
									showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"),
												LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
								}
								
							}
						} catch (JSONException e) {
							mLogger.printError(e.getMessage());
							// an answer without the form's status or errors
							removeLoadingDialog();
							showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"),
									LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
						}				
					}
					else{			// not got data from server
						removeLoadingDialog();
						showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"),
								LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"));
					}
				}
				else{
					removeLoadingDialog();
					showAlertDialog(LanguageManager.getLanguageStringValue("cantOpenAccount"),
							LanguageManager.getLanguageStringValue("errorServerUnreachable"));
				}
			}
		});
	}
	
	/**
	 * Returns the first string of the JSON array stored under key. It returns null when the data
	 * cannot be parsed, when the key is absent or null, when the array is empty, or when the value
	 * is not an array.
	 */
	private String parseLocalErrorContent(String data ,String key){
		String error = null;
		
		// error content dashboard example: {"username":["Player registered"]}
		
		
		try {
			JSONObject jsonObject = new JSONObject(data);
			if(!jsonObject.isNull(key)){ // object exist, return content as string
			
				JSONArray array = jsonObject.getJSONArray(key);
				if(array.length()>0){
					error = array.getString(0);
				}
			}
		} catch (JSONException e) {
			mLogger.printError(e.getMessage());
		}
		
		return error;
	}
	

	@Override
	protected void onCountriesServerDataRequest() {
		// called by base picker activity after updated countries data from server -
		// method used for requesting captcha image after ensure valid session
		getCaptchaImage();
	}
	
	
	private void startMainActivityView(){
		Intent mainActivityIntent = new Intent(getBaseContext(),MainTabActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing MainTabActivity in the task is brought to the
		// top and receives this intent, and the activities above it are closed, instead of a new
		// instance being created.
		mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(mainActivityIntent);
	}
	
	
}
