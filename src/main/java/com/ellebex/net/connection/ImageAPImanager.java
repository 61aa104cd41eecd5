/*
 * Builds image URLs from the hosts and paths in AppConfigAndVars.configData and passes each
 * through BaseConnectionManager.prepareUrlForSITErequest. The captcha is then fetched by an
 * AsyncTask through GeneralRestClient.loadImageFromUrl. Asset logos are handed to
 * LazyBitmapDownloader.
 */
package com.ellebex.net.connection;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.LazyBitmapDownloader;

/**
 * Loads server images into views: the registration captcha and the pairs asset logos.
 */
public class ImageAPImanager 
{
	public interface CaptchaLoadedCallback
	{
		public void onLoad();
	}
	
	/**
	 * Fetches a fresh captcha in the background and sets it on the view on the UI thread. The
	 * callback runs only once an image has arrived.
	 */
	public static void loadCaptchaImage(final ImageView imageView, final CaptchaLoadedCallback callback)
	{
		String url = BaseConnectionManager.prepareUrlForSITErequest(AppConfigAndVars.configData.site_host + "/" + AppConfigAndVars.configData.captchaImage);
		
		// THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks instead of queueing
		// behind them on the default serial executor.
		new AsyncTask<String, Void, Bitmap>()
		{
			@Override
			protected Bitmap doInBackground(String... params)
			{
				return GeneralRestClient.loadImageFromUrl(params[0]);
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap)
			{
				// When the fetch or decode fails, the view keeps its old image.
				if (bitmap != null)
				{
					imageView.setImageBitmap(bitmap);
					callback.onLoad();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}
	
	/**
	 * Shows the logo of the asset with this id, taking the retina set on dense screens. Logos are
	 * cached by URL.
	 */
	public static void loadAssetImage(Resources res, ImageView imageView, String assetId)
	{
		// A density of 2.0 or more, as on xhdpi screens, takes the retina path.
		String path = (res.getDisplayMetrics().density >= 2) ? AppConfigAndVars.configData.assetsImagesRetina : AppConfigAndVars.configData.assetsImages;
		// The path is a format string that takes the asset id as an integer, so assetId "12" gives
		// String.format(path, 12). A non-numeric id throws NumberFormatException.
		String url = BaseConnectionManager.prepareUrlForSITErequest(AppConfigAndVars.configData.imagesHost + "/" + String.format(path, Integer.parseInt(assetId)));
		LazyBitmapDownloader.loadImage(res, url, imageView, url, 0);
	}
}
