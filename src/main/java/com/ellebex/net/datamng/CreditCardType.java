/*
 * Pairs a card type id with its display name.
 */
package com.ellebex.net.datamng;

import java.io.Serializable;

/**
 * A card type the platform accepts; kept inside the serialized AppConfigDataObject.
 */
public class CreditCardType implements Serializable 
{
	/**
	 * A fixed serialVersionUID keeps stored objects readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public int cardTypeId;
	public String cardName;
	
	public CreditCardType(int cardTypeId, String cardName)
	{
		this.cardTypeId = cardTypeId;
		this.cardName = cardName;
	}
}
