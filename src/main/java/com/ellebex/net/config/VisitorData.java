/*
 * Serializable record of a visitor's IP, country, three flags for blocking, registration and
 * regulation, and a timestamp. It has no setters, so the values are fixed once it is constructed.
 */
package com.ellebex.net.config;

import java.io.Serializable;

/**
 * this class is used to hold the visitor's data
 *
 */
public class VisitorData implements Serializable{

	private static final long serialVersionUID = -7895498551233491477L;
	private String ip = "none";
	private String country = "none";
	private boolean countryBlocked = false;
	private boolean regAllowed = true;
	private boolean regulatedCountry = false;
	private long timeStamp = 0;

	/**
	 * Keeps the defaults: "none" for ip and country, not blocked, registration allowed, not
	 * regulated, timestamp 0.
	 */
	public VisitorData(){}

	/**
	 * The parameters list mregulatedCountry before mtimeStamp, which is a different order from the
	 * assignments below.
	 */
	public VisitorData(String mip, String mcountry, boolean mcountryblocked, boolean mregAllowed, boolean mregulatedCountry, long mtimeStamp ){
		ip = mip;
		country = mcountry;
		countryBlocked = mcountryblocked;
		regAllowed = mregAllowed;
		timeStamp = mtimeStamp;
		regulatedCountry = mregulatedCountry;
	}

	public boolean isCountryBlocked() {
		return countryBlocked;
	}

	public boolean isRegAllowed() {
		return regAllowed;
	}

	public boolean isRegulatedCountry() {
		return regulatedCountry;
	}

	public String getIp() {
		return ip;
	}

	public String getCountry() {
		return country;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
	
}
