/*
 * Holds one trading position as received from the server, plus display state kept on the client.
 * Rate updates arrive through setNewRateUpdate, and getCurrentRateChange then reports the
 * direction of movement against the previous rate. getCurrentWinLossStatus compares the current
 * rate with entryRate to classify the position. updatePositionWithNewData refreshes the server
 * fields from a newer copy while keeping the client-side fields.
 */
package com.ellebex.net.datamng;

public class Position 
{
//######################################## MEMBERS ########################################//
	// SERVER DATA OBJECT VARIABLES
	public int tailDigits;
	public String date;
	public String entryRate;
	public String rate;
	public String originalRate;
	public String endRate;
	public String id;
	public Long dateMillis = (long) 0;
	public Long endDateMillis = (long) 0;
	public long optionEndDateMillis;
	public long executionDateMillis;
	public String position;
	public String customerId;
	public String optionId;
	public String amount;
	public String currency;
	public String executionDate;
	public String optionEndDate;
	public String status;
	public String payout;
	public String isDemo; 	
	public String format;
	public String endDate;	
	public String profit;	
	public String loss;	
	public String direction;	
	public String name;	
	public String isAbuseCancel;
	public String sixtySeconds;	
	public String assetId;	
	public String winSum;	
	public String loseSum;	
	public String leveratePositionId;	
	public String goalRate;	
	public int numberUnits;
	
	// INTERNAL POSITION OBJECT VARIABLES
	public String prev_rate;
	public boolean isExpandedRowView = false; //IF TRUE, DISPLAY EXPANDED ROW. IF FALSE, DISPLAY NORMAL ROW.
	public boolean isNewRateData = false;
	public boolean isLongTerm = false;
	/**
	 * Stays TIE until getCurrentWinLossStatus stores a computed result here.
	 */
	public PositionStatus currentPositionStatus = PositionStatus.STATUS_TIE;
	public String sourcePlatform;
	
	/**
	 * Static, so all Position instances share it: it holds the result of the most recent
	 * getCurrentRateChange call on any position.
	 */
	public static int change = 0;//RATE CHANGE
	private static final int UP = 1;
	private static final int DOWN = 2;
	private static final int NO_CHANGE = 0;
	
//######################################## SETTERS/GETTERS ########################################//
	public void setNewRateUpdate(final String newRateData)
	{
		isNewRateData = true;
		rate = newRateData;
	}

//######################################## PUBLIC METHODS ########################################//
	public int getCurrentRateChange()
	{
		change = NO_CHANGE;
		
		if(isNewRateData)
		{
			if(rate != null)
			{
				if(prev_rate != null)
				{
					if (Double.valueOf(rate) > Double.valueOf(prev_rate))
					{
						change = UP;
					}
					else if (Double.valueOf(rate) < Double.valueOf(prev_rate))
					{
						change = DOWN;
					}
				}
			}
			prev_rate = rate;
			isNewRateData = false;
		}
		
		return change;
	}
	
	/**
	 * A non-null newRate replaces rate first. With entryRate "1.2000" and rate "1.2050", a "call"
	 * position is WIN and any other position value is LOSE; equal rates give TIE. A null or empty
	 * rate gives TIE without parsing. Otherwise entryRate and position must be non-null. The
	 * result is also stored in currentPositionStatus.
	 */
	public PositionStatus getCurrentWinLossStatus(final String newRate)
	{
		if(newRate != null)
		{
			rate = newRate;
		}
		PositionStatus ret = PositionStatus.STATUS_TIE;
		
		if ((rate != null) && (!rate.equals("")))
		{
			final float myRate = Float.parseFloat(entryRate);
			float currentRate;
			
			currentRate = Float.parseFloat(rate);
			if(currentRate > myRate)
			{
				if (position.equals("call"))
				{
					ret = PositionStatus.STATUS_WIN;
				}
				else
				{
					ret = PositionStatus.STATUS_LOSE;
				}
			}
			else if (currentRate < myRate)
			{
				if (position.equals("call"))
				{
					ret = PositionStatus.STATUS_LOSE;
				}
				else
				{
					ret = PositionStatus.STATUS_WIN;
				}
			}
			else
			{
				ret = PositionStatus.STATUS_TIE;
			}
		}
		
		currentPositionStatus = ret;
		return ret;
	}
	
	/**
	 * Copies the server fields only. prev_rate, isExpandedRowView, isNewRateData, isLongTerm,
	 * currentPositionStatus and sourcePlatform keep their values. rate is replaced without setting
	 * isNewRateData, so getCurrentRateChange does not report this change.
	 */
	public void updatePositionWithNewData(final Position mPosition)
	{
		executionDate = mPosition.executionDate;
		optionEndDate = mPosition.optionEndDate;
		optionEndDateMillis = mPosition.optionEndDateMillis;
		id = mPosition.id;
		position = mPosition.position;
		customerId = mPosition.customerId;
		optionId = mPosition.optionId;
		amount = mPosition.amount;
		currency = mPosition.currency;
		status = mPosition.status;	
		payout = mPosition.payout;
		isDemo = mPosition.isDemo; 		
		rate = mPosition.rate;
		entryRate = mPosition.entryRate;			
		originalRate = mPosition.originalRate;	
		endRate = mPosition.endRate;
		format = mPosition.format;
		date = mPosition.date;	
		endDate = mPosition.endDate;
		profit = mPosition.profit;
		loss = mPosition.loss;			
		sixtySeconds = mPosition.sixtySeconds;	
		assetId = mPosition.assetId;	
		name = mPosition.name;	
		tailDigits = mPosition.tailDigits;		
		winSum = mPosition.winSum;	
		loseSum = mPosition.loseSum;	
		leveratePositionId = mPosition.leveratePositionId;	
		numberUnits = mPosition.numberUnits;		
		executionDateMillis = mPosition.executionDateMillis;	
		goalRate = mPosition.goalRate;
		direction = mPosition.direction;	
		dateMillis = mPosition.dateMillis ;
		endDateMillis = mPosition.endDateMillis;
	}
}
