/*
 * Builds form-encoded POST requests for the server's "Positions" and "OneTouch" modules, to list,
 * open, roll over and cancel positions. Every public method fills a list of name-value pairs,
 * starting with MODULE and COMMAND and followed by filters or order fields. It then passes them to
 * the inherited makeAsyncPOSTRequest with a user id, the configured host/path URL and a
 * DoneCallback that receives the result. View and cancel calls pass 3 as the numeric argument; add
 * and rollover calls pass 1. The methods share static state: DataManager.currentCustomer and the
 * isMetaTraderPlatform flag, which adds MTId and serverURL to the four write requests.
 */
package com.ellebex.net.connection;

import android.content.Context;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no state of its own; each call builds a fresh value list, so calls are independent of each
 * other and of their order.
 */
public class PositionsAPIManager  extends BaseConnectionManager{

	private static final String POSITIONS = "Positions";
	private static final String ONE_TOUCH = "OneTouch";
	private static final String POSITION = "position";
	private static final String PRODUCT = "product";
	private static final String AMOUNT = "amount";
	private static final String OPTION_ID = "optionId";
	private static final String POSITION_ID = "positionId";
	private static final String ROLLOVER = "rollover";
	private static final String RULE_ID ="ruleId";
	//positions statuses
	public static final String POSITION_STATUS_WON = "won";
	/**
	 * Strings compared against or sent as FILTER[status]; getOneTouchOpenPositions sends
	 * POSITION_STATUS_OPEN.
	 */
	public static final String POSITION_STATUS_LOST = "lost";
	public static final String POSITION_STATUS_TIE = "tie";
	public static final String POSITION_STATUS_OPEN = "open";
	public static final String POSITION_STATUS_FLIPPED = "flipped";
	
	
	/**
	 * Sent as the "product" field: openBinaryOptionPosition uses the regular value and
	 * openSixtySecondPosition the sixty-second one.
	 */
	public static final String OPTION_TYPE_REGULAR = "regular";
	public static final String OPTION_TYPE_SIXTYSECONDS = "sixtySeconds";

	/**
	 * Values callers pass as positionType, which is sent as the "position" field.
	 */
	public static final String POSITION_TYPE_CALL = "call";
	public static final String POSITION_TYPE_PUT = "put";
	
	
	// one touch request
	public static final String UNITS_NUM = "numberUnits";	

	
	public PositionsAPIManager(Context context) {
		super(context);
	}
	
	
	/**
	 * Lists a customer's positions. A null product type or null status leaves that filter out, so
	 * both nulls send only the customer filter.
	 */
	public void  getPositions(int inUserId, String inProductType, String inStatus, GeneralRestClient.DoneCallback doneCallback){
		
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("MODULE", POSITIONS ));
		values.add(new BasicNameValuePair("COMMAND", "view"));
		values.add(new BasicNameValuePair("FILTER[customerId]",String.valueOf(inUserId)));
		
		if(inProductType!=null){
			// The product filter uses the LFILTER prefix and a nested options key, unlike the
			// plain FILTER keys used for customer and status.
			values.add(new BasicNameValuePair("LFILTER[options][product]",inProductType));
		}
		
		if(inStatus!=null){
			values.add(new BasicNameValuePair("FILTER[status]",inStatus));
		}
		
		// Every method builds the endpoint the same way: host, a slash, then the API path from the
		// shared config, adjusted by prepareUrlForAPIrequest.
		String reqUrl = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
		this.makeAsyncPOSTRequest(inUserId,prepareUrlForAPIrequest(reqUrl),3, values, doneCallback);
	
	}
	
	/**
	 * Sends only a customer filter plus optional end-date bounds; no product or status filter is
	 * added. Either date may be null to leave that bound open, and the strings are sent unchanged.
	 */
	public void  getExpiredSixtyBinaryPositions(int inUserId, String minEndTDate, String maxEndTDate, GeneralRestClient.DoneCallback doneCallback){
		
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("MODULE", POSITIONS ));
		values.add(new BasicNameValuePair("COMMAND", "view"));
		values.add(new BasicNameValuePair("FILTER[customerId]",String.valueOf(inUserId)));
			if(minEndTDate!=null){
			values.add(new BasicNameValuePair("FILTER[date][min]",minEndTDate));
		}
		
			if(maxEndTDate!=null){
				values.add(new BasicNameValuePair("FILTER[date][max]",maxEndTDate));
			}
		String reqUrl = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
		this.makeAsyncPOSTRequest(inUserId,prepareUrlForAPIrequest(reqUrl),3, values, doneCallback);
	
	}
	
	/**
	 * The customer id comes from DataManager.currentCustomer, not from a parameter, so a customer
	 * must be loaded before calling. The amount string is sent as given, with no parsing.
	 */
	public void openBinaryOptionPosition(String optionId, String positionType, String amount, GeneralRestClient.DoneCallback doneCallback){
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("MODULE", POSITIONS));
		values.add(new BasicNameValuePair("COMMAND", "add"));
		values.add(new BasicNameValuePair(PRODUCT, OPTION_TYPE_REGULAR));
		values.add(new BasicNameValuePair("customerId",String.valueOf(DataManager.currentCustomer.id)));
		values.add(new BasicNameValuePair(POSITION, positionType));
		values.add(new BasicNameValuePair(AMOUNT, amount));
		values.add(new BasicNameValuePair(OPTION_ID, optionId));
		values.add(new BasicNameValuePair("sourcePlatform", "mobile"));
		// On MetaTrader setups the request also carries the customer's MetaTrader id and server
		// URL, both read from currentCustomer.
		if(AppConfigAndVars.configData.isMetaTraderPlatform){
			values.add(new BasicNameValuePair("MTId", DataManager.currentCustomer.MTId));
			values.add(new BasicNameValuePair("serverURL", DataManager.currentCustomer.MTserverUrl));
		}
		String reqUrl = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
		this.makeAsyncPOSTRequest(DataManager.currentCustomer.id,prepareUrlForAPIrequest(reqUrl),1, values, doneCallback);
		
	}
	
	/**
	 * Sixty-second positions name an asset and rule instead of an option id, and add expireIn
	 * taken from expireTime; the other fields match openBinaryOptionPosition.
	 */
	public void openSixtySecondPosition(String assetId, String ruleId, String positionType, String amount, String expireTime, GeneralRestClient.DoneCallback doneCallback){
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("MODULE", POSITIONS));
		values.add(new BasicNameValuePair("COMMAND", "add"));
		values.add(new BasicNameValuePair(PRODUCT, OPTION_TYPE_SIXTYSECONDS));
		values.add(new BasicNameValuePair("customerId",String.valueOf(DataManager.currentCustomer.id)));
		values.add(new BasicNameValuePair(POSITION, positionType));
		values.add(new BasicNameValuePair(AMOUNT, amount));
		values.add(new BasicNameValuePair("assetId", assetId));
		values.add(new BasicNameValuePair(RULE_ID, ruleId));
		values.add(new BasicNameValuePair("expireIn", expireTime));
		values.add(new BasicNameValuePair("sourcePlatform", "mobile"));
		if(AppConfigAndVars.configData.isMetaTraderPlatform){
			values.add(new BasicNameValuePair("MTId", DataManager.currentCustomer.MTId));
			values.add(new BasicNameValuePair("serverURL", DataManager.currentCustomer.MTserverUrl));
		}
		String reqUrl = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
		this.makeAsyncPOSTRequest(DataManager.currentCustomer.id,prepareUrlForAPIrequest(reqUrl),1, values, doneCallback);
		
	}
	
	
	/**
	 * customerId and the request's user id come from inUserId, but the MetaTrader fields still
	 * come from DataManager.currentCustomer. unitsNum is sent as its decimal string, e.g. 5
	 * becomes "5".
	 */
	public void openOneTouchPosition(int inUserId, String optionId, int unitsNum, GeneralRestClient.DoneCallback doneCallback){
			
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("MODULE", ONE_TOUCH));
		values.add(new BasicNameValuePair("COMMAND", "add"));
		values.add(new BasicNameValuePair("customerId",String.valueOf(inUserId)));
		values.add(new BasicNameValuePair(OPTION_ID,optionId));
		values.add(new BasicNameValuePair(UNITS_NUM,String.valueOf(unitsNum)));
		values.add(new BasicNameValuePair("sourcePlatform", "mobile"));
		if(AppConfigAndVars.configData.isMetaTraderPlatform){
			values.add(new BasicNameValuePair("MTId", DataManager.currentCustomer.MTId));
			values.add(new BasicNameValuePair("serverURL", DataManager.currentCustomer.MTserverUrl));
		}
		
		String reqUrl = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
		this.makeAsyncPOSTRequest(inUserId, prepareUrlForAPIrequest(reqUrl), 1,  values, doneCallback);
	
		
}
	/**
	 * Asset, customer and position ids are copied from the given Position, while the request's
	 * user id comes from the current customer. Only the option id is supplied separately.
	 */
	public void makeRollOverOnPosition(String metaTraderId, Position position, String optionId, GeneralRestClient.DoneCallback doneCallback){

		List<NameValuePair> values = new ArrayList<NameValuePair>();

		values.add(new BasicNameValuePair("COMMAND", ROLLOVER));
		values.add(new BasicNameValuePair("MODULE", POSITIONS));
		values.add(new BasicNameValuePair("assetId", position.assetId));
		values.add(new BasicNameValuePair("customerId", position.customerId));
		values.add(new BasicNameValuePair(POSITION_ID, position.id));
		values.add(new BasicNameValuePair(OPTION_ID, optionId));
		if(AppConfigAndVars.configData.isMetaTraderPlatform){
			values.add(new BasicNameValuePair("MTId", DataManager.currentCustomer.MTId));
			values.add(new BasicNameValuePair("serverURL", DataManager.currentCustomer.MTserverUrl));
		}
		String reqUrl = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
		this.makeAsyncPOSTRequest(DataManager.currentCustomer.id, prepareUrlForAPIrequest(reqUrl), 1, values, doneCallback);
	}

	/**
	 * Filters by position id alone, with no customer filter, and uses the current customer's id
	 * for the request.
	 */
	public void getSinglePositionData(String positionId, GeneralRestClient.DoneCallback doneCallback){
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("MODULE", POSITIONS));
		values.add(new BasicNameValuePair("COMMAND", "view"));
		values.add(new BasicNameValuePair("FILTER[id]",positionId));
		String reqUrl = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
		this.makeAsyncPOSTRequest(DataManager.currentCustomer.id,prepareUrlForAPIrequest(reqUrl),3, values, doneCallback);
		
	}

	


	/**
	 * Always requests only open one-touch positions, by fixing the status filter to "open".
	 */
	public void  getOneTouchOpenPositions(int inUserId, GeneralRestClient.DoneCallback doneCallback){
		
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
	
		values.add(new BasicNameValuePair("COMMAND", "view"));
		values.add(new BasicNameValuePair("MODULE", ONE_TOUCH));
		values.add(new BasicNameValuePair("FILTER[customerId]",String.valueOf(inUserId)));
		values.add(new BasicNameValuePair("FILTER[status]",POSITION_STATUS_OPEN));
		String reqUrl = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
		this.makeAsyncPOSTRequest(inUserId,prepareUrlForAPIrequest(reqUrl),3, values, doneCallback);
		
	}
	
	/**
	 * Same optional date bounds as getExpiredSixtyBinaryPositions, applied to the OneTouch module;
	 * no status filter is sent.
	 */
	public void  getOneTouchExpiredPositions(int inUserId, String minDate, String maxDate, GeneralRestClient.DoneCallback doneCallback){
		
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("COMMAND", "view"));
		values.add(new BasicNameValuePair("MODULE", ONE_TOUCH));
		values.add(new BasicNameValuePair("FILTER[customerId]",String.valueOf(inUserId)));
		
		if(minDate!=null){
			values.add(new BasicNameValuePair("FILTER[date][min]",minDate));
		}
		
		if(maxDate!=null){
				values.add(new BasicNameValuePair("FILTER[date][max]",maxDate));
			}
		
		String reqUrl = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
		this.makeAsyncPOSTRequest(inUserId,prepareUrlForAPIrequest(reqUrl),3, values, doneCallback);
		
	}
	
	
	/**
	 * Sends a "cancel" command to the Positions module, which both binary and sixty-second
	 * positions use.
	 */
	public void cancelBinaryOrSixtySecPosition(int inUserId, String positionId, GeneralRestClient.DoneCallback doneCallback){

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("COMMAND", "cancel"));
		values.add(new BasicNameValuePair("MODULE", POSITIONS));
		values.add(new BasicNameValuePair("customerId",String.valueOf(inUserId)));
		values.add(new BasicNameValuePair(POSITION_ID,positionId));
		
		String reqUrl = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
		this.makeAsyncPOSTRequest(inUserId,prepareUrlForAPIrequest(reqUrl),3, values, doneCallback);
		
		
	}
	
	/**
	 * Same cancel request as cancelBinaryOrSixtySecPosition, addressed to the OneTouch module
	 * instead.
	 */
	public void cancelOneTouchPosition(int inUserId, String positionId, GeneralRestClient.DoneCallback doneCallback){

		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		values.add(new BasicNameValuePair("COMMAND", "cancel"));
		values.add(new BasicNameValuePair("MODULE", ONE_TOUCH));
		values.add(new BasicNameValuePair("customerId",String.valueOf(inUserId)));
		values.add(new BasicNameValuePair(POSITION_ID,positionId));
		
		String reqUrl = AppConfigAndVars.configData.api_host + "/" + AppConfigAndVars.configData.api_path;
		this.makeAsyncPOSTRequest(inUserId,prepareUrlForAPIrequest(reqUrl),3, values, doneCallback);
		
		
	}

	
	
}
