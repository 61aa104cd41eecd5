/*
 * Shared base for the connection managers: holds the Context, the request field-name constants the
 * subclasses use, and helpers that send requests through GeneralRestClient. makeAsyncPOSTRequest
 * adds token, customer-id and app-version fields to a list a subclass has built, then posts it.
 * The three prepareUrlFor helpers put a scheme in front of a host/path string, taking it from the
 * API config, the site config, or the URL itself.
 */
package com.ellebex.net.connection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseConnectionManager {

	 /**
	  * Names of the auth fields added by makeAsyncPOSTRequest; TOKEN_TYPE_NAME is both the token
	  * type value and the prefix of the app-version value.
	  */
	 protected static final String TOKEN_TYPE = "tokenType";
	 protected static final String TOKEN_TYPE_NAME = "Android";
	 protected static final String TOKEN_CUSTOMER_ID = "tokenCustomerId";
	 protected static final String TOKEN_APP_VERSION = "tokenAppVersion";
	 protected static final String TOKEN = "token";
	 
	 protected static final String METHOD = "method";
	 
	 /**
	  * MODULE and COMMAND name the resource and the action, for example MODULE=Customer with
	  * COMMAND=view.
	  */
	 protected static final String COMMAND = "COMMAND";
	 protected static final String MODULE = "MODULE";
	 protected static final String AMOUNT = "amount";

	 
	 protected static final String ASSET_ID = "assetId";
	 
	 protected static final String CREDIT_CARD_USER = "CreditCardUser";
	 protected static final String CUSTOMER_DEPOSITS = "CustomerDeposits";
	 protected static final String CUSTOMER_ID = "customerId";
	 protected static final String CUSTOMER = "Customer";
	 
	 protected static final String VALIDATE = "validate";
	 protected static final String VIEW = "view";
	 protected static final String EDIT = "edit";
	 protected static final String ADD = "add";
	 
	 protected static final String VALIDATE_META_TRADER = "validateMT";
	 

     protected static final String SERVER = "server";
     
     protected static final String GET_BALANCE = "getBalance";
	
	protected Context context;
	
	 public BaseConnectionManager(Context context) {
		 this.context = context;
	}

	 
	 // adds the token fields and the app version to every API request
	 protected void makeAsyncPOSTRequest(int customerId,String url,int reconnToGo,List<NameValuePair> nameValuePairs,final GeneralRestClient.DoneCallback doneCallback){
		 
		 // Modifies the caller's list in place. customerId is sent as its decimal string.
		 nameValuePairs.add(new BasicNameValuePair(TOKEN_TYPE, TOKEN_TYPE_NAME)); 
		 nameValuePairs.add(new BasicNameValuePair(TOKEN_CUSTOMER_ID, String.valueOf(customerId)));
		 
		 String token = ValuesAndPreferencesManager.getToken();
		 if(token!=null){
			 
			 // BasicNameValuePair equality compares both name and value, so the token is skipped
			 // only when the same token pair is already in the list. A null stored token is left
			 // out entirely.
			 if(!nameValuePairs.contains(new BasicNameValuePair(TOKEN, token))){
				 nameValuePairs.add(new BasicNameValuePair(TOKEN, token));
			 }
			 
		 }
			 
		 try {
			 PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			 String appVersion = pInfo.versionName; 
			 // For example, versionName "2.3" is sent as "Android2.3". If the package lookup
			 // fails, the error is logged and the request still goes out without this field.
			 nameValuePairs.add(new BasicNameValuePair(TOKEN_APP_VERSION, TOKEN_TYPE_NAME+appVersion));
		
		} catch (PackageManager.NameNotFoundException e) {
			mLogger.printError(e.getMessage());
		}
		 GeneralRestClient.makePostRequest(url, reconnToGo, nameValuePairs, doneCallback);
	 }
	 
	 protected void makeAsyncGETRequest(String url,int reconnToGo,final GeneralRestClient.DoneCallback doneCallback){
		 GeneralRestClient.makeGetRequest(url, reconnToGo, doneCallback);
	 }
	 
	 
	 protected static String prepareUrlForAPIrequest(String url){
			String fixUrl = url;
			
			String path = AppConfigAndVars.configData.api_http_protocol + "://";
			
			if(!url.contains(path)){
				fixUrl = path+url;
			}else{
				if(!url.startsWith(path)){
					fixUrl = url.replace(path, "");
					fixUrl = path+fixUrl;
				}
			}
			
			return fixUrl;
		}
	 
	 /**
	  * Same rules as prepareUrlForAPIrequest, but the scheme comes from site_http_protocol.
	  */
	 protected static String prepareUrlForSITErequest(String url){
		 
		 String fixUrl = url;
			
			String path = AppConfigAndVars.configData.site_http_protocol + "://";
			
			if(!url.contains(path)){
				fixUrl = path+url;
			}else{
				if(!url.startsWith(path)){
					fixUrl = url.replace(path, "");
					fixUrl = path+fixUrl;
				}
			}
			
			return fixUrl;
	 }
	 
	 protected static String prepareUrlForANYrequest(String url){
		 
		 
		 String fixUrl = url;
			
			// a URL already on the secure scheme keeps it
			String path = url.startsWith("https://") ? "https://" : "http://";
			
			if(!url.contains(path)){
				fixUrl = path+url;
			}else{
				if(!url.startsWith(path)){
					fixUrl = url.replace(path, "");
					fixUrl = path+fixUrl;
				}
			}
			
			return fixUrl;
		 
	 }
}
