/*
 * Holds a single equity value, kept as text.
 */
package com.ellebex.net.datamng;

public class GenBalanceObj 
{
	public String equity;
}
