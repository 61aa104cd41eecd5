/*
 * Turns the answers of the customer and saved-card calls into model objects. Each method takes its
 * data through the BaseParser helpers, which already reject answers whose connection failed. The
 * single-object parsers return null when that data is missing or when a required field fails to
 * parse, while the card parser always returns a list. Optional text fields come back as null when
 * they are absent.
 */
package com.ellebex.net.parser;

import com.ellebex.net.config.ValidationObject;
import com.ellebex.net.datamng.CreditCardUser;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.GenBalanceObj;
import com.ellebex.net.utils.mLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the answers of the Customer and CreditCardUser modules.
 */
public final class CustomerParser extends BaseParser
{

	/**
	 * Customer/view. Returns null when the answer carries no customer.
	 */
	public static Customer parseCustomerInfo(String data)
	{
		Customer customer = null;
		JSONObject info = getDataObject(data);

		if (info != null)
		{
			try
			{
				customer = new Customer();
				// getInt throws when id is missing or not numeric. The catch then returns null, so
				// a half-filled customer is never returned.
				customer.id = info.getInt("id");
				// Text fields use getString, which gives null for missing or JSON-null values
				// instead of throwing.
				customer.FirstName = getString(info, "FirstName");
				customer.LastName = getString(info, "LastName");
				customer.email = getString(info, "email");
				customer.phone = getString(info, "phone");
				customer.Country = getString(info, "Country");
				customer.City = getString(info, "City");
				customer.postCode = getString(info, "postCode");
				customer.accountBalance = getString(info, "accountBalance");
				customer.currencySign = getString(info, "currencySign");
				customer.currency = getString(info, "currency");
				customer.isDemo = getString(info, "isDemo");
				customer.balance = getString(info, "balance");
				customer.equity = getString(info, "equity");
				customer.margin = getString(info, "margin");
				customer.MTId = getString(info, "MTId");
				customer.MTserverUrl = getString(info, "MTserverUrl");
			}
			catch (JSONException e) { mLogger.printError(e.getMessage()); customer = null; }
		}

		return customer;
	}

	/**
	 * Customer/validate and Customer/validateMT. The token expiry arrives in epoch seconds and is
	 * returned in milliseconds. Returns null when the answer carries no data.
	 */
	public static ValidationObject parseValidationResponse(String data)
	{
		ValidationObject vo = null;
		JSONObject info = getDataObject(data);

		if (info != null)
		{
			try
			{
				vo = new ValidationObject();
				vo.id = info.getInt("id");
				vo.FirstName = getString(info, "FirstName");
				vo.LastName = getString(info, "LastName");
				vo.currency = getString(info, "currency");
				// optInt gives 0 when account is missing.
				vo.account = info.optInt("account");
				vo.accountBalance = getString(info, "accountBalance");
				vo.balance = getString(info, "balance");
				vo.equity = getString(info, "equity");
				vo.margin = getString(info, "margin");
				vo.androidToken = getString(info, "androidToken");
				// Multiplying by 1000L keeps the product in long, so 1500 seconds becomes
				// 1,500,000 ms without int overflow. A missing expiry throws, and the result is
				// null.
				vo.androidTokenExpiry = info.getLong("androidTokenExpiry")*1000L;
				// An answer that has no such flag counts as approved.
				vo.isRegulationApproved = info.optBoolean("isRegulationApproved", true);
				vo.MTid = getString(info, "MTId");
				vo.MTserverURL = getString(info, "MTserverURL");
			}
			catch (JSONException e) { mLogger.printError(e.getMessage()); vo = null; }
		}

		return vo;
	}

	/**
	 * Customer/getBalance. Returns null when the answer carries no data.
	 */
	public static GenBalanceObj parseCustomerBalance(String data)
	{
		GenBalanceObj balanceObj = null;
		JSONObject info = getDataObject(data);

		if (info != null)
		{
			// Only getString is used here, so no JSONException can occur and no try is needed.
			balanceObj = new GenBalanceObj();
			balanceObj.equity = getString(info, "equity");
		}

		return balanceObj;
	}

	/**
	 * CreditCardUser/view. Cards whose status is "canceled" (deleted by the customer) are left out.
	 * Never returns null.
	 */
	public static ArrayList<CreditCardUser> parseCreditCardUserResponse(String data)
	{
		ArrayList<CreditCardUser> list = new ArrayList<CreditCardUser>();
		JSONArray cards = getDataArray(data);

		if (cards != null)
		{
			try
			{
				for (int i = 0; i < cards.length(); i++)
				{
					JSONObject card = cards.getJSONObject(i);
					// A card without a status gives null, which is not "canceled", so the card is
					// kept.
					if (!"canceled".equals(getString(card, "status")))
					{
						CreditCardUser user = new CreditCardUser(false);
						// id and fundId are required. If one is missing, the catch ends the loop
						// and the list keeps only the cards read before it.
						user.id = card.getString("id");
						user.fundId = card.getString("fundId");
						user.cardNum = card.optString("cardNum");
						user.cardType = card.optString("cardType");
						list.add(user);
					}
				}
			}
			catch (JSONException e) { mLogger.printError(e.getMessage()); }
		}

		return list;
	}
}
