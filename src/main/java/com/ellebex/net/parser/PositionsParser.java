/*
 * Turns the server's JSON answers about trading positions into Position objects. Each public
 * method takes the data object or array out of the answer with the BaseParser helpers and hands
 * each entry to parsePosition. parsePosition copies the fields, turns the four date strings into
 * UTC millis through toMillis, seeds the current rate and sets the position's format. List results
 * are then kept or dropped by the OPEN, EXPIRED or ALL filter. A JSONException is logged, not
 * thrown, so callers get null, an empty position or a list cut short.
 */
package com.ellebex.net.parser;

import com.ellebex.net.config.AppConfigAndVars;
import com.ellebex.net.datamng.Position;
import com.ellebex.net.utils.mLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the answers of the Positions (binary and sixty-second) and OneTouch modules. Dates arrive
 * as "yyyy-MM-dd HH:mm:ss" in UTC, the form the date filters are sent in.
 */
public final class PositionsParser extends BaseParser
{
	/**
	 * The three format codes written to Position.format; every position parsed here gets exactly
	 * one of them.
	 */
	private static final String FORMAT_BINARY = "B";
	private static final String FORMAT_SIXTY_SECONDS = "60";
	private static final String FORMAT_ONE_TOUCH = "OT";

	/**
	 * Filter values read only by parsePositionsList to decide which parsed positions go into the
	 * result.
	 */
	private static final int OPEN = 0;
	private static final int EXPIRED = 1;
	private static final int ALL = 2;

	/**
	 * Positions/add. Returns null when the answer carries no position.
	 */
	public static Position parseOpenPositionResponse(String data)
	{
		// Stays null both when the answer has no data object and when parsePosition throws, so
		// callers cannot tell these two cases apart.
		Position position = null;
		JSONObject info = getDataObject(data);

		if (info != null)
		{
			try
			{
				position = parsePosition(info, false);
			}
			catch (JSONException e) { mLogger.printError(e.getMessage()); }
		}

		return position;
	}

	/**
	 * OneTouch/add. Never returns null; an answer without a position gives an empty one.
	 */
	public static Position parseSetOneTouchPositionResponse(String data)
	{
		// Returned as is when there is no data object or parsing throws; a half-filled position
		// from a failed parsePosition is never assigned here.
		Position position = new Position();
		JSONObject info = getDataObject(data);

		if (info != null)
		{
			try
			{
				position = parsePosition(info, true);
			}
			catch (JSONException e) { mLogger.printError(e.getMessage()); }
		}

		return position;
	}

	/**
	 * Positions/view, status "open" only. Null when the answer is missing or refused.
	 */
	public static ArrayList<Position> parseSixtyBinaryOpenPositions(String data)
	{
		return parsePositionsList(data, false, OPEN);
	}

	/**
	 * Positions/view, every status. Never returns null.
	 */
	public static ArrayList<Position> parseSixtyBinaryAllPositions(String data)
	{
		return notNull(parsePositionsList(data, false, ALL));
	}

	/**
	 * Positions/view, settled positions only (not "open" or "flipped"). Never returns null.
	 */
	public static ArrayList<Position> parseSixtyBinaryExpiredPositions(String data)
	{
		return notNull(parsePositionsList(data, false, EXPIRED));
	}

	/**
	 * OneTouch/view, status "open" only. Null when the answer is missing or refused.
	 */
	public static ArrayList<Position> parseOneTouchOpenPositions(String data)
	{
		return parsePositionsList(data, true, OPEN);
	}

	/**
	 * OneTouch/view, settled positions only. Never returns null.
	 */
	public static ArrayList<Position> parseOneTouchExpiredPositions(String data)
	{
		return notNull(parsePositionsList(data, true, EXPIRED));
	}

	/**
	 * Each null becomes a new empty list, so callers can iterate without a null check and may
	 * change the list freely.
	 */
	private static ArrayList<Position> notNull(ArrayList<Position> list)
	{
		return (list == null) ? new ArrayList<Position>() : list;
	}

	private static ArrayList<Position> parsePositionsList(String data, boolean isOneTouch, int filter)
	{
		// Null marks "no data array", while an array that is present but empty gives an empty
		// list.
		ArrayList<Position> list = null;
		JSONArray positions = getDataArray(data);

		if (positions != null)
		{
			list = new ArrayList<Position>();
			// One try around the whole loop, so a JSONException at element i ends parsing and the
			// list keeps only the matching positions from 0 to i-1.
			try
			{
				for (int i = 0; i < positions.length(); i++)
				{
					Position position = parsePosition(positions.getJSONObject(i), isOneTouch);
					boolean isOpen = "open".equals(position.status);
					// Any status other than "open" or "flipped" counts as settled, including a
					// null status. For example, "won" is settled, while "flipped" is neither open
					// nor settled and so appears only under ALL.
					boolean isSettled = !isOpen && !"flipped".equals(position.status);

					// OPEN keeps status "open", EXPIRED keeps settled statuses and ALL keeps
					// everything. For example, statuses open, flipped and lost give 1, 1 and 3
					// positions under OPEN, EXPIRED and ALL.
					if (filter == ALL || (filter == OPEN && isOpen) || (filter == EXPIRED && isSettled))
						list.add(position);
				}
			}
			catch (JSONException e) { mLogger.printError(e.getMessage()); }
		}

		return list;
	}

	private static Position parsePosition(JSONObject info, boolean isOneTouch) throws JSONException
	{
		// A new formatter per position, so no SimpleDateFormat state is shared between calls.
		// Locale.US keeps the digit and field parsing independent of the device locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);

		Position position = new Position();
		// Only id uses JSONObject.getString, which throws when the key is missing; a position
		// without an id therefore ends the single parse or the list loop. numberUnits and
		// tailDigits use optInt and fall back to 0.
		position.id = info.getString("id");
		position.customerId = getString(info, "customerId");
		position.optionId = getString(info, "optionId");
		position.assetId = getString(info, "assetId");
		position.name = getString(info, "name");
		position.position = getString(info, "position");
		position.amount = getString(info, "amount");
		position.currency = getString(info, "currency");
		position.status = getString(info, "status");
		position.payout = getString(info, "payout");
		position.isDemo = getString(info, "isDemo");
		position.entryRate = getString(info, "entryRate");
		position.originalRate = getString(info, "originalRate");
		position.endRate = getString(info, "endRate");
		position.profit = getString(info, "profit");
		position.loss = getString(info, "loss");
		position.winSum = getString(info, "winSum");
		position.loseSum = getString(info, "loseSum");
		position.sixtySeconds = getString(info, "sixtySeconds");
		position.isAbuseCancel = getString(info, "isAbuseCancel");
		position.leveratePositionId = getString(info, "leveratePositionId");
		position.sourcePlatform = getString(info, "sourcePlatform");
		position.goalRate = getString(info, "goalRate");
		position.direction = getString(info, "direction");
		position.numberUnits = info.optInt("numberUnits");
		position.tailDigits = info.optInt("tailDigits");

		position.date = getString(info, "date");
		position.endDate = getString(info, "endDate");
		position.executionDate = getString(info, "executionDate");
		position.optionEndDate = getString(info, "optionEndDate");
		// A missing or unreadable date becomes 0, the epoch, and the long-term check below also
		// relies on these values.
		position.dateMillis = toMillis(dateFormat, position.date);
		position.endDateMillis = toMillis(dateFormat, position.endDate);
		position.executionDateMillis = toMillis(dateFormat, position.executionDate);
		position.optionEndDateMillis = toMillis(dateFormat, position.optionEndDate);

		// Until a streamed update arrives, the current rate is the one the server sent, or else
		// the entry rate.
		position.rate = getString(info, "rate");
		// Only a null rate falls back to the entry rate, so a position always starts with some
		// rate when the entry rate is present.
		if (position.rate == null)
			position.rate = position.entryRate;
		// prev_rate starts equal to rate.
		position.prev_rate = position.rate;

		// The OneTouch flag wins over the sixtySeconds field, so OneTouch answers are never marked
		// as sixty-second or binary.
		if (isOneTouch)
		{
			position.format = FORMAT_ONE_TOUCH;
		}
		else if ("1".equals(position.sixtySeconds))
		{
			// Only the exact string "1" selects sixty seconds; any other value, or none, gives a
			// binary position.
			position.format = FORMAT_SIXTY_SECONDS;
		}
		else
		{
			position.format = FORMAT_BINARY;
			// Like the options in GeneralDataParser, a binary position is long-term when it
			// expires on another UTC day than the one it was opened on.
			Calendar UTCcalendar = Calendar.getInstance(AppConfigAndVars.DEVICE_CALENDAR_TIME_ZONE_UTC);
			// Only the UTC day of year is compared. A position opened at 23:50 UTC and ending at
			// 00:10 UTC is long-term although it lasts 20 minutes. If both dates are missing, both
			// values are 0, the days match and the position is not long-term.
			UTCcalendar.setTimeInMillis(position.dateMillis);
			int openDay = UTCcalendar.get(Calendar.DAY_OF_YEAR);
			UTCcalendar.setTimeInMillis(position.endDateMillis);
			position.isLongTerm = (UTCcalendar.get(Calendar.DAY_OF_YEAR) != openDay);
		}

		return position;
	}

	/**
	 * 0 for a missing or unreadable date.
	 */
	private static long toMillis(SimpleDateFormat dateFormat, String date)
	{
		// Callers cannot tell a missing date from an unreadable one: both give 0, and the parse
		// failure is only logged.
		long millis = 0;

		if (date != null)
		{
			try
			{
				millis = dateFormat.parse(date).getTime();
			}
			catch (ParseException e) { mLogger.printError(e.getMessage()); }
		}

		return millis;
	}
}
