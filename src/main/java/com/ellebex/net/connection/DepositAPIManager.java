/*
 * Builds form-encoded deposit and card requests and sends them as asynchronous POSTs to the
 * configured API endpoint. Each public method assembles name-value pairs whose MODULE and COMMAND
 * entries select the server operation. It then joins api_host and api_path from the shared
 * AppConfigAndVars.configData, passes the URL through prepareUrlForAPIrequest, and hands
 * everything to makeAsyncPOSTRequest from BaseConnectionManager with the caller's DoneCallback. No
 * state is kept between calls, and results reach the caller only through that callback.
 */
package com.ellebex.net.connection;

import android.content.Context;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DepositAPIManager extends BaseConnectionManager{

	/**
	 * Sent as the method value by both card deposit calls, while depositMoneyToCustomerAccountDemo
	 * sends whatever depositType the caller gives.
	 */
	protected static final String CREDIT_CARD = "creditCard";
	
	
	public DepositAPIManager(Context ctx) {
		super(ctx);
	}

	
	
	/**
	 * No fundId or currency is sent here, and amount goes through as the caller's string with no
	 * parsing or checks.
	 */
	public void depositMoneyToCustomerAccountDemo(String depositType , int customer_Id , String amount, GeneralRestClient.DoneCallback doneCallback){
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("MODULE", "CustomerDeposits"));
		values.add(new BasicNameValuePair("COMMAND", "add"));
		values.add(new BasicNameValuePair("method", depositType));
		values.add(new BasicNameValuePair("customerId", String.valueOf(customer_Id)));
		values.add(new BasicNameValuePair("amount", amount));
		String url = AppConfigAndVars.configData.api_host + "/"
				+ AppConfigAndVars.configData.api_path;
		// The customer id travels both inside the form and as the first argument of
		// makeAsyncPOSTRequest.
		makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 1, values, doneCallback);
	}
	
	
	/**
	 * Sends the caller's fundId in place of card and billing fields; depositWithNewCreditCard
	 * sends the same field fixed at "-1".
	 */
	public void depositWithExistingCreditCard(int customer_Id,String fundId ,String amount, GeneralRestClient.DoneCallback doneCallback) {
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("MODULE", "CustomerDeposits"));
			values.add(new BasicNameValuePair("COMMAND", "add"));
			values.add(new BasicNameValuePair("method", CREDIT_CARD));
			values.add(new BasicNameValuePair("customerId", String.valueOf(customer_Id)));
			values.add(new BasicNameValuePair("fundId", fundId));
			values.add(new BasicNameValuePair("amount", amount));
		
			String url = AppConfigAndVars.configData.api_host + "/"
					+ AppConfigAndVars.configData.api_path;
			makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 1, values, doneCallback);
	}
	
	public void depositWithNewCreditCard(int customer_Id, int cardType , String cardNum , String expirationMonth , String expirationYear , String CVVnum, String firstName , String lastName , String address , String city , String postCode , String country , String state,String phone , String amount, GeneralRestClient.DoneCallback doneCallback){
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("MODULE", "CustomerDeposits"));
		values.add(new BasicNameValuePair("COMMAND", "add"));
		values.add(new BasicNameValuePair("method", CREDIT_CARD));
		values.add(new BasicNameValuePair("customerId", String.valueOf(customer_Id)));
		// Fixed at "-1" here, while depositWithExistingCreditCard puts the caller's id in this
		// field; the card and billing pairs below are sent only by this method.
		values.add(new BasicNameValuePair("fundId", "-1"));
		values.add(new BasicNameValuePair("cardType", String.valueOf(cardType)));
		values.add(new BasicNameValuePair("cardNum", cardNum));
		values.add(new BasicNameValuePair("ExpMonth", expirationMonth));
		values.add(new BasicNameValuePair("ExpYear", expirationYear));
		values.add(new BasicNameValuePair("CVV2/PIN", CVVnum));
		values.add(new BasicNameValuePair("FirstName", firstName));
		values.add(new BasicNameValuePair("LastName", lastName));
		values.add(new BasicNameValuePair("Address", address));
		values.add(new BasicNameValuePair("City", city));
		values.add(new BasicNameValuePair("postCode", postCode));
		values.add(new BasicNameValuePair("Country", country));
		values.add(new BasicNameValuePair("State", state));
		values.add(new BasicNameValuePair("Phone", phone));
		// Currency is read from DataManager at call time rather than passed in, and only this
		// deposit path sends it.
		values.add(new BasicNameValuePair("currency", DataManager.getCustomerCurrency()));
		values.add(new BasicNameValuePair("amount", amount));

		String url = AppConfigAndVars.configData.api_host + "/"
				+ AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 1, values, doneCallback);
	}
	
	/**
	 * Sends no delete command: it issues an edit on the CreditCardUser module that sets the card's
	 * status to canceled. customer_Id is not in the form and only goes to makeAsyncPOSTRequest.
	 */
	public void deleteCreditCard(int customer_Id,String creditCard_id, GeneralRestClient.DoneCallback doneCallback){
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("MODULE", "CreditCardUser"));
		values.add(new BasicNameValuePair("COMMAND", "edit"));
		values.add(new BasicNameValuePair("creditCardId", creditCard_id));
		values.add(new BasicNameValuePair("status", "canceled"));
		String url = AppConfigAndVars.configData.api_host + "/"
				+ AppConfigAndVars.configData.api_path;
		makeAsyncPOSTRequest(customer_Id, prepareUrlForAPIrequest(url), 1, values, doneCallback);
	}
	
}
