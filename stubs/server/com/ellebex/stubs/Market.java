// Stands in for the trading platform's market: assets whose rates take a small random walk every tick, the
// rate history that walk leaves (with a back-filled past), and the options traded on them: quarter-hour and
// long-term binary expiries, sixty-second rules and one-touch targets, all timed relative to now.
package com.ellebex.stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Market {

	static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
	/** Relative rate move per second (one standard deviation). */
	static final double SIGMA = 0.00005;
	static final int MAX_UNITS = 100;

	public static class Asset {
		int id, tail, pairCall, pairPut;
		String name, type;
		double rate, open;
		long updated;
		final ArrayList<double[]> history = new ArrayList<double[]>();
	}

	public static class Option {
		/** units: one-touch units sold. */
		int id, assetId, profit, loss, units, callNum, putNum;
		long start, end, saleEnd;
		double putAmount, goal;
		/** "regular", "longTerm", or for one-touch options "above"/"below". */
		String kind;
	}

	public final Map<Integer, Asset> assets = new LinkedHashMap<Integer, Asset>();
	/** Read by the Ledger and the HTTP threads without the market lock, so a concurrent map (in id order). */
	public final Map<Integer, Option> options = new ConcurrentSkipListMap<Integer, Option>();
	private final Map<String, Option> bySlot = new LinkedHashMap<String, Option>();
	private final Random random = new Random();
	private int nextOptionId = 1000;

	public Market() {
		Object[][] list = { { 1, "EUR/USD", "currencies", 1.0852, 5 }, { 2, "GBP/USD", "currencies", 1.2714, 5 },
				{ 3, "USD/JPY", "currencies", 151.23, 3 }, { 4, "Gold", "commodities", 2351.4, 2 },
				{ 5, "Silver", "commodities", 28.45, 3 }, { 6, "Oil", "commodities", 78.42, 2 },
				{ 7, "S&P 500", "indices", 5204.3, 1 }, { 8, "DAX", "indices", 18012.5, 1 },
				{ 9, "Apple", "stocks", 185.12, 2 }, { 10, "Google", "stocks", 150.37, 2 },
				{ 11, "Gold/Silver", "pairs", 100.0, 3, 4, 5 }, { 12, "Apple/Google", "pairs", 100.0, 3, 9, 10 } };
		long now = System.currentTimeMillis();
		for (Object[] o : list) {
			Asset a = new Asset();
			a.id = (Integer) o[0];
			a.name = (String) o[1];
			a.type = (String) o[2];
			a.rate = a.open = (Double) o[3];
			a.tail = (Integer) o[4];
			if (o.length > 5) {
				a.pairCall = (Integer) o[5];
				a.pairPut = (Integer) o[6];
			}
			backfill(a, now);
			assets.put(a.id, a);
		}
		refreshOptions(now);
	}

	/** Walks backwards from the current rate: 10 s steps for 2 hours, 5 min steps for a week, then days for 5 years. */
	private void backfill(Asset a, long now) {
		ArrayList<double[]> past = new ArrayList<double[]>();
		double r = a.rate;
		for (long t = now; t > now - 5 * 365 * DAY;) {
			past.add(0, new double[] { t, round(r, a.tail) });
			long step = now - t < 2 * HOUR ? 10000L : now - t < 7 * DAY ? 5 * MIN : DAY;
			r *= Math.exp(-SIGMA * Math.sqrt(step / 1000.0) * random.nextGaussian());
			t -= step;
		}
		a.history.addAll(past);
		a.updated = now;
	}

	static double round(double v, int digits) {
		double f = Math.pow(10, digits);
		return Math.round(v * f) / f;
	}

	public synchronized double rate(int assetId) {
		return assets.get(assetId).rate;
	}

	/** Moves every rate one step, records it, and opens options for the expiries now due. */
	public synchronized void tick(long now) {
		for (Asset a : assets.values()) {
			if (a.pairCall == 0) {
				a.rate = round(a.rate * Math.exp(SIGMA * random.nextGaussian()), a.tail);
			}
		}
		for (Asset a : assets.values()) {
			if (a.pairCall != 0) {
				Asset c = assets.get(a.pairCall), p = assets.get(a.pairPut);
				a.rate = round(100.0 * (c.rate / c.open) / (p.rate / p.open), a.tail);
			}
			a.history.add(new double[] { now, a.rate });
			a.updated = now;
		}
		refreshOptions(now);
	}

	/** Keeps eight quarter-hour expiries, two long-term ones, and an above and a below target open per asset. */
	private void refreshOptions(long now) {
		long quarter = 15 * MIN;
		for (Asset a : assets.values()) {
			for (int k = 1; k <= 8; k++) {
				long end = (now / quarter + k) * quarter;
				slot(a, "regular", end, end - 2 * HOUR, 75, 90);
			}
			for (int d : new int[] { 1, 7 }) {
				long end = (now / DAY + d) * DAY + 20 * HOUR;
				slot(a, "longTerm", end, end - 14 * DAY, 85, 95);
			}
			if (a.pairCall == 0 && a.id % 2 == 1) {
				for (String dir : new String[] { "above", "below" }) {
					Option o = bySlot.get(a.id + dir);
					if (o == null || o.saleEnd <= now || o.end <= now) {
						o = slot(a, dir, now + 2 * DAY, now, 300, 100);
						o.saleEnd = now + DAY;
						o.goal = round(a.rate * (dir.equals("above") ? 1.004 : 0.996), a.tail);
						bySlot.put(a.id + dir, o);
					}
				}
			}
		}
	}

	private Option slot(Asset a, String kind, long end, long start, int profit, int loss) {
		String key = a.id + kind + end;
		Option o = bySlot.get(key);
		if (o == null) {
			o = new Option();
			o.id = nextOptionId++;
			o.assetId = a.id;
			o.kind = kind;
			o.start = start;
			o.end = end;
			o.profit = profit;
			o.loss = loss;
			bySlot.put(key, o);
			options.put(o.id, o);
		}
		return o;
	}

	static String date(long t, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(t));
	}

	static String fmt(double v, int tail) {
		return String.format(Locale.US, "%." + tail + "f", v);
	}

	/** The platform snapshot in the form GeneralDataParser.parsePlatformTraderData reads. */
	public synchronized String platformData(long now) throws Exception {
		JSONArray assetList = new JSONArray(), binaries = new JSONArray(), rules = new JSONArray(), touches = new JSONArray();
		for (Asset a : assets.values()) {
			int calls = 0, puts = 0;
			for (Option o : options.values()) {
				if (o.assetId == a.id) {
					calls += o.callNum;
					puts += o.putNum;
				}
			}
			assetList.put(new JSONObject().put("id", a.id).put("name", a.name).put("isTradeable", "1")
					.put("rate", fmt(a.rate, a.tail)).put("tailDigits", a.tail).put("lastUpdated", date(a.updated, "HH:mm:ss"))
					.put("stdev", java.math.BigDecimal.valueOf(SIGMA).toPlainString()).put("type", a.type).put("showInHome", "1").put("dotSuspended", "0")
					.put("isLive", true).put("tradersChoice", String.valueOf(calls + puts == 0 ? 50 : 100 * calls / (calls + puts)))
					.put("bmoEnabled", "0").put("pairsCall", String.valueOf(a.pairCall)).put("pairsPut", String.valueOf(a.pairPut)));
			if (a.pairCall == 0) {
				rules.put(new JSONObject().put("id", a.id).put("assetId", a.id).put("weekDays", "1,2,3,4,5,6,7")
						.put("startTime", date(now - 12 * HOUR, "HH:mm:ss")).put("endTime", date(now + 12 * HOUR, "HH:mm:ss"))
						.put("profit", "70").put("loss", "100").put("amountRange", "25,50,100,250,500")
						.put("startTimeTimestamp", (now - 12 * HOUR) / 1000).put("endTimeTimestamp", (now + 12 * HOUR) / 1000));
			}
		}
		for (Option o : options.values()) {
			if (o.end <= now || o.start > now) {
				continue;
			}
			Asset a = assets.get(o.assetId);
			if (o.goal == 0) {
				binaries.put(new JSONObject().put("id", o.id).put("assetId", o.assetId).put("ownedBy", "0")
						.put("startDate", date(o.start, "yyyy-MM-dd HH:mm:ss")).put("endDate", date(o.end, "yyyy-MM-dd HH:mm:ss"))
						.put("profit", String.valueOf(o.profit)).put("loss", String.valueOf(o.loss)).put("multiplier", "1")
						.put("endRate", "0").put("noPositionTime", "2").put("lastPositionTime", "10").put("noRolloverTime", "5")
						.put("status", "open").put("color", "").put("ruleId", "0").put("callPositionsNum", String.valueOf(o.callNum))
						.put("pricePer", "0").put("putPositionsNum", String.valueOf(o.putNum))
						.put("putPositionsAmount", String.valueOf(o.putAmount)).put("suspended", "0").put("sixtySeconds", "0")
						.put("bmoSuspended", "0").put("maxBuyOutTime", "0").put("optionType", o.kind)
						.put("startDateTimestamp", o.start / 1000).put("endDateTimestamp", o.end / 1000).put("VIPGroup", "Regular"));
			} else if (o.saleEnd > now) {
				touches.put(new JSONObject().put("id", String.valueOf(o.id)).put("assetId", o.assetId)
						.put("startSaleTime", date(o.start, "yyyy-MM-dd HH:mm:ss")).put("endSaleTime", date(o.saleEnd, "yyyy-MM-dd HH:mm:ss"))
						.put("startTradeTime", date(o.start, "yyyy-MM-dd HH:mm:ss")).put("endTradeTime", date(o.end, "yyyy-MM-dd HH:mm:ss"))
						.put("goalRate", fmt(o.goal, a.tail)).put("direction", o.kind).put("maxUnits", MAX_UNITS).put("unitPrice", 100)
						.put("profit", String.valueOf(o.profit)).put("loss", String.valueOf(o.loss)).put("status", "open")
						.put("tradeResult", "").put("suspended", "0").put("dissapear", "0")
						.put("startSaleTimeTimestamp", o.start / 1000).put("endSaleTimeTimestamp", o.saleEnd / 1000)
						.put("endTradeTimeTimestamp", o.end / 1000));
			}
		}
		JSONObject data = new JSONObject().put("assets", assetList).put("binaryOptions", binaries)
				.put("rulesSixtySeconds", rules).put("oneTouchOptions", touches);
		return new JSONObject().put("data", data).put("attributes", new JSONObject().put("ttl", 600)).toString();
	}

	/** The asset's recorded rates between from and to (at most 400 points, the last one always), as parseAssetRateHistory reads. */
	public synchronized String graph(int assetId, long from, long to) throws Exception {
		Asset a = assets.get(assetId);
		List<double[]> in = new ArrayList<double[]>();
		for (double[] p : a.history) {
			if (p[0] >= from && p[0] <= to) {
				in.add(p);
			}
		}
		if (in.isEmpty()) {
			in.add(a.history.get(a.history.size() - 1));
		}
		JSONArray data = new JSONArray();
		int step = (in.size() + 399) / 400;
		for (int i = (in.size() - 1) % step; i < in.size(); i += step) {
			data.put(new JSONArray().put((long) in.get(i)[0]).put(in.get(i)[1]));
		}
		JSONObject series = new JSONObject().put("series", new JSONArray().put(new JSONObject().put("data", data)));
		return new JSONObject().put(String.valueOf(assetId), series).toString();
	}
}
