/*
 * Serializable bag of platform settings: server hosts and paths, URL templates, language and
 * currency lists, per-product amount limits and flags, rollover and port settings, and payment
 * options. Fields start with built-in defaults and are public for direct reads and writes.
 * applyConfiguration merges another instance into this one under three rules: some fields are
 * copied only when the input's value is non-null, some collections only when the input's is
 * non-empty, and the rest are overwritten unconditionally. A static flag records that a merge has
 * happened at least once, on any instance.
 */
package com.ellebex.net.config;

import com.ellebex.net.datamng.CreditCardType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * this class is defining the configuration object
 */
public class AppConfigDataObject implements Serializable {
	/**
	 * Keep this fixed so previously serialized instances stay readable; changing it makes them
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -2876863239217246138L;
	
	public boolean isDemo=false;
	
	public String useGoogleAnalytics = null;
	
	public String openedAccountForcedTitleKey = null;
	public String forcedStreamer_Port = null;
	public boolean allowFolowRedirects = false;
	
	public String loadingBGColor = "#DA000000";
	public String loadingTextColor = "#FFFFFFFF";
	
	public String api_host = null;
	public String api_http_protocol = "http";
	public String api_path = "Api";
	
	public String site_host = null;
	public String settings_host;
	public String site_http_protocol = "http";
	public String captchaImage = "Captcha";
	public String openAccountController = "openAccount/wpRegister";
	public String forgotPasswordController = "ForgotPassword/emailConformation";
	public String forgotPasswordWebPage = "ForgotPassword";
	public String platformAjax = "platformAjax/getJsonFile";
	public String rpcwp = "RPCWP/getJsonFile";
	public String platformData = "PlatformData.json";
	public String countriesData = "Countries.json";
	public String applicationSettings = "Settings.json";
	public int tokenMaxExpirationInterval = 3600;
	/**
	 * The %d is a format placeholder that must be filled with an integer before the path can be
	 * used; the retina template works the same way.
	 */
	public String assetsImages = "sysproxy/platform.v2/assetsLogos/iphone/regular/%d.png";
	public String assetsImagesRetina = "sysproxy/platform.v2/assetsLogos/iphone/retina/%d.png";
	
	public String labelName;
	public String labelFullName;
	
	public HashMap<String,String> languages=new HashMap<String,String>();
	public String currentLanguage="en";
	public String defaultLanguage="en";
	
	public ArrayList<String> currencys = new ArrayList<String>();
	public HashMap<String, String> currencySigns = new HashMap<String, String>();
	public String currencyChar = "$";
	
	public HashMap<String, Integer> regularPositionMinAmount = new HashMap<String, Integer>();		//min amount a uyser can open position 
	public HashMap<String, Integer> regularPositionMaxAmount = new HashMap<String, Integer>();		//max amount a uyser can open position
	
	/**
	 * Two forms of time zone: a string defaulting to "0" and a TimeZone defaulting to UTC.
	 * applyConfiguration copies them independently, so nothing here keeps the two consistent.
	 */
	public String timeZone = "0";
	public TimeZone lable_timeZone = TimeZone.getTimeZone("UTC");
	public String streamerUrl;
	
	public String platfromDefaultCurrency = "USD";
	
	public String newAccountDefaultCurrency = null;
	public ArrayList<String> allowedCurrencies = new ArrayList<String>();
	
	public String compaingId = null;				
	public String subCampaign = null;	
	
	public String forcedCountry = null;
	public String forcedCurrency = null;
	
	public ArrayList<String> extraRequiredFields = new ArrayList<String>();
	public HashMap<String, String> forcedExtraFields = new HashMap<String, String>();
	public String forcedBirthdayFormat = null;
	/**
	 * Starts null, unlike most collections here, so readers must allow for null;
	 * applyConfiguration copies it unconditionally, so a null in the input clears it.
	 */
	public TreeSet<String> editableFields = null;
	
	public TreeSet<String> disabledProducts = new TreeSet<String>();
	public TreeSet<String> disableCancelInProducts = new TreeSet<String>();
	public HashMap<String, Integer> builderPositionMinAmount = new HashMap<String, Integer>();	
	public HashMap<String, Integer> builderPositionMaxAmount = new HashMap<String, Integer>();	
	public boolean builderDisabled = false;		
	public boolean sixtyDisabled = false;	
	public HashMap<String, ArrayList<String>> sixtySecAmmountRange = null;	
	public ArrayList<String> sixtyExpiryTime = new ArrayList<String>();
	public String sixtyExpiryTimeDefault = "60";
	public HashMap<String, String> oneTouchUnitPrice = new HashMap<String,String>();

	public int rolloverPercentage;
	public boolean lastDayOptionRollover = false;
	public String numberOfRolloversAllowed;
	
	public int lastRolloverInterval = 0;	
	public long expiryTTL;
	
	public ArrayList<String> alternativePorts = null;
	public String mainPort = null;
	
	public int confirmationDilogTimerCountDownOffset = 3;
	public int confirmationDialogDisableCancelLongerThanOffset = 4;
	
	public HashMap<String, String> localizationsLanguages = null;
	public boolean allowLocalization = false;
	
	public ArrayList<String> metaTraderServers = null;
	public boolean isMetaTraderPlatform = false;
	
	public String bankingHistory = null;
	public ArrayList<String> depositTypes = null;
	public ArrayList<CreditCardType> creditCardsAvailable = null;
	public HashMap<String, String> minDepositAmmounts = null;
	
	public String imagesHost;
	
	public boolean forcedStartScreen;
	
	//this method is used to copy content of the input data-object to the existing
	public void applyConfiguration(AppConfigDataObject dataObject)
	{
		// The loading colours are overwritten on every call, even with null from the input. The
		// block after them copies host, label, protocol, country, currency and birthday-format
		// fields only when the input's value is non-null, so missing values keep what this object
		// already has.
		loadingBGColor = dataObject.loadingBGColor;
		loadingTextColor = dataObject.loadingTextColor;
		
		if (dataObject.site_host!=null)
			site_host = dataObject.site_host;
		if (dataObject.api_host!=null)
			api_host = dataObject.api_host;
		if (dataObject.labelName!=null)
			labelName = dataObject.labelName;
		if (dataObject.api_http_protocol!=null)
			api_http_protocol = dataObject.api_http_protocol;
		if (dataObject.site_http_protocol!=null)
			site_http_protocol = dataObject.site_http_protocol;
		if (dataObject.forcedCountry!=null)
			forcedCountry = dataObject.forcedCountry;
		if (dataObject.forcedCurrency!=null)
			forcedCurrency = dataObject.forcedCurrency;
		// isEmpty is called on the input's lists and sets here and below, so those must be
		// non-null. A non-empty input replaces the contents of this object's own list, which keeps
		// the same list object; an empty one leaves the current entries in place.
		if (!(dataObject.extraRequiredFields.isEmpty())) {
			extraRequiredFields.clear();
			extraRequiredFields.addAll(dataObject.extraRequiredFields);
		}
		if (!(dataObject.forcedExtraFields.isEmpty())) {
			forcedExtraFields.clear();
			forcedExtraFields.putAll(dataObject.forcedExtraFields);
		}
		if (dataObject.forcedBirthdayFormat!=null)
			forcedBirthdayFormat = dataObject.forcedBirthdayFormat;
		
		// From here, fields without a null check are overwritten as they stand, so a null or
		// default value in the input replaces this object's value.
		this.api_path = dataObject.api_path;
		this.captchaImage = dataObject.captchaImage;
		this.openAccountController = dataObject.openAccountController;
		this.forgotPasswordController = dataObject.forgotPasswordController;
		this.forgotPasswordWebPage = dataObject.forgotPasswordWebPage;
		this.platformAjax = dataObject.platformAjax;
		this.rpcwp = dataObject.rpcwp;
		this.platformData = dataObject.platformData;
		this.countriesData = dataObject.countriesData;
		this.applicationSettings = dataObject.applicationSettings;
		this.tokenMaxExpirationInterval = dataObject.tokenMaxExpirationInterval;
		// This must run after site_host is updated above, so the fallback uses the new host. The
		// input's images host replaces the current one; without either, the site host is used.
		if (dataObject.imagesHost!=null)
			this.imagesHost = dataObject.imagesHost;
		if (this.imagesHost==null)
			this.imagesHost = this.site_host;  // if no images host is set, we use the platform's
		this.assetsImages = dataObject.assetsImages;
		this.assetsImagesRetina = dataObject.assetsImagesRetina;
		// Collections from here on are assigned by reference, not copied, so afterwards both
		// objects share the same map or list and a change made through one is seen through the
		// other.
		this.languages = dataObject.languages;
		this.currentLanguage = dataObject.currentLanguage;
		this.defaultLanguage = dataObject.defaultLanguage;
		this.currencys = dataObject.currencys;
		this.currencySigns = dataObject.currencySigns;
		this.currencyChar = dataObject.currencyChar;
		this.regularPositionMinAmount = dataObject.regularPositionMinAmount;
		this.regularPositionMaxAmount = dataObject.regularPositionMaxAmount;
		this.timeZone = dataObject.timeZone;
		this.lable_timeZone = dataObject.lable_timeZone;
		this.streamerUrl = dataObject.streamerUrl;
		this.platfromDefaultCurrency =dataObject.platfromDefaultCurrency;
		this.newAccountDefaultCurrency = dataObject.newAccountDefaultCurrency;
		this.allowedCurrencies = dataObject.allowedCurrencies;
		// The campaign fields keep their current value when the input's is null.
		if (dataObject.compaingId!=null)
			this.compaingId = dataObject.compaingId;
		if (dataObject.subCampaign!=null)
			this.subCampaign = dataObject.subCampaign;
		this.editableFields = dataObject.editableFields;
		// Unlike the list copies above, a non-empty input set replaces this object's set by
		// reference; an empty one keeps the current set.
		if (!(dataObject.disabledProducts.isEmpty()))
			this.disabledProducts = dataObject.disabledProducts;
		if (!(dataObject.disableCancelInProducts.isEmpty()))
			this.disableCancelInProducts = dataObject.disableCancelInProducts;
		this.builderPositionMinAmount = dataObject.builderPositionMinAmount;
		this.builderPositionMaxAmount = dataObject.builderPositionMaxAmount;
		this.builderDisabled = dataObject.builderDisabled;
		this.sixtyDisabled = dataObject.sixtyDisabled; 
		this.sixtySecAmmountRange = dataObject.sixtySecAmmountRange;
		this.sixtyExpiryTime = dataObject.sixtyExpiryTime;
		this.sixtyExpiryTimeDefault = dataObject.sixtyExpiryTimeDefault;
		this.oneTouchUnitPrice = dataObject.oneTouchUnitPrice;
		this.rolloverPercentage = dataObject.rolloverPercentage;
		this.lastDayOptionRollover = dataObject.lastDayOptionRollover;
		this.numberOfRolloversAllowed = dataObject.numberOfRolloversAllowed;
		this.lastRolloverInterval = dataObject.lastRolloverInterval;
		this.expiryTTL = dataObject.expiryTTL;
		this.alternativePorts = dataObject.alternativePorts;
		this.mainPort = dataObject.mainPort;
		this.confirmationDilogTimerCountDownOffset = dataObject.confirmationDilogTimerCountDownOffset;
		this.confirmationDialogDisableCancelLongerThanOffset = dataObject.confirmationDialogDisableCancelLongerThanOffset;
		this.localizationsLanguages = dataObject.localizationsLanguages;
		this.allowLocalization = dataObject.allowLocalization;
		this.isMetaTraderPlatform = dataObject.isMetaTraderPlatform;
		this.metaTraderServers = dataObject.metaTraderServers;
		// The payment fields follow the non-null rule, so an input without them keeps the earlier
		// values.
		if (dataObject.bankingHistory!=null)
			this.bankingHistory = dataObject.bankingHistory;
		if (dataObject.depositTypes!=null)
			this.depositTypes = dataObject.depositTypes;
		if (dataObject.creditCardsAvailable!=null)
			this.creditCardsAvailable = dataObject.creditCardsAvailable;
		if (dataObject.minDepositAmmounts!=null)
			this.minDepositAmmounts = dataObject.minDepositAmmounts;
		// Reached on every call, whatever the input held. Eight fields are never touched by the
		// merge and keep their values: isDemo, useGoogleAnalytics, openedAccountForcedTitleKey,
		// forcedStreamer_Port, allowFolowRedirects, settings_host, labelFullName and
		// forcedStartScreen.
		isSettingsLoaded=true;
	}
	/**
	 * Static, so one merge into any instance makes it true for all instances. As a static field it
	 * is not part of an instance's serialized form, and nothing here sets it back to false.
	 */
	public static boolean isSettingsLoaded = false;

}
