/*
 * Plain public-field holder for one rule tied to an asset: its id, start and end times, week days,
 * amount range, profit and loss.
 */
package com.ellebex.net.datamng;

public class RuleSixtySecond 
{
	public int assetId;
	public int id;
	public long startTimeTimestamp;
	public long endTimeTimestamp;
	public String startTime;
	public String endTime;
	public String weekDays;
	public String[] amountRange;
	public String profit;
	public String loss;
}
