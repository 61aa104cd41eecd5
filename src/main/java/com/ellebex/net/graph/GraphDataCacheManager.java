/*
 * Holds up to thirty graph histories in an LruCache, so the least recently used history is dropped
 * first. Callers build the key, and a miss returns null.
 */
package com.ellebex.net.graph;

import android.content.Context;
import android.util.LruCache;

/**
 * Keeps recently loaded graph histories in memory, keyed by asset id plus range suffix.
 */
public class GraphDataCacheManager 
{
	/**
	 * Counts entries, not bytes, since sizeOf is not overridden, so a 31st put evicts the least
	 * recently used history.
	 */
	private static final int MAX_CACHED_GRAPHS = 30;
	private LruCache<String, AssetGraphData> memoryCache;
	
	public GraphDataCacheManager(Context context)
	{
		memoryCache = new LruCache<String, AssetGraphData>(MAX_CACHED_GRAPHS);
	}
	
	public void addGraphDataToMemoryCache(String key, AssetGraphData graphData)
	{
		memoryCache.put(key, graphData);
	}
	
	public AssetGraphData getGraphDataFromMemoryCache(String key)
	{
		return memoryCache.get(key);
	}
}
