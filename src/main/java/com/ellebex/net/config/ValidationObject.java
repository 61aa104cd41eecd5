/*
 * Holds public, mutable fields with no logic; every field starts at its Java default except
 * isRegulationApproved, which starts true.
 */
package com.ellebex.net.config;

public class ValidationObject {
	public int id;
	public boolean isRegulationApproved = true;
	public String currency;
	public String FirstName;
	public String LastName;
	public int account;
	public String accountBalance;
	public long androidTokenExpiry;
	public String androidToken;
	public String MTserverURL;
	public String MTid;
	public String equity;
	public String balance;
	public String margin;
}
