/*
 * Checks the app's data layer two ways. Some tests start the app through the inherited helpers and
 * compare what DataManager and the database hold against answers fetched from the served site with
 * get. The others feed JSON strings, built with j and ok, straight into the parsers and inspect
 * the objects they return. Requests made through the API managers answer through callbacks, so
 * call and await turn each callback into a value by pumping until an AtomicReference is filled.
 * Several tests read and reset the static DataManager state, so each one sets up what it needs
 * before asserting.
 */
package com.ellebex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.config.AppConfigDataObject;
import com.ellebex.net.config.ConfigParser;
import com.ellebex.net.connection.BaseConnectionManager;
import com.ellebex.net.connection.CountryAPImanager;
import com.ellebex.net.connection.CustomerAPIManager;
import com.ellebex.net.connection.DepositAPIManager;
import com.ellebex.net.connection.GeneralAPIManager;
import com.ellebex.net.connection.GeneralRestClient;
import com.ellebex.net.connection.PositionsAPIManager;
import com.ellebex.net.connection.RestResponse;
import com.ellebex.net.datamng.Asset;
import com.ellebex.net.datamng.BinaryOption;
import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.DataManager;
import com.ellebex.net.datamng.DeviceStorageManager;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.graph.AssetGraphData;
import com.ellebex.net.lang.LanguageManager;
import com.ellebex.net.parser.BaseParser;
import com.ellebex.net.parser.CustomerParser;
import com.ellebex.net.parser.GeneralDataParser;
import com.ellebex.net.parser.PositionsParser;
import com.ellebex.net.utils.DataAndSettingStateLoader;
import com.ellebex.stubs.Market;
import com.ellebex.stubs.Stubs;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class DataLayerTest extends AppTestBase {

	@Test
	public void afterTheSplashDataManagerHoldsTheServedAssetsExpiriesProductsAndCountries() throws Exception {
		// quarter is 900000 ms, and left is the time until the next quarter-hour boundary. If the
		// clock is 870000 ms into a quarter, left is 30000, which is under 40000, so the test
		// sleeps 31000 ms and starts just after the boundary.
		long quarter = 15 * 60000L, left = quarter - System.currentTimeMillis() % quarter;
		if (left < 40000) {
			Thread.sleep(left + 1000); // so no quarter-hour expiry rolls over between the app's fetch and ours
		}
		MainTabActivity main = (MainTabActivity) startApp();
		// This is the same platform data path the app requests. Only the "data" object is
		// compared.
		JSONObject served = new JSONObject(get(AppConfigAndVars.configData.platformAjax + "/" + AppConfigAndVars.configData.platformData)).getJSONObject("data");

		// assets, their expiries and, in the one touch product, its assets by type: as served
		Map<String, Set<Integer>> expected = new TreeMap<String, Set<Integer>>(), held = new TreeMap<String, Set<Integer>>();
		// Maps an asset id to its type, so that one touch entries can be keyed by type the way
		// assetsCachedByTypes is.
		Map<Integer, String> types = new TreeMap<Integer, String>();
		for (JSONObject a : list(served.getJSONArray("assets"))) {
			add(expected, a.getString("name") + " " + a.getString("type"), a.getInt("id"));
			types.put(a.getInt("id"), a.getString("type"));
		}
		for (JSONObject o : list(served.getJSONArray("binaryOptions"))) {
			add(expected, "expiries of " + o.getInt("assetId"), o.getInt("id"));
		}
		for (JSONObject o : list(served.getJSONArray("oneTouchOptions"))) {
			// An option whose assetId is missing from the served assets gets the label "one touch
			// null". No held entry can match that, so the equality fails.
			add(expected, "one touch " + types.get(o.getInt("assetId")), o.getInt("assetId"));
		}
		// The tap comes before assetsCachedByTypes is read, so the cache holds the one touch
		// assets when it is compared.
		tap(main.getWindow().getDecorView(), LanguageManager.getLanguageStringValue("oneTouch"));
		for (Asset a : DataManager.mainAssetsList) {
			add(held, a.name + " " + a.type, a.id);
			for (BinaryOption o : a.binaryOptionsList) {
				add(held, "expiries of " + a.id, o.id);
			}
		}
		for (Map.Entry<String, ArrayList<Asset>> e : DataManager.assetsCachedByTypes.entrySet()) {
			for (Asset a : e.getValue()) {
				add(held, "one touch " + e.getKey(), a.id);
			}
		}
		// A single equality covers assets, expiries and one touch types together. Any extra or
		// missing id under any label fails it.
		assertEquals(expected, held);

		// the open account screen's country picker loads the countries into the database
		click(main, R.id.mopenAccountButton);
		OpenAccountActivity open = next(OpenAccountActivity.class);
		click(open, R.id.countryET1);
		// Gives the picker's country load time to reach the database before it is read back.
		pump(2000);
		JSONObject countries = new JSONObject(get(AppConfigAndVars.configData.rpcwp + "/" + AppConfigAndVars.configData.countriesData));
		List<String> names = new ArrayList<String>(), appNames = new ArrayList<String>();
		for (Iterator<String> keys = countries.keys(); keys.hasNext();) {
			JSONObject c = countries.getJSONObject(keys.next());
			// allowRegistration is compared as the string "1". A country with any other value is
			// left out, just as the app leaves out closed ones.
			if (c.getString("allowRegistration").equals("1")) {
				names.add(c.getString("name"));
			}
		}
		// List equality also checks order, so the expected names are sorted the same
		// case-insensitive way the app's list is.
		names.sort(String.CASE_INSENSITIVE_ORDER);
		for (Country c : DataManager.getCountriesListFromDB()) {
			appNames.add(c.name);
		}
		assertEquals(names, appNames);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(names.get(0)));
	}

	@Test
	public void theCustomerBalanceAndPositionsParseFromTheServersAnswersAndSurviveARestart() throws Exception {
		MainTabActivity main = loginNewCustomer();
		final int id = DataManager.currentCustomer.id;
		Customer before = DataManager.currentCustomer;
		// The customer comes back from login as a demo account, with isDemo as the string "1".
		assertEquals(Arrays.asList("Ann", "United States", "1"), Arrays.asList(before.FirstName, before.Country, before.isDemo)); // made demo by the demo app
		final PositionsAPIManager api = new PositionsAPIManager(main);
		final Position opened = openPosition(main);
		// The lambda passes the callback it is given to getPositions. call then waits for the
		// body, and the parser turns it into positions.
		ArrayList<Position> open = PositionsParser.parseSixtyBinaryOpenPositions(call(cb -> api.getPositions(id, "regular", "open", cb)));
		assertEquals(1, open.size());
		Position p = open.get(0);
		// The stake was sent as "100" but comes back formatted as "100.00". The rate and end time
		// must match what the open call returned.
		assertEquals(Arrays.asList(opened.id, "100.00", "call", "open", "B", opened.entryRate, opened.endDateMillis),
				Arrays.asList(p.id, p.amount, p.position, p.status, p.format, p.entryRate, p.endDateMillis));
		AtomicReference<String> balance = new AtomicReference<String>();
		new CustomerAPIManager(main).getCustomerBalance(id, balance::set);
		// The deposit was 1000 and the stake 100, so the balance reads 900.
		assertEquals("900", await(balance)); // also stored

		assertTrue(BaseParser.parseStatus(call(cb -> api.cancelBinaryOrSixtySecPosition(id, opened.id, cb))).isOperationStatusOK);
		// The early start time puts the just-canceled position inside the requested range.
		ArrayList<Position> expired = PositionsParser.parseSixtyBinaryExpiredPositions(call(cb -> api.getExpiredSixtyBinaryPositions(id, "2000-01-01 00:00:00", null, cb)));
		assertEquals(Arrays.asList(opened.id, "canceled"), Arrays.asList(expired.get(0).id, expired.get(0).status));
		// nothing open now: the server's "noResults" failure reads as an empty list
		assertTrue(PositionsParser.parseSixtyBinaryOpenPositions(call(cb -> api.getPositions(id, "regular", "open", cb))).isEmpty());

		// stored through the code's own paths (login stored the customer), then read back after a restart
		DataManager.addExpiredPositionToDBAsync(expired);
		// Favorite and country writes go through the same async paths the app uses.
		DataManager.addAssetAsynchronuslyToFavorites(3);
		AtomicReference<ArrayList<Country>> countries = new AtomicReference<ArrayList<Country>>();
		new CountryAPImanager(main).getCountries(countries::set);
		await(countries);
		// Lets the queued writes finish before the database is closed.
		pump(1000);
		// The database is closed and reopened, and the user is reloaded, so the values asserted
		// next come from storage rather than from the objects already in memory.
		DataManager.sqlDBmanager.close();
		DataManager.initDataManagerInstance(main.getApplicationContext());
		DataAndSettingStateLoader.loadUser();
		Customer after = DataManager.currentCustomer;
		assertEquals(Arrays.asList(id, before.email, before.FirstName, before.Country, before.isDemo, "900"),
				Arrays.asList(after.id, after.email, after.FirstName, after.Country, after.isDemo, after.accountBalance));
		Position back = DataManager.sqlDBmanager.getSixtyBinaryRecentExpiredPosition(id);
		assertEquals(Arrays.asList(opened.id, "canceled", "B", "100.00", expired.get(0).dateMillis, expired.get(0).endRate),
				Arrays.asList(back.id, back.status, back.format, back.amount, back.dateMillis, back.endRate));
		// Favorites come back as a set for the customer, holding only asset 3.
		assertEquals(new TreeSet<Integer>(Arrays.asList(3)), DataManager.sqlDBmanager.getCustomerFavoriteAssetsList(id));
		assertEquals(countries.get().get(0).name, DataManager.getCountriesListFromDB().get(0).name);
		// The stored list and the fetched list must agree in size, not just in their first name.
		assertEquals(countries.get().size(), DataManager.getCountriesListFromDB().size());
	}

	@Test
	public void graphHistoryParsesIntoTheServedPoints() throws Exception {
		MainTabActivity main = (MainTabActivity) startApp();
		AtomicReference<AssetGraphData> hour = new AtomicReference<AssetGraphData>(), recent = new AtomicReference<AssetGraphData>();
		GeneralAPIManager api = new GeneralAPIManager(main);
		api.getAssetGraphHistoryData(1, 1, GeneralAPIManager.GRAPH_UNITS_HOUR, hour::set); // as the trade screen's small graph
		assertEquals("1", await(hour).assetId);
		// The list alternates timestamp and value, so 2 * 200 entries are 200 time/value pairs.
		assertTrue(hour.get().getListOfPoints().size() >= 2 * 200); // an hour of 10 s steps and ticks, thinned to at most 400 points

		// the last two minutes, as the trade screen merges them into a cached graph: the points the server serves
		api.getAssetGraphHistoryData(120, 1, GeneralAPIManager.GRAPH_UNITS_SECONDS, recent::set);
		List<Number> points = await(recent).getListOfPoints();
		// The same two-minute window is requested directly, then unwrapped to the first series'
		// [time, value] pairs for asset 1.
		JSONArray served = new JSONObject(get(AppConfigAndVars.configData.platformAjax + "/graph/regular/binary/-120second/now/asset/1/graphData.json"))
				.getJSONObject("1").getJSONArray("series").getJSONObject(0).getJSONArray("data");
		TreeMap<Long, Float> server = new TreeMap<Long, Float>(), app = new TreeMap<Long, Float>();
		for (int i = 0; i < served.length(); i++) {
			server.put(served.getJSONArray(i).getLong(0), (float) served.getJSONArray(i).getDouble(1));
		}
		for (int i = 0; i < points.size(); i += 2) {
			// Only app points from the first served timestamp onward are kept, because the app's
			// list can start earlier than the served window.
			if (points.get(i).longValue() >= served.getJSONArray(0).getLong(0)) {
				app.put(points.get(i).longValue(), points.get(i + 1).floatValue());
			}
		}
		assertTrue(app.size() > 10);
		// The server was asked after the app, so it may hold newer points. headMap cuts it at the
		// app's last timestamp, inclusive, and the app must match that prefix exactly, value for
		// value as floats.
		assertEquals(app, server.headMap(app.lastKey(), true));

		// five years: the graph reaches back years, not seconds
		AtomicReference<AssetGraphData> years = new AtomicReference<AssetGraphData>();
		api.getAssetGraphHistoryData(5, 1, GeneralAPIManager.GRAPH_UNITS_FIVE_YEARS, years::set);
		// 4 * 365 * 86400000 ms is 126144000000 ms. The first point must be older than that, which
		// a seconds-based graph could not be.
		assertTrue(await(years).getListOfPoints().get(0).longValue() < System.currentTimeMillis() - 4 * 365 * 86400000L);
	}

	@Test
	public void aServedConfigWithEmptyObjectsAWesternZoneAndItsOwnImagesHostParsesAndApplies() throws Exception {
		JSONObject settings = new JSONObject(get(AppConfigAndVars.configData.rpcwp + "/" + AppConfigAndVars.configData.applicationSettings));
		JSONObject mobile = settings.getJSONObject("mobileSettings");
		// Empty JSON objects replace the languages, forced fields and other maps, to show how each
		// one is parsed when it is empty.
		mobile.getJSONObject("localization").put("languages", new JSONObject());
		mobile.getJSONObject("newAccount").put("forcedExtraFields", new JSONObject());
		mobile.getJSONObject("api").put("host", "images.example.com");
		// The timezone is given in seconds. -18000 s is -5 hours, which is the -5 * 3600000 ms raw
		// offset asserted below.
		settings.put("creditCards", new JSONObject()).put("minDeposit", new JSONObject()).put("currencies", new JSONObject()).put("timezone", "-18000");

		AppConfigDataObject parsed = ConfigParser.parseAppConfigData(settings.toString());
		// Empty languages, cards and minimum deposits parse to null, while empty currencies and
		// forced fields parse to empty collections.
		assertNull(parsed.localizationsLanguages);
		assertNull(parsed.creditCardsAvailable);
		assertNull(parsed.minDepositAmmounts);
		assertTrue(parsed.currencys.isEmpty() && parsed.forcedExtraFields.isEmpty());
		assertEquals(-5 * 3600000, parsed.lable_timeZone.getRawOffset());

		AppConfigDataObject config = new AppConfigDataObject();
		// applyConfiguration runs on a fresh object whose site_host points at the served port.
		// imagesHost must then come from the api host and not from site_host.
		config.site_host = "localhost:" + Stubs.HTTP_PORT;
		config.applyConfiguration(parsed);
		assertEquals("images.example.com", config.imagesHost);
	}

	@Test
	public void aConfigOnSharedStorageIsReadBackOnlyWithTheConfigurationsOwnClasses() throws Exception {
		// The Robolectric shadow marks external storage as mounted and places it in a temp
		// directory, so the save and read have a real place to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard"));
		AppConfigDataObject config = ConfigParser.parseAppConfigData(get(AppConfigAndVars.configData.rpcwp + "/" + AppConfigAndVars.configData.applicationSettings));
		DeviceStorageManager.saveSerializedConfigObjectToExternalStorage(config);
		AppConfigDataObject back = DeviceStorageManager.getSerializedConfigObjectFromExternalStorage();
		// Index 1 of the card list, the range and the zone offset are each compared after the
		// round trip.
		assertEquals(config.creditCardsAvailable.get(1).cardName, back.creditCardsAvailable.get(1).cardName);
		assertEquals(config.sixtySecAmmountRange, back.sixtySecAmmountRange);
		assertEquals(config.lable_timeZone.getRawOffset(), back.lable_timeZone.getRawOffset());

		// the file replaced by one whose map carries an object of another class
		((Map<String, Object>) (Map<?, ?>) config.forcedExtraFields).put("note", new Date());
		DeviceStorageManager.saveSerializedConfigObjectToExternalStorage(config);
		assertNull(DeviceStorageManager.getSerializedConfigObjectFromExternalStorage());
	}

	@Test
	public void aSecureUrlKeepsItsSchemeForAnyRequest() {
		assertEquals("https://example.com/Settings.json", Urls.any("https://example.com/Settings.json"));
		assertEquals("http://example.com/Settings.json", Urls.any("example.com/Settings.json"));
	}

	@Test
	public void aFavoriteTickedJustBeforeLogoutIsStoredForThatCustomer() throws Exception {
		startApp();
		Customer customer = new Customer();
		customer.id = 7;
		customer.email = "fav@example.com";
		DataManager.storeCustomerInfoToDB(customer);
		// hold keeps the pipeline busy with its first task. done marks the end of everything
		// queued before it.
		CountDownLatch hold = new CountDownLatch(1), done = new CountDownLatch(1);
		DataManager.executionPipeLine.enqueueExecutionTread(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		// The favorite is queued behind the blocked task, so it cannot run before the logout
		// below.
		DataManager.addAssetAsynchronuslyToFavorites(3);
		DataManager.clearCustomerPrivateData(); // logged out before the pipeline reaches the favorite
		hold.countDown();
		// The test relies on the pipeline running tasks in order: once done counts down, the
		// favorite task has already run.
		DataManager.executionPipeLine.enqueueExecutionTread(done::countDown);
		// A 5 second wait. A timeout means a queued task never finished.
		assertTrue("the pipeline stopped", done.await(5, TimeUnit.SECONDS));
		// The favorite lands under customer 7 even though the private data was cleared before it
		// ran.
		assertEquals(new TreeSet<Integer>(Arrays.asList(3)), DataManager.sqlDBmanager.getCustomerFavoriteAssetsList(7));
	}

	@Test
	public void envelopeErrorsRefusalsAndMissingFieldsAsTheParsersHandleThem() throws Exception {
		String failed = j("{'status':{'connectionStatus':'successful','operationStatus':'failed'},'errors':['insufficientFunds','other']}");
		assertTrue(BaseParser.parseStatus(failed).isConnectionSuccessful);
		assertFalse(BaseParser.parseStatus(failed).isOperationStatusOK);
		// Only the first entry in "errors" is returned.
		assertEquals("insufficientFunds", BaseParser.parseApiErrorMessage(failed));
		assertNull(CustomerParser.parseCustomerBalance(failed));
		assertNull(PositionsParser.parseOpenPositionResponse(failed));
		// The one touch parser still returns an object, but with no id, where the other two return
		// null.
		assertNull(PositionsParser.parseSetOneTouchPositionResponse(failed).id);
		// Both a null body and one that is not JSON read as a failed connection and a failed
		// operation, with an empty error message.
		for (String unreadable : new String[] { null, "<html>" }) {
			assertFalse(BaseParser.parseStatus(unreadable).isConnectionSuccessful || BaseParser.parseStatus(unreadable).isOperationStatusOK);
			assertEquals("", BaseParser.parseApiErrorMessage(unreadable));
		}
		// a refused request's data is not read
		String refused = j("{'status':{'connectionStatus':'failed','operationStatus':'failed'},'errors':['parametersMissing'],'data':{'id':1}}");
		assertNull(CustomerParser.parseCustomerInfo(refused));
		assertNull(PositionsParser.parseSixtyBinaryOpenPositions(refused));
		// Expired positions come back as an empty list, while open positions come back as null.
		assertTrue(PositionsParser.parseSixtyBinaryExpiredPositions(refused).isEmpty());
		// required fields
		assertNull(CustomerParser.parseCustomerInfo(ok("{'FirstName':'Ann'}")));
		assertNull(CustomerParser.parseValidationResponse(ok("{'id':5}")));
		// The expiry is given in seconds and multiplied by 1000: 1893456000 becomes 1893456000000.
		assertEquals(1893456000000L, CustomerParser.parseValidationResponse(ok("{'id':5,'androidTokenExpiry':1893456000}")).androidTokenExpiry);
		// The canceled card is dropped and one card is left.
		assertEquals(1, CustomerParser.parseCreditCardUserResponse(ok("[{'id':'1','fundId':'2','status':'canceled'},{'id':'3','fundId':'4','cardType':'2'}]")).size());
	}

	@Test
	public void positionListsKeepTheirStatusesAndDeriveFormatAndLongTerm() throws Exception {
		String answer = ok("[{'id':'1','status':'open','entryRate':'1.5','date':'2024-05-01 10:15:00','endDate':'2024-05-01 10:30:00'},"
				+ "{'id':'2','status':'flipped'},{'id':'3','status':'won','sixtySeconds':'1'},"
				+ "{'id':'4','status':'lost','date':'2024-05-01 23:50:00','endDate':'2024-05-02 00:05:00'},{'status':'lost'},{'id':'6','status':'lost'}]");
		List<Position> open = PositionsParser.parseSixtyBinaryOpenPositions(answer), expired = PositionsParser.parseSixtyBinaryExpiredPositions(answer);
		// Only the position whose status is "open" is kept.
		assertEquals(Arrays.asList("1"), ids(open));
		assertEquals(Arrays.asList("1.5", "B", false, 1714558500000L), Arrays.asList(open.get(0).rate, open.get(0).format, open.get(0).isLongTerm, open.get(0).dateMillis));
		// The open list keeps only id "1". Here "flipped" is dropped, "3" and "4" are kept, and
		// the entry with no id stops the list, so id "6" never appears.
		assertEquals(Arrays.asList("3", "4"), ids(expired)); // a position without id ends the list
		// sixtySeconds "1" gives format "60". Id 4 ends only 15 minutes after it starts, but on a
		// later day, and it is marked long term.
		assertEquals(Arrays.asList("60", "B", true), Arrays.asList(expired.get(0).format, expired.get(1).format, expired.get(1).isLongTerm));
		// The "all" list keeps every status, up to the entry that has no id.
		assertEquals(Arrays.asList("1", "2", "3", "4"), ids(PositionsParser.parseSixtyBinaryAllPositions(answer)));
		// The one touch parser sets format "OT" on the same data.
		assertEquals("OT", PositionsParser.parseOneTouchOpenPositions(answer).get(0).format);
	}

	@Test
	public void platformDataKeepsTradeableAssetsRegularGroupOptionsAndMarksLongTerm() throws Exception {
		long now = System.currentTimeMillis();
		JSONObject platform = new JSONObject(new Market().platformData(now)), data = platform.getJSONObject("data");
		// The comment gives index 2 as asset 3. It is marked tradeable, yet it is still expected
		// to be absent after parsing.
		data.getJSONArray("assets").getJSONObject(2).put("isTradeable", "true"); // asset 3, which has one touch options
		List<JSONObject> options = new ArrayList<JSONObject>();
		for (JSONObject o : list(data.getJSONArray("binaryOptions"))) {
			if (o.getInt("assetId") == 1) {
				options.add(o);
			}
		}
		// Options for asset 1 are taken in order. The first is put in a VIP group, the second ends
		// now and the third ends a day later.
		options.get(0).put("VIPGroup", "Gold");
		options.get(1).put("endDateTimestamp", now / 1000);
		options.get(2).put("endDateTimestamp", now / 1000 + 86400);
		// A copy of the first sixty-second rule, given id 99, is added after the original.
		data.getJSONArray("rulesSixtySeconds").put(new JSONObject(data.getJSONArray("rulesSixtySeconds").getJSONObject(0).toString()).put("id", 99));
		// Clears the static arrays so entries from earlier tests cannot make up the counts.
		DataManager.clearLocalStorageArrays();
		assertTrue(GeneralDataParser.parsePlatformTraderData(platform.toString()));

		assertNull(DataManager.getAsset(3)); // its one touch options are skipped with it
		List<BinaryOption> kept = DataManager.getAsset(1).binaryOptionsList;
		// Exactly one option, the VIP one, is dropped. The rest keep their served order, so the
		// option ending now comes first.
		assertEquals(options.size() - 1, kept.size());
		assertEquals(options.get(1).getInt("id"), kept.get(0).id);
		// The option ending now is not long term. The one a day away is.
		assertEquals(Arrays.asList(false, true), Arrays.asList(kept.get(0).isLongTerm, kept.get(1).isLongTerm));
		assertEquals(99, DataManager.sixtySecondRules.get(1).id); // the later rule for an asset wins
		assertTrue(DataManager.isLoadedPlatformData);

		// a missing field fails the parse
		data.getJSONArray("assets").getJSONObject(0).remove("tailDigits");
		// The flag is reset, so the false read below shows that a failed parse does not set it.
		DataManager.isLoadedPlatformData = false;
		assertFalse(GeneralDataParser.parsePlatformTraderData(platform.toString()));
		assertFalse(DataManager.isLoadedPlatformData);
		// A null body also returns false.
		assertFalse(GeneralDataParser.parsePlatformTraderData(null));
	}

	@Test
	public void countriesAreFilteredAndSortedByName() throws Exception {
		String countries = j("{'0':{'id':'0','name':'Any','allowRegistration':'1'},'1':{'id':'1','name':'any','allowRegistration':'1'},"
				+ "'2':{'id':'2','name':'Zed','allowRegistration':'1'},'3':{'id':'3','name':'Blocked','allowRegistration':'0'},'4':{'id':'4','name':'Any','allowRegistration':'1'}}");
		List<String> names = new ArrayList<String>();
		for (Country c : GeneralDataParser.parseCountries(countries)) {
			names.add(c.name);
		}
		// Names are ordered ignoring case, so "any" comes before "Zed".
		assertEquals(Arrays.asList("any", "Zed"), names); // first entry skipped, "Any" and closed ones left out, sorted ignoring case
		// Entries with no name data produce no countries.
		assertTrue(GeneralDataParser.parseCountries(j("{'0':{},'1':{'allowRegistration':'1'}}")).isEmpty());
	}

	// ---------------------------------------------------------------- helpers

	/** Deposits 1000 and opens a 100 call on asset 1's next expiry, through the app's API managers. */
	private static Position openPosition(final Context ctx) {
		// Reads the logged-in customer's id, so a customer must be logged in first.
		final int id = DataManager.currentCustomer.id;
		assertTrue(BaseParser.parseStatus(call(cb -> new DepositAPIManager(ctx).depositMoneyToCustomerAccountDemo("bonus", id, "1000", cb))).isOperationStatusOK);
		BinaryOption next = null;
		for (BinaryOption o : DataManager.getAsset(1).binaryOptionsList) {
			// Takes the first option in list order that ends more than five minutes from now. If
			// none does, next stays null and the next line throws.
			if (o.endDateTimestamp > System.currentTimeMillis() + 5 * 60000L && next == null) {
				next = o;
			}
		}
		final String optionId = String.valueOf(next.id);
		Position position = PositionsParser.parseOpenPositionResponse(call(cb -> new PositionsAPIManager(ctx).openBinaryOptionPosition(optionId, "call", "100", cb)));
		// The position's end time must equal the chosen option's endDateTimestamp.
		assertEquals(next.endDateTimestamp, position.endDateMillis);
		return position;
	}

	/** Makes a request through the app's API manager and returns the answer's body once it is delivered. */
	private static String call(Consumer<GeneralRestClient.DoneCallback> request) {
		AtomicReference<RestResponse> response = new AtomicReference<RestResponse>();
		// response::set serves as the done callback, so the delivered RestResponse fills the
		// reference.
		request.accept(response::set);
		return await(response).getResponseString();
	}

	private static <T> T await(AtomicReference<T> ref) {
		// Pumps in 100 ms steps, up to 200 times, for at most 20000 ms in all, and stops as soon
		// as a value arrives.
		for (int i = 0; i < 200 && ref.get() == null; i++) {
			pump(100);
		}
		// Fails with "no answer" if nothing arrived in time.
		assertNotNull("no answer", ref.get());
		return ref.get();
	}

	/** GET of a site path, as the server replacement serves it. */
	private static String get(String path) {
		// Builds the full URL from the configured protocol and host, then makes a plain GET
		// through the app's client.
		return GeneralRestClient.makeGetConnection(AppConfigAndVars.configData.site_http_protocol + "://" + AppConfigAndVars.configData.site_host + "/" + path)
				.getResponseString();
	}

	private static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	private static void add(Map<String, Set<Integer>> map, String key, int value) {
		// Creates the set the first time a label is seen, then adds the id to it.
		map.computeIfAbsent(key, k -> new TreeSet<Integer>()).add(value);
	}

	private static List<String> ids(List<Position> positions) {
		List<String> ids = new ArrayList<String>();
		for (Position p : positions) {
			ids.add(p.id);
		}
		return ids;
	}

	/** The app's URL helper for requests of any scheme. */
	private static class Urls extends BaseConnectionManager {
		Urls() {
			super(null);
		}

		static String any(String url) {
			return prepareUrlForANYrequest(url);
		}
	}

	private static String j(String json) {
		// Swaps single quotes for double quotes, so the test JSON can be written inside Java
		// strings without escapes.
		return json.replace('\'', '"');
	}

	private static String ok(String data) {
		// Wraps data in an envelope whose connection and operation both succeeded.
		return j("{'status':{'connectionStatus':'successful','operationStatus':'successful'},'data':" + data + "}");
	}
}
