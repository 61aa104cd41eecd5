/*
 * Holds one saved card; isDumy is the only value the constructor sets, and all the others start
 * null.
 */
package com.ellebex.net.datamng;

/**
 * A credit card the customer saved on the server. A dummy entry stands for "add a new card".
 */
public class CreditCardUser 
{
	public String id;
	public String fundId;
	public String cardNum;
	public String cardType;
	public boolean isDumy;
	
	public CreditCardUser(boolean isDumy)
	{
		this.isDumy = isDumy;
	}
}
