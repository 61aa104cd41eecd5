/*
 * A plain pair of a type name and a count.
 */
package com.ellebex.net.datamng;

/**
 * An asset type and how many assets it holds.
 */
public class TypeVal 
{
	public String type;
	public int num;
}
