// Stands in for the label's web site and trading API over HTTP: application settings (pointing every host and
// the streamer at localhost), terms per locale, visitor data, countries, platform data and rate graphs from the
// Market, the captcha and asset images, the open-account and forgot-password forms, and the api_host/api_path
// POSTs that the Ledger answers. A browser-style session cookie (SID) ties a captcha to the form sent with it.
package com.ellebex.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * handle strips leading slashes, reads the SID and form body for every request, then picks a
 * responder by exact path or regex; unmatched paths get 404 and any exception a 500 carrying its
 * text. A captcha stores a code from 10000 to 99999 under the SID, and checkCaptcha removes it, so
 * it passes at most one form. A graph path of -2hour spans now minus 7,200,000 ms to now. Logo
 * color is the asset id modulo seven, so id 9 gets the third color. terms splits keys where a
 * lowercase letter or digit meets a capital, so openAccountUSD reads Open account USD.
 */
public class TradingServer {

	static final String RPCWP = "RPCWP/getJsonFile", AJAX = "platformAjax/getJsonFile", API = "Api", CAPTCHA = "Captcha",
			OPEN_ACCOUNT = "openAccount/wpRegister", FORGOT = "ForgotPassword/emailConformation",
			LOGOS = "sysproxy/platform.v2/assetsLogos/iphone/";
	static final int[] LOGO_COLORS = { 0x1565C0, 0x2E7D32, 0xC62828, 0xF9A825, 0x6A1B9A, 0x00838F, 0xEF6C00 };
	static final String[] UNITS = { "second", "hour", "day", "week", "month", "year" };
	static final long[] UNIT_SECONDS = { 1, 3600, 86400, 7 * 86400, 30 * 86400, 365 * 86400 };
	static final String[] LOCALES = { "en", "English", "de", "Deutsch", "fr", "Français" };
	/** iso, iso3, numeric code (also the id), phone prefix, name, nationality, language. */
	static final String COUNTRIES = "US,USA,840,1,United States,American,en;GB,GBR,826,44,United Kingdom,British,en;"
			+ "DE,DEU,276,49,Germany,German,de;FR,FRA,250,33,France,French,fr;IT,ITA,380,39,Italy,Italian,it;"
			+ "ES,ESP,724,34,Spain,Spanish,es;CA,CAN,124,1,Canada,Canadian,en;AU,AUS,36,61,Australia,Australian,en;"
			+ "JP,JPN,392,81,Japan,Japanese,ja;SE,SWE,752,46,Sweden,Swedish,sv;CH,CHE,756,41,Switzerland,Swiss,de";

	private final Market market;
	private final Ledger ledger;
	private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	private final Random random = new Random();
	private HttpServer server;
	private ExecutorService executor;
	private int port;

	public TradingServer(Market market, Ledger ledger) {
		this.market = market;
		this.ledger = ledger;
	}

	public static void main(String[] args) throws Exception {
		Stubs.startAll();
		System.out.println("trading server on http://localhost:" + Stubs.HTTP_PORT + ", streamer on ports " + Stubs.STREAMER_PORT
				+ "," + Stubs.STREAMER_ALT_PORT);
	}

	public void start(int port) throws IOException {
		this.port = port;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
		long now = System.currentTimeMillis();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			String sid = session(ex);
			Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			Matcher m;
			if (path.equals(RPCWP + "/Settings.json")) {
				out = settings().getBytes("UTF-8");
			} else if ((m = Pattern.compile(Pattern.quote(RPCWP) + "/terms/([\\w-]+)/terms\\.json").matcher(path)).matches()) {
				out = terms(m.group(1)).getBytes("UTF-8");
			} else if (path.equals("RPCWP/visitorData")) {
				out = new JSONObject().put("ip", ex.getRemoteAddress().getAddress().getHostAddress()).put("country", "US")
						.put("countryBlocked", "0").put("regAllowed", "1").put("isRegulatedCountry", false)
						.put("serverDateTS", now / 1000).toString().getBytes("UTF-8");
			} else if (path.equals(RPCWP + "/Countries.json")) {
				out = countries().getBytes("UTF-8");
			} else if (path.equals(AJAX + "/PlatformData.json")) {
				out = market.platformData(now).getBytes("UTF-8");
			} else if ((m = Pattern.compile(Pattern.quote(AJAX)
					+ "/graph/regular/binary/-(\\d+)(second|hour|day|week|month|year)/now/asset/(\\d+)/graphData\\.json").matcher(path)).matches()) {
				long unit = UNIT_SECONDS[Arrays.asList(UNITS).indexOf(m.group(2))] * 1000L;
				out = market.graph(Integer.parseInt(m.group(3)), now - Long.parseLong(m.group(1)) * unit, now).getBytes("UTF-8");
			} else if ((m = Pattern.compile(Pattern.quote(AJAX) + "/graph/regular/oneTouch/(\\d{14})/(\\d{14})/optionOneTouch/(\\d+)/graphData\\.spotgraph")
					.matcher(path)).matches()) {
				SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
				out = market.graph(market.options.get(Integer.valueOf(m.group(3))).assetId, f.parse(m.group(1)).getTime(),
						f.parse(m.group(2)).getTime()).getBytes("UTF-8");
			} else if (path.equals(CAPTCHA)) {
				String code = String.valueOf(10000 + random.nextInt(90000));
				captchas.put(sid, code);
				out = Png.digits(code);
				type = "image/png";
			} else if ((m = Pattern.compile(Pattern.quote(LOGOS) + "(regular|retina)/(\\d+)\\.png").matcher(path)).matches()
					&& market.assets.containsKey(Integer.valueOf(m.group(2)))) {
				int size = m.group(1).equals("retina") ? 96 : 48;
				out = Png.solid(size, size, LOGO_COLORS[Integer.parseInt(m.group(2)) % LOGO_COLORS.length]);
				type = "image/png";
			} else if (path.equals(OPEN_ACCOUNT)) {
				out = ledger.openAccount(form, checkCaptcha(sid, form)).getBytes("UTF-8");
			} else if (path.equals(FORGOT)) {
				out = ledger.forgotPassword(form, checkCaptcha(sid, form)).getBytes("UTF-8");
			} else if (path.equals(API)) {
				out = ledger.api(form, now).getBytes("UTF-8");
			} else {
				status = 404;
				out = ("no such page: /" + path).getBytes("UTF-8");
				type = "text/plain";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes("UTF-8");
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** The SID cookie the client sent, or a new one set on this response. */
	private static String session(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			Matcher m = Pattern.compile("(?:^|;\\s*)SID=([\\w-]+)").matcher(header);
			if (m.find()) {
				return m.group(1);
			}
		}
		String sid = UUID.randomUUID().toString();
		ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
		return sid;
	}

	/** A captcha is good for one form only. */
	private boolean checkCaptcha(String sid, Map<String, String> form) {
		String code = captchas.remove(sid);
		return code != null && code.equals(form.getOrDefault("captcha", "").trim());
	}

	/** Form fields; a repeated name keeps its first value. */
	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private String settings() throws Exception {
		String host = "localhost:" + port;
		JSONObject currencies = new JSONObject().put("USD", "US Dollar").put("EUR", "Euro").put("GBP", "British Pound");
		JSONObject languages = new JSONObject();
		JSONArray set = new JSONArray();
		for (int i = 0; i < LOCALES.length; i += 2) {
			languages.put(LOCALES[i], LOCALES[i + 1]);
			set.put(LOCALES[i]);
		}
		JSONObject mobile = new JSONObject()
				.put("styles", new JSONObject().put("loadingBGColor", "000000DA").put("loadingTextColor", "FFFFFFFF"))
				.put("api", new JSONObject().put("host", host).put("path", API).put("protocol", "http"))
				.put("site", new JSONObject().put("captchaImage", CAPTCHA).put("openAccountController", OPEN_ACCOUNT)
						.put("forgotPasswordWebPage", "ForgotPassword").put("platformAjax", AJAX).put("rpcwp", RPCWP).put("protocol", "http"))
				.put("account", new JSONObject().put("tokenMaxExpirationInterval", Ledger.TOKEN_MILLIS / 1000))
				.put("iPhoneSpecific", new JSONObject().put("assetsImages", LOGOS + "regular/%d.png").put("assetsImagesRetina", LOGOS + "retina/%d.png"))
				.put("newAccount", new JSONObject().put("defaultCurrency", "USD").put("allowedCurrencies", currencies)
						.put("personalDetailsEditableFields", "firstName,lastName,country"))
				.put("tradeSettings", new JSONObject().put("disableCancelForRequestsLongerThan", "4")
						.put("openPositionConfirmationScreenCountDown", "3").put("depositTypes", new JSONArray().put("creditCard"))
						.put("bankingHistoryEnabled", "0"))
				.put("streamer", new JSONObject().put("mainPort", String.valueOf(Stubs.STREAMER_PORT))
						.put("alternativePorts", Stubs.STREAMER_PORT + "," + Stubs.STREAMER_ALT_PORT))
				.put("localization", new JSONObject().put("languages", languages).put("allowLocalization", "1"));
		JSONObject min = new JSONObject(), max = new JSONObject(), range = new JSONObject(), unitPrice = new JSONObject(),
				minDeposit = new JSONObject(), signs = new JSONObject();
		for (Map.Entry<String, String> e : Ledger.SIGNS.entrySet()) {
			min.put(e.getKey(), Ledger.MIN_AMOUNT);
			max.put(e.getKey(), Ledger.MAX_AMOUNT);
			range.put(e.getKey(), "25,50,100,250,500");
			unitPrice.put(e.getKey(), "100");
			minDeposit.put(e.getKey(), String.valueOf(Ledger.MIN_DEPOSIT));
			signs.put(e.getKey(), e.getValue());
		}
		return new JSONObject().put("streamerUrl", "//localhost:" + Stubs.STREAMER_PORT).put("siteName", "Ellebex").put("timezone", "0")
				.put("mobileSettings", mobile).put("languages", new JSONObject().put("set", set).put("current", "en").put("default", "en"))
				.put("currencies", currencies).put("platfromDefaultCurrency", "USD").put("currencySigns", signs)
				.put("regularPositionMin", min).put("regularPositionMax", max)
				.put("builderPositionMin", min).put("builderPositionMax", max)
				.put("builderDisabled", "0").put("sixtyDisabled", "0")
				.put("sixtySecondsExpiryTime", new JSONArray().put("30").put("60").put("120"))
				.put("sixtyAmountRange", range).put("oneTouchUnitPrice", unitPrice)
				.put("rolloverPercentage", Ledger.ROLLOVER_PERCENT).put("lastRolloverInterval", 3600)
				.put("numberOfRolloversAllowed", String.valueOf(Ledger.ROLLOVERS_ALLOWED))
				.put("creditCards", new JSONObject().put("1", "Diners").put("2", "Visa").put("3", "MasterCard").put("4", "Maestro")
						.put("5", "CarteBleue").put("6", "American Express"))
				.put("minDeposit", minDeposit).put("MTPlatform", false).toString();
	}

	/**
	 * A label for every key the app looks up (its LanguageObj defaults and LanguageManager keys), made readable
	 * from the key itself; other locales mark their labels with the locale.
	 */
	@SuppressWarnings("unchecked")
	private static String terms(String locale) throws Exception {
		TreeSet<String> keys = new TreeSet<String>();
		Object defaults = Class.forName("com.ellebex.net.lang.LanguageObj").getConstructor().newInstance();
		keys.addAll(((Map<String, ?>) defaults.getClass().getMethod("getLanguageDictionary").invoke(defaults)).keySet());
		for (Field f : Class.forName("com.ellebex.net.lang.LanguageManager").getFields()) {
			if (f.getType() == String.class && Modifier.isStatic(f.getModifiers())) {
				keys.add((String) f.get(null));
			}
		}
		JSONObject labels = new JSONObject();
		for (String key : keys) {
			StringBuilder text = new StringBuilder();
			for (String word : key.split("(?<=[a-z0-9])(?=[A-Z])")) {
				boolean acronym = word.length() > 1 && word.equals(word.toUpperCase());
				text.append(text.length() == 0 ? "" : " ").append(acronym ? word : word.toLowerCase());
			}
			text.setCharAt(0, Character.toUpperCase(text.charAt(0)));
			labels.put(key, locale.equals("en") ? text.toString() : "[" + locale + "] " + text);
		}
		return new JSONObject().put("mobileApps", labels).toString();
	}

	/** Country names by id. */
	static Map<String, String> countryNames() {
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (String c : COUNTRIES.split(";")) {
			names.put(c.split(",")[2], c.split(",")[4]);
		}
		return names;
	}

	/** Keyed by id; the first entry is the "Any" placeholder that parseCountries skips. */
	private static String countries() throws Exception {
		JSONObject all = new JSONObject().put("0", new JSONObject().put("id", "0").put("name", "Any").put("allowRegistration", "0"));
		for (String c : COUNTRIES.split(";")) {
			String[] f = c.split(",");
			all.put(f[2], new JSONObject().put("id", f[2]).put("iso", f[0]).put("iso3", f[1]).put("numcode", f[2]).put("prefix", f[3])
					.put("name", f[4]).put("nationality", f[5]).put("defaultLang", f[6]).put("block", "0").put("allowRegistration", "1")
					.put("assetTypes", "currencies,commodities,indices,stocks,pairs").put("parentId", "0").put("isRegulated", "0"));
		}
		return all.toString();
	}
}
