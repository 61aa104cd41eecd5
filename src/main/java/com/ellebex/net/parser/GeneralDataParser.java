/*
 * Turns JSON text from the server into the app's model objects and, for several payloads, writes
 * the results into shared static state. The platform parser builds the tradeable assets first and
 * stores them through DataManager, then reads binary, sixty-second and one-touch data that refer
 * to those assets by id. The streamer parsers take arrays of update objects: an entry with "time"
 * moves the server clock in AppConfigAndVars, and the other entries become partial Asset or
 * Position objects, or a balance update. The other methods build graph points, a sorted country
 * list, a language dictionary with an expiry time and visitor data with its own expiry. On a
 * caught error each method logs the message and returns false, an empty country list or whatever
 * it had built so far.
 */
package com.ellebex.net.parser;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.VisitorData;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.OneTouchOption;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.datamng.RuleSixtySecond;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.graph.GraphPoint;
import com.ellebex.net.lang.LanguageObj;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parse methods and declares no fields, so a call depends only on its input and
 * on the static state it reads or writes elsewhere.
 */
public final class GeneralDataParser extends BaseParser
{

	/**
	 * Returns true once the "data" object is read and every section parses without a
	 * JSONException; null input gives false. A missing key makes org.json throw, which sets the
	 * result to false, but anything already stored in DataManager before the failure stays in
	 * place.
	 */
	public static boolean parsePlatformTraderData(String data)
	{
		Calendar UTCcalendar;
		boolean result = false;

		int i;
		Asset mAsset = null;
		BinaryOption binaryOption = null;

		// Collects only assets whose isTradeable is "1"; the whole list replaces the stored one in
		// a single call below.
		ArrayList<Asset> assetList = new ArrayList<Asset>();
		JSONObject jsonData;
		JSONObject jsonObject;
		JSONArray jsonArray;
		JSONObject assets;
		int currentDay;

		try
		{
			if (data != null)
			{
				jsonData = new JSONObject(data);
				assets = jsonData.getJSONObject("data");
				if (assets != null)
				{
					jsonArray = assets.getJSONArray("assets");
					if (jsonArray != null)
					{
						for (i=0; i<jsonArray.length(); i++)
						{
							jsonObject = jsonArray.getJSONObject(i);
							if (jsonObject != null)
							{
								mAsset = new Asset();
								mAsset.id = jsonObject.getInt("id");
								mAsset.name = jsonObject.getString("name");
								mAsset.isTradeable = jsonObject.getString("isTradeable");
								mAsset.rate = jsonObject.getString("rate");
								mAsset.tailDigits = jsonObject.getInt("tailDigits");
								mAsset.lastUpdated = jsonObject.getString("lastUpdated");
								mAsset.stdev = jsonObject.getString("stdev");
								mAsset.type = jsonObject.getString("type");
								mAsset.showInHome = jsonObject.getString("showInHome");
								mAsset.dotSuspended = jsonObject.getString("dotSuspended");
								mAsset.isLive = jsonObject.getBoolean("isLive");
								mAsset.tradersChoice = jsonObject.getString("tradersChoice");
								mAsset.bmoEnabled = jsonObject.getString("bmoEnabled");
								mAsset.tradersChoice = jsonObject.getString("tradersChoice");
								mAsset.bmoEnabled = jsonObject.getString("bmoEnabled");

								mAsset.pairsCall = jsonObject.getString("pairsCall");
								mAsset.pairsPut = jsonObject.getString("pairsPut");

								// The previous rate starts equal to the current rate, so a new
								// asset shows no change until another rate is set.
								mAsset.prev_rate = mAsset.rate;

								// The comparison is against the exact string "1", so values such
								// as "0", "true" or " 1" drop the asset.
								if (mAsset.isTradeable.equals("1"))
									assetList.add(mAsset);
							}

						}

						// The assets are stored before the option arrays are read, because the
						// one-touch step below finds its asset through DataManager.getAsset.
						DataManager.setAssetListToLocalMemory(assetList);


						jsonArray = assets.getJSONArray("binaryOptions");
						if (jsonArray != null)
						{
							// Today's day of the year is taken once on a UTC calendar; the same
							// calendar object is reused below for each option's expiry.
							UTCcalendar = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
							currentDay = UTCcalendar.get(Calendar.DAY_OF_YEAR);

							for (i=0; i<jsonArray.length(); i++)
							{
								jsonObject = jsonArray.getJSONObject(i);
								if (jsonObject != null)
								{
									binaryOption = new BinaryOption();
									binaryOption.assetId = jsonObject.getInt("assetId");
									binaryOption.ownedBy = jsonObject.getString("ownedBy");
									binaryOption.startDate = jsonObject.getString("startDate");
									binaryOption.endDate = jsonObject.getString("endDate");
									binaryOption.profit = jsonObject.getString("profit");
									binaryOption.loss = jsonObject.getString("loss");
									binaryOption.multiplier = jsonObject.getString("multiplier");
									binaryOption.endRate = jsonObject.getString("endRate");
									// These three arrive as JSON strings and are converted with
									// Integer.valueOf; a non-numeric value throws
									// NumberFormatException, which is not a JSONException and
									// passes to the caller.
									binaryOption.noPositionTime = Integer.valueOf(jsonObject.getString("noPositionTime"));
									binaryOption.lastPositionTime = Integer.valueOf(jsonObject.getString("lastPositionTime"));
									binaryOption.noRolloverTime = Integer.valueOf(jsonObject.getString("noRolloverTime"));
									binaryOption.status = jsonObject.getString("status");
									binaryOption.color = jsonObject.getString("color");
									binaryOption.ruleId = jsonObject.getString("ruleId");
									binaryOption.callPositionsNum = jsonObject.getString("callPositionsNum");
									binaryOption.pricePer = jsonObject.getString("pricePer");
									binaryOption.putPositionsNum = jsonObject.getString("putPositionsNum");
									binaryOption.putPositionsAmount = jsonObject.getString("putPositionsAmount");
									binaryOption.suspended = jsonObject.getString("suspended");
									binaryOption.sixtySeconds = jsonObject.getString("sixtySeconds");
									binaryOption.putPositionsNum = jsonObject.getString("putPositionsNum");
									binaryOption.bmoSuspended = jsonObject.getString("bmoSuspended");
									binaryOption.maxBuyOutTime = jsonObject.getString("maxBuyOutTime");
									binaryOption.optionType = jsonObject.getString("optionType");

									binaryOption.id=jsonObject.getInt("id");
									// The server sends seconds and the models keep milliseconds,
									// so a value of 90 becomes 90000.
									binaryOption.startDateTimestamp =jsonObject.getLong("startDateTimestamp")*1000L;
									binaryOption.endDateTimestamp=jsonObject.getLong("endDateTimestamp")*1000L;
									// VIPGroup is set only when the key is present and not JSON
									// null; otherwise the field keeps its default from
									// BinaryOption.
									if(!jsonObject.isNull("VIPGroup"))
										binaryOption.VIPGroup = jsonObject.getString("VIPGroup");

									UTCcalendar.setTimeInMillis(binaryOption.endDateTimestamp);

									// An option counts as long term when its UTC expiry falls on
									// another day of the year than today, for example expiry on
									// day 45 while today is day 44.
									if (UTCcalendar.get(Calendar.DAY_OF_YEAR) != currentDay)
										binaryOption.isLongTerm = true;

									// Only options in the "Regular" group are handed to
									// DataManager; options in other groups are parsed and then
									// discarded.
									if (binaryOption.VIPGroup.equals("Regular")) {
										DataManager.assignBinaryOptionToAsset(binaryOption);
									}
								}

							}
						}



						// Parse sixty seconds data
						HashMap<Integer, RuleSixtySecond> sixtySeconds = new HashMap<Integer, RuleSixtySecond>();
						RuleSixtySecond mSixtySecond;

						// The rules are keyed by assetId, so when two rules share an asset the
						// later one in the array replaces the earlier one.
						jsonArray = assets.getJSONArray("rulesSixtySeconds");
						if (jsonArray != null)
						{
							for (i=0; i<jsonArray.length(); i++)
							{
								jsonObject = jsonArray.getJSONObject(i);
								if (jsonObject != null)
								{
									mSixtySecond = new RuleSixtySecond();

									mSixtySecond.assetId = jsonObject.getInt("assetId");
									mSixtySecond.weekDays = jsonObject.getString("weekDays");
									mSixtySecond.startTime = jsonObject.getString("startTime");
									mSixtySecond.endTime = jsonObject.getString("endTime");
									mSixtySecond.profit = jsonObject.getString("profit");
									mSixtySecond.loss = jsonObject.getString("loss");

									String amountRangeString = jsonObject.getString("amountRange");
									// The comma-separated range becomes an array of strings, so
									// "10,50,100" gives {"10","50","100"} with no trimming or
									// number conversion.
									if(amountRangeString != null)
										mSixtySecond.amountRange = amountRangeString.split(",");

									mSixtySecond.id=jsonObject.getInt("id");
									mSixtySecond.startTimeTimestamp =jsonObject.getLong("startTimeTimestamp")*1000L;
									mSixtySecond.endTimeTimestamp=jsonObject.getLong("endTimeTimestamp")*1000L;

									sixtySeconds.put(mSixtySecond.assetId, mSixtySecond);
								}
							}
						}

						// The map is stored even when the array is empty, which replaces any
						// earlier rules with an empty set.
						DataManager.setSixtySecondRulesToLocalMemory(sixtySeconds);



						// Parse one-touch option data
						JSONObject onetouchObject;
						OneTouchOption oneTouchOption;
						Asset asset;

						jsonArray = assets.getJSONArray("oneTouchOptions");
						if (jsonArray != null)
						{
							for (i=0; i<jsonArray.length(); i++)
							{
								onetouchObject = jsonArray.getJSONObject(i);
								if (onetouchObject != null)
								{
									oneTouchOption = new OneTouchOption();

									oneTouchOption.startSaleTime = onetouchObject.getString("startSaleTime");
									oneTouchOption.endSaleTime = onetouchObject.getString("endSaleTime");
									oneTouchOption.startTradeTime = onetouchObject.getString("startTradeTime");
									oneTouchOption.endTradeTime = onetouchObject.getString("endTradeTime");
									oneTouchOption.goalRate = onetouchObject.getString("goalRate");
									oneTouchOption.direction = onetouchObject.getString("direction");
									oneTouchOption.maxUnits = onetouchObject.getInt("maxUnits");
									oneTouchOption.unitPrice = onetouchObject.getInt("unitPrice");
									oneTouchOption.profit = onetouchObject.getString("profit");
									oneTouchOption.loss = onetouchObject.getString("loss");
									oneTouchOption.status = onetouchObject.getString("status");
									oneTouchOption.tradeResult = onetouchObject.getString("tradeResult");
									oneTouchOption.suspended = onetouchObject.getString("suspended");
									oneTouchOption.dissapear = onetouchObject.getString("dissapear");
									oneTouchOption.assetId = onetouchObject.getInt("assetId");
									oneTouchOption.id = onetouchObject.getString("id");
									oneTouchOption.startSaleTimeTimestamp = onetouchObject.getLong("startSaleTimeTimestamp")*1000L;
									oneTouchOption.endSaleTimeTimestamp = onetouchObject.getLong("endSaleTimeTimestamp")*1000L;
									oneTouchOption.endTradeTimeTimestamp = onetouchObject.getLong("endTradeTimeTimestamp")*1000L;

									// The remaining unit count starts at the full maxUnits.
									oneTouchOption.realNumOfUnits = oneTouchOption.maxUnits;

									// A one-touch option is attached only when DataManager returns
									// an asset for its id; otherwise it is dropped.
									asset = DataManager.getAsset(oneTouchOption.assetId);
									if (asset != null)
										asset.oneTouchOptions.add(oneTouchOption);
								}
							}
						}
					}

					// "attributes" is read from the top-level object, not from inside "data"; its
					// ttl in seconds is stored as milliseconds, so 300 becomes 300000.
					JSONObject attributesObject = jsonData.getJSONObject("attributes");
					if(attributesObject !=  null)
					{
						ValuesAndPreferencesManager.setNewDBExpiredTTL
								(attributesObject.getLong("ttl")*1000L);
					}
					// The loaded flag is set only after every section above parsed without an
					// exception.
					DataManager.isLoadedPlatformData = true;
				}
				result = true;
			}
		}
		catch (JSONException e) { mLogger.printError(e.getMessage()); result=false; }

		return result;
	}





	/**
	 * Expects a JSON array in which each element is either {"time": ...} or an object that maps
	 * "asset_<id>" keys to objects with lastUpdated and rate. The returned Assets are partial and
	 * carry only id, lastUpdated and rate; a JSONException stops parsing and returns the updates
	 * collected so far.
	 */
	public static ArrayList<Asset> parseAssestStreamerInfo(String data)
	{
		ArrayList<Asset> streameAssetsUpdates = new ArrayList<Asset>();
		Iterator<String> iter;
		JSONArray jsonArray;
		JSONObject jsonObject;

		long serverTime;

		try
		{
			if (data != null)
			{
				jsonArray = new JSONArray(data);
				for(int i = 0 ; i < jsonArray.length(); i++)
				{
					jsonObject=jsonArray.getJSONObject(i);

					if(jsonObject.has("time"))
					{
						// The time value goes to AppConfigAndVars as sent, without the ×1000 that
						// parseVisitorData applies to serverDateTS.
						serverTime = jsonObject.getLong("time");
						AppConfigAndVars.setServerRealGMTtime(serverTime);
					}

					else
					{
						iter = jsonObject.keys();
						while (iter.hasNext())
						{
							Asset asset = new Asset();
							String asset_id = iter.next();
							if (asset_id != null)
							{
								JSONObject info =jsonObject.getJSONObject(asset_id);
								// The key "asset_12" gives id 12; a key whose remainder is not a
								// number throws NumberFormatException, which this method does not
								// catch.
								asset.id =Integer.valueOf(asset_id.replace("asset_","")) ;
								asset.lastUpdated =info.getString("lastUpdated");
								asset.rate = info.getString("rate");
								streameAssetsUpdates.add(asset);
							}
						}
					}

				}
			}
		}
		catch (JSONException e) { mLogger.printError(e.getMessage()); }

		return streameAssetsUpdates;
	}



	/**
	 * Each element of the array is handled in one of three ways: a "time" entry sets the server
	 * clock, an entry whose text contains "customerBalance" may update the current customer's
	 * balance, and any other entry maps "asset_<assetId>_<optionId>" keys to a rate. A
	 * JSONException stops parsing and returns the positions collected so far.
	 */
	public static ArrayList<Position> parseOptionsStreamerInfo(String data)
	{

		ArrayList<Position> streamedPositions = new ArrayList<Position>();
		Iterator<String> iter;
		JSONArray jsonArray;
		JSONObject jsonObject;

		long serverTime;

		try
		{
			if (data != null)
			{
				jsonArray = new JSONArray(data);
				for(int i = 0 ; i < jsonArray.length(); i++)
				{
					jsonObject=jsonArray.getJSONObject(i);

					if(jsonObject.has("time"))
					{
						serverTime = jsonObject.getLong("time");
						AppConfigAndVars.setServerRealGMTtime(serverTime);
					}
					else if(jsonObject.toString().contains("customerBalance"))
					{
						// The branch is chosen by a substring search over the whole serialized
						// element, and it acts only when a current user exists and the element
						// holds that user's own balance key.
						if(DataManager.isCurrentActiveUserExist())
						{
							// The key combines the configured label name and the customer id, so
							// label "demo" with customer 7 looks for "customerBalance_demo_7".
							if(jsonObject.has("customerBalance_"+
									AppConfigAndVars.configData.labelName+"_"+
									String.valueOf(DataManager.currentCustomer.id)))
							{
								JSONObject info =jsonObject.getJSONObject("customerBalance_"+
										AppConfigAndVars.configData.labelName+"_"+
										String.valueOf(DataManager.currentCustomer.id));

								String newBalance = info.getString("balance");
								if(newBalance != null)
								{
									BigDecimal bigDecimalBalance =new BigDecimal(newBalance);
									// BigDecimal removes trailing zeros without switching to
									// exponent form: "1500.00" becomes "1500" and "12.50" becomes
									// "12.5". A non-numeric balance throws NumberFormatException,
									// which is not caught here.
									newBalance = bigDecimalBalance.stripTrailingZeros().toPlainString();
									// The new balance is passed to DataManager and then copied
									// onto the in-memory customer object.
									DataManager.updateAsynchronuslyCustomerBalance(String.valueOf(DataManager.currentCustomer.id), newBalance);
									DataManager.currentCustomer.accountBalance = newBalance;
								}
							}
						}
					}
					else
					{
						iter = jsonObject.keys();
						while (iter.hasNext())
						{
							Position position = new Position();
							String position_details = iter.next();
							if (position_details != null)
							{
								JSONObject info =jsonObject.getJSONObject(position_details);
								String temp =position_details.replace("asset_","");

								// The key "asset_5_301" becomes "5_301" and splits into assetId
								// "5" and optionId "301"; a key with no second part makes
								// values[1] throw ArrayIndexOutOfBoundsException.
								String[] values = temp.split("_");
								position.assetId = values[0];
								position.optionId=values[1];
								position.rate = info.getString("rate");
								streamedPositions.add(position);
							}
						}
					}

				}
			}
		}
		catch (JSONException e) { mLogger.printError(e.getMessage()); }

		return streamedPositions;
	}







	/**
	 * Expects an object whose first key is the asset id and whose value holds a "series" array;
	 * only the first series' "data" array of [x, y] pairs is read. Returns null for null input,
	 * and on a JSONException it returns the object with whatever points were added before the
	 * error.
	 */
	public static AssetGraphData parseAssetRateHistory(String data)
	{
		AssetGraphData assetGraphData = null;
		JSONObject jsonData;
		JSONObject jsonObject;
		JSONArray jsonArray;
		JSONArray temp;
		Iterator<String> iter;

		if (data != null)
		{
			try
			{
				jsonData = new JSONObject(data);
				if (jsonData != null)
				{
					assetGraphData = new AssetGraphData();

					iter = jsonData.keys();

					// Only the first key the iterator yields is used as the asset id; any other
					// top-level keys are ignored.
					assetGraphData.assetId = iter.next();

					jsonObject = jsonData.getJSONObject(assetGraphData.assetId);

					jsonArray = jsonObject.getJSONArray("series");

					if (jsonArray != null)
					{
						jsonArray = jsonArray.getJSONObject(0).getJSONArray("data");
						for (int i=0; i<jsonArray.length(); i++)
						{
							temp = jsonArray.getJSONArray(i);
							if (temp != null)
							{
								GraphPoint point = new GraphPoint();
								// Each pair gives a long x and a y narrowed to float, so [60000,
								// 1.23456] becomes x 60000 and y 1.23456f.
								point.x = temp.getLong(0);
								point.y = (float)temp.getDouble(1);
								assetGraphData.addPointToList(point);
							}
						}
					}


				}
			}
			catch (JSONException e) { mLogger.printError(e.getMessage()); }
		}

		return assetGraphData;
	}



	/**
	 * Accepts the countries either as a JSON object or as a JSON array. Any exception, including a
	 * NullPointerException, empties the result, so the caller gets either the full sorted list or
	 * an empty one.
	 */
	public static ArrayList<Country> parseCountries(String data)
	{
        JSONObject countriesObject=null;
		JSONObject jsonObject;
		JSONArray jsonArray;
		ArrayList<Country> list = new ArrayList<Country>();
		Iterator<String> iter;
		Country country;
		String key;

		try
		{
			if (data != null)
			{
				if(data.startsWith("["))
				{
					jsonArray = new JSONArray(data);
					// Passing the array as its own names makes each element's string form a key
					// that maps to that same element. For an empty array org.json returns null,
					// and the keys() call then throws into the catch, which returns an empty list.
					countriesObject = jsonArray.toJSONObject(jsonArray);
				}
				else
				{
					countriesObject = new JSONObject(data);
				}

				// An empty object has no first key, so the iter.next() below throws
				// NoSuchElementException, and the catch returns an empty list.
				iter = countriesObject.keys();
				if (iter != null)
				{
					key = iter.next(); // the first key is skipped
					while (iter.hasNext())
					{
						key = iter.next();
						jsonObject = countriesObject.getJSONObject(key);
						if (jsonObject != null)
						{
							country = new Country();
							// Each field is copied only when present and not JSON null; missing
							// fields keep the Country defaults.
							if(!jsonObject.isNull("id"))
								country.id = jsonObject.getString("id");
							if(!jsonObject.isNull("iso"))
								country.iso = jsonObject.getString("iso");
							if(!jsonObject.isNull("name"))
								country.name=jsonObject.getString("name");
							if(!jsonObject.isNull("iso3"))
								country.iso3=jsonObject.getString("iso3");
							if(!jsonObject.isNull("numcode"))
								country.numcode=jsonObject.getString("numcode");
							if(!jsonObject.isNull("block"))
								country.block=jsonObject.getString("block");
							if(!jsonObject.isNull("allowRegistration"))
								country.allowRegistration=jsonObject.getString("allowRegistration");
							if(!jsonObject.isNull("prefix"))
								country.prefix=jsonObject.getString("prefix");
							if(!jsonObject.isNull("defaultLang"))
								country.defaultLang=jsonObject.getString("defaultLang");
							if(!jsonObject.isNull("assetTypes"))
								country.assetTypes=jsonObject.getString("assetTypes");
							if(!jsonObject.isNull("parentId"))
								country.parentId=jsonObject.getString("parentId");
							if(!jsonObject.isNull("isRegulated"))
								country.isRegulated=jsonObject.getString("isRegulated");
							if(!jsonObject.isNull("nationality"))
								country.nationality=jsonObject.getString("nationality");

							// A country is kept only when allowRegistration is "1" and its name is
							// not "Any"; a kept candidate with no name throws
							// NullPointerException, and the whole list is then reset to empty.
							if (country.allowRegistration != null &&
									country.allowRegistration.equals("1") &&
									!country.name.equals("Any"))
								list.add(country);
						}
					}
			// The sort ignores case, so "albania" comes before "Brazil".
			Collections.sort(list, new Comparator<Country>()
			{
				@Override
				public int compare(Country obj1, Country obj2)
				{
					return obj1.name.compareToIgnoreCase(obj2.name);
				}
			});
				}
			}
		}
		catch (Exception e) { mLogger.printError(e.getMessage()); list = new ArrayList<Country>(); }

		return list;
	}
	
	
	

	/**
	 * Returns null when data is null or the "mobileApps" object is missing or JSON null; if an
	 * exception occurs after the object is created, the partly filled dictionary is returned
	 * without its TTL.
	 */
	public static LanguageObj parseLanguage(String data, String languageLocal)
	{
		LanguageObj languageObj = null;
		JSONObject language = null;
		JSONObject dictionary = null;
		Iterator<String> keys;
		String key;
		String text;
		Calendar GMTtime;

		if (data != null)
		{
			try
			{
				language = new JSONObject(data);
				if (!language.isNull("mobileApps"))
				{
					dictionary = language.getJSONObject("mobileApps");
					languageObj = new LanguageObj();
					languageObj.setLanguageLocal(languageLocal);
					keys = dictionary.keys();
					if (keys != null)
					{
						while (keys.hasNext())
						{
							key = keys.next();
							if (key != null)
							{
								text = dictionary.getString(key);
								// Empty or null texts are skipped, so those keys get no mapping.
								if(text != null && !text.equals(""))
									languageObj.addLanguageMapping(key,text);
							}
						}
					}
                                        // The expiry is the current epoch time in milliseconds
                                        // plus LANGUAGE_UPDATE_INTERVAL; the UTC calendar does not
                                        // change getTimeInMillis, which is always epoch based.
                                        GMTtime = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
                                        long end_timestamp = GMTtime.getTimeInMillis() + AppConfigAndVars.LANGUAGE_UPDATE_INTERVAL;
                                        languageObj.setTTL(end_timestamp);
				}
			}
			catch (Exception e) {  mLogger.printError(e.getMessage());  }
		}

		return languageObj;
	}
	
	
	
	
	/**
	 * Starts from defaults of "NONE" for ip and country, registration allowed, not blocked and not
	 * regulated, and changes only the fields present in the JSON. The VisitorData is built last,
	 * so any exception before that returns null.
	 */
	public static VisitorData parseVisitorData(String data)
	{
		VisitorData visitorData = null;
		JSONObject vdata=null;
		String value;
		String ip = "NONE";
		String country = "NONE";
		boolean registrationAllowed=true;
		boolean countryBlocked=false;
		boolean regulated=false;
		Calendar GMTtime;
		long serverTime = 0;

		if (data != null)
		{
			try
			{
				vdata = new JSONObject(data);
				if (vdata != null)
				{
					if (!vdata.isNull("ip"))
						ip= vdata.getString("ip");

					if (!vdata.isNull("country"))
						country=vdata.getString("country");

					if (!vdata.isNull("countryBlocked"))
					{
						value = vdata.getString("countryBlocked");
						if (value != null)
						{
							// Only "1"/"true" and "0"/"false" change the flag; any other string
							// leaves the current value, so countryBlocked stays false and
							// registrationAllowed stays true.
							if (value.equals("1") || value.equals("true"))
								countryBlocked = true;
							else if (value.equals("0") || value.equals("false"))
								countryBlocked = false;
						}
					}

					if (!vdata.isNull("regAllowed"))
					{
						value = vdata.getString("regAllowed");
						if (value != null)
						{
							if (value.equals("1") || value.equals("true"))
								registrationAllowed = true;
							else if (value.equals("0") || value.equals("false"))
								registrationAllowed = false;
						}
					}

					if (!vdata.isNull("isRegulatedCountry"))
						regulated = vdata.getBoolean("isRegulatedCountry");

					if (!vdata.isNull("serverDateTS"))
					{
						// serverDateTS is in seconds and is stored as milliseconds, so 90 becomes
						// 90000 before it sets the server clock.
						serverTime = vdata.getLong("serverDateTS")*1000L;
						AppConfigAndVars.setServerRealGMTtime(serverTime);
					}

					GMTtime = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
					// The visitor data expires VISITOR_DATA_UPDATE_INTERVAL milliseconds after the
					// current device time.
					long end_timestamp = GMTtime.getTimeInMillis() + AppConfigAndVars.VISITOR_DATA_UPDATE_INTERVAL;

					visitorData = new VisitorData(ip, country, countryBlocked, registrationAllowed,regulated,end_timestamp);

				}
			}
			catch (Exception e) { mLogger.printError(e.getMessage()); }
		}

		return visitorData;
	}

	
}
