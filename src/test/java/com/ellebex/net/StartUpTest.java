/*
 * Tests start-up through the splash screen. They cover which screen follows for a new visitor and
 * for a stored login, and that a splash paused and resumed while loading starts the next screen
 * only once. They also cover the error dialog when the server cannot be reached, and the rate-app
 * prompt driven by the rate_app preferences.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.stubs.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

public class StartUpTest extends AppTestBase {

	@Test
	public void splashLoadsSettingsTermsAndVisitorDataThenOpensMainTabs() throws Exception {
		Activity next = startApp();

		assertEquals(MainTabActivity.class, next.getClass());
		// Settings loaded at start point the streamer at localhost and supply English strings.
		assertTrue(AppConfigAndVars.configData.streamerUrl.contains("localhost"));
		assertEquals("Login", LanguageManager.getLanguageStringValue("login"));
		assertNotNull(DeviceStorageManager.getVisitorDataFromInternalStorage(next));
	}

	@Test
	public void aSplashLeftAndResumedWhileLoadingOpensTheNextScreenOnce() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// After a pause and resume during loading, the first started activity must be the main
		// tabs and there must be no second one.
		splash.pause().resume();
		pump(5000);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals(MainTabActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertNull(app.getNextStartedActivity());
		splash.pause().stop().destroy();
	}

	@Test
	public void aStoredLoginOpensTheLoginScreen() throws Exception {
		Customer customer = new Customer();
		customer.id = 7;
		customer.email = "stored@example.com";
		DataManager.storeCustomerInfoToDB(customer);

		// With customer 7 stored in the database, start-up goes to the login screen instead of the
		// main tabs.
		assertEquals(LoginActivity.class, startApp().getClass());
	}

	@Test
	public void splashShowsItsErrorDialogWhenTheServerIsDown() throws Exception {
		// Points the host at localhost port 1, so the splash's requests to the server fail.
		AppConfigAndVars.configData.site_host = "localhost:1";
		launch(SplashActivity.class);
		pump(3000);

		Dialog dialog = dialog();
		assertNotNull(dialog);
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(LanguageManager.getLanguageStringValue("errorServerUnreachable")));
	}

	@Test
	public void theTenthLaunchAfterFiveDaysAsksForARatingUntilNoThanks() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rate_app", 0);
		// Nine launches so far and a first launch six days ago make this start the tenth, after
		// more than five days.
		prefs.edit().putLong("launch_count", 9).putLong("date_first_launch", System.currentTimeMillis() - 6 * 86400000L).commit();

		assertEquals(MainTabActivity.class, startApp().getClass());
		AlertDialog rater = (AlertDialog) dialog();
		assertNotNull(rater);
		assertTrue(texts(rater.getWindow().getDecorView()).contains(LanguageManager.getLanguageStringValue("rateApplicationTitle")));
		String rateNow = rater.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString();
		String rateLater = rater.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString();
		assertEquals(LanguageManager.getLanguageStringValue("rateNow"), rateNow);
		assertEquals(LanguageManager.getLanguageStringValue("rateLater"), rateLater);
		assertNotEquals(rateNow, rateLater);
		// The negative button must set dontshowagain, and after a reset another start shows no
		// dialog.
		rater.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		pump(500);
		assertTrue(prefs.getBoolean("dontshowagain", false));

		AppHost.reset();
		startApp();
		assertNull(dialog());
	}
}
