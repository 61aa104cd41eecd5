/*
 * Holds the static helpers that every API parser uses on the shared answer envelope. Callers get
 * the status flags and the first error code for any answer. Subclasses get the data object or
 * array only when the connection status is successful. Every JSON failure is logged and turned
 * into a default value instead of being thrown.
 */
package com.ellebex.net.parser;

import com.ellebex.net.datamng.StatusObj;
import com.ellebex.net.utils.mLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the envelope every API answer shares:
 * {"status":{"connectionStatus":"successful","operationStatus":"successful"},"errors":[...],"data":...}
 */
public class BaseParser
{
	protected static final String STATUS = "status";
	protected static final String CONNECTION_STATUS = "connectionStatus";
	protected static final String OPERATION_STATUS = "operationStatus";
	protected static final String STATUS_SUCCESSFUL = "successful";
	protected static final String ERRORS = "errors";
	protected static final String DATA = "data";

	/**
	 * Never returns null. A null or unreadable answer gives both flags false.
	 */
	public static StatusObj parseStatus(String data)
	{
		StatusObj statusObj = new StatusObj();

		if (data != null)
		{
			try
			{
				// A missing or non-object status throws, and the catch then leaves the flags as
				// StatusObj made them.
				JSONObject status = new JSONObject(data).getJSONObject(STATUS);
				// optString returns "" for a missing key, so a missing status counts as not
				// successful.
				statusObj.isConnectionSuccessful = STATUS_SUCCESSFUL.equals(status.optString(CONNECTION_STATUS));
				statusObj.isOperationStatusOK = STATUS_SUCCESSFUL.equals(status.optString(OPERATION_STATUS));
			}
			catch (JSONException e) { mLogger.printError(e.getMessage()); }
		}

		return statusObj;
	}

	/**
	 * Returns the first server error code, e.g. "parametersMissing", or "" when there is none.
	 */
	public static String parseApiErrorMessage(String data)
	{
		String error = "";

		if (data != null)
		{
			try
			{
				JSONArray errors = new JSONObject(data).optJSONArray(ERRORS);
				if (errors != null && errors.length() > 0)
					error = errors.getString(0);
			}
			catch (JSONException e) { mLogger.printError(e.getMessage()); }
		}

		return error;
	}

	/**
	 * The "data" object of an answer whose connection succeeded, else null.
	 */
	protected static JSONObject getDataObject(String data)
	{
		JSONObject answer = getSuccessfulAnswer(data);
		// optJSONObject gives null when data is missing or is not an object.
		return answer == null ? null : answer.optJSONObject(DATA);
	}

	/**
	 * The "data" array of an answer whose connection succeeded (empty when the answer has none),
	 * else null.
	 */
	protected static JSONArray getDataArray(String data)
	{
		JSONObject answer = getSuccessfulAnswer(data);
		if (answer == null)
			return null;
		JSONArray dataArray = answer.optJSONArray(DATA);
		// An answer without a data array gives an empty array, so callers can loop without a null
		// check.
		return dataArray == null ? new JSONArray() : dataArray;
	}

	/**
	 * The whole answer when its connection succeeded, else null.
	 */
	private static JSONObject getSuccessfulAnswer(String data)
	{
		if (data != null)
		{
			try
			{
				JSONObject answer = new JSONObject(data);
				// Only connectionStatus is checked here, so an answer whose operation failed still
				// returns its data.
				if (STATUS_SUCCESSFUL.equals(answer.getJSONObject(STATUS).optString(CONNECTION_STATUS)))
					return answer;
			}
			catch (JSONException e) { mLogger.printError(e.getMessage()); }
		}

		return null;
	}

	/**
	 * The value as a string, or null when the key is missing or JSON null.
	 */
	protected static String getString(JSONObject object, String key)
	{
		// isNull is true both for a missing key and for JSON null, and any other value is turned
		// into text, so 12.5 becomes "12.5".
		return object.isNull(key) ? null : object.optString(key);
	}
}
