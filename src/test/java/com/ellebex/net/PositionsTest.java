/*
 * Tests the portfolio screen against positions placed both through the UI and directly on the
 * server stub. The cases cover open lists with streamed rates and payouts, expired lists with
 * cancelled and settled rows, the rollover and double-up dialogs, the stored expired one-touch
 * list, and paging of sixty-second history. Most tests start from openBinaryTrade, which calls
 * loginWithFunds (a demo customer with 1000 in bonus funds), then opens EUR/USD's binary trade
 * screen on its last expiry. Set-up positions go through api, which fails the test unless the
 * server answers successful. serverPositions reads positions back with one filter.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellebex.net.adapters.PositionsListAdapter;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.stubs.AppHost;
import com.ellebex.stubs.Stubs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PositionsTest extends AppTestBase {

	/**
	 * Set by loginWithFunds, which must run before any test taps the main tabs or waits to return
	 * to them.
	 */
	private MainTabActivity main;

	@Test
	public void openPositionsOfEachProductAreListedWithStreamedValues() throws Exception {
		BinaryOptionTradeActivity trade = openBinaryTrade();
		// A call on EUR/USD is placed through the UI and approved; it is the one open position
		// when its id is read next.
		click(trade, R.id.callButton);
		pump(1500);
		dialog().findViewById(R.id.approveButton1).performClick();
		String id = serverPositions("FILTER[status]", "open").getJSONObject(0).getString("id");
		// A sixty-second put, a one-touch and two more binary positions are added on the server,
		// so that the roller below has other assets to step through.
		api("MODULE", "Positions", "COMMAND", "add", "product", "sixtySeconds", "assetId", "3", "ruleId", "3", "position", "put",
				"amount", "25", "expireIn", "120");
		api("MODULE", "OneTouch", "COMMAND", "add", "optionId", DataManager.getAsset(5).oneTouchOptions.get(0).id, "numberUnits", "1");
		addBinary(11, "call", false);
		addBinary(2, "put", true);

		PositionsActivity positions = openPositions(trade);
		ListView list = (ListView) positions.findViewById(R.id.positionsListView);
		// The tests take the adapter's count minus one as the row count throughout; here it must
		// be one row.
		assertEquals(1, list.getAdapter().getCount() - 1);
		String entry = rowText(list, R.id.currentRate1), shown = entry;
		JSONObject server = null;
		// Polls up to 40 times, every 250 ms, until the row's rate has moved off its first value
		// and equals the server's rate. server is null only on the first check, which never
		// reaches it because shown still equals entry.
		for (int i = 0; i < 40 && (shown.equals(entry) || !shown.equals(server.getString("rate"))); i++) {
			pump(250);
			shown = rowText(list, R.id.currentRate1);
			server = serverPositions("FILTER[id]", id).getJSONObject(0);
		}
		assertEquals(server.getString("rate"), shown);
		assertTrue(list.getChildAt(0).findViewById(R.id.currentRate1).isShown());
		// For this call, a rate above the first shown one must show winSum, a rate below it
		// loseSum, and an equal rate $0.
		int change = Double.compare(Double.parseDouble(shown), Double.parseDouble(entry));
		assertEquals("$" + (change > 0 ? server.getString("winSum") : change < 0 ? server.getString("loseSum") : "0"),
				rowText(list, R.id.payoutVal1));

		// Each rightRollerButton tap must move to the next asset, in the order listed.
		for (String name : new String[] { "USD/JPY", "Silver", "Gold/Silver", "GBP/USD" }) {
			click(positions, R.id.rightRollerButton);
			pump(1500);
			assertEquals(name, rowText(list, R.id.pAssetName1));
		}
		AppHost.show(positions);
	}

	@Test
	public void cancelledAndSettledPositionsAreListedAsExpired() throws Exception {
		BinaryOptionTradeActivity trade = openBinaryTrade();
		click(trade, R.id.callButton);
		pump(1500);
		dialog().findViewById(R.id.approveButton1).performClick();
		click(trade, R.id.putButton);
		pump(1500);
		dialog().findViewById(R.id.cancelButton1).performClick();
		pump(1500);
		String customer = String.valueOf(DataManager.currentCustomer.id);
		JSONArray server = serverPositions("FILTER[customerId]", customer);
		assertEquals("canceled", server.getJSONObject(1).getString("status"));
		// 1000 in funds minus the approved 25 call leaves 975; the cancelled put takes nothing.
		assertEquals("975.00", Stubs.ledger.balance(DataManager.currentCustomer.id));
		assertEquals("$975", text(trade, R.id.userSliderAccountBalance1));

		// the server settles at expiry; here its settle runs with a time past it, once the rate has left the entry rate
		String id = server.getJSONObject(0).getString("id"), entry = server.getJSONObject(0).getString("entryRate");
		for (int i = 0; i < 40 && serverPositions("FILTER[id]", id).getJSONObject(0).getString("rate").equals(entry); i++) {
			pump(250);
		}
		Stubs.ledger.settle(System.currentTimeMillis() + 86400000L);
		JSONObject settled = serverPositions("FILTER[id]", id).getJSONObject(0);
		// The payout is added to 975 at two decimals: a payout of 42.5 gives 1017.50, and a zero
		// payout leaves 975.00.
		assertEquals(new BigDecimal("975").add(new BigDecimal(settled.getString("payout"))).setScale(2).toPlainString(),
				Stubs.ledger.balance(DataManager.currentCustomer.id));

		trade.finish();
		// Finishing the trade screen must bring back the same main tabs instance.
		assertEquals(main, next(MainTabActivity.class));
		click(main, R.id.productTabBT);
		click(main, R.id.myportfolioTabBT);
		PositionsActivity positions = next(PositionsActivity.class);
		click(positions, R.id.expiredPositionsTabBt);
		pump(2000);
		AppHost.show(positions);
		ListView list = (ListView) positions.findViewById(R.id.positionsListView);
		// Two expired rows, the settled call and the cancelled put; the list's text must contain
		// the localized status of each.
		assertEquals(2, list.getAdapter().getCount() - 1);
		String shown = texts(list);
		assertTrue(shown, shown.contains(LanguageManager.getLanguageStringValue(settled.getString("status"))));
		assertTrue(shown, shown.contains(LanguageManager.getLanguageStringValue("canceled")));
	}

	@Test
	public void aLosingPositionRollsOverToTheNextExpiry() throws Exception {
		BinaryOptionTradeActivity trade = openBinaryTrade();
		// A call and a put go on the same option of asset 1, so once the rate moves, one of them
		// is losing.
		BinaryOption option = addBinary(1, "call", false);
		addBinary(1, "put", false);
		PositionsActivity positions = openPositions(trade);
		ListView list = (ListView) positions.findViewById(R.id.positionsListView);

		// rollover is offered on the losing one; waits until it loses by more than a tick's move
		int row = -1;
		// Polls for up to 60 s, checking both rows, for one whose rollover button is enabled and
		// whose rate is more than 0.00015 from its entry; row stays -1 if none is found.
		for (int i = 0; i < 240 && row < 0; i++) {
			pump(250);
			for (int r = 0; r < 2; r++) {
				Position p = (Position) list.getItemAtPosition(r);
				if (((PositionsListAdapter.PositionViewHolder) list.getChildAt(r).getTag()).buttonRollover.isEnabled()
						&& Math.abs(Double.parseDouble(p.rate) - Double.parseDouble(p.entryRate)) > 0.00015) {
					row = r;
				}
			}
		}
		Position losing = (Position) list.getItemAtPosition(row);
		((PositionsListAdapter.PositionViewHolder) list.getChildAt(row).getTag()).buttonRollover.performClick();
		Dialog rollOver = dialog();
		BinaryOption next = null;
		// The target is the asset's option ending 15 minutes (900000 ms) after the positions'
		// option; the loop keeps the last match, or null if there is none.
		for (BinaryOption o : DataManager.getAsset(1).binaryOptionsList) {
			next = o.endDateTimestamp == option.endDateTimestamp + 900000L ? o : next;
		}
		assertEquals(FormaterManager.hmFormater.format(new Date(next.endDateTimestamp)), text(rollOver, R.id.optionPickTextView1));
		// The 25 position rolls over at 32.5: 950 after the two 25 positions, minus the 7.50
		// difference, gives the 942.50 checked below.
		assertEquals("$32.5", text(rollOver, R.id.rollOverDialogNewInvestment));
		rollOver.findViewById(R.id.approveButton1).performClick();
		pump(2000);
		// The same dialog switches to the success message instead of closing.
		assertEquals(LanguageManager.getLanguageStringValue("successfulOperation"), text(rollOver, R.id.messageView1));
		AppHost.show("rollover", rollOver.getWindow().getDecorView());

		JSONObject server = serverPositions("FILTER[id]", losing.id).getJSONObject(0);
		assertEquals(String.valueOf(next.id), server.getString("optionId"));
		assertEquals("32.50", server.getString("amount"));
		assertEquals("942.50", Stubs.ledger.balance(DataManager.currentCustomer.id));
		rollOver.findViewById(R.id.okButton1).performClick();
		pump(500);
		// After OK, the row shows the new option's end time in timeDateFormater's format.
		assertEquals(FormaterManager.timeDateFormater.format(new Date(next.endDateTimestamp)),
				((TextView) list.getChildAt(row).findViewById(R.id.expDateAndTime1)).getText().toString());
	}

	@Test
	public void expiredOneTouchPositionsShowAgainOnReturningToTheirTab() throws Exception {
		loginWithFunds();
		// A one-touch position on asset 5 is opened and cancelled at once, so it is the only
		// expired one-touch position.
		String id = api("MODULE", "OneTouch", "COMMAND", "add", "optionId", DataManager.getAsset(5).oneTouchOptions.get(0).id, "numberUnits", "1")
				.getJSONObject("data").getString("id");
		api("MODULE", "OneTouch", "COMMAND", "cancel", "positionId", id);
		// Switches the main tabs to the one-touch product by its localized name, so the portfolio
		// opened next lists one-touch positions.
		tap(main.getWindow().getDecorView(), LanguageManager.getLanguageStringValue("oneTouch"));
		expiredPositions().finish(); // the first visit stores it
		assertEquals(main, next(MainTabActivity.class));

		// the server has nothing newer than the stored one, so the list is read from the stored ones
		PositionsActivity positions = expiredPositions();
		// Leaving and re-entering the expired tab reloads it; no dialog may appear, and the one
		// stored row must be listed.
		click(positions, R.id.openPositionsTabBt);
		pump(1500);
		click(positions, R.id.expiredPositionsTabBt);
		pump(1500);
		assertNull(dialog());
		assertEquals(1, ((ListView) positions.findViewById(R.id.positionsListView)).getAdapter().getCount() - 1);
	}

	@Test
	public void scrollingToTheEndOfSixtySecondExpiredPositionsLoadsOlderOnes() throws Exception {
		loginWithFunds();
		long hourAgo = System.currentTimeMillis() - 3600000L;
		// 31 sixty-second puts are written straight to the ledger with their own open times, each
		// carrying the customer id and token fields.
		for (int i = 0; i < 31; i++) {
			Map<String, String> form = new HashMap<String, String>();
			String[] kv = { "MODULE", "Positions", "COMMAND", "add", "product", "sixtySeconds", "assetId", "3", "ruleId", "3", "position",
					"put", "amount", "25", "expireIn", "30", "tokenCustomerId", String.valueOf(DataManager.currentCustomer.id), "token",
					ValuesAndPreferencesManager.getToken() };
			// Turns the key/value array into the form map, taking the pair at k and k+1.
			for (int k = 0; k < kv.length; k += 2) {
				form.put(kv[k], kv[k + 1]);
			}
			Stubs.ledger.api(form, hourAgo - i * 60000L); // opened a minute apart an hour ago and before
		}
		// Settling now expires all 31, since each was opened at least an hour ago with a 30 s
		// expiry.
		Stubs.ledger.settle(System.currentTimeMillis());
		tap(main.getWindow().getDecorView(), LanguageManager.getLanguageStringValue("sixtySec"));
		PositionsActivity positions = expiredPositions();
		ListView list = (ListView) positions.findViewById(R.id.positionsListView);
		// The first page holds 30 rows; scrolling to the last item must load the 31st.
		assertEquals(30, list.getAdapter().getCount() - 1);

		list.setSelection(list.getAdapter().getCount() - 1);
		pump(2000);
		assertEquals(31, list.getAdapter().getCount() - 1);
	}

	@Test
	public void aDoubleUpLeftWithoutAnAnswerShowsTheFailureAndASoldSixtySecondRowShowsSold() throws Exception {
		BinaryOptionTradeActivity trade = openBinaryTrade();
		addBinary(1, "call", false);
		PositionsActivity positions = openPositions(trade);
		ListView list = (ListView) positions.findViewById(R.id.positionsListView);
		((PositionsListAdapter.PositionViewHolder) list.getChildAt(0).getTag()).buttonDoubleUp.performClick();
		Dialog doubleUp = dialog();
		// api_path is replaced only for the approval and restored before the asserts, so later
		// requests reach the server again.
		String path = AppConfigAndVars.configData.api_path;
		AppConfigAndVars.configData.api_path = "offline"; // the request gets no answer from the API
		doubleUp.findViewById(R.id.approveButton1).performClick();
		pump(3000);
		AppConfigAndVars.configData.api_path = path;
		assertEquals(LanguageManager.getLanguageStringValue("errorOperationFailedTryAgain"), text(doubleUp, R.id.messageView1));
		assertEquals(View.VISIBLE, doubleUp.findViewById(R.id.okButton1).getVisibility());

		// history of sixty-second positions: a sold one on the row that showed a won one
		ArrayList<Position> history = new ArrayList<Position>();
		// Two hand-built history items, won then sold, are rendered by a fresh adapter in game
		// type 1 and view mode 1. The second call reuses the first item's row view, so the sold
		// item is drawn over a view last set up for a won one.
		Position p = (Position) list.getItemAtPosition(0);
		for (String status : new String[] { "won", "sold" }) {
			Position h = new Position();
			h.name = p.name;
			h.position = p.position;
			h.payout = "0";
			h.endRate = p.entryRate;
			h.endDateMillis = p.endDateMillis;
			h.status = status;
			history.add(h);
		}
		PositionsListAdapter adapter = new PositionsListAdapter(positions, R.layout.position_list_row_layout, history);
		adapter.setGameType(1);
		adapter.setPositionViewMode(1);
		View row = adapter.getView(0, null, list);
		adapter.getView(1, row, list);
		PositionsListAdapter.PositionViewHolder holder = (PositionsListAdapter.PositionViewHolder) row.getTag();
		// The reused row must show the status container with the sold text and must not leave the
		// sixty-second layout visible.
		assertEquals(View.VISIBLE, holder.statusViewContainer.getVisibility());
		assertEquals(LanguageManager.getLanguageStringValue("sold"), holder.binaryExpPosStatus.getText().toString());
		assertNotEquals(View.VISIBLE, holder.sixtySecViewLay.getVisibility());
	}

	/**
	 * Logs in a new customer, makes them demo and adds 1000 as a bonus deposit; every balance
	 * figure in these tests starts from that 1000.
	 */
	private void loginWithFunds() throws Exception {
		main = loginNewCustomer();
		api("MODULE", "Customer", "COMMAND", "edit", "isDemo", "1");
		api("MODULE", "CustomerDeposits", "COMMAND", "add", "method", "bonus", "amount", "1000");
	}

	/** Opens the portfolio of the main tabs' product on its expired tab. */
	private PositionsActivity expiredPositions() throws Exception {
		// Pumps for 3 s so the expired list has loaded before the caller reads it.
		click(main, R.id.myportfolioTabBT);
		PositionsActivity positions = next(PositionsActivity.class);
		click(positions, R.id.expiredPositionsTabBt);
		pump(3000);
		return positions;
	}

	/**
	 * Clicks every row named EUR/USD in the binary option list, then picks the option picker's
	 * last expiry.
	 */
	private BinaryOptionTradeActivity openBinaryTrade() throws Exception {
		loginWithFunds();
		tap(main.getWindow().getDecorView(), LanguageManager.getLanguageStringValue("binaryOption"));
		ListView list = (ListView) main.findViewById(R.id.tradeListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("EUR/USD".equals(((Asset) list.getAdapter().getItem(i)).name)) {
				list.performItemClick(null, i, i);
			}
		}
		BinaryOptionTradeActivity trade = next(BinaryOptionTradeActivity.class);
		pump(2000);
		// the last expiry, so the option stays open while the test runs
		click(trade, R.id.optionPicker_Bt1);
		ListView expiries = ((AlertDialog) dialog()).getListView();
		int last = expiries.getAdapter().getCount() - 1;
		expiries.performItemClick(null, last, last);
		pump(500);
		return trade;
	}

	/** Opens a position for set-up through the server, on the asset's next quarter-hour option (or its last option). */
	private static BinaryOption addBinary(int assetId, String side, boolean last) throws Exception {
		// Of the asset's options ending more than 10 minutes from now, picks the earliest, or the
		// latest when last is true. The check last == (later than the chosen one) switches to a
		// later option only when last is true. For ends at +15, +30 and +45 minutes, false gives
		// +15 and true gives +45; option stays null if none qualifies.
		BinaryOption option = null;
		for (BinaryOption o : DataManager.getAsset(assetId).binaryOptionsList) {
			if (o.endDateTimestamp > System.currentTimeMillis() + 600000L
					&& (option == null || last == o.endDateTimestamp > option.endDateTimestamp)) {
				option = o;
			}
		}
		api("MODULE", "Positions", "COMMAND", "add", "product", "regular", "optionId", String.valueOf(option.id), "position", side,
				"amount", "25");
		return option;
	}

	/** Taps the trade screen's open positions button. */
	private PositionsActivity openPositions(Activity trade) throws Exception {
		click(trade, R.id.topActionButton1);
		return next(PositionsActivity.class);
	}

	/** A text of the list's first row. */
	private static String rowText(ListView list, int id) {
		// Child 0 is the first visible row, which is item 0 only while the list is not scrolled.
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	private static JSONArray serverPositions(String... filter) throws Exception {
		// Takes one filter as a name then a value, such as FILTER[id] and an id.
		String[] kv = { "MODULE", "Positions", "COMMAND", "view", filter[0], filter[1] };
		return api(kv).getJSONArray("data");
	}

	/** A server request for set-up, with the logged-in customer's token. */
	private static JSONObject api(String... kv) throws Exception {
		// The whole answer is the assertion message, so a refused set-up shows the server's
		// reason.
		JSONObject answer = serverApi(kv);
		assertEquals(answer.toString(), "successful", answer.getJSONObject("status").getString("operationStatus"));
		return answer;
	}
}
