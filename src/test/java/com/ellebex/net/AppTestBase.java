/*
 * Base class for Robolectric tests that drive the real activities against stub servers.
 * Stubs.startAll runs before each test and AppHost.reset after it. Helpers launch activities, pump
 * the main looper for set times or until a condition holds, and read, type into or click views by
 * id or by visible text. The serverApi helper queries the stub ledger directly with the app's
 * stored token.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ellebex.net.adapters.PickerObject;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.utils.ValuesAndPreferencesManager;
import com.ellebex.stubs.AppHost;
import com.ellebex.stubs.Stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app as the start command does, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	/**
	 * Used both when opening accounts on the server and when typing into the login form, so the
	 * two always match.
	 */
	protected static final String PASSWORD = "secret12";

	@Before
	public void startServers() throws Exception {
		Stubs.startAll();
	}

	@After
	public void closeApp() {
		AppHost.reset();
	}

	/** Starts the activity as the app would, on top of the one shown. */
	protected static <T extends Activity> T launch(Class<T> type) throws Exception {
		// The started activity is cast to the requested class, so a different result fails at
		// once.
		return type.cast(AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), type)));
	}

	/** Starts the launcher activity and returns the screen it opens. */
	protected Activity startApp() throws Exception {
		launch(SplashActivity.class);
		// Follows the splash screen for up to 20000 ms and returns whatever screen it opened.
		return AppHost.follow(20000);
	}

	/** Opens an account on the server; returns its email. */
	protected static String openAccountOnServer() throws Exception {
		// nanoTime makes each email unique, so accounts opened in the same run do not collide.
		String email = "user" + System.nanoTime() + "@example.com";
		Map<String, String> form = new HashMap<String, String>();
		form.put("email", email);
		form.put("password", PASSWORD);
		form.put("repeatPassword", PASSWORD);
		form.put("FirstName", "Ann");
		form.put("LastName", "Lee");
		form.put("Phone", "5550100");
		form.put("Country", "840");
		Stubs.ledger.openAccount(form, true);
		return email;
	}

	/** Opens an account on the server, then logs in with it through the login screen; returns the main tabs. */
	protected MainTabActivity loginNewCustomer() throws Exception {
		String email = openAccountOnServer();
		startApp();
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.userNameBox, email);
		type(login, R.id.passWordBox, PASSWORD);
		click(login, R.id.loginButton);
		// Fails unless the login leads to the main tabs.
		return next(MainTabActivity.class);
	}

	/** Pumps until the given activity is started, and returns it. */
	protected <T extends Activity> T next(Class<T> type) throws Exception {
		Activity activity = AppHost.follow(20000);
		assertNotNull("no activity was started", activity);
		assertEquals(type, activity.getClass());
		return type.cast(activity);
	}

	protected static void pump(long ms) {
		AppHost.pump(ms);
	}

	/** Pumps until done holds, for at most 20 s. */
	protected static void pumpUntil(Callable<Boolean> done) throws Exception {
		// At most 200 rounds of 100 ms, which is 20 s. It returns quietly if done never holds, so
		// callers must assert the outcome themselves.
		for (int i = 0; i < 200 && !done.call(); i++) {
			pump(100);
		}
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Taps the row of the list showing the label (a picker row by its name). */
	protected static void pickItem(AdapterView<?> list, String label) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// A PickerObject is matched by its objectName, any other item by String.valueOf.
			if (String.valueOf(item instanceof PickerObject ? ((PickerObject) item).objectName : item).equals(label)) {
				// A null view is passed; only the position and id reach the click listener.
				list.performItemClick(null, i, i);
				pump(300);
				return;
			}
		}
		// Reached only when no row's label matched.
		throw new AssertionError("no item " + label);
	}

	/** The server's answer to a request with the app's stored token; kv are field names and values. */
	protected static JSONObject serverApi(String... kv) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		// kv is read in name/value pairs; an odd count throws on the last name.
		for (int i = 0; i < kv.length; i += 2) {
			form.put(kv[i], kv[i + 1]);
		}
		// Needs a logged-in customer, since the customer id and the stored token are added to
		// every request.
		form.put("tokenCustomerId", String.valueOf(DataManager.currentCustomer.id));
		form.put("token", ValuesAndPreferencesManager.getToken());
		// Calls the ledger directly, so the answer shows server state without going through the
		// app.
		return new JSONObject(Stubs.ledger.api(form, System.currentTimeMillis()));
	}

	/** The dialog shown last, if it is showing. */
	protected static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that was dismissed gives null, not the stale object.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** All texts of a view tree, one a line. */
	protected static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		AppHost.texts(root, sb);
		return sb.toString();
	}

	/** The first visible view in the tree showing the text. */
	protected static View withText(View view, String text) {
		// An invisible or gone view hides its whole subtree from the search.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Depth-first in child order, so the first match in layout order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the visible view showing the text, or its nearest clickable parent. */
	protected static void tap(View root, String text) {
		View view = withText(root, text);
		// Climbs to the nearest clickable ancestor. The text must be found, since the climb starts
		// from the matched view.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		// performClick returns true only when a click listener handled the tap.
		assertTrue(text, view.performClick());
		pump(500);
	}
}
