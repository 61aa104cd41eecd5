/*
 * End-to-end Robolectric tests of the binary, long-term and pairs trade screens. openTrade logs in
 * a new customer and opens an asset's screen, deposit funds the account through the balance
 * slider, and pickLastExpiry selects an option. The trade helper then taps call or put and returns
 * the confirmation dialog. The checks compare the UI with the stub server's positions and balance,
 * reading private fields by reflection where needed. Fixed pumps after each tap give the app's
 * requests time to finish.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidplot.xy.XYPlot;
import com.ellebex.net.adapters.BinaryOptionsListAdapter;
import com.ellebex.net.animation.AnimationManager;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.drawers.LabelRateDrawer;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.graph.DynamicGraph;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.FormaterManager;
import com.ellebex.net.utils.UtilityFunctions;
import com.ellebex.stubs.Stubs;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BinaryTradeTest extends AppTestBase {

	@Test
	public void binaryScreenShowsGraphAndRateThenOpensAndCancelsPositions() throws Exception {
		// Graph, rate label, a placed trade, three cancels and the cancel limit are checked in one
		// run, since the limit depends on the earlier cancels.
		BinaryOptionTradeActivity trade = openTrade("binaryOption", "EUR/USD", BinaryOptionTradeActivity.class);
		AssetGraphData graph = trade.smallDynamicGraph.getGraphData();
		assertTrue(graph.getListOfPoints().size() > 200);
		// 3540000 ms is 59 minutes, so the graph history starts nearly an hour back.
		assertTrue(graph.getMinDomainValue() <= System.currentTimeMillis() - 3540000L);
		assertLabelFollowsStreamer(trade, 1);
		deposit(trade, "1000");

		type(trade, R.id.amountView1, "100");
		// An amount of 100 is shown with a $175 return.
		assertEquals("$175", text(trade, R.id.bottomTitle2));
		String expiry = pickLastExpiry(trade);
		assertEquals(expiry, text(trade, R.id.optionSpinnerTextView1));

		Dialog confirm = trade(trade, R.id.callButton);
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("EUR/USD\n"));
		click(confirm, R.id.approveButton1);
		assertFalse(confirm.isShowing());
		// Index 0 is the first position placed, since serverPositions lists oldest first.
		JSONObject position = serverPositions().getJSONObject(0);
		assertEquals("call", position.getString("position"));
		assertEquals("100.00", position.getString("amount"));
		assertEquals("open", position.getString("status"));
		// 1000 deposited minus 100 traded leaves 900.00.
		assertEquals("900.00", Stubs.ledger.balance(DataManager.currentCustomer.id));
		// Gives the screen time to refresh the counter and balance after the trade.
		pump(1500);
		assertEquals("1", text(trade, R.id.openPosCounter));
		assertEquals("$900", text(trade, R.id.userSliderAccountBalance1));

		// Each cancelled put is position i. The balance returns to 900.00 and the open counter
		// stays at 1.
		for (int i = 1; i <= 3; i++) {
			confirm = trade(trade, R.id.putButton);
			click(confirm, R.id.cancelButton1);
			assertFalse(confirm.isShowing());
			assertEquals("canceled", serverPositions().getJSONObject(i).getString("status"));
			assertEquals("900.00", Stubs.ledger.balance(DataManager.currentCustomer.id));
			assertEquals("1", text(trade, R.id.openPosCounter));
		}
		// after three cancels in an hour the server forbids cancelling: only OK is offered
		confirm = trade(trade, R.id.putButton);
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.okButton1).getVisibility());
		assertEquals(View.INVISIBLE, confirm.findViewById(R.id.btContainer1).getVisibility());
		click(confirm, R.id.okButton1);
		// The fourth put could not be cancelled, so it stays open next to the first call.
		assertEquals("2", text(trade, R.id.openPosCounter));
	}

	@Test
	public void longTermScreenTradesAnExpiryOnAnotherDay() throws Exception {
		BinaryOptionTradeActivity trade = openTrade("longTerm", "GBP/USD", BinaryOptionTradeActivity.class);
		assertEquals(LanguageManager.getLanguageStringValue("longTerm"), text(trade, R.id.actionTitle1));
		deposit(trade, "500");
		pickLastExpiry(trade);
		assertTrue(text(trade, R.id.timeTitleView).matches("\\d\\d/\\d\\d/\\d{4}"));

		// The static config is changed only around this trade, so other tests see it unchanged.
		AppConfigAndVars.configData.disableCancelInProducts.add("longTerm");
		Dialog confirm = trade(trade, R.id.callButton);
		AppConfigAndVars.configData.disableCancelInProducts.remove("longTerm");
		assertEquals(View.INVISIBLE, confirm.findViewById(R.id.btContainer1).getVisibility());
		click(confirm, R.id.okButton1);
		JSONObject position = serverPositions().getJSONObject(0);
		// The first ten characters are the yyyy-MM-dd part, so open and end fall on different
		// days.
		assertNotEquals(position.getString("date").substring(0, 10), position.getString("endDate").substring(0, 10));
		// 500 minus the 25 traded with no amount typed.
		assertEquals("475.00", Stubs.ledger.balance(DataManager.currentCustomer.id));
		assertEquals("1", text(trade, R.id.openPosCounter));
	}

	@Test
	public void pairsScreenLoadsBothAssetImagesAndTrades() throws Exception {
		PairsOptionTradeActivity trade = openTrade("pairs", "Gold/Silver", PairsOptionTradeActivity.class);
		assertEquals(LanguageManager.getLanguageStringValue("pairs"), text(trade, R.id.actionTitle1));
		// Both pairs images must match the server's images for asset 11.
		assertServerImage(trade, R.id.leftPairsImageView, DataManager.getAsset(11).pairsPut);
		assertServerImage(trade, R.id.rightPairsImageView, DataManager.getAsset(11).pairsCall);
		assertTrue(trade.smallDynamicGraph.getGraphData().getListOfPoints().size() > 200);
		assertLabelFollowsStreamer(trade, 11);
		deposit(trade, "1000");
		pickLastExpiry(trade);

		click(trade(trade, R.id.putButton), R.id.approveButton1);
		JSONObject position = serverPositions().getJSONObject(0);
		assertEquals("11", position.getString("assetId"));
		assertEquals("put", position.getString("position"));
		// 1000 minus the 25 traded with no amount typed.
		assertEquals("975.00", Stubs.ledger.balance(DataManager.currentCustomer.id));
		assertEquals("1", text(trade, R.id.openPosCounter));
	}

	@Test
	public void refusedAmountsShowTheirMessage() throws Exception {
		BinaryOptionTradeActivity trade = openTrade("binaryOption", "EUR/USD", BinaryOptionTradeActivity.class);
		pickLastExpiry(trade);
		type(trade, R.id.amountView1, "99999");
		// An amount above the maximum is shown as $5000.
		assertEquals("$5000", text(trade, R.id.amountView1));
		type(trade, R.id.amountView1, "10");
		// 10 is below the minimum, so the trade is refused with amountTooLow.
		assertRefused(trade, "amountTooLow");
		trade.investmentAmountEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Finishing the edit raises the field to the $25 minimum. Nothing was deposited, so the
		// next trade is refused for funds.
		assertEquals("$25", text(trade, R.id.amountView1));
		assertRefused(trade, "insufficientFunds");
		// Neither refusal reached the server.
		assertEquals(0, serverPositions().length());
	}

	@Test
	public void aStreamMessageWithTheRateThenTheTimeKeepsTheRate() throws Exception {
		BinaryOptionTradeActivity trade = openTrade("binaryOption", "EUR/USD", BinaryOptionTradeActivity.class);
		// Streaming is stopped first, so only the hand-made message below can set the rate.
		trade.removeAssetsFromStreaming();
		pump(1500);
		// The message array holds the asset's rate element first and a time element after it; the
		// time element must not erase the rate.
		trade.onStream("[{\"asset_1\":{\"rate\":\"1.23456\",\"lastUpdated\":\""
				+ FormaterManager.streamerTimeFormater.format(new Date()) + "\"}},{\"time\":" + System.currentTimeMillis() + "}]");
		pump(300);
		assertEquals("1.23456", trade.currentRateValue);
	}

	@Test
	public void amountFieldTakesTwoPointsAndAnAssetWithoutOptions() throws Exception {
		BinaryOptionTradeActivity trade = openTrade("binaryOption", "EUR/USD", BinaryOptionTradeActivity.class);
		type(trade, R.id.amountView1, "..");
		// Text with two points is shown as $0.
		assertEquals("$0", text(trade, R.id.amountView1));

		// the last expiry is picked, then the screen swipes to an asset whose one option is over
		pickLastExpiry(trade);
		// The other page of the pager.
		int page = trade.tradePager.getCurrentItem() == 0 ? 1 : 0;
		ArrayList<BinaryOption> options = DataManager.getAsset(trade.localAssetIDs.get(page)).binaryOptionsList;
		// That asset is left with one option, which expired a minute ago.
		options.subList(1, options.size()).clear();
		options.get(0).endDateTimestamp = System.currentTimeMillis() - 60000;
		trade.tradePager.setCurrentItem(page);
		pump(500);
		// No valid option leaves the expiry text empty.
		assertEquals("", text(trade, R.id.optionSpinnerTextView1));
		type(trade, R.id.amountView1, "50");
		// The amount field still accepts input without an option.
		assertEquals("$50", text(trade, R.id.amountView1));
	}

	@Test
	public void aRefusedCancelShowsItsMessageWithItsIcon() throws Exception {
		BinaryOptionTradeActivity trade = openTrade("binaryOption", "EUR/USD", BinaryOptionTradeActivity.class);
		deposit(trade, "1000");
		pickLastExpiry(trade);
		Dialog confirm = trade(trade, R.id.callButton);
		// cancelled elsewhere first, so the server refuses the screen's cancel
		serverApi("MODULE", "Positions", "COMMAND", "cancel", "positionId", serverPositions().getJSONObject(0).getString("id"));
		click(confirm, R.id.cancelButton1);
		assertEquals(LanguageManager.getLanguageStringValue("failedCancelingPosition"), text(confirm, R.id.messageView1));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.messageIconView1).getVisibility());
	}

	@Test
	public void rateLabelGraphAndBlinkWorkAsBuiltFromAnyCaller() throws Exception {
		Activity main = startApp();
		// a label inflated from a layout draws
		LabelRateDrawer inflated = new LabelRateDrawer(main, Robolectric.buildAttributeSet().build());
		inflated.layout(0, 0, 300, 200);
		inflated.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));

		// the label is as high as its 10 dp bold text plus 8 dp padding
		LabelRateDrawer label = new LabelRateDrawer(main, 0, 0, 0);
		label.layout(0, 0, 300, 200);
		label.setDrawerTailDigitFormater(5);
		label.updateLabel(1.2f, 1f, 2f, Color.RED);
		Paint text = new Paint();
		text.setTextSize(UtilityFunctions.pxFromDp(main, 10));
		text.setTypeface(Typeface.DEFAULT_BOLD);
		Paint.FontMetrics fm = text.getFontMetrics();
		// Compared within 0.01 px.
		assertEquals(UtilityFunctions.pxFromDp(main, 8) + Math.abs(fm.ascent) + Math.abs(fm.descent),
				field(label, "rectYend") - field(label, "rectYstart"), 0.01f);

		// a one-finger drag on a graph that has no data yet
		DynamicGraph graph = new DynamicGraph(main, new XYPlot(main, ""), false);
		// A 20 px drag to the left on a graph without data; the test passes only if nothing
		// throws.
		graph.handleGraphScrollAndMoveEvents(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		graph.handleGraphScrollAndMoveEvents(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 80, 50, 0));

		// a trade blink given a color value keeps that color when it ends
		LinearLayout blink = new LinearLayout(main);
		AnimationManager.makeBlinkAnimationTrade(main, blink, Color.RED, false, true);
		Transformation t = new Transformation();
		// Driving the animation to 1000 ms and then 5000 ms makes it end, so its end handling
		// runs.
		AnimationManager.fadeOutAnimationTradeScreen.getTransformation(1000, t);
		AnimationManager.fadeOutAnimationTradeScreen.getTransformation(5000, t);
		pump(100);
		assertEquals(View.VISIBLE, blink.getVisibility());
		// The view keeps the colour passed in after the blink ends.
		assertEquals(Color.RED, ((ColorDrawable) blink.getBackground()).getColor());
	}

	private static float field(LabelRateDrawer label, String name) throws Exception {
		// Reflection reads a private float field of the label.
		Field f = LabelRateDrawer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getFloat(label);
	}

	/**
	 * A refused trade shows the error text in the message view, and OK closes the dialog.
	 */
	private static void assertRefused(BaseTradeActivity trade, String error) {
		click(trade, R.id.callButton);
		pump(1500);
		Dialog confirm = dialog();
		assertEquals(LanguageManager.getErrorStringValue(error), text(confirm, R.id.messageView1));
		click(confirm, R.id.okButton1);
		assertFalse(confirm.isShowing());
	}

	/** The view shows the image the server sends for that asset. */
	private static void assertServerImage(Activity activity, int id, String assetId) throws Exception {
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
		// The image URL is built from the config's assetsImages pattern with the asset id as an
		// int.
		byte[] png = new URL("http://localhost:" + Stubs.HTTP_PORT + "/" + String.format(AppConfigAndVars.configData.assetsImages,
				Integer.parseInt(assetId))).openStream().readAllBytes();
		Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(sent.getWidth(), shown.getWidth());
		// The shown and sent images must have the same width and the same pixel at (1, 1).
		assertEquals(sent.getPixel(1, 1), shown.getPixel(1, 1));
	}

	/** Logs a new customer in, taps the product and the asset, and returns the trade screen once its graph is in. */
	private <T extends Activity> T openTrade(String product, String asset, Class<T> type) throws Exception {
		MainTabActivity main = loginNewCustomer();
		tap(main.getWindow().getDecorView(), LanguageManager.getLanguageStringValue(product));
		ListView list = (ListView) main.findViewById(R.id.tradeListView);
		// Every row whose asset name matches is clicked; the loop does not stop at the first.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (asset.equals(((Asset) list.getAdapter().getItem(i)).name)) {
				list.performItemClick(null, i, i);
			}
		}
		T trade = next(type);
		// Gives the trade screen time to load its graph.
		pump(2000);
		return trade;
	}

	/** The rate label and the big rate take the streamed rates, which the server's platform data also reports. */
	private static void assertLabelFollowsStreamer(BaseTradeActivity trade, int assetId) throws Exception {
		// drawnText is read by reflection, since the label keeps its text private.
		Field drawn = trade.labelRateDrawer.getClass().getDeclaredField("drawnText");
		drawn.setAccessible(true);
		String first = (String) drawn.get(trade.labelRateDrawer);
		boolean followed = false;
		// Up to 40 rounds of 200 ms, 8 s in all. The label must change from its first text, equal
		// the server's rate and equal the big rate view.
		for (int i = 0; i < 40 && !followed; i++) {
			pump(200);
			String label = (String) drawn.get(trade.labelRateDrawer);
			followed = !label.equals(first) && label.equals(serverRate(assetId)) && label.equals(text(trade, R.id.bigRatingView));
		}
		assertTrue(followed);
	}

	private static String serverRate(int assetId) throws Exception {
		URL url = new URL("http://localhost:" + Stubs.HTTP_PORT + "/platformAjax/getJsonFile/PlatformData.json");
		JSONArray assets = new JSONObject(new String(url.openStream().readAllBytes(), "UTF-8")).getJSONObject("data").getJSONArray("assets");
		for (int i = 0; i < assets.length(); i++) {
			if (assets.getJSONObject(i).getInt("id") == assetId) {
				return assets.getJSONObject(i).getString("rate");
			}
		}
		// Null when the asset is not listed, which makes the comparison above fail.
		return null;
	}

	/** A virtual deposit through the balance slider's deposit button. */
	private static void deposit(BaseTradeActivity trade, String amount) {
		click(trade, R.id.depositMoneyBt);
		AlertDialog dialog = (AlertDialog) dialog();
		((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(amount);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(1500);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(1500);
	}

	/** Opens the expiry picker and taps its last expiry; returns the time it showed. */
	private static String pickLastExpiry(BinaryOptionTradeActivity trade) {
		click(trade, R.id.optionPicker_Bt1);
		ListView list = ((AlertDialog) dialog()).getListView();
		BinaryOptionsListAdapter adapter = (BinaryOptionsListAdapter) list.getAdapter();
		// The list's last row, the latest expiry shown.
		int last = adapter.getCount() - 1;
		list.performItemClick(null, last, last);
		pump(1500);
		return adapter.getItem(last).expiryTime;
	}

	/** Taps call or put and returns the confirmation once the server has answered. */
	private static Dialog trade(BaseTradeActivity trade, int button) {
		click(trade, button);
		pump(1500);
		Dialog confirm = dialog();
		assertNotNull(confirm);
		// Fails unless the confirmation reports success.
		assertEquals(LanguageManager.getLanguageStringValue("successfulOperation"), text(confirm, R.id.messageView1));
		return confirm;
	}

	/** The customer's positions as the server holds them, oldest first. */
	private static JSONArray serverPositions() throws Exception {
		JSONArray data = serverApi("MODULE", "Positions", "COMMAND", "view").optJSONArray("data");
		// An answer without a data array counts as no positions.
		return data == null ? new JSONArray() : data;
	}

	/**
	 * Unlike the base class click, this one also pumps 1500 ms so the server's answer reaches the
	 * dialog.
	 */
	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		pump(1500);
	}
}
