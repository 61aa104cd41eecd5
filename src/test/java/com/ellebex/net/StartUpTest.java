package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.lang.LanguageManager;

import org.junit.Test;

public class StartUpTest extends AppTestBase {

	@Test
	public void splashLoadsSettingsTermsAndVisitorDataThenOpensMainTabs() throws Exception {
		Activity next = startApp();

		assertEquals(MainTabActivity.class, next.getClass());
		assertTrue(AppConfigAndVars.configData.streamerUrl.contains("localhost"));
		assertEquals("Login", LanguageManager.getLanguageStringValue("login"));
		assertNotNull(DeviceStorageManager.getVisitorDataFromInternalStorage(next));
	}

	@Test
	public void aStoredLoginOpensTheLoginScreen() throws Exception {
		Customer customer = new Customer();
		customer.id = 7;
		customer.email = "stored@example.com";
		DataManager.storeCustomerInfoToDB(customer);

		assertEquals(LoginActivity.class, startApp().getClass());
	}

	@Test
	public void splashShowsItsErrorDialogWhenTheServerIsDown() throws Exception {
		AppConfigAndVars.configData.site_host = "localhost:1";
		launch(SplashActivity.class);
		pump(3000);

		Dialog dialog = dialog();
		assertNotNull(dialog);
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(LanguageManager.getLanguageStringValue("errorServerUnreachable")));
	}
}
