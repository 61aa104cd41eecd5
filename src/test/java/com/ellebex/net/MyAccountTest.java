/*
 * Tests My Account and the screens its menu opens: balance and name, personal details saved and
 * read back from the server, the password change, language settings and the help tutorial, plus
 * the picker adapter on its own. Screens are opened through menu, which taps a menu row by its
 * translated label, and followed with next. Changes are checked both on screen and by asking the
 * server through serverApi. The password change is proved by logging out and logging in again.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.adapters.ListPickerAdapter;
import com.ellebex.net.adapters.PickerObject;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.ChangePasswordDialog;
import com.ellebex.net.help.UserTutorialDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.stubs.Stubs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyAccountTest extends AppTestBase {

	@Test
	public void myAccountShowsTheServerBalanceAndOpensEachMenuScreen() throws Exception {
		MyAccountActivity account = openMyAccount(loginNewCustomer());
		// The shown balance is the ledger's balance for the current customer, with a dollar sign
		// in front.
		assertEquals("$" + Stubs.ledger.balance(DataManager.currentCustomer.id), text(account, R.id.balanceView1));
		assertEquals("Ann Lee", text(account, R.id.customerNameView1));

		menu(account, "depositFunds");
		((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
		next(DepositFundsActivity.class);
		menu(account, "portfolio");
		next(PositionsActivity.class);
		menu(account, "personalDetails");
		next(PersonalDetailsActivity.class);
		menu(account, "settings");
		next(SettingsActivity.class);
		click(account, R.id.backToTraidingBt1);
		// The back to trading button finishes My Account.
		assertTrue(account.isFinishing());
	}

	@Test
	public void personalDetailsEditIsSavedOnTheServerAndReadBack() throws Exception {
		MyAccountActivity account = openMyAccount(loginNewCustomer());
		PersonalDetailsActivity details = openDetails(account);
		String email = ValuesAndPreferencesManager.getCurrentUserLoginName();
		assertEquals(email, text(details, R.id.emailEditView1));
		assertEquals("Lee", text(details, R.id.lastNameEditView1));
		assertEquals("United States", text(details, R.id.countryEditView1));
		type(details, R.id.emailEditView1, "other@example.com"); // not editable in the served settings
		// Changing that field leaves the save button disabled.
		assertFalse(details.findViewById(R.id.saveChangesBt1).isEnabled());
		type(details, R.id.emailEditView1, email);

		type(details, R.id.firstNameEditView1, "Anna");
		click(details, R.id.countryEditView1);
		pump(1000);
		ListView countries = (ListView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
		pickItem(countries, "Germany");
		assertEquals("Germany", text(details, R.id.countryEditView1));
		// The server's answer to the save is given 1500 ms.
		click(details, R.id.saveChangesBt1);
		pump(1500);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(LanguageManager.getLanguageStringValue("successfullyUpdated")));
		// Save is disabled again once the changes are stored.
		assertFalse(details.findViewById(R.id.saveChangesBt1).isEnabled());

		// The server's "view" answer holds the customer under "data".
		JSONObject onServer = serverApi("MODULE", "Customer", "COMMAND", "view").getJSONObject("data");
		assertEquals("Anna", onServer.getString("FirstName"));
		assertEquals("Germany", onServer.getString("Country"));
		details.finish();
		// A freshly opened screen shows the saved values, so they are read back rather than left
		// over on the old screen.
		details = openDetails(account);
		assertEquals("Anna", text(details, R.id.firstNameEditView1));
		assertEquals("Germany", text(details, R.id.countryEditView1));
	}

	@Test
	public void changePasswordRefusesBadInputSavesAGoodOneThatWorksAtTheNextLogin() throws Exception {
		MyAccountActivity account = openMyAccount(loginNewCustomer());
		String email = ValuesAndPreferencesManager.getCurrentUserLoginName();
		PersonalDetailsActivity details = openDetails(account);
		click(details, R.id.changePasswordBt1);
		Dialog change = dialog();
		assertTrue(change instanceof ChangePasswordDialog);
		// Each row holds a password, its repeat and the expected message key: empty fields, a
		// repeat that differs, and a password with a dash. Each refusal is a separate dialog over
		// the change dialog, which stays open.
		String[][] refused = { { "", "", "loginMissingFieldsTitle" }, { "abc123", "abc124", "repeatNewPassword" },
				{ "abc-12", "abc-12", "invalidPassword" } };
		for (String[] r : refused) {
			passwords(change, r[0], r[1]);
			Dialog alert = dialog();
			assertTrue(r[2], texts(alert.getWindow().getDecorView()).contains(LanguageManager.getLanguageStringValue(r[2])));
			alert.dismiss();
			assertTrue(change.isShowing());
		}
		// A good pair closes the change dialog at once, and the server's answer comes later.
		passwords(change, "newpass7", "newpass7");
		assertFalse(change.isShowing());
		pump(1500);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(LanguageManager.getLanguageStringValue("successfullyUpdated")));
		dialog().dismiss();
		details.finish();

		// The top action button logs out: the current customer is cleared and the login screen
		// opens.
		click(account, R.id.topActionButton1);
		LoginActivity login = next(LoginActivity.class);
		assertNull(DataManager.currentCustomer);
		type(login, R.id.userNameBox, email);
		// The old password is refused by the server after the change.
		type(login, R.id.passWordBox, PASSWORD);
		click(login, R.id.loginButton);
		pump(1500);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(LanguageManager.getLanguageStringValue("loginFailedMessage")));
		dialog().dismiss();
		type(login, R.id.passWordBox, "newpass7");
		click(login, R.id.loginButton);
		next(MainTabActivity.class);
	}

	@Test
	public void settingsShowVersionAndTimeZoneAndKeepAPickedLanguageAfterARestart() throws Exception {
		SettingsActivity settings = openSettings(openMyAccount(loginNewCustomer()));
		assertEquals("v1.0", text(settings, R.id.versionInfoView));
		// The time zone uses the "z" pattern in the US locale, the default zone's short name.
		assertEquals(new SimpleDateFormat("z", Locale.US).format(new Date()), text(settings, R.id.timeZoneView));
		assertEquals("English", text(settings, R.id.lang_name1));

		click(settings, R.id.lang_pickBt);
		pickItem(((AlertDialog) dialog()).getListView(), "Deutsch");
		pump(1500);
		assertEquals("Deutsch", text(settings, R.id.lang_name1));
		// The titles switch at once; texts in the downloaded language carry a "[de] " prefix.
		assertEquals("[de] Settings", text(settings, R.id.actionTitle1));
		assertEquals("[de] Language", text(settings, R.id.languageTitle1));

		// After a restart the language is still "de", and the screen texts show the prefix.
		Activity restarted = startApp();
		assertEquals("de", LanguageManager.getCurrentLanguageLocal());
		assertTrue(texts(restarted.getWindow().getDecorView()).contains("[de] "));
	}

	@Test
	public void aLanguageThatCannotBeDownloadedSaysSoAndLeavesTheSettingsUsable() throws Exception {
		SettingsActivity settings = openSettings(openMyAccount(loginNewCustomer()));
		// With the site unreachable the download fails: no dialog is left and a toast reports the
		// failure.
		AppConfigAndVars.configData.site_host = "localhost:1"; // the site can't be reached
		click(settings, R.id.lang_pickBt);
		pickItem(((AlertDialog) dialog()).getListView(), "Deutsch");
		pump(1500);
		assertNull(dialog());
		assertEquals(LanguageManager.getLanguageStringValue("failedLoadingLanguage"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpTutorialStepsThroughItsPagesAndFinishesOnTheFirstTradeScreen() throws Exception {
		BaseTradeActivity.startedOnce = true; // a fresh process: other tests may have opened a trade screen in this one
		MainTabActivity main = loginNewCustomer();
		tap(main.findViewById(R.id.productScrollContainerView), LanguageManager.getLanguageStringValue("binaryOption"));
		ListView assets = (ListView) main.findViewById(R.id.tradeListView);
		// Position 1 is tapped with a null view.
		assets.performItemClick(null, 1, 1);
		BinaryOptionTradeActivity trade = next(BinaryOptionTradeActivity.class);
		// The tutorial shows once the trade screen gets window focus.
		trade.onWindowFocusChanged(true);
		pump(300);
		Dialog tutorial = dialog();
		assertTrue(tutorial instanceof UserTutorialDialog);
		View screen = tutorial.getWindow().getDecorView();
		String[] captions = { "helpClickToIncrease", "helpChooseExpiry", "helpClickPutOrCall", "helpSwipeBanner", "helpCustomerInfo",
				"helpClickOpenPositions" };
		// Each page is drawn, checked for its caption, then moved on with its next button.
		for (String caption : captions) {
			draw(screen);
			assertTrue(caption, texts(screen).contains(LanguageManager.getLanguageStringValue(caption)));
			withText(screen, LanguageManager.getLanguageStringValue("next")).performClick();
		}
		// A last draw after the sixth next closes the tutorial and clears the start-tutorial flag.
		draw(screen);
		pump(300);
		assertFalse(tutorial.isShowing());
		assertFalse(ValuesAndPreferencesManager.isStartTutorial());
	}

	@Test
	public void pickerRowsShowOnlyTheirOwnSignAndAPickMovesTheMark() throws Exception {
		Activity main = startApp();
		ListPickerAdapter adapter = new ListPickerAdapter(main, false);
		// EUR has a currency sign and JPY has none.
		String[][] currencies = { { "EUR", "\u20ac" }, { "JPY", null } };
		for (String[] c : currencies) {
			PickerObject item = new PickerObject();
			item.objectName = c[0];
			item.objectChar = c[1];
			adapter.addItem(item);
		}
		View row = adapter.getView(0, null, null);
		// The row built for EUR is reused for JPY, and its sign view must not stay visible.
		adapter.getView(1, row, null);
		assertNotEquals(View.VISIBLE, row.findViewById(R.id.currencyCharView).getVisibility());

		adapter.setNewPickedIndex(0);
		adapter.getItem(0).isPicked = true;
		// Moving the pick to index 1 clears isPicked on item 0.
		adapter.setNewPickedIndex(1);
		assertEquals(1, adapter.getCurrentPickedIndex());
		assertFalse(adapter.getItem(0).isPicked);
	}

	/** Draws the screen as the device does (the tutorial advances from its view's onDraw). */
	private static void draw(View screen) {
		// The bitmap matches the view's own size, so the whole screen is drawn.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private MyAccountActivity openMyAccount(MainTabActivity main) throws Exception {
		click(main, R.id.myaccountTabBT);
		return next(MyAccountActivity.class);
	}

	private PersonalDetailsActivity openDetails(MyAccountActivity account) throws Exception {
		menu(account, "personalDetails");
		return next(PersonalDetailsActivity.class);
	}

	private SettingsActivity openSettings(MyAccountActivity account) throws Exception {
		menu(account, "settings");
		return next(SettingsActivity.class);
	}

	/** Taps the my account menu row with the given label. */
	private static void menu(MyAccountActivity account, String key) {
		pickItem((ListView) account.findViewById(R.id.selectionListView1), LanguageManager.getLanguageStringValue(key));
	}


	/**
	 * Fills both fields and taps save; 100 ms lets a refusal dialog appear.
	 */
	private static void passwords(Dialog change, String password, String repeat) {
		((TextView) change.findViewById(R.id.passView1)).setText(password);
		((TextView) change.findViewById(R.id.repeatPassView1)).setText(repeat);
		change.findViewById(R.id.saveChangeBt).performClick();
		pump(100);
	}

	/** Asks the server directly, with the app's token. */
}
