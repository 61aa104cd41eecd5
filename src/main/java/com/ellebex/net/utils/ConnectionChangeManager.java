/*
 * Relays network changes to a single callback. One static receiver is registered and unregistered
 * on a context, and one static callback slot is filled by setConnectivityChangeCallback. On each
 * broadcast, onReceive asks ConnectivityManager for the current state and calls onConnectNetwork
 * or onDisconnectNetwork.
 */
package com.ellebex.net.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches network changes while registered and tells the one current callback whether the
 * network came up or went down.
 */
public class ConnectionChangeManager extends BroadcastReceiver
{
	/**
	 * One shared instance, so unregister always removes the same receiver object that register
	 * added.
	 */
	private static final ConnectionChangeManager receiver = new ConnectionChangeManager();
	/**
	 * Static, so setting a callback replaces the previous one for every caller; null makes
	 * broadcasts do nothing.
	 */
	private static ConnectivityChangeCallback connectivityChangeCallback;

	public static void registerConnectivityReciever(Context context)
	{
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void unregisterConnectivityReciever(Context context)
	{
		context.unregisterReceiver(receiver);
	}

	public static void setConnectivityChangeCallback(ConnectivityChangeCallback callback)
	{
		connectivityChangeCallback = callback;
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected yet, counts as unavailable.
		return info != null && info.isConnected();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// the sticky broadcast delivered on registering is the current state, not a change
		if (isInitialStickyBroadcast() || connectivityChangeCallback == null)
			return;
		// The state is queried afresh instead of read from the intent, so the callback reflects
		// the network as it is when the broadcast is handled.
		if (isNetworkAvailable(context))
			connectivityChangeCallback.onConnectNetwork();
		else
			connectivityChangeCallback.onDisconnectNetwork();
	}

	public interface ConnectivityChangeCallback
	{
		void onConnectNetwork();
		void onDisconnectNetwork();
	}
}
