/*
 * Holds a serializable key-to-text dictionary for the app's user-facing strings, with a locale tag
 * and a TTL number stored beside it. The constructor fills the map with English defaults and
 * leaves the locale at "en", so a new instance can be used at once. After that, callers replace or
 * add texts through addLanguageMapping and read them through getLanguageMapping or the live map.
 * The locale and TTL are plain stored values: changing them does not reload, clear or expire any
 * entry.
 */
package com.ellebex.net.lang;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable so the dictionary, locale and TTL can be written and restored as one object.
 * HashMap and String are serializable, so all three fields go through default Java serialization
 * with no custom hooks.
 */
public class LanguageObj implements Serializable
{  
	/**
	 * Fixed stream version. If this number changes, instances written with the old number fail to
	 * deserialize with InvalidClassException instead of loading with mismatched fields.
	 */
	private static final long serialVersionUID = 1289499994848230236L;
	
	/**
	 * Maps a lookup key to its display text. Keys are compared with String.equals, so they are
	 * case-sensitive: "ok" finds "OK", but "OK" finds nothing. This map object is owned by the
	 * instance and also handed out as is by getLanguageDictionary.
	 */
	private HashMap<String, String> language = new HashMap<>();
	/**
	 * Starts as "en" to match the English texts that the constructor loads. It is only a tag:
	 * nothing in this class reads it when looking texts up.
	 */
	private String mLocale = "en";
	/**
	 * Defaults to 0 and is only stored and returned here. This class fixes no unit for it and
	 * removes no entries based on it.
	 */
	private long TTL = 0;
	
	/**
	 * Runs the default fill on every normal construction. Java deserialization does not call this
	 * constructor or the field initializers; a restored instance gets its map, locale and TTL from
	 * the stream instead.
	 */
	public LanguageObj()
	{
		initDefaultLanguage();
	}

	/**
	 * Inserts or overwrites. HashMap.put replaces any earlier value for the same key, so calling
	 * this with "cancel" and "Abort" makes later lookups of "cancel" return "Abort" instead of the
	 * default "Cancel". Null keys and null values are accepted by HashMap and stored as given.
	 */
	public void addLanguageMapping(String key, String value)
	{
		language.put(key, value);
	}

	/**
	 * Returns the stored text, or null when the key is absent. A key explicitly mapped to null
	 * also returns null, so use isContainsMapping to tell those two cases apart.
	 */
	public String getLanguageMapping(String key)
	{
		return language.get(key);
	}

	/**
	 * True when the key is present, even if its value is null. For example, after
	 * addLanguageMapping("x", null) this returns true for "x" while getLanguageMapping("x")
	 * returns null.
	 */
	public boolean isContainsMapping(String key)
	{
		return language.containsKey(key);
	}

	/**
	 * Returns the instance's own map, not a copy. Puts, removes or clear calls made on the result
	 * change this object's lookups directly and are written out when the object is serialized.
	 */
	public HashMap<String, String> getLanguageDictionary()
	{
		return language;
	}
	
	/**
	 * A freshly constructed instance returns false here because the constructor fills the map. It
	 * turns true only if entries were removed through the map returned by getLanguageDictionary,
	 * or if a restored instance came from a stream that held an empty map.
	 */
	public boolean isDictionaryEmpty()
	{
		return language.isEmpty();
	}

	/**
	 * Stores the tag without checking it, so null or any string is kept. The dictionary is left as
	 * it is: after setLanguageLocal("fr"), "cancel" still returns "Cancel" until new mappings are
	 * added.
	 */
	public void setLanguageLocal(String locale)
	{
		mLocale = locale;
	}

	/**
	 * Returns whatever was last stored, or "en" if the setter was never called on a constructed
	 * instance.
	 */
	public String getLanguageLocale()
	{
		return mLocale;
	}

	/**
	 * Stores any long, including 0 and negative values, with no range check.
	 */
	public void setTTL(long ttl)
	{
		TTL = ttl;
	}

	/**
	 * Returns the stored number unchanged; 0 unless setTTL was called or a restored instance
	 * carried another value.
	 */
	public long getTTL()
	{
		return TTL;
	}
	
	/**
	 * Fills the dictionary with the default English texts.
	 */
	private void initDefaultLanguage(){
		
			//common
			language.put("asset",                     "Asset");
			// Each put adds one key to the map. If a key appears twice, the later put wins. All of
			// these defaults can be overwritten afterwards through addLanguageMapping, because
			// that method calls put on this same map.
			language.put("assets",                    "Assets");
			language.put("trade",                     "Trade");
			language.put("investment",                "Investment");
			language.put("expiry",                    "Expiry");
			language.put("seconds",                   "Seconds");
			language.put("payout",                    "Payout");
			language.put("potentialPayout",           "Potential Payout");
			language.put("deposit",                   "Deposit");
			language.put("unit",                      "Unit");
			language.put("units",                     "Units");
			language.put("goalRate",                  "Goal Rate");
			language.put("rate",                      "Rate");
			language.put("today",                     "Today");
			language.put("expiryRate",                "Expiry Rate");
			language.put("expiration",                "Expiration");
			language.put("earned",                    "Earned");
			language.put("positionId",                "Position Id");
			language.put("strikeRate",                "Strike Rate");
			language.put("time",                      "Time");
			language.put("soldOut",                   "Sold out");
			language.put("entryRate",                 "Entry Rate");
			language.put("expiredPosition",           "Expired Position");
			language.put("expired",					  "Expired");
			language.put("soldFor",					  "Sold for");
			language.put("rollover",                  "Rollover");
			language.put("doubleup",                  "Doubleup");
			language.put("apply",                     "Apply");
			language.put("put",                       "Put");
			language.put("call",                      "Call");
			language.put("status",                    "Status");
			language.put("sell",                      "Sell");
			language.put("sold",                      "Sold");
			language.put("ok",                        "OK");
			language.put("confirm",                   "Confirm");
			language.put("cancel",                    "Cancel");
			language.put("edit",                      "Edit");
			language.put("remove",                    "Remove");
			language.put("delete",                    "Delete");
			language.put("done",                      "Done");
			// Values are stored exactly as written, including lower-case text like this one, so
			// callers get back this casing as written.
			language.put("or",                        "or");
			language.put("retry",					  "Retry");
			language.put("types",                     "Types");
			language.put("loadingPleaseWait",         "Loading, please wait.");
			language.put("approve",                   "Approve");
			language.put("camera",                    "Camera");
			language.put("update",                    "Update");
			language.put("updatePicture",             "Update picture");
			language.put("chooseSource",              "Choose source");
			language.put("backToTrade",               "Back to trade");
			language.put("willNotSaveChanges",        "Will not save changes");
			language.put("connection",                "Connection");
			language.put("pleaseWait",                "Please wait");
			language.put("successfullyUpdated",       "Successfully updated");
			language.put("photoGallery",              "Photo Gallery");
			language.put("next",					  "Next");
			language.put("closeApp", 				  "Close App");
			language.put("exitAppText", 			  "Do you want to exit?");
			language.put("pickLanguage", 			  "Pick Language");
			language.put("loadingLanguage", 		  "Loading language");
			language.put("failedLoadingLanguage", 	  "Failed loading language");
			language.put("previouslyCrashed", 	  	  "Your application has previously crashed!");
			language.put("wantToSendReport", 	  	  "Do you want to send a crash report?");
			language.put("sendReport",			  	  "Send");
			
			
			//navigation
			language.put("navProducts",               "Products");
			// The nav-prefixed keys are separate entries even where their text matches a plain key
			// such as "assets" or "trade". Overriding one leaves the other unchanged.
			language.put("navAssets",                 "Assets");
			language.put("navTrade",                  "Trade");
			language.put("navAccount",                "Account");
			language.put("navPortfolio",              "Portfolio");
			
			//login
			language.put("loginPleaseWait",           "Login, please wait.");
			language.put("login",                     "Login");
			language.put("logout",					  "Logout");
			language.put("startTrading",              "Start trading");
			language.put("newAccount",                "New Account");
			language.put("mt4AccountId",              "MT4 Account ID");
			language.put("server",                    "Server");
			language.put("openAccount",               "Open Free Account");
			language.put("email",                     "Email");
			language.put("password",                  "Password");
			language.put("forgotYourPassword",        "Forgot your password?");
			language.put("loginMissingFieldsTitle",   "Missing Fields");
			language.put("loginMissingFieldsMessage", "Please enter your email and password.");
			language.put("loginFailedTitle",          "Login failed");
			language.put("loginRequiredTitle",        "Login required");
			language.put("loginFailedMessage",        "Wrong username or password");
			// These two keys carry the same update request worded for different app stores. The
			// caller chooses between them by key; nothing here picks one by platform.
			language.put("loginFailedMustUpdateiPhoneAppMessage","Please update your app to the latest version available on the app store.");
			language.put("loginFailedMustUpdateAndroidAppMessage","Please update your app to the latest version available on google play.");
			
			//account
			language.put("openAccountTitle",          "Open Account");
			language.put("accountNumber",             "Account No.");
			language.put("currentBalance",            "Current Balance");
			language.put("enterYourInfo",             "Enter Your Information");
			language.put("firstName",                 "First Name");
			language.put("lastName",                  "Last Name");
			language.put("country",                   "Country");
			language.put("currency",                  "Currency");
			language.put("selectCurrency",            "Select currency");
			language.put("selectCountry",             "Select country");
			language.put("phoneNumberTitle",          "Phone Number");
			language.put("phonePrefixPlaceholder",    "Prefix");
			language.put("phoneAreaPlaceholder",      "Area");
			language.put("phoneNumberPlaceholder",    "Number");
			language.put("idNumber",          		  "ID Number");
			language.put("securityCode",              "Security Code");
			language.put("confirmPassword",           "Confirm Password");
			// This is display text only. Nothing in this class checks a password's length or
			// characters.
			language.put("passwordInstructions",      "Password should include 6 alphanumeric characters or more.");
			language.put("cantOpenAccount",           "Can't open account");
			language.put("emailAlreadyExists",        "Email already exists.");
			language.put("accountOpenedSuccessfully", "You successfully opened a new account.");
			language.put("confirmationMailSent",      "Confirmation mail sent to your email");
			language.put("messageSent",               "Message sent");
			
			//forgot password
			language.put("forgotPassword",            "Forgot password");
			language.put("forgotPasswordInstructions","Forgot your password? Enter your login email below. We will send you an email with a link to reset your password.");
			language.put("enterYourEmail",            "Enter your email");
			language.put("pleaseEnterCaptchaCode",    "Please enter the code below");
			
			//reset password
			language.put("resetPassword",             "Reset Password");
			language.put("repeatPasswordMessage",     "Repeat the new password in the confirmation field.");
			language.put("invalidPassword",           "Invalid password");
			language.put("invalidEmail",              "Invalid email");
			language.put("wrongCurrentPassword",      "Wrong password entered in current password field.");
			language.put("missingFirstName",     	  "Missing first name");
			language.put("missingLastName",     	  "Missing last name");
			language.put("missingSecurityCode",       "Missing security code");
			language.put("missingPhoneNumber",        "Missing phone number");
			language.put("missingPhoneAreaCode",      "Missing phone area code");
			language.put("missingPhonePrefixNumber",  "Missing phone prefix number");
			language.put("serverErrorPersonalId",     "Invalid personal ID number");
			language.put("missingAdress",      		  "Missing adress");
			language.put("missingCity",      		  "Missing city");
			language.put("missingPostalCode",        "Missing postal code");
			language.put("missingCreditCardNumber",        "Missing Ccredit card number");
			language.put("missingCVV",   		  "missing cvv");
			language.put("missingDepositAmount",   		  "missing deposit amount");
			language.put("missingCardType",   		  "missing card type");
			language.put("missingBillingCountry",   		  "missing billing country");
			language.put("missingFields",   		  "misiing fields");
			language.put("invalidState",      		  "Invalid state");
			// Like the password instructions, this states a length rule in words only; no length
			// check is made here.
			language.put("invalidStateLength",        "State must be 1 to 3 characters");
			
			//change password
			language.put("saveChanges",            	  "Save changes");
			language.put("changePassword",            "Change password");
			language.put("changingPassword",          "Changing Password");
			language.put("current",           		  "Current");
			language.put("currentPassword",           "Current password");
			language.put("new",           		 	  "New");
			language.put("newPassword",           	  "New password");
			language.put("repeatNewPassword",         "Repeat new password");
			language.put("passwordConfirmationShouldBeTheSame",         "Password confirmation field should be the same as the password.");
			
			//country
			language.put("countryBlockedMessage",      "Sorry, we do not support customers from your region.");
			language.put("countryBlockedTitle",        "Country Blocked");
			
			//country registration
			language.put("countryRegistrationBlockedMessage",      "Sorry, you may not register from your current region.");
			// Shares its text with countryBlockedTitle but is its own key, so the two titles can
			// be changed apart.
			language.put("countryRegistrationBlockedTitle",        "Country Blocked");
			language.put("pleaseFinishRegulationProcess",        "Please finish the registration process in the website.");
			
			//server
			language.put("selectServer",                "Select Server");
			
			//account
			language.put("myAccount",                  	"My Account");
			language.put("portfolio",					"Portfolio");
			language.put("personalDetails",            	"Personal Details");
			language.put("settings",                    "Settings");
			language.put("failedFetchingCustomerInfo","Failed fetching customer info");
			
			//settings
			language.put("general",              		"General");
			language.put("language",                    "Language");
			language.put("timeZone", 					"Time Zone");
			language.put("localStorage",                "Local Storage");
			language.put("clearCache",                  "Clear Cache");
			language.put("chooseLanguage",              "Choose Language");
			
			//update password
			language.put("willNotChangePassword",       "Will not change password");
			language.put("failedUpdatingPassword", 		"Failed updating password");
			language.put("passwordChangedTitle", 		"Password Changed");
			language.put("passwordChangedMessage", 		"The password was changed successfully.");
			
			//choose product
			language.put("chooseProductType",           "Choose Product Type");
			language.put("productType",                 "Product Type");
			// The figure is part of the literal text. It is not computed from any setting, so
			// changing a timing elsewhere does not update this label.
			language.put("sixtySec",                    "60 Sec");
			language.put("binaryOption",				"Binary Options");
			language.put("longTerm",					"Long Term");
			language.put("oneTouch",					"One Touch");
			
			//choose asset
			language.put("chooseAssetType",             "Choose Assets Type");
			language.put("assetsType",                  "Assets Type");
			language.put("allAssets",                   "All Assets");
			language.put("commodities",                 "Commodities");
			language.put("currencies",                  "Currencies");
			language.put("indices",                     "Indices");
			language.put("stocks",                      "Stocks");
			language.put("pairs",                       "Pairs");
			language.put("myAssets",                    "My Assets");
			
			//trade 
			language.put("openPositions",               "Open Positions");
			language.put("expiredPositions",            "Expired Positions");
			language.put("optionPrice",                 "Option Price");
			language.put("below",                 		"Below");
			language.put("above",                 		"Above");
			language.put("direction",                 	"Direction");
			language.put("optionSaleEnd",               "Option Sale End");
			language.put("expiryIn",                    "Expiry In");
			language.put("expiryTime",                  "Expiry Time");
			language.put("expiryDate",                  "Expiry Date");
			language.put("protectedAmount",             "Protected Amount");
			language.put("investmentAmount",            "Investment amount");
			language.put("optionExpires",               "Option Expires");
			language.put("optionExpiresAt",             "Option Expires At:");
			language.put("whichWillPerformBetter",      "Which will perform better?");
			language.put("closingIn",                   "Closing in");
			language.put("noteOptionClosed",            "NOTE: Option Closed. Waiting To Expire.");
			
			//deposit
			language.put("depositSuccessfulTitle",       "Deposit successful");
			language.put("depositSuccessfulMessage",       "Requested amount added to your account");
			language.put("depositFailedTitle",              "Deposit failed");
			language.put("depositFailedMessage",   		"Unable to execute deposit");
			language.put("unableToDeleteCard",   		"Unable to delete");
			language.put("amountFieldEmpty",            "Amount filed is empty");
			language.put("pleaseFillAllTheFields",      "Please fill all the fields");
			language.put("firstLastAtLeastThreeDigits", "First name and last name must be at least 3 digits");
			// The "%@" marker is stored verbatim as part of the value. No substitution happens in
			// this class, so getLanguageMapping returns the text with the marker still in it.
			language.put("virtualDepositMessage",     "Add upto %@1000 and experience trading!");
			
			
			//trade expired 
			language.put("soldOutUnitsMessage",         "SOLD OUT: No available units left.");
			language.put("optionHasExpired",            "Option has expired");
			language.put("optionHasExpiredMessage",     "This option has already expired.");
			language.put("otherOptions",                "Other options");
			
			//trade closed 
			language.put("optionIsClosed",              "Option is closed");
			language.put("optionIsClosedMessage",       "The option has closed and is waiting to expire.");
			language.put("allUnitsTaken",               "All units already taken");
			
			//error messages
			language.put("failedToGetGraphData",        "Failed to get graph data");
			language.put("cantUseRollover",             "Can't use rollover");
			language.put("noFutureExpiryTimes",         "No future expiry times");
			language.put("inTheMoneyOrExpiring",        "The option is either in the money or too close to expiration");
			language.put("duplicatingTrade",            "Duplicating trade");
			language.put("failedCancelingPosition",     "Failed cancelling position");

			// banking form
			language.put("depositFunds",                   				"Deposit Funds");
			language.put("bankingHistory",                				"Banking History");
			language.put("withdrawalRequest",             				"Withdrawal Request");
			//banks history
			language.put("balance",              		  				"Balance");
			
			//deposit methods
			language.put("cashU", 										"CashU");
			language.put("creditCard", 									"Credit Card");
			language.put("creditAndDebit", 									"Credit & Debit");
			language.put("creditAndDebitDescription", 								"By MoneyBookers");
			language.put("moneyBookers",                   				"Moneybookers");
			language.put("moneyBookersDescription",                   		"By MoneyBookers");
			language.put("webMoney",                   					"Webmoney");
			language.put("webMoneyDescription",                   		"By All Charge");
			language.put("westernUnion",                   			"Western Union");
			// The text stored for each key is returned as written, whatever the key's name
			// suggests; lookups do not relate keys to values in any way.
			language.put("bankWireTransfer",            				"cashU");
			language.put("virtualDeposit",              				"Virtual deposit");
			//deposit form line items
			language.put("depositAmount",              		  				"Deposit Amount");
			language.put("address", "Address");
			language.put("city", "City");
			language.put("postalCode", "Postal Code");
			language.put("typeOfCreditCard", "Type of Credit Card");
			language.put("creditCardNumber", "Credit Card Number");
			language.put("cvv","CVV");
			language.put("expirationDate","Expiration Date");
			language.put("billingCountry","Billing Country");
			language.put("billingState","State");
			language.put("pickMonth","Pick Month");
			language.put("pickYear","Pick Year");
			language.put("addNewCreditCard","Add New Credit Card");
			//deposit failures
			language.put("minimumDepositAmount",        				"Minimum deposit amount is:");
			language.put("maximumDepositAmount",        				"Maximum deposit amount is:");
			
			//portfolio 
			language.put("sortBy",      								"sort by");
			
			//portfolio statuses
			language.put("win", 										"Win");
			language.put("won", 										"Won");
			language.put("loss", 										"Loss");
			language.put("lost", 										"Lost");
			language.put("tie", 										"Tie");
			language.put("tied", 										"Tied");
			language.put("flipped", 									"Flipped");
			language.put("canceled", 									"Canceled");
			language.put("shortWin", 									"W");
			// The short status keys each hold a single letter, for example "shortLoss" returns
			// "L". Each is a separate entry from its long form such as "loss".
			language.put("shortLoss", 									"L");
			language.put("shortTie", 									"T");
			language.put("shortFlipped", 								"F");
			language.put("shortCanceled", 								"C");
			
			
			//trade submit 
			language.put("confirmation",                				"Confirmation");
			language.put("processing", 									"Processing");
			language.put("successfulOperation", 						"Order opened successfully");
			
			
			//help messages
			language.put("helpClickToIncrease",                			"Click to increase your investment");
			language.put("helpChooseExpiry",                		    "Choose expiry time");
			language.put("helpClickPutOrCall",                		    "Click PUT or CALL");
			language.put("helpSwipeBanner",                			    "Swipe banner to change chosen asset");
			language.put("helpCustomerInfo",                			"Click to view your user info");
			language.put("helpClickOpenPositions",                		"Click to view your open positions tables");

			//others
			language.put("noOptionsTitle",                    "No Options Available");
			language.put("noOptionsMessage",                  "Please come back during market trading hours");
			language.put("starting",                  		  "Starting...");
			language.put("init",                  		      "Initializing...");
			language.put("fetchingSettings",          "Fetching application settings...");
			language.put("myAssetsErrorNoAssetsShownTitle","No tradeable assets.");
			language.put("myAssetsErrorNoAssetsShownMessage","Add more assets to your list.");
			language.put("failedUpdatingCountries","Failed updating countries");
			language.put("tapToReconnect","tap to reconnect to live trading");
			language.put("reconnectingToLiveTrading","reconnecting to live trading");
			
			//rate application
			language.put("rateApplicationTitle",                		"Please Rate Us !");
			// The "@" inside the sentence is stored as plain text; this class does not replace it
			// with anything.
			language.put("rateApplicationMessage",                		"If you enjoy using @ ,please take a moment to rate the app. Thank you for your support!");
			language.put("rateNow",                						"Rate Now");
			language.put("rateLater",              						"Later");
			language.put("dontRate",               						"No, Thanks");
			
			//error messages
			language.put("errorInternetUnavailable", 					"Internet unavailable");
			language.put("errorMustBeConnected", 						"You must be connected to the internet to trade.");
			language.put("errorNetworkError", 							"Network error");
			language.put("errorOperationFailed", 						"Operation Failed");
			// Same text as errorOperationFailed, but a separate key. A caller that overrides only
			// one of them will see the two differ afterwards.
			language.put("errorOperationFailedOpeningAccount", 			"Operation Failed");
			language.put("errorOperationFailedTryAgain", 				"Operation failed. Please try again later.");
			language.put("errorTitleRefreshFailed", 					"Refresh failed");
			language.put("errorTitleUnableToReset", 					"Unable to reset");
			language.put("errorForgotPassword", 						"Ensure you enter the security code and email correctly.");
			language.put("errorCheckInternetConnection", 				"Please check your internet connection.");
			language.put("errorServerUnreachable", 						"Server unreachable");
			language.put("errorServerGeneral", 							"Server error");
			language.put("errorFailedFetching", "Failed fetching info. Check connectivity and try again.");
			language.put("errorCommunicationProblem", "Problems in communicating with the server.");
			language.put("errorIllegalSelection","Illegal selection");
			language.put("errorMsgRefreshFailed","Failed refreshing info. Recheck your internet connectivity");
			language.put("errorLoginExpired","Login expired");
			
			//server errors
			language.put("serverErrorAmountTooLow",              		"Investment amount too low.");
			language.put("serverErrorCountryBlocked",              		"Selected Country is blocked");
			language.put("serverErrorNoTradeableNow",              		"The asset is not tradable.");
			language.put("serverErrorCustomerSuspension",               "Customer is suspended from trade.");
			// Several server-error keys share identical text, such as this one and
			// serverErrorCustomerSuspension. Each remains an independent map entry.
			language.put("serverErrorAddOptionFailedCustomerSuspended", "Customer is suspended from trade.");
			language.put("serverErrorAddOptionFailedInsufficientFunds", "Insufficient funds to place trade.");
			// Matches serverErrorAddOptionFailedInsufficientFunds word for word. Giving both keys
			// lets a lookup by either code succeed, whichever one the caller uses.
			language.put("serverErrorInsufficientFunds",                "Insufficient funds to place trade.");
			language.put("serverErrorSuspended",                        "Option is suspended.");
			language.put("serverErrorOptionSuspended",                  "Option is suspended.");
			language.put("serverErrorAssetSuspension",                  "Asset is suspended.");
			language.put("serverErrorOptionIsClosed",                   "Option is already closed.");
			language.put("serverErrorOptionIsNotActive",                "Option is not active.");
			language.put("serverErrorNumberOfRolloversExceeded",        "Rollovers count exceeded limit.");
			language.put("serverErrorPositionWinning",        			"Option is either in the money or too close to expiration.");
			language.put("serverErrorAllUnitsWasted",                   "Not enough units available.");
			// Last default entry. When this method returns, the constructor is done, so every
			// newly built instance starts with this full set and a non-empty map.
			language.put("serverErrorInvalidExpiry",                    "Invalid expiry time used.");
			
	}
}
