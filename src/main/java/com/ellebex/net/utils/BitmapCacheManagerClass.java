/*
 * Keeps decoded bitmaps in memory under string keys, with the total size of the cache limited in
 * bytes rather than by entry count.
 */
package com.ellebex.net.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache for downloaded images, sized to an eighth of the app's memory class.
 */
public class BitmapCacheManagerClass 
{
	private LruCache<String, Bitmap> memoryCache;
	
	public BitmapCacheManagerClass(Context context)
	{
		// getMemoryClass is in megabytes and is turned into bytes here. A class of 64 gives
		// 67108864 bytes, and an eighth of that, 8 MB, becomes the cache budget.
		int memoryClassBytes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
		memoryCache = new LruCache<String, Bitmap>(memoryClassBytes / 8)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Measuring entries in bytes makes the LruCache limit a byte budget. Once it is
				// exceeded, the least recently used bitmaps are evicted.
				return bitmap.getByteCount();
			}
		};
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		// A second put with the same key replaces the earlier bitmap.
		memoryCache.put(key, bitmap);
	}
	
	public Bitmap getBitmapFromMemCache(String key)
	{
		// Null on a miss, including after eviction, so callers must be ready to load the image
		// again.
		return memoryCache.get(key);
	}
}
