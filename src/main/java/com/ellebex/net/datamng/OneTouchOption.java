/*
 * Holds one one-touch option. Its times come both as server text and as long timestamps, and
 * realNumOfUnits is kept on the client.
 */
package com.ellebex.net.datamng;

public class OneTouchOption 
{
	public String id;
	public int assetId;
	public String startSaleTime;
	public String endSaleTime;
	public String startTradeTime;
	public String endTradeTime;
	public long startSaleTimeTimestamp;
	public long endSaleTimeTimestamp;
	public long endTradeTimeTimestamp;
	public String goalRate;
	public String direction;
	public int maxUnits;
	/**
	 * unitPrice and maxUnits are whole numbers, unlike profit and loss, which stay text.
	 */
	public int unitPrice;
	public String profit;
	public String loss;
	public String status;
	public String tradeResult;
	public String suspended;
	public String dissapear;
	
	// INTERNAL: units still available for this customer
	public int realNumOfUnits;
}
