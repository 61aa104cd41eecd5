/*
 * Loads application settings from two sources into two different places. A bundled XML raw
 * resource is walked element by element, and each element's name attribute picks a field of the
 * shared static AppConfigAndVars.configData to set or append to. A JSON string is parsed, section
 * by section, into a new AppConfigDataObject that is returned, and some later sections override
 * values that earlier sections set. Many entries skip empty values, so absent or blank entries
 * keep whatever the target already held. The JSON path also stamps an expiry time and may persist
 * a token lifetime as a side effect.
 */
package com.ellebex.net.config;

import android.content.Context;

import com.ellebex.net.R;
import com.ellebex.net.datamng.CreditCardType;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.net.utils.mLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has only static methods and no fields, so callers never need an instance.
 */
public class ConfigParser {

	/**
	 * Public entry for the bundled configuration; it only delegates to the XML reader. The
	 * collection fields of configData are appended to and never cleared here, so a second call
	 * adds the same entries again.
	 */
	public static void initAppConfigurationFile(Context ctx) {
		applyInnerAppConfigurationFile(ctx);
	}

	/**
	 * Runs on the caller's thread and writes configData directly. Any exception inside the try
	 * ends the element loop and is only logged, so elements after the failing one are skipped
	 * while fields already set stay set.
	 */
	private static void applyInnerAppConfigurationFile(Context ctx) {
		// openRawResource sits outside the try, so a missing resource throws
		// Resources.NotFoundException to the caller instead of being logged.
		InputStream is = ctx.getResources().openRawResource(R.raw.config_data_file);
		try {
			if (is != null) {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(is);
				// Normalizing merges adjacent text nodes, so getTextContent below returns each
				// value in one piece.
				doc.getDocumentElement().normalize();

				// Only the direct children of the first resources element are read. If the
				// document has no such element, item(0) is null and the resulting
				// NullPointerException is caught and logged below.
				NodeList vars = doc.getElementsByTagName("resources").item(0).getChildNodes();

				for (int i = 0; i < vars.getLength(); i++) {
					// Whitespace text and comment nodes between entries are skipped; only element
					// nodes carry a name attribute.
					if (vars.item(i).getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) vars.item(i);

						// One entry feeds two fields: settings_host and site_host get the same
						// text.
						if (element.getAttribute("name").equals("SETTINGS_HOST")) {
							AppConfigAndVars.configData.settings_host = element.getTextContent();
							AppConfigAndVars.configData.site_host = element.getTextContent();
						} else if (element.getAttribute("name").equals("LABEL_API_HOST")) {
							AppConfigAndVars.configData.api_host = element.getTextContent();
						} else if (element.getAttribute("name").equals("LABEL_NAME")) {
							AppConfigAndVars.configData.labelName = element.getTextContent();
						} else if (element.getAttribute("name").equals("LABEL_FULL_NAME")) {
							AppConfigAndVars.configData.labelFullName = element.getTextContent();
						} else if (element.getAttribute("name").equals("IS_DEMO")) {
							// Only the exact text "1" turns the flag on; "true", " 1" or an empty
							// element all give false, and unlike the string entries an empty value
							// does overwrite the field.
							if (element.getTextContent().equals("1"))
								AppConfigAndVars.configData.isDemo = true;
							else
								AppConfigAndVars.configData.isDemo = false;
						} else if (element.getAttribute("name").equals("FORCED_START_SCREEN_LOGIN")) {
							if (element.getTextContent().equals("1"))
								AppConfigAndVars.configData.forcedStartScreen = true;
							else
								AppConfigAndVars.configData.forcedStartScreen = false;
						} else if (element.getAttribute("name").equals("DISABLE_PRODUCTS")) {
							// Empty text adds nothing. A single character is added as is; longer
							// text is split on commas without trimming, so "3, 7" adds "3" and "
							// 7", and a bare "," splits to an empty array and adds nothing.
							String value = element.getTextContent();
							if (!value.equals("")) {
								if (value.length() == 1) {
									AppConfigAndVars.configData.disabledProducts.add(value);
								} else {
									String[] values = value.split(",");
									if (values.length > 0) {
										for (int j = 0; j < values.length; j++)
											AppConfigAndVars.configData.disabledProducts.add(values[j]);
									}
								}
							}

						} else if (element.getAttribute("name").equals("DISABLE_CANCELATION_IN_PRODUCTS")) {
							// Same splitting rule as DISABLE_PRODUCTS, appending to
							// disableCancelInProducts.
							String value = element.getTextContent();
							if (!value.equals("")) {
								if (value.length() == 1) {
									AppConfigAndVars.configData.disableCancelInProducts.add(value);
								} else {
									String[] values = value.split(",");
									if (values.length > 0) {
										for (int j = 0; j < values.length; j++)
											AppConfigAndVars.configData.disableCancelInProducts.add(values[j]);
									}
								}
							}
						} else if (element.getAttribute("name").equals("FORCED_COUNTRY_CODE")) {
							String value = element.getTextContent();
							// Empty text leaves any existing forcedCountry in place; the same
							// keep-on-empty rule applies to each single-string entry that follows.
							if (value != null && !value.equals("")) {
								AppConfigAndVars.configData.forcedCountry = value;
							}
						} else if (element.getAttribute("name").equals("FORCED_CURRENCY")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								AppConfigAndVars.configData.forcedCurrency = value;
							}
						} else if (element.getAttribute("name").equals("EXTRA_REQUIRED_FIELDS")) {
							// Same comma-splitting rule as DISABLE_PRODUCTS, appending to
							// extraRequiredFields.
							String value = element.getTextContent();
							if (!value.equals("")) {
								if (value.length() == 1) {
									AppConfigAndVars.configData.extraRequiredFields.add(value);
								} else {
									String[] values = value.split(",");
									if (values.length > 0) {
										for (int j = 0; j < values.length; j++)
											AppConfigAndVars.configData.extraRequiredFields.add(values[j]);
									}
								}
							}
						} else if (element.getAttribute("name").equals("FORCED_EXTRA_FIELDS")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								// The text must be a JSON object; malformed JSON throws
								// JSONException, which the outer catch logs, stopping the loop at
								// this element. Each pair is put into forcedExtraFields, replacing
								// an earlier value for the same key.
								JSONObject values = new JSONObject(value);
								JSONArray names = values.names();
								// names() is null for an empty object, hence the guard in the loop
								// condition.
								for (int j = 0; names != null && j < names.length(); j++)
									AppConfigAndVars.configData.forcedExtraFields.put(names.getString(j),
											values.getString(names.getString(j)));
							}
						} else if (element.getAttribute("name").equals("FORCED_BIRTHDAY_FORMAT")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								AppConfigAndVars.configData.forcedBirthdayFormat = value;
							}
						} else if (element.getAttribute("name").equals("USE_GOOGLE_ANALYTICS")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								AppConfigAndVars.configData.useGoogleAnalytics = value;
							}
						} else if (element.getAttribute("name").equals("OPEN_ACCOUNT_FORCED_TITLE_KEY")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								AppConfigAndVars.configData.openedAccountForcedTitleKey = value;
							}
						} else if (element.getAttribute("name").equals("FORCED_STREAMER_PORT")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								AppConfigAndVars.configData.forcedStreamer_Port = value;
							}
						} else if (element.getAttribute("name").equals("BANKING_HISTORY")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								AppConfigAndVars.configData.bankingHistory = value;
							}
						} else if (element.getAttribute("name").equals("DEPOSIT_TYPES")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								// Unlike the other comma lists, this one replaces depositTypes
								// with a fresh list rather than appending; items are kept
								// untrimmed and in order, duplicates included.
								String[] vals = value.split(",");
								AppConfigAndVars.configData.depositTypes = new ArrayList<String>();
								AppConfigAndVars.configData.depositTypes.addAll(Arrays.asList(vals));
							}
						} else if (element.getAttribute("name").equals("ALLOW_FOLOW_REDIRECTS")) {
							// Same exact-"1" rule as IS_DEMO.
							if (element.getTextContent().equals("1"))
								AppConfigAndVars.configData.allowFolowRedirects = true;
							else
								AppConfigAndVars.configData.allowFolowRedirects = false;
						} else if (element.getAttribute("name").equals("FORCED_COMPAIGN_ID")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								AppConfigAndVars.configData.compaingId = value;
							}
						} else if (element.getAttribute("name").equals("FORCED_SUB_COMPAIGN_ID")) {
							String value = element.getTextContent();
							if (value != null && !value.equals("")) {
								AppConfigAndVars.configData.subCampaign = value;
							}

						}
					}
				}
			}
		} catch (Exception e) {
			// Logs only the exception message; the stream is still closed by the finally block.
			mLogger.printError(e.getMessage());
		} finally {
			try {
				// A failure while closing is ignored, since the values have already been read by
				// then.
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Builds a fresh AppConfigDataObject from a JSON string. Returns null when data is null or
	 * when any JSONException occurs, including a field of the wrong JSON type. Other runtime
	 * exceptions, such as NumberFormatException from the Integer.valueOf calls or
	 * StringIndexOutOfBoundsException from a one-character color, are not caught and leave the
	 * method.
	 */
	public static AppConfigDataObject parseAppConfigData(String data) {

		AppConfigDataObject appConfigData = null;

		try {
			if (data != null) {

				appConfigData = new AppConfigDataObject();
				JSONObject json_obj;
				json_obj = new JSONObject(data);

				// isNull is true both for a missing key and for a JSON null, so every guarded
				// block below is skipped in either case.
				if (!json_obj.isNull("streamerUrl")) {
					appConfigData.streamerUrl = json_obj.getString("streamerUrl");
					if (appConfigData.streamerUrl != null && appConfigData.streamerUrl.startsWith("//")) {
						appConfigData.streamerUrl = appConfigData.streamerUrl.replace("//", "http://");
					}
				}

				/*******************************************************
				 *
				 * MOBILE SETTINGS
				 */

				if (!json_obj.isNull("mobileSettings")) {
					JSONObject mobileSettings = json_obj.getJSONObject("mobileSettings");

					if (mobileSettings != null) {

						/*******************************************************
						 * 
						 * STYLES
						 */
						if (!mobileSettings.isNull("styles")) {
							JSONObject styles = mobileSettings.getJSONObject("styles");

							if (!styles.isNull("loadingBGColor")) {
								String value = styles.getString("loadingBGColor");
								// The literal text "null" is rejected along with the empty string,
								// as in most string fields below.
								if (value != null && !value.equals("") && !value.equals("null")) {
									// The last two characters are moved to the front and a "#" is
									// prefixed when none appears: "11223380" becomes "80112233"
									// and then "#80112233". A one-character value makes substring
									// throw StringIndexOutOfBoundsException, which this method
									// does not catch.
									StringBuilder stringBuilder = new StringBuilder();
									stringBuilder.append(value.substring(value.length() - 2, value.length()));
									stringBuilder.append(value.substring(0, value.length() - 2));
									String color = stringBuilder.toString();
									if (!color.contains("#")) {
										color = "#" + color;
									}
									appConfigData.loadingBGColor = color;
								}
							}
							if (!styles.isNull("loadingTextColor")) {
								String value = styles.getString("loadingTextColor");
								// Same two-character rotation and "#" prefix as loadingBGColor.
								if (value != null && !value.equals("") && !value.equals("null")) {
									StringBuilder stringBuilder = new StringBuilder();
									stringBuilder.append(value.substring(value.length() - 2, value.length()));
									stringBuilder.append(value.substring(0, value.length() - 2));
									String color = stringBuilder.toString();
									if (!color.contains("#")) {
										color = "#" + color;
									}
									appConfigData.loadingTextColor = color;
								}
							}
						}
						/*******************************************************
						 * 
						 * API
						 */
						if (!mobileSettings.isNull("api")) {

							JSONObject api = mobileSettings.getJSONObject("api");

							if (!api.isNull("host")) {
								String value = api.getString("host");
								// One value fills both api_host and imagesHost.
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.api_host = value;
									appConfigData.imagesHost = value;
								}
							}

							if (!api.isNull("path")) {
								String value = api.getString("path");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.api_path = value;
								}
							}

							if (!api.isNull("protocol")) {
								String value = api.getString("protocol");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.api_http_protocol = value;
								}
							}
						}

						/*******************************************************
						 * 
						 * SITE
						 */

						if (!mobileSettings.isNull("site")) {
							JSONObject site = mobileSettings.getJSONObject("site");

							if (!site.isNull("captchaImage")) {
								String value = site.getString("captchaImage");
								// Besides empty and "null", a value equal to the key name itself
								// is also ignored.
								if (value != null && !value.equals("") && !value.equals("null")
										&& !value.equals("captchaImage")) {
									appConfigData.captchaImage = value;
								}
							}

							if (!site.isNull("openAccountController")) {
								String value = site.getString("openAccountController");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.openAccountController = value;
								}
							}

							if (!site.isNull("forgotPasswordWebPage")) {
								String value = site.getString("forgotPasswordWebPage");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.forgotPasswordWebPage = value;
								}
							}

							if (!site.isNull("platformAjax")) {
								String value = site.getString("platformAjax");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.platformAjax = value;
								}
							}

							if (!site.isNull("rpcwp")) {
								String value = site.getString("rpcwp");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.rpcwp = value;
								}
							}

							if (!site.isNull("protocol")) {
								String value = site.getString("protocol");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.site_http_protocol = value;
								}
							}
						}

						/*******************************************************
						 * 
						 * ACCOUNT
						 */

						if (!mobileSettings.isNull("account")) {
							JSONObject account = mobileSettings.getJSONObject("account");

							if (!account.isNull("tokenMaxExpirationInterval")) {
								// getInt throws JSONException for a non-numeric value, which makes
								// the whole method return null.
								int value = account.getInt("tokenMaxExpirationInterval");
								// Zero or negative intervals are ignored. Seconds become
								// milliseconds in int arithmetic: 1800 gives 1800000, and inputs
								// above 2147483 wrap around. The value is saved through
								// ValuesAndPreferencesManager at once, so it persists even if a
								// later field makes the method return null.
								if (value > 0) {
									appConfigData.tokenMaxExpirationInterval = value * 1000;
									ValuesAndPreferencesManager
											.saveTokenExpirationDate(appConfigData.tokenMaxExpirationInterval);
								}
							}
						}

						/*******************************************************
						 * 
						 * IPHONE SPECIFIC
						 */

						if (!mobileSettings.isNull("iPhoneSpecific")) {
							JSONObject iphoneSpecific = mobileSettings.getJSONObject("iPhoneSpecific");

							if (!iphoneSpecific.isNull("assetsImages")) {
								String value = iphoneSpecific.getString("assetsImages");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.assetsImages = value;
								}
							}

							if (!iphoneSpecific.isNull("assetsImagesRetina")) {
								String value = iphoneSpecific.getString("assetsImagesRetina");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.assetsImagesRetina = value;
								}
							}
						}

						/*******************************************************
						 * 
						 * NEW ACCOUNT 
						 */

						if (!mobileSettings.isNull("newAccount")) {
							JSONObject newAccount = mobileSettings.getJSONObject("newAccount");

							// This campaign can be overridden by
							// androidSpecific.newAccount.campaign, which is read after this
							// section.
							if (!newAccount.isNull("campaign")) {
								String value = newAccount.getString("campaign");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.compaingId = value;
								}
							}

							if (!newAccount.isNull("subCampaign")) {
								String value = newAccount.getString("subCampaign");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.subCampaign = value;
								}
							}

							if (!newAccount.isNull("forcedCountry")) {
								String value = newAccount.getString("forcedCountry");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.forcedCountry = value;
								}
							}

							if (!newAccount.isNull("forcedCurrency")) {
								String value = newAccount.getString("forcedCurrency");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.forcedCurrency = value;
								}
							}

							if (!newAccount.isNull("defaultCurrency")) {
								String value = newAccount.getString("defaultCurrency");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.newAccountDefaultCurrency = value;
								}
							}

							// Only the keys of allowedCurrencies are kept; their values are
							// ignored, and keys are appended to the existing collection.
							if (!newAccount.isNull("allowedCurrencies")) {
								JSONObject allowedcur = newAccount.getJSONObject("allowedCurrencies");
								JSONArray names = allowedcur.names();
								for (int i = 0; names != null && i < names.length(); i++) {
									appConfigData.allowedCurrencies.add(names.getString(i));
								}
							}

							if (!newAccount.isNull("extraRequiredFields")) {
								// The key must hold a JSON array; any other type throws
								// JSONException and the method returns null.
								JSONArray extrafileds = newAccount.getJSONArray("extraRequiredFields");

								for (int i = 0; i < extrafileds.length(); i++) {
									appConfigData.extraRequiredFields.add(extrafileds.getString(i));
								}

							}

							// Each pair is copied as a string into forcedExtraFields, later keys
							// replacing equal earlier ones.
							if (!newAccount.isNull("forcedExtraFields")) {
								JSONObject forcedfield = newAccount.getJSONObject("forcedExtraFields");
								JSONArray names = forcedfield.names();
								for (int i = 0; names != null && i < names.length(); i++) {
									appConfigData.forcedExtraFields.put(names.getString(i),
											forcedfield.getString(names.getString(i)));
								}
							}

							if (!newAccount.isNull("personalDetailsEditableFields")) {
								String editable = newAccount.getString("personalDetailsEditableFields");
								// The comma list becomes a new TreeSet, so entries are sorted,
								// duplicates collapse and nothing is trimmed; an existing set is
								// replaced, not merged.
								if (editable != null && !editable.equals("")) {
									String values[] = editable.split(",");
									if (values.length > 0) {
										appConfigData.editableFields = new TreeSet<String>();
										appConfigData.editableFields.addAll(Arrays.asList(values));
									}
								}
							}
						}

						/*******************************************************
						 * 
						 * TRADE SETTINGS 
						 */

						if (!mobileSettings.isNull("tradeSettings")) {
							JSONObject tradeSettings = mobileSettings.getJSONObject("tradeSettings");

							if (!tradeSettings.isNull("disabledProducts")) {
								String disabledProducts = tradeSettings.getString("disabledProducts");
								// Same TreeSet replacement rule as personalDetailsEditableFields.
								if (disabledProducts != null && !disabledProducts.equals("")) {
									String values[] = disabledProducts.split(",");
									if (values.length > 0) {
										appConfigData.disabledProducts = new TreeSet<String>();
										appConfigData.disabledProducts.addAll(Arrays.asList(values));
									}
								}
							}

							if (!tradeSettings.isNull("disableCancelInProducts")) {
								String cancelInProducts = tradeSettings.getString("disableCancelInProducts");
								// Same TreeSet replacement rule, for disableCancelInProducts.
								if (cancelInProducts != null && !cancelInProducts.equals("")) {
									String values[] = cancelInProducts.split(",");
									if (values.length > 0) {
										appConfigData.disableCancelInProducts = new TreeSet<String>();
										appConfigData.disableCancelInProducts.addAll(Arrays.asList(values));
									}
								}
							}

							if (!tradeSettings.isNull("disableCancelForRequestsLongerThan")) {
								String cancelRequestTimeOffset = tradeSettings
										.getString("disableCancelForRequestsLongerThan");
								// The value is parsed with Integer.valueOf; text such as "1.5"
								// throws NumberFormatException, which this method does not catch.
								if (cancelRequestTimeOffset != null && !cancelRequestTimeOffset.equals("")
										&& !cancelRequestTimeOffset.equals("null")) {
									appConfigData.confirmationDialogDisableCancelLongerThanOffset = Integer
											.valueOf(cancelRequestTimeOffset);
								}
							}

							if (!tradeSettings.isNull("openPositionConfirmationScreenCountDown")) {
								String confirmationCountDownOffset = tradeSettings
										.getString("openPositionConfirmationScreenCountDown");
								// Same parsing rule as disableCancelForRequestsLongerThan.
								if (confirmationCountDownOffset != null && !confirmationCountDownOffset.equals("")
										&& !confirmationCountDownOffset.equals("null")) {
									appConfigData.confirmationDilogTimerCountDownOffset = Integer
											.valueOf(confirmationCountDownOffset);
								}
							}

							if (!tradeSettings.isNull("depositTypes")) {
								// optJSONArray returns null when the value is not an array,
								// leaving depositTypes untouched. An array whose entries are all
								// empty or "null" still replaces depositTypes with an empty list.
								JSONArray array = tradeSettings.optJSONArray("depositTypes");
								if (array != null && array.length() > 0) {
									appConfigData.depositTypes = new ArrayList<String>();
									for (int i = 0; i < array.length(); i++) {
										if (array.getString(i) != null && !array.getString(i).equals("")
												&& !array.getString(i).equals("null")) {
											appConfigData.depositTypes.add(array.getString(i));
										}
									}
								}
							}

							if (!tradeSettings.isNull("bankingHistoryEnabled")) {
								// Stored as the raw string, not converted to a boolean.
								String value = tradeSettings.getString("bankingHistoryEnabled");
								if (value != null && !value.equals("") && !value.equals("null")) {
									appConfigData.bankingHistory = value;
								}
							}
						}

						/*******************************************************
						 * 
						 * STREAMER SETTINGS 
						 */

						if (!mobileSettings.isNull("streamer")) {
							JSONObject streamerSettings = mobileSettings.getJSONObject("streamer");

							if (!streamerSettings.isNull("alternativePorts")) {
								String alternativePorts = streamerSettings.getString("alternativePorts");
								if (alternativePorts != null && !alternativePorts.equals("")) {
									// Ports keep their order and duplicates in an ArrayList;
									// entries are not trimmed.
									String values[] = alternativePorts.split(",");
									if (values.length > 0) {
										appConfigData.alternativePorts = new ArrayList<String>();
										appConfigData.alternativePorts.addAll(Arrays.asList(values));
									}
								}
							}

							if (!streamerSettings.isNull("mainPort")) {
								String mainPort = streamerSettings.getString("mainPort");
								if (mainPort != null && !mainPort.equals("")) {
									// All colons are stripped, so ":8443" becomes "8443".
									appConfigData.mainPort = mainPort;
									if (appConfigData.mainPort.contains(":")) {
										appConfigData.mainPort = appConfigData.mainPort.replace(":", "");
									}
								}
							}

							if (!streamerSettings.isNull("alternativeStreamerUrl")) {
								String alternativeStreamerUrl = streamerSettings.getString("alternativeStreamerUrl");
								if (alternativeStreamerUrl != null && !alternativeStreamerUrl.equals("")) {
									appConfigData.streamerUrl = alternativeStreamerUrl;
								}
							}
						}

						/*******************************************************
						 * 
						 * ANDROID SPECIFIC 
						 */

						if (!mobileSettings.isNull("androidSpecific")) {
							JSONObject androiodSpecific = mobileSettings.getJSONObject("androidSpecific");

							/**********************
							 * NEW ACCOUNT
							 */

							if (!androiodSpecific.isNull("newAccount")) {
								JSONObject newAccount = androiodSpecific.getJSONObject("newAccount");

								// Read after mobileSettings.newAccount, so a value here wins over
								// that campaign.
								if (!newAccount.isNull("campaign")) {
									String value = newAccount.getString("campaign");
									if (value != null && !value.equals("") && !value.equals("null")) {
										appConfigData.compaingId = value;
									}
								}
							}

							/**********************
							 * SITE
							 */

							if (!androiodSpecific.isNull("site")) {
								JSONObject site = androiodSpecific.getJSONObject("site");

								// Overrides site_http_protocol from mobileSettings.site, which was
								// read earlier.
								if (!site.isNull("protocol")) {
									String value = site.getString("protocol");
									if (value != null && !value.equals("") && !value.equals("null")) {
										appConfigData.site_http_protocol = value;
									}
								}
							}
						}

						/*******************************************************
						 * 
						 * LOCALIZATION 
						 */

						if (!mobileSettings.isNull("localization")) {
							JSONObject localization = mobileSettings.getJSONObject("localization");

							if (!localization.isNull("languages")) {
								JSONObject values = localization.getJSONObject("languages");
								if (values != null) {
									JSONArray names = values.names();
									// The map is created only when languages has at least one key;
									// an empty object leaves localizationsLanguages as it was, and
									// the null check in the loop skips the puts.
									if (names != null && names.length() > 0) {
										appConfigData.localizationsLanguages = new HashMap<String, String>();
									}
									for (int i = 0; names != null && i < names.length(); i++) {
										if (appConfigData.localizationsLanguages != null) {
											appConfigData.localizationsLanguages.put(names.getString(i),
													values.getString(names.getString(i)));
										}
									}
								}
							}

							if (!localization.isNull("allowLocalization")) {
								String value = localization.getString("allowLocalization");
								if (value != null && !value.equals("") && !value.equals("null")) {
									// "1" enables localization and any other non-empty value
									// disables it; empty or "null" leaves the field unchanged.
									if (value.equals("1")) {
										appConfigData.allowLocalization = true;
									} else {
										appConfigData.allowLocalization = false;
									}
								}
							}
						}
					}
				}

				/*******************************************************
				 * 
				 * Expiration time: 20 minutes from now
				 */

				appConfigData.expiryTTL = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC)
						.getTimeInMillis() + AppConfigAndVars.CONFIGURATION_DATA_EXPITY_INTERVAL;

				// siteName fills labelName with no empty-value filtering, unlike most fields
				// above.
				if (!json_obj.isNull("siteName")) {
					appConfigData.labelName = json_obj.getString("siteName");
				}

				if (!json_obj.isNull("timezone")) {
					appConfigData.timeZone = json_obj.getString("timezone");
					// convert to hours
					if (appConfigData.timeZone != null && !appConfigData.timeZone.equals("null")
							&& !appConfigData.timeZone.equals("")) {
						// The value is read as seconds and truncated to whole hours. 7200 gives
						// "2" and TimeZone "GMT+2", -18000 gives "-5" and "GMT-5", and 19800
						// gives "5". Zero leaves timeZone as
						// "0" and lable_timeZone unset. A non-numeric value throws
						// NumberFormatException, which reaches the caller.
						int val = Integer.valueOf(appConfigData.timeZone);
						if (val != 0) {
							val /= 60 * 60;
							appConfigData.timeZone = String.valueOf(val);

							// TimeZone.getTimeZone falls back to GMT for an ID it cannot parse.
							appConfigData.lable_timeZone = TimeZone.getTimeZone((val < 0 ? "GMT" : "GMT+") + appConfigData.timeZone);

						}
					}

				}

				if (!json_obj.isNull("languages")) {
					JSONObject languagesObject = json_obj.getJSONObject("languages");
					// Language codes from the set array are keyed by their index as a string, "0",
					// "1" and so on, so their order survives in the keys. optJSONArray returns
					// null when set is absent or not an array.
					JSONArray array = languagesObject.optJSONArray("set");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							appConfigData.languages.put(String.valueOf(i), array.getString(i));
						}
					}

					// current and default are stored as given, with no check that they appear in
					// the set.
					if (!languagesObject.isNull("current"))
						appConfigData.currentLanguage = languagesObject.getString("current");
					if (!languagesObject.isNull("default"))
						appConfigData.defaultLanguage = languagesObject.getString("default");
				}

				if (!json_obj.isNull("currencies")) {
					JSONObject currencyobj = json_obj.getJSONObject("currencies");

					// Only the currency codes (keys) are kept; the values of the currencies object
					// are ignored.
					JSONArray names = currencyobj.names();
					for (int i = 0; names != null && i < names.length(); i++) {
						appConfigData.currencys.add(names.getString(i));
					}
				}

				if (!json_obj.isNull("platfromDefaultCurrency")) {
					appConfigData.platfromDefaultCurrency = json_obj.getString("platfromDefaultCurrency");
				}

				if (!json_obj.isNull("currencySigns")) {

					JSONObject currency = json_obj.getJSONObject("currencySigns");

					JSONArray names = currency.names();
					for (int i = 0; names != null && i < names.length(); i++) {
						appConfigData.currencySigns.put(names.getString(i), currency.getString(names.getString(i)));
					}
				}

				// Runs after both platfromDefaultCurrency and currencySigns are parsed, so it must
				// stay below them. The lookup yields null when the default currency has no sign
				// entry.
				if ((appConfigData.platfromDefaultCurrency != null) && (!appConfigData.currencySigns.isEmpty())) {
					appConfigData.currencyChar = appConfigData.currencySigns.get(appConfigData.platfromDefaultCurrency);
				}

				if (!json_obj.isNull("regularPositionMin")) {

					JSONObject currency = json_obj.getJSONObject("regularPositionMin");

					// getDouble then an int cast truncates toward zero: 9.99 stores 9 and -2.5
					// stores -2. The same conversion applies to the three limit maps below.
					JSONArray names = currency.names();
					for (int i = 0; names != null && i < names.length(); i++) {
						appConfigData.regularPositionMinAmount.put(names.getString(i),
								(int) currency.getDouble(names.getString(i)));
					}
				}

				if (!json_obj.isNull("regularPositionMax")) {
					JSONObject currency = json_obj.getJSONObject("regularPositionMax");

					JSONArray names = currency.names();
					for (int i = 0; names != null && i < names.length(); i++) {
						appConfigData.regularPositionMaxAmount.put(names.getString(i),
								(int) currency.getDouble(names.getString(i)));
					}
				}

				if (!json_obj.isNull("builderPositionMin")) {
					JSONObject currency = json_obj.getJSONObject("builderPositionMin");

					JSONArray names = currency.names();
					for (int i = 0; names != null && i < names.length(); i++) {
						appConfigData.builderPositionMinAmount.put(names.getString(i),
								(int) currency.getDouble(names.getString(i)));
					}
				}

				if (!json_obj.isNull("builderPositionMax")) {
					JSONObject currency = json_obj.getJSONObject("builderPositionMax");

					JSONArray names = currency.names();
					for (int i = 0; names != null && i < names.length(); i++) {
						appConfigData.builderPositionMaxAmount.put(names.getString(i),
								(int) currency.getDouble(names.getString(i)));
					}
				}

				// Only "0" clears the flag; any other value, including "false" or "1", sets it,
				// the reverse of the exact-"1" test used elsewhere.
				if (!json_obj.isNull("builderDisabled")) {
					if (json_obj.getString("builderDisabled").equals("0"))
						appConfigData.builderDisabled = false;
					else
						appConfigData.builderDisabled = true;
				}

				// Same only-"0"-clears rule as builderDisabled.
				if (!json_obj.isNull("sixtyDisabled")) {
					if (json_obj.getString("sixtyDisabled").equals("0"))
						appConfigData.sixtyDisabled = false;
					else
						appConfigData.sixtyDisabled = true;
				}

				if (!json_obj.isNull("sixtySecondsExpiryTime")) {
					JSONArray sixtytimes = json_obj.getJSONArray("sixtySecondsExpiryTime");
					for (int i = 0; i < sixtytimes.length(); i++) {
						// Entries are appended to sixtyExpiryTime as strings, then sorted by
						// numeric value.
						appConfigData.sixtyExpiryTime.add(sixtytimes.getString(i));
					}

					try {

						// Numeric order puts "30", "60", "120" in that order, where plain string
						// order would give "120", "30", "60". A non-integer entry makes the
						// comparator throw NumberFormatException, which the empty catch swallows,
						// so parsing continues and the list may be left unsorted.
						Collections.sort(appConfigData.sixtyExpiryTime, new Comparator<String>() {
							@Override
							public int compare(String s1, String s2) {
								// The equality branch compares intValue() because == on two
								// Integer objects compares references, which differ for values
								// outside the small cached range; ">" auto-unboxes and needs no
								// such care.
								if (Integer.valueOf(s1) > Integer.valueOf(s2))
									return 1;
								else if (Integer.valueOf(s1).intValue() == Integer.valueOf(s2).intValue())
									return 0;
								else
									return -1;
							}
						});

					} catch (Exception e) {

					}
				}

				if (!json_obj.isNull("sixtyAmountRange")) {
					JSONObject sixtyAmountRange = json_obj.getJSONObject("sixtyAmountRange");

					// Each key maps to its comma list as strings: "10,20,50" becomes
					// ["10","20","50"]. The map is created here only if not already present, on
					// the first non-empty value; empty values are skipped.
					JSONArray names = sixtyAmountRange.names();
					for (int i = 0; names != null && i < names.length(); i++) {

						String rangeValues = sixtyAmountRange.getString(names.getString(i));
						if (rangeValues != null && !rangeValues.equals("")) {
							String[] nums = rangeValues.split(",");
							if (nums.length > 0) {
								if (appConfigData.sixtySecAmmountRange == null) {
									appConfigData.sixtySecAmmountRange = new HashMap<String, ArrayList<String>>();
								}
								appConfigData.sixtySecAmmountRange.put(names.getString(i),
										new ArrayList<String>(Arrays.asList(nums)));
							}
						}
					}
				}

				// Prices are kept as strings per key.
				if (!json_obj.isNull("oneTouchUnitPrice")) {
					JSONObject oneTouchUnitPrice = json_obj.getJSONObject("oneTouchUnitPrice");

					JSONArray names = oneTouchUnitPrice.names();
					for (int i = 0; names != null && i < names.length(); i++) {
						appConfigData.oneTouchUnitPrice.put(names.getString(i),
								oneTouchUnitPrice.getString(names.getString(i)));
					}
				}

				if (!json_obj.isNull("rolloverPercentage")) {
					// getInt throws JSONException for a non-numeric value, so the method returns
					// null; the same holds for lastRolloverInterval.
					appConfigData.rolloverPercentage = json_obj.getInt("rolloverPercentage");
				}

				if (!json_obj.isNull("lastRolloverInterval")) {
					appConfigData.lastRolloverInterval = json_obj.getInt("lastRolloverInterval");
				}

				if (!json_obj.isNull("numberOfRolloversAllowed")) {
					// Kept as a string, not parsed to a number.
					appConfigData.numberOfRolloversAllowed = json_obj.getString("numberOfRolloversAllowed");
				}

				if (!json_obj.isNull("creditCards")) {
					JSONObject creditcards = json_obj.getJSONObject("creditCards");
					JSONArray cards = creditcards.names();
					if (cards != null && cards.length() > 0) {
						appConfigData.creditCardsAvailable = new ArrayList<CreditCardType>();
						for (int i = 0; i < cards.length(); i++) {
							// Each key must read as an integer, since cards.getInt(i) converts the
							// key string; a non-numeric key throws JSONException and the method
							// returns null. A key "3" with value "X" gives new CreditCardType(3,
							// "X"). The list is created only when there is at least one key.
							appConfigData.creditCardsAvailable
									.add(new CreditCardType(cards.getInt(i), creditcards.getString(cards.getString(i))));
						}
					}
				}

				if (!json_obj.isNull("minDeposit")) {
					JSONObject minDeposit = json_obj.getJSONObject("minDeposit");
					JSONArray currencies = minDeposit.names();
					// The map is created only when minDeposit has at least one key, and amounts
					// stay strings.
					if (currencies != null && currencies.length() > 0) {
						appConfigData.minDepositAmmounts = new HashMap<String, String>();
						for (int i = 0; i < currencies.length(); i++) {
							appConfigData.minDepositAmmounts.put(currencies.getString(i),
									minDeposit.getString(currencies.getString(i)));
						}
					}
				}

				if (!json_obj.isNull("MTPlatform")) {
					// getBoolean throws JSONException for a value it cannot read as a boolean,
					// making the method return null.
					appConfigData.isMetaTraderPlatform = json_obj.getBoolean("MTPlatform");
				}

				if (!json_obj.isNull("MTServers")) {
					// The list is created as soon as the key is non-null, so a non-array value
					// yields an empty list rather than leaving the field as it was.
					appConfigData.metaTraderServers = new ArrayList<String>();
					JSONArray array = json_obj.optJSONArray("MTServers");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							appConfigData.metaTraderServers.add(array.getString(i));
						}
					}
				}
			}
		} catch (JSONException e) {
			// A JSONException anywhere discards the partly filled object; the token interval saved
			// earlier through ValuesAndPreferencesManager is not undone.
			return null;
		}

		// Null data leaves appConfigData null, so null is returned for that case too.
		return appConfigData;
	}

}
