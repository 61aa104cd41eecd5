/*
 * Both flags start false, so a new StatusObj reports failure until they are set.
 */
package com.ellebex.net.datamng;

/**
 * Result flags of an API answer: whether the server accepted the request at all, and whether the
 * requested operation succeeded.
 */
public class StatusObj 
{
	public boolean isConnectionSuccessful = false;
	public boolean isOperationStatusOK = false;
}
