/*
 * Holds shared static date and number formatters that initFormater creates from the current
 * configuration. Callers read the public fields directly, so the fields are null until
 * initFormater has run. Number formatters use US symbols with '.' as the decimal separator and ','
 * for grouping, whatever the device locale. Display date formats use the configured label time
 * zone, the position and streamer formats use UTC, and straitDateFormater uses the default zone. A
 * helper also turns a millisecond duration into an hours:minutes:seconds string.
 */
package com.ellebex.net.utils;

import com.ellebex.net.config.AppConfigAndVars;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Main Formater to format date anf rate and time
 */
public class FormaterManager 
{
	public static SimpleDateFormat timeDateFormater;
	public static SimpleDateFormat mainClocktTimeFormater;
	
	public static DateFormat posDateTimeFormater;
	public static DateFormat posTimeDateFormater;
	public static DateFormat streamerTimeFormater;
	
	public static DecimalFormat decimalPointFiveFormater;
	public static DecimalFormat decimalPointOneFormater;
	public static DecimalFormat moneyFormater;
	public static DecimalFormat noDotFormater;
	public static DecimalFormat rateFormater;
	
	public static SimpleDateFormat msFormater;
	public static SimpleDateFormat hmFormater;
	public static SimpleDateFormat hmsFormater;
	public static SimpleDateFormat dateFormater;
	public static SimpleDateFormat dateTimeFormater;
	public static SimpleDateFormat timeDateFormaterWithSec;
	public static SimpleDateFormat dayMonthFormater;
	public static SimpleDateFormat straitDateFormater;
	
	public static DecimalFormatSymbols decimalSymbols ;
	
	
	public static void initFormater()
	{
		// Fixed symbols keep output independent of the device locale, so 1.5 never prints as
		// "1,5".
		decimalSymbols = new DecimalFormatSymbols(Locale.US);
		decimalSymbols.setDecimalSeparator('.');
		decimalSymbols.setGroupingSeparator(',');
		
		// Only this clock format uses the device default locale, so its day name and zone label
		// follow the device language.
		mainClocktTimeFormater = new SimpleDateFormat("HH:mm:ss  z  EEEE  dd-MM-yyyy",Locale.getDefault());
		mainClocktTimeFormater.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
		
		// Optional '#' digits drop trailing zeros. For example, 1.50000 prints "1.5", and 1.234567
		// rounds to "1.23457".
		decimalPointFiveFormater = new DecimalFormat("#.#####", decimalSymbols);
		decimalPointOneFormater = new DecimalFormat("#.#", decimalSymbols);
		// The pattern has no ',', so no grouping is applied: 12345.678 prints "12345.68".
		moneyFormater = new DecimalFormat("#####.##",decimalSymbols);
		// Whole numbers only, with no fraction digits: 12.6 prints "13".
		noDotFormater = new DecimalFormat("####",decimalSymbols);

		dateFormater = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
		dateFormater.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
		
		dateTimeFormater = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
		dateTimeFormater.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
		
		timeDateFormaterWithSec = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
		timeDateFormaterWithSec.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
		
		timeDateFormater = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US);
		timeDateFormater.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
		
		hmFormater = new SimpleDateFormat("HH:mm", Locale.US);
		hmFormater.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
		
		hmsFormater = new SimpleDateFormat("HH:mm:ss",Locale.US);
		hmsFormater.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
		
		msFormater = new SimpleDateFormat("mm:ss", Locale.US);
		msFormater.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
		
		dayMonthFormater = new SimpleDateFormat("dd MMM", Locale.US);
		dayMonthFormater.setTimeZone(AppConfigAndVars.configData.lable_timeZone);
		
		// No time zone is set, so this one uses the JVM default zone, unlike the label-zone
		// formats above.
		straitDateFormater = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		
		rateFormater = new DecimalFormat("", decimalSymbols);
		
		posDateTimeFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US); 
		// Position and streamer times are formatted in UTC rather than in the configured label
		// zone.
		posDateTimeFormater.setTimeZone(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);

		posTimeDateFormater = new SimpleDateFormat("HH:mm dd/MM/yy", Locale.US); 
		posTimeDateFormater.setTimeZone(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
		
		streamerTimeFormater = new SimpleDateFormat("HH:mm:ss", Locale.US); 
		streamerTimeFormater.setTimeZone(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);	}
	
	 
	/**
	 * Example: 3,723,000 ms gives hours 1, minutes 62-60=2 and seconds 3723-3720=3, so the result
	 * is "01:02:03". Hours do not wrap at 24 (90,000,000 ms gives "25:00:00"), and %02d is only a
	 * minimum width.
	 */
	public static String getProperHMSfromMillis(long millis)
	{
		return String.format(Locale.US, "%02d:%02d:%02d" ,
				TimeUnit.MILLISECONDS.toHours(millis),
				TimeUnit.MILLISECONDS.toMinutes(millis) - 
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
				TimeUnit.MILLISECONDS.toSeconds(millis) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
			);
	}

}
