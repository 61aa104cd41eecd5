/*
 * Fills ImageViews with bitmaps, first from the shared memory cache by key and otherwise through
 * an AsyncTask that downloads the url. While a download runs, the view holds a transparent
 * DownloadedDrawable that weakly points to its task. That link lets a later request for the same
 * view find and cancel an older download. It also lets a finished task check that it still owns
 * the view before drawing. Downloaded bitmaps are cached under the given key and can fade in over
 * a given number of milliseconds.
 */
package com.ellebex.net.utils;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.datamng.DataManager;

import java.lang.ref.WeakReference;

/**
 * this is a helper class used to load bitmap images from server
 *
 */
public class LazyBitmapDownloader 
{
	/**
	 * Holds the view only weakly, so a view dropped during a download is not kept alive by the
	 * task.
	 */
	private static class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> 
	{
		private String url;
		private final WeakReference<ImageView> imageViewReference;
		private String bitmapKey;
		private int fadeAnimatioDurration;
		private Resources resources;
		
		public BitmapDownloaderTask( Resources res ,ImageView imageView , String bitmapKey ,int fadeAnimatioDurration) 
		{
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.resources = res;
			this.bitmapKey = bitmapKey;
			this.fadeAnimatioDurration = fadeAnimatioDurration;
		}

		@Override
		protected Bitmap doInBackground(String... params) 
		{
			// Runs on a background thread; params[0] is the url passed to execute.
			return GeneralRestClient.loadImageFromUrl(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) 
		{
			// A cancelled task neither shows nor caches its result.
			if (isCancelled()) 
			{
				bitmap = null;
			}

			if (imageViewReference != null) 
			{
				ImageView imageView = imageViewReference.get();
				// Reads the view's current placeholder task. If the view was collected, or was
				// given another request since, this is null or a different task, and the result is
				// dropped.
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Change bitmap only if this process is still associated with it
				if (this == bitmapDownloaderTask) 
				{
					if(bitmap != null)
					{
						if(DataManager.bitmapCacheManager != null)
						{
							// Caching happens only inside the ownership check, so bitmaps from
							// superseded downloads are not stored.
							DataManager.bitmapCacheManager.addBitmapToMemoryCache(bitmapKey, bitmap);
						}
						if(imageView != null)
						{
							imageView.setImageBitmap(bitmap);
							// A non-zero duration fades from transparent to the bitmap over that
							// many milliseconds; zero shows the bitmap at once.
							if(fadeAnimatioDurration != 0)
							{
								TransitionDrawable td = new TransitionDrawable(new Drawable[] {
									    new ColorDrawable(Color.TRANSPARENT),
									    new BitmapDrawable(resources, bitmap)
									});
								
									imageView.setImageDrawable(td);
									td.startTransition(fadeAnimatioDurration);
							}else
							{
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Transparent placeholder whose only job is to carry a weak link to the task filling its view.
	 */
	static class DownloadedDrawable extends ColorDrawable 
	{
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) 
		{
			super(Color.TRANSPARENT);
			bitmapDownloaderTaskReference = new WeakReference(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() 
		{
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * The cache lookup uses bitmapKey, not the url, so different urls given the same key get the
	 * same cached image.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void loadImage(Resources res, String url, ImageView imageView, String bitmapKey ,int fadeAnimatioDurration) 
	{
		Bitmap bitmap = null;
		if(DataManager.bitmapCacheManager != null)
		{
			bitmap = DataManager.bitmapCacheManager.getBitmapFromMemCache(bitmapKey);
		}
		if (bitmap != null) 
		{
			if(imageView != null)
			{
				if(fadeAnimatioDurration != 0)
				{
					TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						    new ColorDrawable(Color.TRANSPARENT),
						    new BitmapDrawable(res, bitmap)
						});
					
					imageView.setImageDrawable(td);
					td.startTransition(fadeAnimatioDurration);
				}else
				{
					imageView.setImageBitmap(bitmap);
				}
			
			}
		} 
		else if (cancelPotentialDownload(url, imageView)) 
		{
			// Reached only when cancelPotentialDownload allows a new task: either none is running,
			// or the old task's url differed and it was cancelled.
			BitmapDownloaderTask task = new BitmapDownloaderTask(res,  imageView , bitmapKey , fadeAnimatioDurration);
			// remembered so a second request for the same url is not restarted
			task.url = url;
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			if ( imageView != null)
			{
				// The placeholder is set before the task starts, so onPostExecute finds this task
				// as the view's owner.
				imageView.setImageDrawable(downloadedDrawable);
			}
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
				// is used to download several images in parallel.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			}
			else
			{
				task.execute(url);
			}
		}
	}

	/**
	 * Returns false only when the view's current task is already fetching the same url. A task
	 * with a different or null url is cancelled with interruption, and the method returns true.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) 
	{
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		if (bitmapDownloaderTask != null) 
		{
			String bitmapUrl = bitmapDownloaderTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) 
			{
				bitmapDownloaderTask.cancel(true);
			} 
			else 
			{
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}
	/**
	 * Stops any download for this view. The placeholder stays in place, and the cancelled task
	 * will neither cache nor show its bitmap.
	 */
	public static void cancelCurrentDownload(ImageView imageView) 
	{
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		if (bitmapDownloaderTask != null) 
		{
			bitmapDownloaderTask.cancel(true);
		} 
	
	}
	/**
	 * Returns null for a null view, or when the view shows anything other than a placeholder, such
	 * as a finished image.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) 
	{
		if (imageView != null)
		{
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) 
			{
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}


	
}
