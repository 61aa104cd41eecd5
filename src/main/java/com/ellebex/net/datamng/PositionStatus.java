/*
 * The three ways a settled position can end: win, lose or tie.
 */
package com.ellebex.net.datamng;

public enum PositionStatus 
{
	STATUS_WIN,
	STATUS_LOSE,
	STATUS_TIE
}
