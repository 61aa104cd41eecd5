/*
 * Stores one asset's rate history as a flat list in which an x (a Long time) is always followed by
 * its y (a Float rate). Points are only added and removed in pairs, so the list length stays even.
 * Because points are kept in time order, the first and last pairs give the domain bounds without
 * scanning, while the range bounds need a full pass over the y values.
 */
package com.ellebex.net.graph;

import java.util.ArrayList;

/**
 * The rate history of one asset, kept in time order as an interleaved x,y list that the graph
 * series uses directly (XY_VALS_INTERLEAVED).
 */
public class AssetGraphData 
{
	public String assetId;
	/**
	 * Even indices hold times and odd indices hold rates, for example [1000, 1.25, 2000, 1.27].
	 */
	private ArrayList<Number> listOfPoints = new ArrayList<Number>();
	
	public ArrayList<Number> getListOfPoints()
	{
		return listOfPoints;
	}
	
	public void addPointToList(GraphPoint point)
	{
		listOfPoints.add(point.x);
		listOfPoints.add(point.y);
	}
	
	/**
	 * Null when there are no points.
	 */
	public GraphPoint getLastPoint()
	{
		GraphPoint point = null;
		int size = listOfPoints.size();
		if (size >= 2)
		{
			point = new GraphPoint();
			point.x = listOfPoints.get(size - 2).longValue();
			point.y = listOfPoints.get(size - 1).floatValue();
		}
		return point;
	}
	
	public void removeFirstPoint()
	{
		if (listOfPoints.size() >= 2)
		{
			// Removing index 0 twice drops the x and then the y that slid into its place.
			listOfPoints.remove(0);
			listOfPoints.remove(0);
		}
	}
	
	public void removeLastPoint()
	{
		int size = listOfPoints.size();
		if (size >= 2)
		{
			// The last element goes first, so size - 2 still points at the matching x.
			listOfPoints.remove(size - 1);
			listOfPoints.remove(size - 2);
		}
	}
	
	/**
	 * True when the first point has slid past the left edge of the view, so it is the one to drop.
	 */
	public boolean isFirstPointInDomainView(long minDomainValue)
	{
		return !listOfPoints.isEmpty() && listOfPoints.get(0).longValue() < minDomainValue;
	}
	
	/**
	 * Appends the points of newer data that lie after this data's last point.
	 */
	public void mergeNewGraphData(AssetGraphData newData)
	{
		GraphPoint last = getLastPoint();
		ArrayList<Number> newPoints = newData.getListOfPoints();
		for (int i = 0; i + 1 < newPoints.size(); i += 2)
		{
			// Example: with a last x of 1000 and new x values 900, 1000 and 1100, only the 1100
			// pair is appended.
			if (last == null || newPoints.get(i).longValue() > last.x)
			{
				listOfPoints.add(newPoints.get(i));
				listOfPoints.add(newPoints.get(i + 1));
			}
		}
	}
	
	public Long getMinDomainValue()
	{
		return listOfPoints.isEmpty() ? 0L : listOfPoints.get(0).longValue();
	}
	
	public Long getMaxDomainValue()
	{
		// size - 2 is the x of the last pair.
		return listOfPoints.isEmpty() ? 0L : listOfPoints.get(listOfPoints.size() - 2).longValue();
	}
	
	public Float getMinRangeValue()
	{
		float min = Float.MAX_VALUE;
		for (int i = 1; i < listOfPoints.size(); i += 2)
			min = Math.min(min, listOfPoints.get(i).floatValue());
		// An empty list gives 0 rather than Float.MAX_VALUE.
		return listOfPoints.isEmpty() ? 0f : min;
	}
	
	public Float getMaxRangeValue()
	{
		float max = -Float.MAX_VALUE;
		for (int i = 1; i < listOfPoints.size(); i += 2)
			max = Math.max(max, listOfPoints.get(i).floatValue());
		return listOfPoints.isEmpty() ? 0f : max;
	}
}
