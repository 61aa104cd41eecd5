/*
 * A plain holder; optionsArrayIndex is what ties a picked row back to its option.
 */
package com.ellebex.net.datamng;

/**
 * One row of an expiry picker: the formatted time and date of an option and its index in the
 * option list the picker was built from.
 */
public class ExpiryData 
{
	public String expiryTime;
	public String expiryDate;
	public int optionsArrayIndex;
}
