/*
 * Holds the customer's profile and account figures. SQLDBmanager writes only the non-null text
 * fields, so a partly filled Customer can update a stored row.
 */
package com.ellebex.net.datamng;

/**
 * The logged-in customer. Every field except id is kept as text, as in the local Customer table.
 */
public class Customer 
{
	public int id;
	public String FirstName;
	public String LastName;
	public String email;
	public String phone;
	public String Country;
	public String City;
	public String postCode;
	public String accountBalance;
	public String currencySign;
	public String currency;
	public String isDemo;
	public String balance;
	public String equity;
	public String margin;
	public String MTId;
	public String MTserverUrl;
}
