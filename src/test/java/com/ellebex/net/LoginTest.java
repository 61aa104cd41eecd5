/*
 * Tests login, forgot password, opening an account and the login prompt through the real screens
 * and the server's answers. Local checks are told apart from server refusals by whether the test
 * waits: empty fields are asserted at once, while server answers are asserted only after pumpUntil
 * sees an AlertDialog. Accounts come from openAccountOnServer or loginNewCustomer, and a fresh
 * email for each run keeps them apart. The captcha is read off its bitmap so the forms can pass
 * the server's check.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellebex.net.adapters.PickerObject;
import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.dialogs.ForgotPasswordDialog;
import com.ellebex.net.dialogs.ListPickerDialog;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.stubs.AppHost;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void loginWithAnExistingAccountOpensMainTabsAndKeepsTheCustomer() throws Exception {
		loginNewCustomer();

		// The customer is read back from the local database under the login ID.
		Customer kept = DataManager.sqlDBmanager.getCustomerFromDB(ValuesAndPreferencesManager.getUserLoginID());
		assertEquals(ValuesAndPreferencesManager.getCurrentUserLoginName(), kept.email);
		assertEquals("Ann", kept.FirstName);
		assertEquals("United States", kept.Country);
	}

	@Test
	public void loginRefusesEmptyFieldsItselfAndShowsTheServersRefusal() throws Exception {
		String email = openAccountOnServer();
		LoginActivity login = loginScreen();

		// Either empty field is refused before any request, so the dialog is there without
		// waiting.
		type(login, R.id.userNameBox, "");
		type(login, R.id.passWordBox, PASSWORD);
		click(login, R.id.loginButton);
		assertDialogSays("loginMissingFieldsMessage");
		type(login, R.id.userNameBox, email);
		type(login, R.id.passWordBox, "");
		click(login, R.id.loginButton);
		assertDialogSays("loginMissingFieldsMessage");

		type(login, R.id.passWordBox, "wrong123");
		click(login, R.id.loginButton);
		// The wrong password reaches the server, so the test waits for its answer dialog.
		pumpUntil(() -> dialog() instanceof AlertDialog);
		assertDialogSays("loginFailedMessage");
		// No screen follows within 500 ms, so the refused login stays on this screen.
		assertNull(AppHost.follow(500));
	}

	@Test
	public void forgotPasswordSendsTheAddressAndShowsTheAnswer() throws Exception {
		String email = openAccountOnServer();
		LoginActivity login = loginScreen();

		click(login, R.id.forgotPassSplashButton1);
		final Dialog forgot = dialog();
		assertTrue(forgot instanceof ForgotPasswordDialog);
		((EditText) forgot.findViewById(R.id.forgotPassEmailBox)).setText(email);
		((EditText) forgot.findViewById(R.id.securityCaptchaCodeField2)).setText(captcha((ImageView) forgot.findViewById(R.id.capchaImageView2)));
		// The email and the captcha digits read off the image are filled in before the reset
		// button is pressed.
		forgot.findViewById(R.id.restetPassBt).performClick();
		pumpUntil(() -> dialog() instanceof AlertDialog);

		assertDialogSays("confirmationMailSent");
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		pump(200);
		// Closing the answer also closes the forgot password dialog.
		assertFalse(forgot.isShowing());
	}

	@Test
	public void openAccountWithAPickedCountryCreatesTheAccountThenLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.openAccountSplashButton1);
		OpenAccountActivity form = next(OpenAccountActivity.class);
		final View loading = form.findViewById(R.id.capchaLoadingCircle1);
		// The captcha loads in the background, so the form is filled only once its loading circle
		// is gone.
		pumpUntil(() -> loading.getVisibility() == View.GONE);

		// nanoTime makes the email new on every run, so the server never sees a duplicate.
		String email = "new" + System.nanoTime() + "@example.com";
		type(form, R.id.firstNameET1, "Bea");
		type(form, R.id.lastNameET1, "Kohl");
		type(form, R.id.emailET1, email);
		type(form, R.id.phoneArea1, "30");
		type(form, R.id.phoneNumber1, "1234567");
		click(form, R.id.countryET1);
		pumpUntil(() -> dialog() instanceof ListPickerDialog);
		// The picker dialog's content holds the list as its first child.
		ListView countries = (ListView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < countries.getCount(); i++) {
			if ("Germany".equals(((PickerObject) countries.getItemAtPosition(i)).objectName)) {
				// Rows are matched on PickerObject.objectName, and the tap passes a null view.
				countries.performItemClick(null, i, i);
			}
		}
		assertEquals("Germany", text(form, R.id.countryET1));
		// Picking a country also sets its phone prefix.
		assertEquals("+49", text(form, R.id.phonePrefix1));
		// The loading circle is waited on again before the captcha is read.
		pumpUntil(() -> loading.getVisibility() == View.GONE);
		type(form, R.id.securityCaptchaCodeField1, captcha((ImageView) form.findViewById(R.id.capchaImageView)));

		type(form, R.id.passET1, "pass-word");
		type(form, R.id.confrimPassET1, "pass-word");
		click(form, R.id.openAccountButton2);
		// "pass-word" is refused locally as an invalid password, and the form stays open.
		assertDialogSays("invalidPassword");
		assertFalse(form.isFinishing());

		type(form, R.id.passET1, PASSWORD);
		type(form, R.id.confrimPassET1, PASSWORD);
		click(form, R.id.openAccountButton2);
		// Success returns to the same LoginActivity instance, with the new email filled in.
		assertEquals(login, next(LoginActivity.class));
		assertDialogSays("accountOpenedSuccessfully");
		assertEquals(email, text(login, R.id.userNameBox));

		type(login, R.id.passWordBox, PASSWORD);
		click(login, R.id.loginButton);
		next(MainTabActivity.class);
		// The country picked on the form is the one stored for the logged-in customer.
		assertEquals("Germany", DataManager.sqlDBmanager.getCustomerFromDB(ValuesAndPreferencesManager.getUserLoginID()).Country);
	}

	@Test
	public void anOpenAccountAnswerWithoutTheFormsStatusSaysTheOperationFailed() throws Exception {
		click(loginScreen(), R.id.openAccountSplashButton1);
		OpenAccountActivity form = next(OpenAccountActivity.class);
		// the form is sent to a page that answers, but not with the form's status
		AppConfigAndVars.configData.openAccountController = "RPCWP/visitorData";
		type(form, R.id.firstNameET1, "Bea");
		type(form, R.id.lastNameET1, "Kohl");
		type(form, R.id.emailET1, "new" + System.nanoTime() + "@example.com");
		type(form, R.id.phoneArea1, "30");
		type(form, R.id.phoneNumber1, "1234567");
		click(form, R.id.countryET1);
		pumpUntil(() -> dialog() instanceof ListPickerDialog);
		pickItem((ListView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0), "Germany");
		type(form, R.id.securityCaptchaCodeField1, "12345");
		type(form, R.id.passET1, PASSWORD);
		type(form, R.id.confrimPassET1, PASSWORD);
		click(form, R.id.openAccountButton2);
		pumpUntil(() -> dialog() instanceof AlertDialog);
		// A reply without the form's status is reported as a failed operation, and the form stays
		// open.
		assertDialogSays("errorOperationFailedTryAgain");
		assertFalse(form.isFinishing());
	}

	@Test
	public void loginSuggestionDialogOpensLoginOrOpenAccount() throws Exception {
		MainTabActivity tabs = (MainTabActivity) startApp();

		click(tabs, R.id.myaccountTabBT);
		assertDialogSays("loginRequiredTitle");
		// In the login prompt, item 0 opens login and item 1 opens an account.
		assertEquals(LanguageManager.getLanguageStringValue("openAccount"), shadowOf((AlertDialog) dialog()).getItems()[1]);
		shadowOf((AlertDialog) dialog()).clickOnItem(0);
		// A login screen opened from the prompt carries a true "fromAppCall" extra.
		assertTrue(next(LoginActivity.class).getIntent().getBooleanExtra("fromAppCall", false));

		click(tabs, R.id.myportfolioTabBT);
		shadowOf((AlertDialog) dialog()).clickOnItem(1);
		next(OpenAccountActivity.class);
	}

	private LoginActivity loginScreen() throws Exception {
		startApp();
		return launch(LoginActivity.class);
	}

	/**
	 * Passes the shown texts as the failure message, so a wrong dialog prints what it said.
	 */
	private static void assertDialogSays(String key) {
		Dialog dialog = dialog();
		assertNotNull(dialog);
		String shown = texts(dialog.getWindow().getDecorView());
		assertTrue(shown, shown.contains(LanguageManager.getLanguageStringValue(key)));
	}

	/** Reads the digits off the captcha the view shows (the server's 3x5 font, 6 px a dot). */
	private static String captcha(final ImageView view) throws Exception {
		// Waits for the image to be set, then reads one digit per glyph. Glyphs are 3 dots wide
		// and 5 high at 6 px a dot, with one dot of gap before each, so glyph c starts at dot
		// column c*4+1. Each dot is sampled at its middle: for c=0 the x values are 9, 15 and 21,
		// and the y values run from 9 to 33.
		pumpUntil(() -> view.getDrawable() instanceof BitmapDrawable);
		Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
		String font = "75557 26227 71747 71717 55711 74717 74757 71111 75757 75717";
		StringBuilder code = new StringBuilder();
		// Stops before a glyph that would not fit. A 100 px wide image gives c = 0 to 3, since
		// (3*4+4)*6 = 96 < 100 but 120 is not.
		for (int c = 0; (c * 4 + 4) * 6 < image.getWidth(); c++) {
			StringBuilder glyph = new StringBuilder();
			for (int row = 0; row < 5; row++) {
				int bits = 0;
				for (int col = 0; col < 3; col++) {
					// A dot counts as dark when its red channel is below 128. The left column sets
					// 4, the middle 2 and the right 1, so each row becomes one digit from 0 to 7.
					if (Color.red(image.getPixel((c * 4 + 1 + col) * 6 + 3, (row + 1) * 6 + 3)) < 128) {
						bits |= 4 >> col;
					}
				}
				glyph.append(bits);
			}
			// Each font entry is five row digits plus a space, six characters in all, so the match
			// index divided by 6 is the digit.
			code.append(font.indexOf(glyph.toString()) / 6);
		}
		return code.toString();
	}
}
