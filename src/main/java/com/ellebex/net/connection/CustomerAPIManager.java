/*
 * Sends customer commands to the API host: fetching customer info, validating login credentials,
 * editing customer fields, reading the credit card user record, and reading the balance. Each
 * method builds a MODULE/COMMAND list, targets api_host/api_path with the API scheme, and goes
 * through makeAsyncPOSTRequest, which adds the token fields. Responses are parsed by
 * CustomerParser or BaseParser and reported through the callback interfaces declared here.
 * getCustomerBalance also writes the balance into DataManager.currentCustomer.
 */
package com.ellebex.net.connection;

import android.content.Context;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.ValidationObject;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.GenBalanceObj;
import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.CustomerParser;
import com.ellebex.net.utils.ValuesAndPreferencesManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerAPIManager extends BaseConnectionManager {
	
	public final static String CUSTOMER_DEPOSTI_TYPE_CREDIT_CARD = "creditCard";
	
	public final static String CUSTOMER_DEPOSIT_TYPE_BONUS = "bonus";
	/**
	 * These names are used as plain keys in the edit request, and EMAIL and PASSWORD are also
	 * wrapped as FILTER[email] and FILTER[password] in validation.
	 */
	private static final String FIRST_NAME = "FirstName";
	private static final String LAST_NAME = "LastName";
	private static final String EMAIL = "email";
	private static final String PHONE = "Phone";
	private static final String PASSWORD = "password"; 
	private static final String COUNTRY = "Country"; 
	private static final String CURRENCY = "currency";
	
	public CustomerAPIManager(Context context) {
		super(context);
	}
	
	/**
	 * The customer is selected through the key LFILTER[customerId]. customerResultCallback is
	 * called only for a valid response with a non-null body; in every other case it is not called
	 * at all.
	 */
	public void getCustomeInfo(int customerId,final CustomerResultCallback customerResultCallback){
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		 
		 nameValuePairs.add(new BasicNameValuePair(MODULE, CUSTOMER)); 
		 nameValuePairs.add(new BasicNameValuePair(COMMAND, VIEW));
		 nameValuePairs.add(new BasicNameValuePair("LFILTER[customerId]", String.valueOf(customerId)));

        String url = AppConfigAndVars.configData.api_host+"/"+AppConfigAndVars.configData.api_path;
		 makeAsyncPOSTRequest(customerId, prepareUrlForAPIrequest(url), 3, nameValuePairs, new GeneralRestClient.DoneCallback() {
			
			@Override
			public void onDone(final RestResponse response) {
				
				if(response.isValidResponse()&&response.getResponseString()!=null){
					class MyRunnable implements Runnable{
						public void run(){
							
							// Parsing happens on the same thread on which GeneralRestClient
							// delivers onDone.
							Customer customer = CustomerParser.parseCustomerInfo(response.getResponseString());
							
							customerResultCallback.onCustomerInfoResult(customer);
						}
						
					}
					// run() executes on the calling thread
					Thread thread = new Thread(new MyRunnable());
					thread.run();
					
				}
				
				
			}
		});
		
	}
	
	
	public interface CustomerResultCallback{
		public void onCustomerInfoResult(Customer result);
	}

	//////////////////// Start Validation //////////////////////////////////
	
	public void startValidation(String login,String password,boolean isMetaTRaderPlatform,String server,final ValidationResultCallback validationResultCallback){
		 // A MetaTrader login sends COMMAND=validateMT plus FILTER[server]; any other login sends
		 // COMMAND=validate. Both send the login as FILTER[email] and the password as
		 // FILTER[password].
		 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		 
	     nameValuePairs.add(new BasicNameValuePair(MODULE, CUSTOMER));
		
		if(isMetaTRaderPlatform){
			 nameValuePairs.add(new BasicNameValuePair(COMMAND, VALIDATE_META_TRADER)); 
			 nameValuePairs.add(new BasicNameValuePair("FILTER["+SERVER+"]", server));
		}else{
			nameValuePairs.add(new BasicNameValuePair(COMMAND, VALIDATE)); 
		}
		 nameValuePairs.add(new BasicNameValuePair("FILTER["+EMAIL+"]", login)); 
		 nameValuePairs.add(new BasicNameValuePair("FILTER["+PASSWORD+"]", password));
	
		 String url = AppConfigAndVars.configData.api_host + "/"+AppConfigAndVars.configData.api_path;
		 // The stored login id becomes the tokenCustomerId field added by makeAsyncPOSTRequest.
		 int customerId = ValuesAndPreferencesManager.getUserLoginID();
		 makeAsyncPOSTRequest(customerId, prepareUrlForAPIrequest(url), 3, nameValuePairs, new GeneralRestClient.DoneCallback() {
			
			@Override
			public void onDone(RestResponse response) {
				
				// Exactly one callback fires per response. onValidationResult fires only when the
				// response is valid, the body is non-null, and the status reports both connection
				// and operation OK. A body without that status gives onValidationFailed with the
				// parsed API error. No body, or an invalid response, gives
				// onValidationFailed(null).
				boolean success = false;
				if(response.isValidResponse()){
					if(response.getResponseString()!=null){
						StatusObj stat = BaseParser.parseStatus(response.getResponseString());
						if(stat.isConnectionSuccessful){
							if(stat.isOperationStatusOK){
								success = true;
								ValidationObject vo = CustomerParser.parseValidationResponse(response.getResponseString());
								validationResultCallback.onValidationResult(vo);
							}
						}
						

						if(!success){
							validationResultCallback.onValidationFailed(BaseParser.parseApiErrorMessage(response.getResponseString()));
						}
						
					}else{
						validationResultCallback.onValidationFailed(null);
					}
				}else{
					validationResultCallback.onValidationFailed(null);
				}
				
				
			}
		});
	}
	
	public interface LoginResultCallback {
		public void onLoginResult(Customer customer);
	}
	

	public interface ValidationResultCallback {
		
		public void onValidationResult(ValidationObject result);
		
		public void onValidationFailed(String msg);
	}

	/////////////////// End Validation ///////////////////////////////////
	
	
	/////////////////////// Start Update Customer Data //////////////////////////
	
	public void updateCustomerData(int customerId,String FirstName,String LastName,String email, String phone,String country,
			String currency, String password, String isDemo,final GeneralRestClient.DoneCallback doneCallback){
		
		// Only non-null arguments are sent, so passing null leaves that field out of the edit
		// request; isDemo is passed through as the raw string given.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair(MODULE, CUSTOMER));
		nameValuePairs.add(new BasicNameValuePair(COMMAND, EDIT));
	
		if(FirstName!=null)
			nameValuePairs.add(new BasicNameValuePair(FIRST_NAME, FirstName));
		
		if(LastName!=null)
			nameValuePairs.add(new BasicNameValuePair(LAST_NAME, LastName));
		
		if(email!=null)
			nameValuePairs.add(new BasicNameValuePair(EMAIL, email));
		
		if(country!=null)
			nameValuePairs.add(new BasicNameValuePair(COUNTRY, country));
		
		if(currency!=null)
			nameValuePairs.add(new BasicNameValuePair(CURRENCY, currency));
		
		if(phone!=null)
			nameValuePairs.add(new BasicNameValuePair(PHONE, phone));
		
		if(password!=null)
			nameValuePairs.add(new BasicNameValuePair(PASSWORD, password));
		
		if(isDemo!=null)
			nameValuePairs.add(new BasicNameValuePair("isDemo", isDemo));
		
		String url = AppConfigAndVars.configData.api_host + "/"+AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(customerId, prepareUrlForAPIrequest(url), 3, nameValuePairs, doneCallback);
	}
	
	/**
	 * Reads the CreditCardUser record filtered by FILTER[customerId] and hands the raw response to
	 * doneCallback.
	 */
	public void getCreditCardUser(int customerId,final GeneralRestClient.DoneCallback doneCallback){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(MODULE, CREDIT_CARD_USER));
		nameValuePairs.add(new BasicNameValuePair(COMMAND, VIEW));
		nameValuePairs.add(new BasicNameValuePair("FILTER["+CUSTOMER_ID+"]",String.valueOf(customerId)));
		
		
		
		String url = AppConfigAndVars.configData.api_host + "/"+AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(customerId, prepareUrlForAPIrequest(url), 2, nameValuePairs, doneCallback);
	}
	
	
	public interface CustomerBalanceResultCallback {
		
		public void onBalanceResult(String result);
		
	}
	
	/**
	 * Unlike the view requests, the customer id goes under the plain key customerId rather than
	 * inside FILTER[...].
	 */
	public void getCustomerBalance(int customerId, final CustomerBalanceResultCallback balanceResultListener) {
		 final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		 
		 nameValuePairs.add(new BasicNameValuePair(MODULE, CUSTOMER)); 
		 nameValuePairs.add(new BasicNameValuePair(COMMAND, GET_BALANCE));
		 
		 nameValuePairs.add(new BasicNameValuePair(CUSTOMER_ID, String.valueOf(customerId)));
		
		String url = AppConfigAndVars.configData.api_host + "/"+AppConfigAndVars.configData.api_path;

		makeAsyncPOSTRequest(customerId, prepareUrlForAPIrequest(url), 2, nameValuePairs, new GeneralRestClient.DoneCallback() {
			
			@Override
			public void onDone(final RestResponse response) {
				
				class MyRunnable implements Runnable{
					public void run(){
				
						GenBalanceObj genBalanceObj = CustomerParser.parseCustomerBalance(response.getResponseString());
						
						if(genBalanceObj!=null&&genBalanceObj.equity!=null){
							// For example, equity "1500.00" becomes "1500" and "12.50" becomes
							// "12.5", because stripTrailingZeros is followed by toPlainString,
							// which avoids exponent notation.
							String formetedBalance = new BigDecimal(genBalanceObj.equity).stripTrailingZeros().toPlainString();
							// The balance is stored and the listener is called only when
							// DataManager.currentCustomer is set. With no current customer, or
							// with a missing equity, nothing changes and the listener is not
							// called.
							if(DataManager.currentCustomer!=null){
								DataManager.currentCustomer.accountBalance = formetedBalance;
								DataManager.updateAsynchronuslyCustomerBalance(String.valueOf(DataManager.currentCustomer.id), formetedBalance);
								if(balanceResultListener!=null)
									balanceResultListener.onBalanceResult(formetedBalance);
							}
						}
						
					}
					
				}
				// run() executes on the calling thread
				Thread thread = new Thread(new MyRunnable());
				thread.run();
				
			}
		});
		
	}

}
