/*
 * Holds one tradable asset as the server sends it, plus state kept on the client, and offers two
 * helpers: a rate-change check and a grouping of asset lists by type. setNewRateUpdate and
 * getCurrentRateChange share rate and prev_rate. The change is therefore measured between two
 * successive calls of getCurrentRateChange, not between two successive updates.
 */
package com.ellebex.net.datamng;

import java.util.ArrayList;
import java.util.HashMap;

public class Asset 
{
	// SERVER DATA OBJECT VARIABLES
	public int id;
	public String name;
	public String isTradeable;
	public String rate;
	public int tailDigits;
	public String lastUpdated;
	public String stdev;
	public String type;
	public String showInHome;
	public String dotSuspended;
	public boolean isLive;
	public String tradersChoice;
	public String bmoEnabled;
	public String pairsCall;
	public String pairsPut;
	
	// INTERNAL ASSET OBJECT VARIABLES
	public String prev_rate;
	public boolean isSeparator = false;
	public boolean isInFavorites = false;
	public boolean isBinaryOptionSorted = false;
	public boolean isBinaryReqularOptionExists = false;
	public boolean isBinaryLongTermOptionsExists = false;
	/**
	 * The lists start empty, so they are never null on a new asset.
	 */
	public ArrayList<BinaryOption> binaryOptionsList = new ArrayList<BinaryOption>();
	public ArrayList<OneTouchOption> oneTouchOptions = new ArrayList<OneTouchOption>();
	public ArrayList<OneTouchOption> oneTouchOptionsFiltered = new ArrayList<OneTouchOption>();
	public ArrayList<RuleSixtySecond> ruleSixtySeconds = new ArrayList<RuleSixtySecond>();
	
	private static final int UP = 1;
	private static final int DOWN = 2;
	private static final int NO_CHANGE = 0;
	
	public void setNewRateUpdate(final String newRate, final String newLastUpdated)
	{
		rate = newRate;
		lastUpdated = newLastUpdated;
	}
	
	/**
	 * Compares the rate with the one seen on the previous call: UP (1), DOWN (2) or NO_CHANGE (0).
	 */
	public int getCurrentRateChange()
	{
		int change = NO_CHANGE;
		
		if(rate != null && prev_rate != null && !rate.equals(prev_rate))
		{
			// Both rates must parse as doubles, or Double.valueOf throws NumberFormatException.
			// Example: prev_rate "1.2340" and rate "1.2345" give UP; calling again with no new
			// update gives NO_CHANGE, because prev_rate now equals rate.
			change = (Double.valueOf(rate) > Double.valueOf(prev_rate)) ? UP : DOWN;
		}
		prev_rate = rate;
		
		return change;
	}
	
	/**
	 * Groups the assets by type, keeping list order. Favorite assets are also put under "myAssets".
	 */
	public static HashMap<String, ArrayList<Asset>> getAssetsSortedByType(ArrayList<Asset> assets)
	{
		HashMap<String, ArrayList<Asset>> sorted = new HashMap<String, ArrayList<Asset>>();
		
		for (Asset asset : assets)
		{
			addToType(sorted, asset.type, asset);
			// A favorite asset lands in two lists: its own type's list and "myAssets".
			if (asset.isInFavorites)
				addToType(sorted, "myAssets", asset);
		}
		
		return sorted;
	}
	
	private static void addToType(HashMap<String, ArrayList<Asset>> map, String type, Asset asset)
	{
		ArrayList<Asset> list = map.get(type);
		if (list == null)
		{
			list = new ArrayList<Asset>();
			map.put(type, list);
		}
		list.add(asset);
	}
}
