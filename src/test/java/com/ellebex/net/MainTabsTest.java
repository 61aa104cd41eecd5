/*
 * Tests the main tab screen: the product strip, the asset type and asset lists, the trade screens
 * they open, the login banner and tabs, the network error notice and the favorites adapter.
 * Screens are followed with next, and each trade screen is finished so that next returns the same
 * MainTabActivity. Network state is set through the ConnectivityManager shadow, and the
 * connectivity broadcast is sent by hand.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.ellebex.net.adapters.AssetsListAdapter;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.stubs.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends AppTestBase {

	@Test
	public void productsAssetTypesAndAssetsOpenTheirScreens() throws Exception {
		MainTabActivity main = (MainTabActivity) startApp();
		String products = texts(main.findViewById(R.id.productScrollContainerView));
		for (String product : new String[] { "sixtySec", "binaryOption", "longTerm", "pairs", "oneTouch" }) {
			// Every product label comes from LanguageManager, so the check follows the current
			// language.
			assertTrue(products.contains(lang(product)));
		}

		// long term has more than ten assets: an asset type is picked first, then its assets are listed with rates
		pickProduct(main, "longTerm");
		// Asset types are listed first, and tapping one lists its assets.
		ListView types = (ListView) main.findViewById(R.id.productsList);
		assertTrue(texts(types).contains(lang("stocks")));
		tapRow(types, lang("currencies"));
		ListView assets = (ListView) main.findViewById(R.id.tradeListView);
		String rows = texts(assets);
		assertTrue(rows, rows.contains("EUR/USD") && rows.contains("USD/JPY") && !rows.contains("Gold"));
		// (?s) lets .* cross line breaks. The rate after EUR/USD must be 1 followed by five
		// decimals, such as 1.08345.
		assertTrue(rows, rows.matches("(?s).*EUR/USD\\s+1\\.\\d{5}.*"));
		// The bottom tabs are not slid away while the list shows.
		assertEquals(0f, main.findViewById(R.id.bottomTabHolder).getTranslationY(), 0f);
		tapRow(assets, "GBP/USD");
		BinaryOptionTradeActivity trade = next(BinaryOptionTradeActivity.class);
		// GBP/USD opens with asset_ID 2 in the intent.
		assertEquals(2, trade.getIntent().getIntExtra("asset_ID", 0));
		trade.finish();
		// Finishing the trade screen leads back to the same main screen instance.
		assertEquals(main, next(MainTabActivity.class));

		openFirstAsset(main, "binaryOption", BinaryOptionTradeActivity.class);
		openFirstAsset(main, "sixtySec", SixtySecondTradeActivity.class);
		openFirstAsset(main, "oneTouch", OneTouchOptionTradeActivity.class);
		openFirstAsset(main, "pairs", PairsOptionTradeActivity.class);

		// logged out: the account tab asks to log in, the banner opens an account or logs in
		click(main, R.id.myaccountTabBT);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(lang("loginRequiredTitle")));
		dialog().dismiss();
		click(main, R.id.mopenAccountButton);
		next(OpenAccountActivity.class).finish();
		assertEquals(main, next(MainTabActivity.class));
		// The account is opened on the server only now, after the app is already running.
		String email = openAccountOnServer();
		click(main, R.id.mloginButton);
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.userNameBox, email);
		type(login, R.id.passWordBox, PASSWORD);
		click(login, R.id.loginButton);
		assertEquals(main, next(MainTabActivity.class));
		// Once logged in, the credentials banner is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.credentialsBanner).getVisibility());

		click(main, R.id.myaccountTabBT);
		next(MyAccountActivity.class).finish();
		assertEquals(main, next(MainTabActivity.class));
		click(main, R.id.myportfolioTabBT);
		next(PositionsActivity.class);
	}

	@Test
	public void storedPlatformDataIsListedAfterCreateReturns() throws Exception {
		pickProduct(startApp(), "binaryOption");
		// A second MainTabActivity is only created, not resumed. Right after create its types list
		// is empty, and it fills within 1000 ms from the data the first run stored.
		ActivityController<MainTabActivity> again = Robolectric.buildActivity(MainTabActivity.class).create();
		ListView types = (ListView) again.get().findViewById(R.id.productsList);
		assertEquals(0, types.getAdapter().getCount());
		pump(1000);
		assertTrue(types.getAdapter().getCount() > 0);
		// The extra activity is destroyed once checked.
		again.destroy();
	}

	@Test
	public void losingTheNetworkShowsTheNotificatorWhoseRefreshReconnectsOnceItIsBack() throws Exception {
		MainTabActivity main = (MainTabActivity) startApp();
		pickProduct(main, "binaryOption");
		View notice = main.findViewById(R.id.networkErrorContainer1);
		assertEquals(View.GONE, notice.getVisibility());

		setNetwork(main, false);
		// The shadow's network is set to disconnected first, then the no-connectivity broadcast is
		// sent by hand.
		main.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		pump(200);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertTrue(texts(notice).contains(lang("tapToReconnect")));
		// Refresh while still offline only toasts the connection error, and the notice stays.
		click(main, R.id.networkErrorRefreshButton1);
		pump(200);
		assertEquals(lang("errorCheckInternetConnection"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, notice.getVisibility());

		// back before Android's broadcast: the user taps refresh
		setNetwork(main, true);
		click(main, R.id.networkErrorRefreshButton1);
		// With the network back, refresh toasts that it is reconnecting before any broadcast says
		// so.
		assertEquals(lang("reconnectingToLiveTrading"), ShadowToast.getTextOfLatestToast());
		// Waits up to 50 rounds of 100 ms, 5 s in all, for the notice to hide.
		for (int i = 0; i < 50 && notice.getVisibility() == View.VISIBLE; i++) {
			pump(100);
		}
		assertEquals(View.GONE, notice.getVisibility());
	}

	@Test
	public void theMetaTraderPromptsCancelOnlyClosesItAndAFavoriteDeletedInEditKeepsTheHeadersAfterIt() throws Exception {
		MainTabActivity main = (MainTabActivity) startApp();
		// The flag is set only for the tab click and reset at once, since the config is shared.
		// The MetaTrader prompt lists two items; item 1 opens no screen and closes the prompt.
		AppConfigAndVars.configData.isMetaTraderPlatform = true;
		click(main, R.id.myaccountTabBT);
		AppConfigAndVars.configData.isMetaTraderPlatform = false;
		AlertDialog prompt = (AlertDialog) dialog();
		assertEquals(2, prompt.getListView().getCount());
		prompt.getListView().performItemClick(null, 1, 1);
		assertNull(AppHost.follow(1000));
		assertFalse(prompt.isShowing());

		main = loginNewCustomer();
		AssetsListAdapter adapter = new AssetsListAdapter(main);
		// Rows become header, asset 1, header, asset 5, at positions 0 to 3.
		for (int id : new int[] { 1, 5 }) {
			Asset header = new Asset();
			header.isSeparator = true;
			header.type = DataManager.getAsset(id).type;
			adapter.addSeparatorItem(header);
			adapter.addItem(DataManager.getAsset(id));
		}
		adapter.setEditFavoritesMode(true);
		((AssetsListAdapter.Holder) adapter.getView(1, null, null).getTag()).deleteBt.performClick();
		assertTrue(adapter.isSeparatorItem(1));
		assertFalse(adapter.isSeparatorItem(2));
		assertEquals(1, adapter.getSeparatorPositionByType(DataManager.getAsset(5).type));
	}

	private static String lang(String key) {
		return LanguageManager.getLanguageStringValue(key);
	}

	/**
	 * Builds a wifi NetworkInfo, connected or disconnected, and sets it as the active network on
	 * the activity's ConnectivityManager shadow.
	 */
	private static void setNetwork(Activity activity, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	/** From the products tab, picks the product and taps the first asset under it. */
	private void openFirstAsset(MainTabActivity main, String product, Class<? extends Activity> screen) throws Exception {
		click(main, R.id.productTabBT);
		pickProduct(main, product);
		ListView assets = (ListView) main.findViewById(R.id.tradeListView);
		// Child index 1 is tapped, passing its adapter position, which is the first visible
		// position plus one.
		View row = assets.getChildAt(1);
		assets.performItemClick(row, assets.getFirstVisiblePosition() + 1, 0);
		next(screen).finish();
		assertEquals(main, next(MainTabActivity.class));
	}

	private static void pickProduct(Activity main, String product) {
		tap(main.findViewById(R.id.productScrollContainerView), lang(product));
	}

	/**
	 * Searches only the rows laid out as children. The first row holding the text is tapped and
	 * given 500 ms; if none holds it, the test fails naming the text.
	 */
	private static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				pump(500);
				return;
			}
		}
		fail("no row " + text);
	}
}
