/*
 * Tests the card deposit flow through the real screens. A newly logged-in customer reaches
 * DepositFundsActivity from the My Account menu and the deposit method dialog, fills the new-card
 * form through list-picker dialogs and text boxes, and presses deposit. Results are checked in two
 * places: the balance Stubs.ledger keeps for DataManager.currentCustomer.id, and the texts of the
 * dialog that answers. Each answer dialog is closed through its neutral button before the next
 * step, and pump waits give every server round trip time to finish before anything is asserted.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.stubs.AppHost;
import com.ellebex.stubs.Stubs;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DepositTest extends AppTestBase {

	@Test
	public void newCardDepositRaisesTheBalanceAndTheCardIsOfferedAgainAndDeleted() throws Exception {
		// A new customer starts at 0.00 with no saved card, so the card picker shows only the
		// add-new-card label.
		DepositFundsActivity deposit = openDepositScreen();
		int id = DataManager.currentCustomer.id;
		assertEquals("0.00", Stubs.ledger.balance(id));
		assertEquals(LanguageManager.getLanguageStringValue("addNewCreditCard"), text(deposit, R.id.deposit_creditCardPick));

		fillNewCard(deposit, "4111111111114242", "250");
		click(deposit, R.id.deposit_DepositBt);
		// The deposit goes to the server, so 3000 ms of pumping lets the request and its answer
		// dialog finish before the ledger is read.
		pump(3000);

		assertEquals("250.00", Stubs.ledger.balance(id));
		Dialog done = dialog();
		assertTrue(texts(done.getWindow().getDecorView()).contains(LanguageManager.getLanguageStringValue("depositSuccessfulMessage")));
		clickButton(done);
		pump(3000);
		AppHost.show(deposit);
		// Once a card is saved, it is shown masked to its last four digits with its type, and the
		// new-card fields are hidden.
		assertEquals("xxxx-4242 (Visa)", text(deposit, R.id.deposit_creditCardPick));
		assertEquals(View.GONE, deposit.findViewById(R.id.deposit_AdditionalFieldsLay).getVisibility());
		click(deposit, R.id.deposit_creditCardBt);
		pump(300);
		String offered = texts(dialog().getWindow().getDecorView());
		// The offered text is passed as the assert message, so a failure prints what the picker
		// listed.
		assertTrue(offered, offered.contains("xxxx-4242 (Visa)") && offered.contains(LanguageManager.getLanguageStringValue("addNewCreditCard")));
		pickItem("xxxx-4242 (Visa)");
		// With a saved card picked, only the amount is typed.
		type(deposit, R.id.deposit_AmountTextBox, "100");
		click(deposit, R.id.deposit_DepositBt);
		pump(3000);
		// 250 from the first deposit plus 100 now gives 350.00.
		assertEquals("350.00", Stubs.ledger.balance(id));
		clickButton(dialog());

		// Deleting the only saved card brings back the add-new-card label and the full form.
		click(deposit, R.id.creditCardsDeleteButton);
		pump(3000);
		assertEquals(LanguageManager.getLanguageStringValue("addNewCreditCard"), text(deposit, R.id.deposit_creditCardPick));
		assertEquals(View.VISIBLE, deposit.findViewById(R.id.deposit_AdditionalFieldsLay).getVisibility());
	}

	@Test
	public void refusedAmountAndCardNumberShowTheirMessages() throws Exception {
		DepositFundsActivity deposit = openDepositScreen();
		fillNewCard(deposit, "4111111111114242", "50");
		click(deposit, R.id.deposit_DepositBt);
		// 50 is below the minimum, and the message carries the minimum as "$100.0".
		assertMessage(LanguageManager.getLanguageStringValue("minimumDepositAmount") + " $100.0");
		// A lone dot is refused with the same minimum message.
		type(deposit, R.id.deposit_AmountTextBox, ".");
		click(deposit, R.id.deposit_DepositBt);
		assertMessage(LanguageManager.getLanguageStringValue("minimumDepositAmount") + " $100.0");

		type(deposit, R.id.deposit_AmountTextBox, "150");
		type(deposit, R.id.deposit_CreditCardNumBox, "");
		// An empty card number is refused before any request, so no pump is needed before the
		// check.
		click(deposit, R.id.deposit_DepositBt);
		assertMessage(LanguageManager.getLanguageStringValue("pleaseFillAllTheFields"));

		// "4242" passes the local field check but is refused after the server round trip, and the
		// ledger stays at 0.00.
		type(deposit, R.id.deposit_CreditCardNumBox, "4242");
		click(deposit, R.id.deposit_DepositBt);
		pump(3000);
		assertMessage(LanguageManager.getLanguageStringValue("missingCreditCardNumber"));
		assertEquals("0.00", Stubs.ledger.balance(DataManager.currentCustomer.id));
	}

	@Test
	public void aScreenForADepositTypeWithoutCardsOpens() throws Exception {
		loginNewCustomer();
		// Type 1 is opened directly, without the picker; the title showing proves the screen loads
		// for a type with no saved cards.
		DepositFundsActivity deposit = depositScreen(1);
		assertEquals(LanguageManager.getLanguageStringValue("depositFunds"), text(deposit, R.id.deposit_MainTitleView));
	}

	@Test
	public void aFailedSavedCardLoadSaysSoAndOffersTheNewCardForm() throws Exception {
		loginNewCustomer();
		// the account logs in elsewhere, so the server no longer takes the app's token
		serverApi("MODULE", "Customer", "COMMAND", "validate", "FILTER[email]", ValuesAndPreferencesManager.getCurrentUserLoginName(),
				"FILTER[password]", PASSWORD);
		// Type 2 tries to load saved cards with a token the server no longer accepts, and a toast
		// reports the communication problem.
		DepositFundsActivity deposit = depositScreen(2);
		assertEquals(LanguageManager.getLanguageStringValue("errorCommunicationProblem"), ShadowToast.getTextOfLatestToast());
		type(deposit, R.id.deposit_AmountTextBox, "150");
		// The new-card form stays, so with only the amount filled the deposit is refused locally.
		click(deposit, R.id.deposit_DepositBt);
		assertMessage(LanguageManager.getLanguageStringValue("pleaseFillAllTheFields"));
	}

	/** Opens the deposit screen for the deposit type, as the deposit type picker does. */
	private static DepositFundsActivity depositScreen(int type) throws Exception {
		// The deposit type travels as the "depositType" int extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DepositFundsActivity.class).putExtra("depositType", type);
		DepositFundsActivity deposit = (DepositFundsActivity) AppHost.launch(intent);
		// 2000 ms lets the screen's startup requests finish.
		pump(2000);
		return deposit;
	}

	@Test
	public void aDepositTypeTheAppDoesNotKnowIsLeftOutOfThePicker() throws Exception {
		MainTabActivity main = loginNewCustomer();
		// An unknown type is put first in the shared list. openDepositScreen asserts that the
		// method dialog lists exactly one entry, "CreditCard", which proves the unknown type was
		// dropped. The removal afterwards restores the list.
		AppConfigAndVars.configData.depositTypes.add(0, "bitcoin");
		openDepositScreen(main);
		AppConfigAndVars.configData.depositTypes.remove(0);
	}

	private static void assertMessage(String message) {
		// Fails if no dialog shows or its texts lack the message, then closes it through the
		// neutral button so the next check sees a later dialog.
		Dialog d = dialog();
		assertNotNull(d);
		assertTrue(texts(d.getWindow().getDecorView()).contains(message));
		clickButton(d);
	}

	private void fillNewCard(DepositFundsActivity deposit, String number, String amount) {
		// Each picker button opens a list dialog that pickItem taps by label. The country list
		// gets 3000 ms to arrive, and the state is picked after the country.
		click(deposit, R.id.deposit_CreditCardTypeBt);
		pickItem("Visa");
		click(deposit, R.id.deposit_BillingCountryBt);
		pump(3000);
		pickItem("United States");
		click(deposit, R.id.deposit_BillingStateBt);
		pickItem("New York");
		click(deposit, R.id.deposit_MonthBt);
		pickItem("07");
		click(deposit, R.id.deposit_YearBt);
		// The expiry year is the current year plus two, so the card is never expired whenever the
		// test runs.
		pickItem(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2));
		type(deposit, R.id.deposit_AddressBox, "1 Main St");
		type(deposit, R.id.deposit_CityBox, "Albany");
		type(deposit, R.id.deposit_PostalCodeBox, "12207");
		type(deposit, R.id.deposit_CreditCardNumBox, number);
		type(deposit, R.id.deposit_CvvBox, "123");
		type(deposit, R.id.deposit_AmountTextBox, amount);
	}

	private DepositFundsActivity openDepositScreen() throws Exception {
		return openDepositScreen(loginNewCustomer());
	}

	private DepositFundsActivity openDepositScreen(MainTabActivity main) throws Exception {
		// The path is the account tab, then MyAccountActivity, then the first row of its menu,
		// then the method dialog, which must list exactly one entry, "CreditCard".
		click(main, R.id.myaccountTabBT);
		MyAccountActivity account = next(MyAccountActivity.class);
		ListView menu = (ListView) account.findViewById(R.id.selectionListView1);
		shadowOf(menu).performItemClick(0);
		pump(300);
		AlertDialog methods = (AlertDialog) dialog();
		AppHost.show("methods", methods.getWindow().getDecorView());
		assertEquals(1, methods.getListView().getCount());
		assertTrue(texts(methods.getWindow().getDecorView()).contains("CreditCard"));
		pickItem("CreditCard");
		DepositFundsActivity deposit = next(DepositFundsActivity.class);
		pump(2000);
		return deposit;
	}

	/** Taps the row showing the given text in the showing dialog's list. */
	private static void pickItem(String label) {
		// Fails with the label in the message when no dialog shows; otherwise hands the first
		// ListView in the dialog's views to the two-argument pickItem.
		Dialog d = dialog();
		assertNotNull("no picker for " + label, d);
		pickItem(findList(d.getWindow().getDecorView()), label);
	}

	private static ListView findList(View v) {
		// Searches depth first with children in order, and returns the first ListView found, or
		// null when the tree has none.
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/**
	 * Casts to AlertDialog, so any other dialog type throws ClassCastException; then presses the
	 * neutral button.
	 */
	private static void clickButton(Dialog d) {
		((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
	}
}
