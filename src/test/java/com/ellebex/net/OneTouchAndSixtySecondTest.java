/*
 * Tests drive the one-touch and sixty-second trade screens against the server stubs. Each test
 * logs in a new customer, funds the account with a card deposit and opens the product's trade
 * screen for asset 1 from the products tab. Orders are placed by picking an amount from a list
 * dialog and tapping call or put, then approve confirms or cancels them. The server's positions
 * and the ledger balance are then compared with what the screen shows. The helpers at the end wrap
 * the server requests and the dialog steps the tests share.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ellebex.net.adapters.AssetsListAdapter;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.OneTouchOption;
import com.ellebex.net.drawers.PositionTimerView;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.stubs.AppHost;
import com.ellebex.stubs.Stubs;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class OneTouchAndSixtySecondTest extends AppTestBase {

	@Test
	public void oneTouchOptionOpensOnTheServerAndAFreshOneCancels() throws Exception {
		MainTabActivity main = loginNewCustomer();
		deposit(1000);
		OneTouchOptionTradeActivity trade = openTrade(main, "oneTouch", 1, OneTouchOptionTradeActivity.class);
		pump(2000);
		// Two seconds of pumping must have filled the small graph with more than a hundred
		// streamed points before any trading starts.
		assertTrue(trade.smallDynamicGraph.getGraphData().getListOfPoints().size() > 100);

		((ViewPager) trade.findViewById(R.id.productsPager)).setCurrentItem(1);
		// The test pairs the pager's second page with the filtered option at index 1, whose goal
		// rate must then appear in the bottom buttons.
		pump(1000);
		OneTouchOption option = DataManager.getAsset(1).oneTouchOptionsFiltered.get(1);
		// The option's direction picks the button: "below" is bought with put, any other direction
		// with call, and that button's content must be visible.
		boolean below = option.direction.equals("below");
		int button = below ? R.id.putButton : R.id.callButton;
		assertEquals(View.VISIBLE, trade.findViewById(below ? R.id.putButtonContent : R.id.callButtonContent).getVisibility());
		click(trade, R.id.amountView1);
		// The second amount in the list gives 2 units: the title shows it and the server records
		// numberUnits 2.
		pick(1);
		assertTrue(texts(trade.findViewById(R.id.bottomButtonLay)).contains(option.goalRate));
		assertEquals("(2 " + LanguageManager.getLanguageStringValue("units") + ")", text(trade, R.id.bottomTitle5));

		click(trade, button);
		approve(true);
		JSONObject position = positions("OneTouch").getJSONObject(0);
		assertEquals(option.id, position.getString("optionId"));
		assertEquals(2, position.getInt("numberUnits"));
		// 1000 deposited minus 200 for the two units leaves 800.00 on the ledger, which the screen
		// shows as $800 once it has been pumped.
		assertEquals("800.00", Stubs.ledger.balance(DataManager.currentCustomer.id));
		pump(1500);
		assertEquals("1", text(trade, R.id.openPosCounter));
		assertEquals("$800", text(trade, R.id.userSliderAccountBalance1));

		// A second order on the same button is cancelled in its confirmation dialog, yet the
		// server keeps it as the second position with status canceled; the balance and the open
		// counter do not change.
		click(trade, button);
		approve(false);
		assertEquals("canceled", positions("OneTouch").getJSONObject(1).getString("status"));
		assertEquals("800.00", Stubs.ledger.balance(DataManager.currentCustomer.id));
		assertEquals("1", text(trade, R.id.openPosCounter));
	}

	@Test
	public void sixtySecondPositionCountsDownAndSettlesAndAFreshOneCancels() throws Exception {
		MainTabActivity main = loginNewCustomer();
		deposit(1000);
		SixtySecondTradeActivity trade = openTrade(main, "sixtySec", 1, SixtySecondTradeActivity.class);
		pump(2000);
		assertTrue(trade.smallDynamicGraph.getGraphData().getListOfPoints().size() > 100);
		String rate = text(trade, R.id.bigRatingView);
		// Waits until the big rating view changes, which shows the rate is streamed; the shown
		// value must then equal the activity's currentRateValue.
		pumpUntil(() -> !rate.equals(text(trade, R.id.bigRatingView)));
		assertNotEquals(rate, text(trade, R.id.bigRatingView));
		assertEquals(trade.currentRateValue, text(trade, R.id.bigRatingView));

		click(trade, R.id.rightDateViewLayout);
		// The first expiry in the list must read as 30 seconds.
		pick(0);
		assertEquals("30 " + LanguageManager.getLanguageStringValue("seconds"), text(trade, R.id.optionSpinnerTextView1));
		click(trade, R.id.amountView1);
		// The second amount is 50: the server records a call of 50.00, and the balance drops from
		// 1000 to 950.00.
		pick(1);
		click(trade, R.id.callButton);
		approve(true);
		JSONObject position = positions("Positions").getJSONObject(0);
		assertEquals("call", position.getString("position"));
		assertEquals("50.00", position.getString("amount"));
		assertEquals("950.00", Stubs.ledger.balance(DataManager.currentCustomer.id));
		pump(1500);
		assertEquals("$950", text(trade, R.id.userSliderAccountBalance1));
		assertEquals("1", text(trade, R.id.openPosCounter));
		ViewGroup timers = (ViewGroup) trade.findViewById(R.id.sixtySecondsTimersHolderView);
		// Each open sixty-second position gets a PositionTimerView in the timers holder; child 0
		// belongs to this position and must be counting down.
		PositionTimerView timer = (PositionTimerView) timers.getChildAt(0);
		assertTrue(timer.getTimer().isCountingDown());
		// Tapping the timer must show the server's entry rate in TECentryrate; back then leaves
		// that view.
		timer.performClick();
		assertEquals(position.getString("entryRate"), text(trade, R.id.TECentryrate));
		trade.onBackPressed();

		click(trade, R.id.putButton);
		approve(false);
		assertEquals("canceled", positions("Positions").getJSONObject(1).getString("status"));
		assertEquals("950.00", Stubs.ledger.balance(DataManager.currentCustomer.id));
		// The cancelled put adds no timer, so the holder still has one child.
		assertEquals(1, timers.getChildCount());

		// Polls in 500 ms steps while numViewCounterContainer is visible, stopping when it hides
		// or after 45 s, whichever comes first.
		for (int waited = 0; waited < 45000 && trade.findViewById(R.id.numViewCounterContainer).getVisibility() == View.VISIBLE; waited += 500) {
			pump(500);
		}
		AppHost.show(trade);
		position = positions("Positions").getJSONObject(0);
		// Once settled, the status is won, lost or tie, the timer stays in the holder but has
		// stopped, and the balance is 950 plus the server's payout (for example, a payout of 90
		// gives 1040).
		assertTrue(position.getString("status").matches("won|lost|tie"));
		assertEquals(1, timers.getChildCount());
		assertFalse(timer.getTimer().isCountingDown());
		assertEquals(950 + position.getDouble("payout"), Double.parseDouble(Stubs.ledger.balance(DataManager.currentCustomer.id)), 0.001);
	}

	@Test
	public void anAmountAboveTheBalanceIsRefusedWithTheServersMessage() throws Exception {
		MainTabActivity main = loginNewCustomer();
		// With only 100 deposited, the amounts picked below cost more than the balance (two
		// one-touch units cost 200 in the first test).
		deposit(100);
		String refused = LanguageManager.getErrorStringValue("insufficientFunds");

		OneTouchOptionTradeActivity oneTouch = openTrade(main, "oneTouch", 1, OneTouchOptionTradeActivity.class);
		click(oneTouch, R.id.amountView1);
		pick(1);
		// No approve follows: the server refuses the order, so the dialog shows the
		// insufficientFunds text instead of a confirmation.
		click(oneTouch, DataManager.getAsset(1).oneTouchOptionsFiltered.get(0).direction.equals("below") ? R.id.putButton : R.id.callButton);
		pump(1000);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(refused));
		// The error dialog and the one-touch screen are closed before the sixty-second screen is
		// opened from the same main tabs.
		dialog().findViewById(R.id.okButton1).performClick();
		oneTouch.finish();

		SixtySecondTradeActivity sixty = openTrade(main, "sixtySec", 1, SixtySecondTradeActivity.class);
		click(sixty, R.id.amountView1);
		pick(3);
		click(sixty, R.id.callButton);
		pump(1000);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(refused));
		// Neither refusal takes money, so the ledger stays at the 100.00 deposited.
		assertEquals("100.00", Stubs.ledger.balance(DataManager.currentCustomer.id));
	}

	/** Waits for the confirmation dialog's result, then approves (or cancels) the position. */
	private static void approve(boolean approve) {
		// The dialog must already show the success text, so the server has taken the position
		// before the choice: cancelButton1 turns it into a canceled one and approveButton1 keeps
		// it. Either way, the dialog must be gone a second later.
		pump(1000);
		Dialog confirm = dialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains(LanguageManager.getLanguageStringValue("successfulOperation")));
		confirm.findViewById(approve ? R.id.approveButton1 : R.id.cancelButton1).performClick();
		pump(1000);
		assertNull(dialog());
	}

	/** Picks an item of the list dialog on screen. */
	private static void pick(int item) {
		((AlertDialog) dialog()).getListView().performItemClick(null, item, item);
		// The short pump lets the item click's result reach the screen before the caller goes on.
		pump(200);
	}

	/** Taps the product on the products tab, then the asset's row on the trade tab. */
	private <T extends BaseTradeActivity> T openTrade(MainTabActivity main, String product, int assetId, Class<T> type) throws Exception {
		// The product is found by its localized name in the product scroll container, so product
		// must be a language key such as oneTouch or sixtySec.
		click(main, R.id.productTabBT);
		tap(main.findViewById(R.id.productScrollContainerView), LanguageManager.getLanguageStringValue(product));
		ListView list = (ListView) main.findViewById(R.id.tradeListView);
		AssetsListAdapter adapter = (AssetsListAdapter) list.getAdapter();
		// Separator rows carry no asset and are skipped; every row whose asset id matches is
		// clicked, and next returns the started activity as the given type.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!adapter.isSeparatorItem(i) && adapter.getItem(i).id == assetId) {
				list.performItemClick(null, i, i);
			}
		}
		return next(type);
	}

	/** The customer's positions of the module on the server, oldest first. */
	private static JSONArray positions(String module) throws Exception {
		// Filtered by the current customer's id; the tests read index 0 as their first position
		// and index 1 as the next.
		return serverApi("MODULE", module, "COMMAND", "view", "FILTER[customerId]", String.valueOf(DataManager.currentCustomer.id)).getJSONArray("data");
	}

	/** Puts money on the logged-in customer's account, as a card deposit on the server. */
	private static void deposit(int amount) throws Exception {
		// Only the amount varies; the rest of the card form is the same on every call, and the
		// answer is not checked here.
		serverApi("MODULE", "CustomerDeposits", "COMMAND", "add", "method", "creditCard", "amount", String.valueOf(amount), "fundId", "-1", "cardType", "2",
				"cardNum", "4242424242424242", "CVV2/PIN", "123", "Address", "1 Main St", "City", "Town", "postCode", "1000",
				"Country", "840", "FirstName", "Ann", "LastName", "Lee");
	}

}
