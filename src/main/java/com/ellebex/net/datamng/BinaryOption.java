/*
 * Holds one binary option as the server sends it, tied to its asset by assetId; most values stay
 * as server text.
 */
package com.ellebex.net.datamng;

public class BinaryOption 
{
	public int id;
	public int assetId;
	public String ownedBy;
	public String startDate;
	public String endDate;
	/**
	 * These boxed Longs start at 0 rather than null, so unboxing them before they are set does not
	 * throw.
	 */
	public Long startDateTimestamp = (long) 0;
	public Long endDateTimestamp = (long) 0;
	public String profit;
	public String loss;
	public String multiplier;
	public String endRate;
	public int noPositionTime;
	public int lastPositionTime;
	public int noRolloverTime;
	public String status;
	public String color;
	public String ruleId;
	public String callPositionsNum;
	public String pricePer;
	public String putPositionsNum;
	public String putPositionsAmount;
	public String suspended;
	public String sixtySeconds;
	public String bmoSuspended;
	public String maxBuyOutTime;
	public String optionType;
	/** An option the server sends without a VIP group belongs to the regular group. */
	public String VIPGroup = "Regular";
	
	// INTERNAL
	public boolean isLongTerm = false;
}
