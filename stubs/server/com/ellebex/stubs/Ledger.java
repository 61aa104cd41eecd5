// Stands in for the platform's account back office: customers (open account, login tokens, personal details),
// balances, deposits and saved cards, and positions that open against the Market's options, can be cancelled
// or rolled over, and settle at the market rate when their expiry passes (or a one-touch target is hit).
// Answers use the API envelope the app's parsers read (see BaseParser/CustomerParser/PositionsParser).
package com.ellebex.stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ledger {

	static final long TOKEN_MILLIS = 3600 * 1000L, CANCEL_WINDOW = 15000L;
	static final int MIN_AMOUNT = 25, MAX_AMOUNT = 5000, MIN_DEPOSIT = 100, ROLLOVER_PERCENT = 30, ROLLOVERS_ALLOWED = 1;
	static final Map<String, String> SIGNS = new LinkedHashMap<String, String>();
	static {
		SIGNS.put("USD", "$");
		SIGNS.put("EUR", "€");
		SIGNS.put("GBP", "£");
	}

	static class Customer {
		int id;
		String firstName, lastName, email, password, phone, country, currency, city = "", postCode = "", isDemo = "0", token;
		long tokenExpiry;
		BigDecimal balance = BigDecimal.ZERO;
		final List<Long> cancels = new ArrayList<Long>();
	}

	static class Position {
		int id, customerId, assetId, optionId, profit, loss, units, rollovers;
		String product, side, status = "open", direction, goalRate;
		BigDecimal amount, payout = BigDecimal.ZERO;
		double entryRate, endRate;
		long date, end;
		boolean abuse;
	}

	private final Market market;
	/** Country names by id. */
	private final Map<String, String> countries;
	private final Map<Integer, Customer> customers = new LinkedHashMap<Integer, Customer>();
	private final Map<Integer, Position> positions = new LinkedHashMap<Integer, Position>();
	private final List<JSONObject> deposits = new ArrayList<JSONObject>(), cards = new ArrayList<JSONObject>();
	private int nextId = 1001;

	public Ledger(Market market, Map<String, String> countries) {
		this.market = market;
		this.countries = countries;
	}

	// ---------------------------------------------------------------- envelope

	static String answer(boolean ok, Object data, String... errors) throws Exception {
		JSONObject status = new JSONObject().put("connectionStatus", "successful").put("operationStatus", ok ? "successful" : "failed");
		JSONArray errs = new JSONArray();
		for (String e : errors) {
			errs.put(e);
		}
		return new JSONObject().put("status", status).put("errors", errs).put("data", data).toString();
	}

	static String fail(String error) throws Exception {
		return answer(false, null, error);
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static BigDecimal amount(String s) {
		try {
			return s == null || s.trim().isEmpty() ? null : new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static long parseDate(String s) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.parse(s).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- site forms

	/** openAccount/wpRegister: {"status":true} or {"status":false,"errors":{field:[code]}}. */
	public synchronized String openAccount(Map<String, String> p, boolean captchaOk) throws Exception {
		JSONObject errors = new JSONObject();
		String email = p.getOrDefault("email", "").trim();
		if (!captchaOk) {
			errors.put("captcha", new JSONArray().put("wrongCaptcha"));
		}
		if (find(email) != null) {
			errors.put("email", new JSONArray().put("emailExists"));
		}
		if (!countries.containsKey(p.get("Country"))) {
			errors.put("Country", new JSONArray().put("countryBlocked"));
		}
		String password = p.getOrDefault("password", "");
		if (password.length() < 6 || !password.equals(p.get("repeatPassword"))) {
			errors.put("password", new JSONArray().put("invalidPassword"));
		}
		for (String field : new String[] { "FirstName", "LastName", "Phone" }) {
			if (p.getOrDefault(field, "").trim().isEmpty()) {
				errors.put(field, new JSONArray().put("missingFields"));
			}
		}
		if (errors.length() > 0) {
			return new JSONObject().put("status", false).put("errors", errors).toString();
		}
		Customer c = new Customer();
		c.id = nextId++;
		c.firstName = p.get("FirstName");
		c.lastName = p.get("LastName");
		c.email = email;
		c.password = password;
		c.phone = p.getOrDefault("phone_prefix", "") + "-" + p.getOrDefault("phone_area", "") + "-" + p.get("Phone");
		c.country = p.get("Country");
		c.currency = SIGNS.containsKey(p.get("currency")) ? p.get("currency") : "USD";
		customers.put(c.id, c);
		return new JSONObject().put("status", true).put("id", c.id).toString();
	}

	/** ForgotPassword/emailConformation: {"success":true} or {"haveErrors":true,"errors":{...}}; the mail goes to stdout. */
	public synchronized String forgotPassword(Map<String, String> p, boolean captchaOk) throws Exception {
		Customer c = find(p.getOrDefault("email", "").trim());
		if (!captchaOk || c == null) {
			return new JSONObject().put("haveErrors", true)
					.put("errors", new JSONObject().put(captchaOk ? "emailNotExist" : "captcha", true)).toString();
		}
		System.out.println("[mail to " + c.email + "] password reset code " + UUID.randomUUID().toString().substring(0, 8));
		return new JSONObject().put("success", true).toString();
	}

	private Customer find(String email) {
		for (Customer c : customers.values()) {
			if (c.email.equalsIgnoreCase(email)) {
				return c;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- API

	/** One api_host/api_path POST, chosen by MODULE and COMMAND. */
	public synchronized String api(Map<String, String> p, long now) throws Exception {
		String module = p.getOrDefault("MODULE", ""), command = p.getOrDefault("COMMAND", "");
		if (module.equals("Customer") && command.startsWith("validate")) {
			return validate(p, now);
		}
		Customer c = customers.get(Integer.valueOf(p.getOrDefault("tokenCustomerId", "-1")));
		if (c == null || c.token == null || !c.token.equals(p.get("token")) || c.tokenExpiry < now) {
			return new JSONObject().put("status", new JSONObject().put("connectionStatus", "failed").put("operationStatus", "failed"))
					.put("errors", new JSONArray().put("parametersMissing")).toString();
		}
		switch (module + "/" + command) {
		case "Customer/view":
			return answer(true, customer(c));
		case "Customer/edit":
			return edit(c, p);
		case "Customer/getBalance":
			return answer(true, new JSONObject().put("equity", money(c.balance)).put("balance", money(c.balance)));
		case "Positions/add":
			return "sixtySeconds".equals(p.get("product")) ? addSixty(c, p, now) : addBinary(c, p, now);
		case "OneTouch/add":
			return addOneTouch(c, p, now);
		case "Positions/view":
		case "OneTouch/view":
			return view(c, p, module.equals("OneTouch"));
		case "Positions/cancel":
		case "OneTouch/cancel":
			return cancel(c, p, now);
		case "Positions/rollover":
			return rollover(c, p, now);
		case "CustomerDeposits/add":
			return deposit(c, p, now);
		case "CustomerDeposits/view":
			return answer(true, mine(deposits, c));
		case "CustomerDeposits/cancel":
			return cancelDeposit(c, p);
		case "CreditCardUser/view":
			return answer(true, mine(cards, c));
		case "CreditCardUser/edit":
			for (JSONObject card : cards) {
				if (card.getInt("customerId") == c.id && card.getString("id").equals(p.get("creditCardId"))) {
					card.put("status", p.getOrDefault("status", card.getString("status")));
					return answer(true, card);
				}
			}
			return fail("creditCardNotFound");
		default:
			return fail("unknownCommand");
		}
	}

	private String validate(Map<String, String> p, long now) throws Exception {
		Customer c = find(p.getOrDefault("FILTER[email]", "").trim());
		if (c == null || !c.password.equals(p.get("FILTER[password]"))) {
			return fail("wrongCredentials");
		}
		c.token = UUID.randomUUID().toString().replace("-", "");
		c.tokenExpiry = now + TOKEN_MILLIS;
		return answer(true, new JSONObject().put("id", c.id).put("FirstName", c.firstName).put("LastName", c.lastName)
				.put("currency", c.currency).put("account", c.id).put("accountBalance", money(c.balance))
				.put("balance", money(c.balance)).put("equity", money(c.balance)).put("margin", "0")
				.put("androidToken", c.token).put("androidTokenExpiry", c.tokenExpiry / 1000).put("isRegulationApproved", true));
	}

	private JSONObject customer(Customer c) throws Exception {
		return new JSONObject().put("id", c.id).put("FirstName", c.firstName).put("LastName", c.lastName).put("email", c.email)
				.put("phone", c.phone).put("Country", countries.get(c.country)).put("City", c.city).put("postCode", c.postCode)
				.put("accountBalance", money(c.balance)).put("currencySign", SIGNS.get(c.currency)).put("currency", c.currency)
				.put("isDemo", c.isDemo).put("balance", money(c.balance)).put("equity", money(c.balance)).put("margin", "0");
	}

	private String edit(Customer c, Map<String, String> p) throws Exception {
		String email = p.get("email");
		Customer other = email == null ? null : find(email);
		if (other != null && other != c) {
			return fail("emailExists");
		}
		if (p.containsKey("password") && p.get("password").length() < 6) {
			return fail("invalidPassword");
		}
		c.firstName = p.getOrDefault("FirstName", c.firstName);
		c.lastName = p.getOrDefault("LastName", c.lastName);
		c.email = email == null ? c.email : email;
		c.country = countries.containsKey(p.get("Country")) ? p.get("Country") : c.country;
		c.currency = SIGNS.containsKey(p.get("currency")) ? p.get("currency") : c.currency;
		c.phone = p.getOrDefault("Phone", c.phone);
		c.password = p.getOrDefault("password", c.password);
		c.isDemo = p.getOrDefault("isDemo", c.isDemo);
		return answer(true, customer(c));
	}

	// ---------------------------------------------------------------- positions

	/** The amount checks every product shares; null when the stake may be taken. */
	private String stakeError(Customer c, BigDecimal amount) {
		if (amount == null || amount.compareTo(BigDecimal.valueOf(MIN_AMOUNT)) < 0) {
			return "amountTooLow";
		}
		if (amount.compareTo(BigDecimal.valueOf(MAX_AMOUNT)) > 0) {
			return "invalidAmount";
		}
		return c.balance.compareTo(amount) < 0 ? "insufficientFunds" : null;
	}

	private Position open(Customer c, int assetId, int optionId, String product, String side, BigDecimal amount, long now, long end,
			int profit, int loss) {
		Position pos = new Position();
		pos.id = nextId++;
		pos.customerId = c.id;
		pos.assetId = assetId;
		pos.optionId = optionId;
		pos.product = product;
		pos.side = side;
		pos.amount = amount;
		pos.entryRate = market.rate(assetId);
		pos.date = now;
		pos.end = end;
		pos.profit = profit;
		pos.loss = loss;
		int recent = 0;
		for (long t : c.cancels) {
			recent += t > now - 3600000L ? 1 : 0;
		}
		pos.abuse = recent >= 3;
		c.balance = c.balance.subtract(amount);
		positions.put(pos.id, pos);
		return pos;
	}

	private String addBinary(Customer c, Map<String, String> p, long now) throws Exception {
		Market.Option o = market.options.get(Integer.valueOf(p.getOrDefault("optionId", "0")));
		String side = p.get("position");
		if (o == null || o.goal != 0 || !("call".equals(side) || "put".equals(side))) {
			return fail("optionIsNotActive");
		}
		if (now < o.start || now > o.end - 2 * Market.MIN) {
			return fail("optionIsClosed");
		}
		BigDecimal amount = amount(p.get("amount"));
		String error = stakeError(c, amount);
		if (error != null) {
			return fail(error);
		}
		Position pos = open(c, o.assetId, o.id, "regular", side, amount, now, o.end, o.profit, o.loss);
		count(o, pos, 1);
		return answer(true, json(pos));
	}

	private void count(Market.Option o, Position pos, int sign) {
		if (pos.side.equals("call")) {
			o.callNum += sign;
		} else {
			o.putNum += sign;
			o.putAmount += sign * pos.amount.doubleValue();
		}
	}

	private String addSixty(Customer c, Map<String, String> p, long now) throws Exception {
		int assetId = Integer.parseInt(p.getOrDefault("assetId", "0"));
		Market.Asset a = market.assets.get(assetId);
		String side = p.get("position"), expireIn = p.getOrDefault("expireIn", "");
		if (a == null || a.pairCall != 0 || !String.valueOf(assetId).equals(p.get("ruleId")) || !("call".equals(side) || "put".equals(side))) {
			return fail("optionIsNotActive");
		}
		if (!expireIn.matches("30|60|120")) {
			return fail("invalidExpiry");
		}
		BigDecimal amount = amount(p.get("amount"));
		String error = stakeError(c, amount);
		if (error != null) {
			return fail(error);
		}
		Position pos = open(c, assetId, assetId, "sixtySeconds", side, amount, now, now + Integer.parseInt(expireIn) * 1000L, 70, 100);
		return answer(true, json(pos));
	}

	private String addOneTouch(Customer c, Map<String, String> p, long now) throws Exception {
		Market.Option o = market.options.get(Integer.valueOf(p.getOrDefault("optionId", "0")));
		if (o == null || o.goal == 0) {
			return fail("optionIsNotActive");
		}
		if (now >= o.saleEnd) {
			return fail("optionIsClosed");
		}
		int units = Integer.parseInt(p.getOrDefault("numberUnits", "0"));
		if (units < 1 || units > Market.MAX_UNITS - o.units) {
			return fail("allUnitsWasted");
		}
		BigDecimal amount = BigDecimal.valueOf(units * 100L);
		if (c.balance.compareTo(amount) < 0) {
			return fail("insufficientFunds");
		}
		Position pos = open(c, o.assetId, o.id, "oneTouch", o.kind.equals("above") ? "call" : "put", amount, now, o.end, o.profit, o.loss);
		pos.units = units;
		pos.direction = o.kind;
		pos.goalRate = Market.fmt(o.goal, market.assets.get(o.assetId).tail);
		o.units += units;
		return answer(true, json(pos));
	}

	private String view(Customer c, Map<String, String> p, boolean oneTouch) throws Exception {
		JSONArray list = new JSONArray();
		String id = p.get("FILTER[id]"), status = p.get("FILTER[status]"), product = p.get("LFILTER[options][product]");
		long min = p.containsKey("FILTER[date][min]") ? parseDate(p.get("FILTER[date][min]")) : Long.MIN_VALUE;
		long max = p.containsKey("FILTER[date][max]") ? parseDate(p.get("FILTER[date][max]")) : Long.MAX_VALUE;
		for (Position pos : positions.values()) {
			if (pos.customerId == c.id && pos.product.equals("oneTouch") == oneTouch && (id == null || id.equals(String.valueOf(pos.id)))
					&& (status == null || status.equals(pos.status)) && (product == null || product.equals(pos.product))
					&& pos.date >= min && pos.date <= max) {
				list.put(json(pos));
			}
		}
		return list.length() == 0 ? fail("noResults") : answer(true, list);
	}

	private String cancel(Customer c, Map<String, String> p, long now) throws Exception {
		Position pos = positions.get(Integer.valueOf(p.getOrDefault("positionId", "0")));
		if (pos == null || pos.customerId != c.id || !pos.status.equals("open")) {
			return fail("optionIsNotActive");
		}
		if (now - pos.date > CANCEL_WINDOW || pos.abuse) {
			return fail("optionIsClosed");
		}
		pos.status = "canceled";
		pos.payout = pos.amount;
		pos.endRate = market.rate(pos.assetId);
		c.balance = c.balance.add(pos.amount);
		c.cancels.add(now);
		Market.Option o = market.options.get(pos.optionId);
		if (pos.product.equals("oneTouch")) {
			o.units -= pos.units;
		} else if (pos.product.equals("regular")) {
			count(o, pos, -1);
		}
		return answer(true, json(pos));
	}

	private String rollover(Customer c, Map<String, String> p, long now) throws Exception {
		Position pos = positions.get(Integer.valueOf(p.getOrDefault("positionId", "0")));
		Market.Option o = market.options.get(Integer.valueOf(p.getOrDefault("optionId", "0")));
		if (pos == null || pos.customerId != c.id || !pos.status.equals("open") || !pos.product.equals("regular") || o == null
				|| o.goal != 0 || o.assetId != pos.assetId || o.end <= pos.end) {
			return fail("invalidExpiry");
		}
		if (pos.rollovers >= ROLLOVERS_ALLOWED) {
			return fail("numberOfRolloversExceeded");
		}
		if (now > pos.end - 5 * Market.MIN) {
			return fail("optionIsClosed");
		}
		double rate = market.rate(pos.assetId);
		if (pos.side.equals("call") ? rate > pos.entryRate : rate < pos.entryRate) {
			return fail("positionWinning");
		}
		BigDecimal fee = pos.amount.multiply(BigDecimal.valueOf(ROLLOVER_PERCENT)).divide(BigDecimal.valueOf(100));
		if (c.balance.compareTo(fee) < 0) {
			return fail("insufficientFunds");
		}
		count(market.options.get(pos.optionId), pos, -1);
		c.balance = c.balance.subtract(fee);
		pos.amount = pos.amount.add(fee);
		pos.optionId = o.id;
		pos.end = o.end;
		pos.profit = o.profit;
		pos.loss = o.loss;
		pos.rollovers++;
		count(o, pos, 1);
		return answer(true, json(pos));
	}

	BigDecimal winSum(Position pos) {
		return pos.amount.add(pos.amount.multiply(BigDecimal.valueOf(pos.profit)).divide(BigDecimal.valueOf(100)));
	}

	BigDecimal loseSum(Position pos) {
		return pos.amount.multiply(BigDecimal.valueOf(100 - pos.loss)).divide(BigDecimal.valueOf(100));
	}

	private JSONObject json(Position pos) throws Exception {
		Market.Asset a = market.assets.get(pos.assetId);
		Customer c = customers.get(pos.customerId);
		String date = Market.date(pos.date, "yyyy-MM-dd HH:mm:ss"), end = Market.date(pos.end, "yyyy-MM-dd HH:mm:ss");
		boolean open = pos.status.equals("open");
		return new JSONObject().put("id", String.valueOf(pos.id)).put("customerId", String.valueOf(pos.customerId))
				.put("optionId", String.valueOf(pos.optionId)).put("assetId", String.valueOf(pos.assetId)).put("name", a.name)
				.put("position", pos.side).put("amount", money(pos.amount)).put("currency", c.currency).put("status", pos.status)
				.put("payout", money(pos.payout)).put("isDemo", c.isDemo).put("entryRate", Market.fmt(pos.entryRate, a.tail))
				.put("originalRate", Market.fmt(pos.entryRate, a.tail)).put("endRate", open ? null : Market.fmt(pos.endRate, a.tail))
				.put("rate", Market.fmt(open ? market.rate(pos.assetId) : pos.endRate, a.tail))
				.put("profit", String.valueOf(pos.profit)).put("loss", String.valueOf(pos.loss)).put("winSum", money(winSum(pos)))
				.put("loseSum", money(loseSum(pos))).put("sixtySeconds", pos.product.equals("sixtySeconds") ? "1" : "0")
				.put("isAbuseCancel", pos.abuse ? "yes" : "no").put("leveratePositionId", "0").put("sourcePlatform", "mobile")
				.put("goalRate", pos.goalRate).put("direction", pos.direction).put("numberUnits", pos.units).put("tailDigits", a.tail)
				.put("date", date).put("executionDate", date).put("endDate", end).put("optionEndDate", end);
	}

	/** Settles every open position whose expiry has passed, and one-touch positions whose target was touched. */
	public synchronized void settle(long now) {
		for (Position pos : positions.values()) {
			if (!pos.status.equals("open")) {
				continue;
			}
			double rate = market.rate(pos.assetId);
			boolean won;
			if (pos.product.equals("oneTouch")) {
				double goal = Double.parseDouble(pos.goalRate);
				won = pos.direction.equals("above") ? rate >= goal : rate <= goal;
				if (!won && now < pos.end) {
					continue;
				}
			} else if (now < pos.end) {
				continue;
			} else {
				won = pos.side.equals("call") ? rate > pos.entryRate : rate < pos.entryRate;
			}
			boolean tie = !pos.product.equals("oneTouch") && rate == pos.entryRate;
			pos.status = tie ? "tie" : won ? "won" : "lost";
			pos.payout = tie ? pos.amount : won ? winSum(pos) : loseSum(pos);
			pos.endRate = rate;
			Customer c = customers.get(pos.customerId);
			c.balance = c.balance.add(pos.payout);
		}
	}

	/** The balance the streamer reports, or null for an unknown customer. */
	public synchronized String balance(int customerId) {
		Customer c = customers.get(customerId);
		return c == null ? null : money(c.balance);
	}

	// ---------------------------------------------------------------- deposits and cards

	private static JSONArray mine(List<JSONObject> records, Customer c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject r : records) {
			if (r.getInt("customerId") == c.id) {
				out.put(r);
			}
		}
		return out;
	}

	private String deposit(Customer c, Map<String, String> p, long now) throws Exception {
		String method = p.getOrDefault("method", "");
		BigDecimal amount = amount(p.get("amount"));
		if (amount == null || amount.signum() <= 0) {
			return fail("missingDepositAmount");
		}
		String fundId = null;
		if (method.equals("bonus")) {
			if (!c.isDemo.equals("1")) {
				return fail("operationNotAllowed");
			}
		} else if (method.equals("creditCard")) {
			if (amount.compareTo(BigDecimal.valueOf(MIN_DEPOSIT)) < 0) {
				return fail("amountTooLow");
			}
			fundId = p.getOrDefault("fundId", "-1");
			if (fundId.equals("-1")) {
				String[][] required = { { "cardNum", "missingCreditCardNumber" }, { "CVV2/PIN", "missingCVV" },
						{ "cardType", "missingCardType" }, { "Address", "missingAdress" }, { "City", "missingCity" },
						{ "postCode", "missingPostalCode" }, { "Country", "missingBillingCountry" },
						{ "FirstName", "missingFields" }, { "LastName", "missingFields" } };
				for (String[] r : required) {
					if (p.getOrDefault(r[0], "").trim().isEmpty()) {
						return fail(r[1]);
					}
				}
				String number = p.get("cardNum").replaceAll("\\D", "");
				if (number.length() < 12) {
					return fail("missingCreditCardNumber");
				}
				fundId = String.valueOf(nextId++);
				cards.add(new JSONObject().put("id", String.valueOf(nextId++)).put("fundId", fundId).put("customerId", c.id)
						.put("cardNum", number.substring(number.length() - 4)).put("cardType", p.get("cardType"))
						.put("status", "active"));
			} else {
				boolean known = false;
				for (JSONObject card : cards) {
					known |= card.getInt("customerId") == c.id && card.getString("fundId").equals(fundId)
							&& !card.getString("status").equals("canceled");
				}
				if (!known) {
					return fail("missingFields");
				}
			}
		} else {
			return fail("operationNotAllowed");
		}
		c.balance = c.balance.add(amount);
		JSONObject d = new JSONObject().put("id", String.valueOf(nextId++)).put("customerId", c.id).put("method", method)
				.put("fundId", fundId).put("amount", money(amount)).put("currency", c.currency).put("status", "approved")
				.put("date", Market.date(now, "yyyy-MM-dd HH:mm:ss")).put("balance", money(c.balance));
		deposits.add(d);
		return answer(true, d);
	}

	private String cancelDeposit(Customer c, Map<String, String> p) throws Exception {
		for (JSONObject d : deposits) {
			if (d.getInt("customerId") == c.id && d.getString("id").equals(p.get("depositId")) && d.getString("status").equals("approved")) {
				BigDecimal amount = new BigDecimal(d.getString("amount"));
				if (c.balance.compareTo(amount) < 0) {
					return fail("insufficientFunds");
				}
				c.balance = c.balance.subtract(amount);
				return answer(true, d.put("status", "canceled").put("balance", money(c.balance)));
			}
		}
		return fail("depositNotFound");
	}
}
