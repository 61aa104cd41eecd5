/*
 * Plain holder with public fields. isSeparator marks a header row, isPicked marks the chosen row.
 */
package com.ellebex.net.adapters;

/**
 * One row of a ListPickerAdapter. realIndex is the item's index in the caller's own list (rows
 * and separators share the adapter's positions). objectChar is an optional sign, e.g. "$".
 */
public class PickerObject
{
	public String objectName;
	public String objectChar;
	public boolean isPicked;
	public boolean isSeparator;
	public int realIndex;
}
