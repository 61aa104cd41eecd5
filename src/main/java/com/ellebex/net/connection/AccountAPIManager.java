/*
 * Builds form-encoded POST requests to the web site for account registration and password-reset
 * emails, and checks whether the stored session token has expired. openNewAccount and
 * sendForgetPasswordRequestEmail each assemble a name/value list and join site_host with a
 * controller path from the global config. prepareUrlForSITErequest then adds the site scheme, and
 * an AccountAsyncTask posts the request off the main thread and hands the RestResponse to the
 * caller's DoneCallback on the UI thread. checkIfTokenExpired is static and reports through an
 * ExecutionCallback; when the constant-login preference is set, it refreshes the token by running
 * CustomerAPIManager validation.
 */
package com.ellebex.net.connection;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ellebex.net.BaseLoadingDialogActivity;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.ValidationObject;
import com.ellebex.net.dialogs.LoadingCustomDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.net.utils.ValuesAndPreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountAPIManager extends BaseConnectionManager {

	/**
	 * Shadows the inherited context field; the constructor sets both to the same Context.
	 */
	protected Context context;

	public AccountAPIManager(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Fields are sent exactly as given, with no checks here. The list is built in a fixed order:
	 * fixed fields, campaign fields, fixed flags, caller extras, config-forced fields, then the
	 * birthday. An extra whose name is already present is therefore sent twice rather than
	 * replacing the earlier pair.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void openNewAccount(String firstName, String lastName, String email, String password,String reapetedPassword, String captcha,
			String countryPrefix, String areaPrefix, String phone, String country, String currency, String campaignId, String subCampaign,List<NameValuePair> extrafields,final GeneralRestClient.DoneCallback doneCallback){
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("FirstName", firstName));
		nameValuePairs.add(new BasicNameValuePair("LastName", lastName));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("repeatPassword", reapetedPassword));
		nameValuePairs.add(new BasicNameValuePair("captcha", captcha));
		nameValuePairs.add(new BasicNameValuePair("phone_prefix", countryPrefix));
		nameValuePairs.add(new BasicNameValuePair("phone_area", areaPrefix));
		nameValuePairs.add(new BasicNameValuePair("Phone", phone));
		nameValuePairs.add(new BasicNameValuePair("Country",country));
		nameValuePairs.add(new BasicNameValuePair("currency",currency));
		
		// A missing campaign or sub-campaign is sent as "0", so both keys are always present; for
		// example, campaignId null and subCampaign "abc" give campaignId=0 and subCampaign=abc.
		if(campaignId==null){
			nameValuePairs.add(new BasicNameValuePair("campaignId","0"));
		}else{
			nameValuePairs.add(new BasicNameValuePair("campaignId",campaignId));
		}
		
		if(subCampaign==null){
			nameValuePairs.add(new BasicNameValuePair("subCampaign","0"));
		}else{
			nameValuePairs.add(new BasicNameValuePair("subCampaign",subCampaign));
		}
		
		nameValuePairs.add(new BasicNameValuePair("acceptTerms", "1"));
		nameValuePairs.add(new BasicNameValuePair("lang", ""));
		nameValuePairs.add(new BasicNameValuePair("newAccount", "Apply"));
		nameValuePairs.add(new BasicNameValuePair("acceptAgeLimit", "1"));
		
		// A null extrafields list is allowed and simply adds nothing.
		if(extrafields!=null){
			nameValuePairs.addAll(extrafields);
		}
		
		// Forced fields from the config follow the caller's extras, in the map's iteration order.
		if (!AppConfigAndVars.configData.forcedExtraFields.isEmpty()) {
			for (Map.Entry<String, String> f: AppConfigAndVars.configData.forcedExtraFields.entrySet() ){
				nameValuePairs.add(new BasicNameValuePair(f.getKey(), f.getValue()));
			}
		}
		
		// a fixed placeholder birthday is sent in the format the site expects
		if(AppConfigAndVars.configData.forcedBirthdayFormat!=null){
			// The value "threeFields" yields day=1, month=1 and year=1974; any other value, or no
			// value at all, yields the single pair birthday=1974-01-01.
			if(AppConfigAndVars.configData.forcedBirthdayFormat.equals("threeFields")){
				
				nameValuePairs.add(new BasicNameValuePair("day", "1"));
				nameValuePairs.add(new BasicNameValuePair("month", "1"));
				nameValuePairs.add(new BasicNameValuePair("year", "1974"));
				
			}else{
				
				nameValuePairs.add(new BasicNameValuePair("birthday", "1974-01-01"));	
			}
		}else{
			nameValuePairs.add(new BasicNameValuePair("birthday", "1974-01-01"));
		}
		
		
		// For example, site_host "host" and a controller "open" give "host/open", which
		// prepareUrlForSITErequest then prefixes with the site scheme.
		String url = AppConfigAndVars.configData.site_host + "/"+AppConfigAndVars.configData.openAccountController;
		AccountAsyncTask task = null;
		// executeOnExecutor exists only from API 11. There the thread pool lets this task run
		// alongside other AsyncTasks instead of queueing behind them on the default serial
		// executor. Older versions fall back to execute(), and @TargetApi keeps lint from flagging
		// the newer call.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			 task = new AccountAsyncTask(prepareUrlForSITErequest(url), nameValuePairs, new GeneralRestClient.DoneCallback() {
				
				@Override
				public void onDone(RestResponse response) {
					doneCallback.onDone(response);
				}
			});
			 task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			task = new AccountAsyncTask(prepareUrlForSITErequest(url), nameValuePairs, new GeneralRestClient.DoneCallback() {
				
				@Override
				public void onDone(RestResponse response) {
					doneCallback.onDone(response);
					
				}
			});
			task.execute();
		}
		
		
	}
	
	
	/**
	 * The outcome reaches executionCallback in one of two ways. A still-valid token reports true
	 * synchronously, before this method returns. A refresh reports later, from the validation
	 * callbacks.
	 */
	public static void checkIfTokenExpired(final Context context,final UtilityFunctions.ExecutionCallback executionCallback){
		
		// An expiry earlier than the current GMT time counts as expired.
		if(ValuesAndPreferencesManager.getTokenExpirationDate()<AppConfigAndVars.getRealGMTtime()){
			
			if(ValuesAndPreferencesManager.isConstantLogin()){
				
				// The loading dialog is shown while validation runs and is dismissed when
				// validation answers.
				final LoadingCustomDialog customDialog = BaseLoadingDialogActivity.createLocalLoadingDialogInstance(context, LanguageManager.getLanguageStringValue("loginPleaseWait"), false);
				customDialog.show();
				CustomerAPIManager customerAPIManager = new CustomerAPIManager(context);
				// Revalidates with the stored login name, password and MetaTrader settings. On
				// success, the new token and expiry are saved before the caller is told true.
				customerAPIManager.startValidation(ValuesAndPreferencesManager.getCurrentUserLoginName(), 
						ValuesAndPreferencesManager.getCurrentUserLoginPass(), 
						AppConfigAndVars.configData.isMetaTraderPlatform, 
						ValuesAndPreferencesManager.getMetaTraderServer(), 
						new CustomerAPIManager.ValidationResultCallback() {
							
							@Override
							public void onValidationResult(ValidationObject result) {
								if(customDialog!=null){
									customDialog.dismiss();
								}
								// A null ValidationObject is treated as a failed refresh and
								// nothing is saved.
								if(result!=null){
									ValuesAndPreferencesManager.saveUserTokenData(result.androidToken, result.androidTokenExpiry);
									if(executionCallback!=null)
										executionCallback.onExecute(true);
								}else{
									if(executionCallback!=null)
										executionCallback.onExecute(false);
								}
							}
							
							@Override
							public void onValidationFailed(String errors) {
								customDialog.dismiss();
								if(executionCallback!=null)
									executionCallback.onExecute(false);
							}
						});
			}else{
				// Without constant login, an expired token is reported as false with no network
				// call.
				if(executionCallback!=null)
					executionCallback.onExecute(false);
			}
		}else{
			if(executionCallback!=null)
				executionCallback.onExecute(true);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void sendForgetPasswordRequestEmail(String email,String captcha,String lang,final GeneralRestClient.DoneCallback doneCallback){
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("captcha", captcha));
		nameValuePairs.add(new BasicNameValuePair("confirmEmail", "1"));
		nameValuePairs.add(new BasicNameValuePair("lang", lang));
		
		
		
		String url = AppConfigAndVars.configData.site_host + "/"+AppConfigAndVars.configData.forgotPasswordController;
		AccountAsyncTask task = null;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			 task = new AccountAsyncTask(prepareUrlForSITErequest(url), nameValuePairs, new GeneralRestClient.DoneCallback() {
				
				@Override
				public void onDone(RestResponse response) {
					doneCallback.onDone(response);
				}
			});
			 task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			task = new AccountAsyncTask(prepareUrlForSITErequest(url), nameValuePairs, new GeneralRestClient.DoneCallback() {
				
				@Override
				public void onDone(RestResponse response) {
					doneCallback.onDone(response);
					
				}
			});
			task.execute();
		}
	}
	
	
	
	
	/**
	 * Holds one request's URL, field list and callback. As a non-static inner class, it keeps a
	 * reference to its AccountAPIManager.
	 */
	class AccountAsyncTask extends AsyncTask<Void, String, RestResponse>{
		
		 private String url;
		 private List<NameValuePair> nameValuePairs;
		 private GeneralRestClient.DoneCallback doneCallback;
		 
		public AccountAsyncTask(String url, List<NameValuePair> nameValuePairs,
				 GeneralRestClient.DoneCallback doneCallback) {
			super();
			this.url = url;
			this.nameValuePairs = nameValuePairs;
			this.doneCallback = doneCallback;
		}



		@Override
		protected RestResponse doInBackground(Void... params) {
			RestResponse result = null;
			// Makes a single attempt; raising the bound would add retries that stop at the first
			// response with a non-null body.
			for(int i=1;i<=1;i++){
				result = GeneralRestClient.makePostConnection(url, nameValuePairs,true);
				if(result.getResponseString()!=null)
					break;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(RestResponse result) {
			// Runs on the UI thread, so the callback may touch views; it receives the response
			// even when its body is null.
			doneCallback.onDone(result);
		}
		
	}
}
