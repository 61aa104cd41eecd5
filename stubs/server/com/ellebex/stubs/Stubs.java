// Stands in for the platform's servers as a whole: starts the HTTP site/API and the streamer on localhost and
// the one-second market tick that moves rates, settles expired positions and streams the new values.
package com.ellebex.stubs;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One Market and Ledger back both servers; each tick moves rates, settles, then pushes, so
 * streamed values include that settlement; a RuntimeException skips only that tick.
 */
public final class Stubs {

	public static final int HTTP_PORT = 18080, STREAMER_PORT = 18082, STREAMER_ALT_PORT = 18083;

	/** The accounts and positions, for a test to open the account it logs in with. */
	public static Ledger ledger;
	private static TradingServer http;
	private static StreamerServer streamer;
	private static ScheduledExecutorService ticker;

	/** Starts the servers once; they stay up for later callers (a streamer port can't be bound again soon after). */
	public static synchronized void startAll() throws Exception {
		if (http != null) {
			return;
		}
		final Market market = new Market();
		ledger = new Ledger(market, TradingServer.countryNames());
		http = new TradingServer(market, ledger);
		http.start(HTTP_PORT);
		streamer = new StreamerServer(market, ledger);
		streamer.start(STREAMER_PORT, STREAMER_ALT_PORT);
		ticker = Executors.newSingleThreadScheduledExecutor();
		ticker.scheduleAtFixedRate(() -> {
			try {
				long now = System.currentTimeMillis();
				market.tick(now);
				ledger.settle(now);
				streamer.push(now);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	public static synchronized void stopAll() {
		ticker.shutdownNow();
		streamer.stop();
		http.stop();
		http = null;
	}
}
