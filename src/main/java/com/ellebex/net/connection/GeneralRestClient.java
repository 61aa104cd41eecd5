/*
 * Has two layers of requests. The synchronous make*Connection methods open a connection through
 * openConnection, read it with readResponse and return a RestResponse. On an IOException they
 * return one with a null code. The async make*Request methods run these on a new thread and repeat
 * while the code is null, then post the result to the main looper. Redirects follow the app config
 * for GET and POST, but images always follow them.
 */
package com.ellebex.net.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.utils.mLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP over HttpURLConnection. The async requests run on a background thread, retry up to
 * reconnToGo times while the server can't be reached (an HTTP error status is not retried), and
 * deliver the result on the main thread.
 */
public final class GeneralRestClient
{
	private static final int CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int READ_TIMEOUT_MILLIS = 30000;

	/** Keeps the session cookies for every later connection of the process. */
	public static void initConnectionCookieManager()
	{
		// A null store means the CookieManager's own in-memory store, and ACCEPT_ALL keeps cookies
		// from any host. Only connections opened after this call share the cookies.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	public static void makeGetRequest(final String url, final int reconnToGo, final DoneCallback doneCallback)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				RestResponse result = makeGetConnection(url);
				// The retry count is extra attempts: reconnToGo 2 means up to 3 attempts. Any HTTP
				// answer, even 500, has a code and stops the loop.
				for (int i = 0; i < reconnToGo && result.getResponseCode() == null; i++)
					result = makeGetConnection(url);
				deliver(result, doneCallback);
			}
		}).start();
	}

	public static void makePostRequest(final String url, final int reconnToGo, final List<NameValuePair> nameValuePairs,
			final DoneCallback doneCallback)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The setting is read once, so every attempt of this request uses the same
				// redirect rule.
				boolean followRedirects = AppConfigAndVars.configData.allowFolowRedirects;
				RestResponse result = makePostConnection(url, nameValuePairs, followRedirects);
				for (int i = 0; i < reconnToGo && result.getResponseCode() == null; i++)
					result = makePostConnection(url, nameValuePairs, followRedirects);
				deliver(result, doneCallback);
			}
		}).start();
	}

	private static void deliver(final RestResponse result, final DoneCallback doneCallback)
	{
		// Posting to the main looper lets onDone touch views. doneCallback must not be null,
		// because it is called without a check.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				doneCallback.onDone(result);
			}
		});
	}

	/** Synchronous GET; must not run on the main thread. */
	public static RestResponse makeGetConnection(String url)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = openConnection(url, AppConfigAndVars.configData.allowFolowRedirects);
			return readResponse(connection);
		}
		catch (IOException e)
		{
			mLogger.printError("GET " + url + " : " + e.getMessage());
			// A null code is the signal the async methods retry on.
			return new RestResponse(null, null);
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	/** Synchronous form POST; must not run on the main thread. */
	public static RestResponse makePostConnection(String url, List<NameValuePair> nameValuePairs, boolean followRedirects)
	{
		HttpURLConnection connection = null;
		try
		{
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : nameValuePairs)
			{
				if (body.length() > 0)
					body.append('&');
				// Names and values are URL-encoded, with a space becoming "+". For example, pairs
				// (a, "x y") and (b, null) give "a=x+y&b=".
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null)
					body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");

			connection = openConnection(url, followRedirects);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known in advance, so it is sent as a fixed Content-Length rather
			// than in chunks.
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			// The body is written and closed before readResponse asks for the status code.
			out.close();
			return readResponse(connection);
		}
		catch (IOException e)
		{
			mLogger.printError("POST " + url + " : " + e.getMessage());
			return new RestResponse(null, null);
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	/** Null when the image can't be fetched or decoded. */
	public static Bitmap loadImageFromUrl(String url)
	{
		HttpURLConnection connection = null;
		try
		{
			// Image requests always follow redirects, whatever the config says.
			connection = openConnection(url, true);
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		}
		catch (IOException e)
		{
			mLogger.printError("IMAGE " + url + " : " + e.getMessage());
			return null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	/** Reads the whole stream as UTF-8 text and closes it; null on a read error. */
	public static String readStream(InputStream in)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			in.close();
			// Bytes are decoded only after the whole stream is read, so a multi-byte character
			// split across two 4096-byte reads is still decoded correctly.
			return out.toString("UTF-8");
		}
		catch (IOException e)
		{
			mLogger.printError(e.getMessage());
			return null;
		}
	}

	private static HttpURLConnection openConnection(String url, boolean followRedirects) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
		connection.setReadTimeout(READ_TIMEOUT_MILLIS);
		connection.setInstanceFollowRedirects(followRedirects);
		return connection;
	}

	/** The body is read for 2xx responses only. */
	private static RestResponse readResponse(HttpURLConnection connection) throws IOException
	{
		// getResponseCode waits for the server's answer; an IOException from it reaches the
		// caller's catch and becomes a null-code result.
		int code = connection.getResponseCode();
		String body = null;
		// Bodies of non-2xx responses are left unread, so a 404 gives RestResponse(404, null).
		if (code >= 200 && code < 300)
			body = readStream(connection.getInputStream());
		return new RestResponse(code, body);
	}

	public interface DoneCallback
	{
		void onDone(RestResponse result);
	}
}
