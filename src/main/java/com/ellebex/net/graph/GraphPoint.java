/*
 * One rate sample, with the time in epoch millis as x and the rate as y.
 */
package com.ellebex.net.graph;

/**
 * One rate sample: x is the time in epoch millis, y the rate.
 */
public class GraphPoint 
{
	public long x;
	public float y;
}
