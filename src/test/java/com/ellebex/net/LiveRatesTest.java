/*
 * Checks that streamed rates keep changing on the binary option asset rows and on the trade
 * screen. It also checks that when the first configured streamer port fails, the streamer moves on
 * to the next one and stores it as the good port. Streaming is stopped and the valid ports list is
 * rebuilt from the changed config before the trade screen opens, so the reconnect uses the new
 * ports.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.connection.StreamerManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.stubs.Stubs;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class LiveRatesTest extends AppTestBase {

	/**
	 * Put first in both the main and the alternative ports, so the streamer has to pass it by.
	 */
	private static final String DEAD_PORT = "18099";

	@Test
	public void ratesMoveOnTheAssetRowsAndTheTradeScreenAndADeadFirstPortIsPassedBy() throws Exception {
		MainTabActivity main = (MainTabActivity) startApp();
		tap(main.findViewById(R.id.productScrollContainerView), LanguageManager.getLanguageStringValue("binaryOption"));
		ListView assets = (ListView) main.findViewById(R.id.tradeListView);
		// The asset rows must change from their first texts within the wait.
		changed(assets, texts(assets));

		// streaming stops (as when the main screen goes) and the port settings now name a dead port first
		StreamerManager.stopStreaming();
		pump(500);
		AppConfigAndVars.configData.mainPort = DEAD_PORT;
		AppConfigAndVars.configData.alternativePorts = new ArrayList<String>(Arrays.asList(DEAD_PORT, String.valueOf(Stubs.STREAMER_ALT_PORT)));
		// Rebuilds the valid ports list from the new port settings before any reconnect.
		StreamerManager.prepareValidPortsList(AppConfigAndVars.configData.streamerUrl);

		// Opens the asset at child index 1, passing its adapter position.
		assets.performItemClick(assets.getChildAt(1), assets.getFirstVisiblePosition() + 1, 0);
		BinaryOptionTradeActivity trade = next(BinaryOptionTradeActivity.class);
		TextView rate = (TextView) trade.findViewById(R.id.bigRatingView);
		// Two changes in a row show the rate keeps streaming on the new connection, not just a
		// first value.
		changed(rate, changed(rate, rate.getText().toString()));
		// The port that answered is the one kept as the good port.
		assertEquals(String.valueOf(Stubs.STREAMER_ALT_PORT), ValuesAndPreferencesManager.getGoodStreamerPort());
	}

	/** Pumps until the view's texts differ from before (at most 10 s); returns them. */
	private static String changed(View view, String before) {
		// Waits at most 100 rounds of 100 ms, 10 s in all; the assert then fails if the texts
		// never moved.
		for (int i = 0; i < 100 && texts(view).equals(before); i++) {
			pump(100);
		}
		assertNotEquals(before, texts(view));
		return texts(view);
	}
}
