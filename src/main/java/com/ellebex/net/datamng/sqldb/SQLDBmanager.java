/*
 * Wraps one SQLite database that SQLiteOpenHelper opens lazily on the first getReadableDatabase or
 * getWritableDatabase call; onCreate builds its tables and indexes. Each section maps one data
 * class to rows. Customer and Country rows are built from parallel arrays of column names and
 * field values, and favorites are plain (asset_id, customer_id) pairs. Expired positions are
 * written field by field and read back through one shared query helper. Writers of many rows use a
 * transaction, readers always close their cursor, and filters bind their values as ? arguments.
 */
package com.ellebex.net.datamng.sqldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellebex.net.datamng.Country;
import com.ellebex.net.datamng.Customer;
import com.ellebex.net.datamng.Position;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The local database: stored customers, the country list, favorite assets and expired positions.
 * Tables and columns are those of AppSQLdbTablesAndVars.
 */
public class SQLDBmanager extends SQLiteOpenHelper 
{
	private static final String DATABASE_NAME = "ellebex_trader.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops all
	 * four tables and every row in them.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Must stay in the same order as the fields array in getCustomerValues, because the two are
	 * paired by index and a swap writes a value into the wrong column. id is not listed because it
	 * is put separately as an int.
	 */
	private static final String[] CUSTOMER_TEXT_COLUMNS = {"FirstName", "LastName", "email", "phone", "Country", "City",
		"postCode", "accountBalance", "currencySign", "currency", "isDemo", "balance", "equity", "margin", "MTId", "MTserverUrl"};
	
	/**
	 * Used both as the query projection and, by index, paired with the fields array in
	 * addCountriesListToDB, so the two orders must match.
	 */
	private static final String[] COUNTRY_COLUMNS = {"id", "iso", "name", "iso3", "numcode", "block", "allowRegistration",
		"prefix", "defaultLang", "assetTypes", "parentId", "isRegulated", "nationality"};
	
	/**
	 * The four ? are bound in order to the customer id, the time bound and the two format codes.
	 * The bound is strict, so a row whose dateMillis equals it is left out.
	 */
	private static final String EXPIRED_SIXTY_BINARY_SELECTION = "customerId=? AND dateMillis<? AND format IN (?,?)";
	private static final String EXPIRED_ONE_TOUCH_SELECTION = "customerId=? AND dateMillis<? AND format=?";
	
	public SQLDBmanager(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(AppSQLdbTablesAndVars.CUSTOMER_TABLE_CREATE_QUERY);
		db.execSQL(AppSQLdbTablesAndVars.COUNTRIES_TABLE_CREATE_QUERY);
		db.execSQL(AppSQLdbTablesAndVars.EXPIRED_PISITIONS_TABLE_CREATE_QUERY);
		// Each index follows its table; creating an index on a table that does not exist yet
		// fails.
		db.execSQL(AppSQLdbTablesAndVars.EXPIRED_PISITIONS_INDEX_CREATE_QUERY_1);
		db.execSQL(AppSQLdbTablesAndVars.EXPIRED_PISITIONS_INDEX_CREATE_QUERY_2);
		db.execSQL(AppSQLdbTablesAndVars.EXPIRED_PISITIONS_INDEX_CREATE_QUERY_3);
		db.execSQL(AppSQLdbTablesAndVars.EXPIRED_PISITIONS_INDEX_CREATE_QUERY_4);
		db.execSQL(AppSQLdbTablesAndVars.FAVORITES_TABLE_CREATE_QUERY);
		db.execSQL(AppSQLdbTablesAndVars.FAVORITES_TABLE_INDEX_CREATE_QUERY_1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Every table is dropped whatever oldVersion and newVersion are. An upgrade therefore
		// discards all stored customers, countries, positions and favorites before onCreate
		// rebuilds an empty schema.
		db.execSQL("DROP TABLE IF EXISTS " + AppSQLdbTablesAndVars.TABLE_CUSTOMER);
		db.execSQL("DROP TABLE IF EXISTS " + AppSQLdbTablesAndVars.TABLE_COUNTRIES);
		db.execSQL("DROP TABLE IF EXISTS " + AppSQLdbTablesAndVars.TABLE_EXPIRED_POSITIONS);
		db.execSQL("DROP TABLE IF EXISTS " + AppSQLdbTablesAndVars.TABLE_FAVORITE_ASSETS);
		onCreate(db);
	}
	
	//************************************ CUSTOMER ************************************//
	
	/**
	 * Inserts the customer, replacing a stored row with the same id.
	 */
	public void addCustomerToDB(Customer customer)
	{
		// With CONFLICT_REPLACE, SQLite deletes the clashing row and inserts a new one. Text
		// columns left out because their field is null come back with their column default, not
		// with the old stored value; updateCustomerData changes only some fields instead.
		getWritableDatabase().insertWithOnConflict(AppSQLdbTablesAndVars.TABLE_CUSTOMER, null, 
				getCustomerValues(customer), SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Updates only the fields of the given customer that are not null.
	 */
	public void updateCustomerData(Customer customer)
	{
		ContentValues values = getCustomerValues(customer);
		// getCustomerValues always adds id, and removing it keeps id out of the SET part. The size
		// check then means a customer whose text fields are all null causes no update, which also
		// avoids the IllegalArgumentException that SQLiteDatabase.update throws for empty values.
		values.remove("id");
		if (values.size() > 0)
		{
			getWritableDatabase().update(AppSQLdbTablesAndVars.TABLE_CUSTOMER, values, "id=?", 
					new String[]{String.valueOf(customer.id)});
		}
	}
	
	public void updateCustomerBalance(String customerId, String balance)
	{
		ContentValues values = new ContentValues();
		values.put("accountBalance", balance);
		// Only accountBalance is written; balance and equity are separate columns and stay as they
		// were. Nothing changes if no row has this id.
		getWritableDatabase().update(AppSQLdbTablesAndVars.TABLE_CUSTOMER, values, "id=?", new String[]{customerId});
	}
	
	/**
	 * Null when no customer with this id is stored.
	 */
	public Customer getCustomerFromDB(int customerId)
	{
		Customer customer = null;
		Cursor cursor = getReadableDatabase().query(AppSQLdbTablesAndVars.TABLE_CUSTOMER, null, "id=?", 
				new String[]{String.valueOf(customerId)}, null, null, null);
		if (cursor.moveToFirst())
		{
			customer = new Customer();
			customer.id = cursor.getInt(cursor.getColumnIndex("id"));
			customer.FirstName = getText(cursor, "FirstName");
			customer.LastName = getText(cursor, "LastName");
			customer.email = getText(cursor, "email");
			customer.phone = getText(cursor, "phone");
			customer.Country = getText(cursor, "Country");
			customer.City = getText(cursor, "City");
			customer.postCode = getText(cursor, "postCode");
			customer.accountBalance = getText(cursor, "accountBalance");
			customer.currencySign = getText(cursor, "currencySign");
			customer.currency = getText(cursor, "currency");
			customer.isDemo = getText(cursor, "isDemo");
			customer.balance = getText(cursor, "balance");
			customer.equity = getText(cursor, "equity");
			customer.margin = getText(cursor, "margin");
			customer.MTId = getText(cursor, "MTId");
			customer.MTserverUrl = getText(cursor, "MTserverUrl");
		}
		cursor.close();
		return customer;
	}
	
	/**
	 * Counts the stored customers with this id, or all stored customers for -1.
	 */
	public int getCustomersCount(int customerId)
	{
		SQLiteDatabase db = getReadableDatabase();
		// -1 is the sentinel for all customers, so it cannot be used as a real id here.
		if (customerId == -1)
			return (int) DatabaseUtils.queryNumEntries(db, AppSQLdbTablesAndVars.TABLE_CUSTOMER);
		return (int) DatabaseUtils.queryNumEntries(db, AppSQLdbTablesAndVars.TABLE_CUSTOMER, "id=?", 
				new String[]{String.valueOf(customerId)});
	}
	
	public void clearCustomerTable()
	{
		// A null where clause deletes every row; the other clear methods below work the same way.
		getWritableDatabase().delete(AppSQLdbTablesAndVars.TABLE_CUSTOMER, null, null);
	}
	
	//************************************ COUNTRIES ************************************//
	
	public void addCountriesListToDB(ArrayList<Country> countries)
	{
		SQLiteDatabase db = getWritableDatabase();
		// One transaction covers the whole list. If any insert throws, setTransactionSuccessful is
		// never reached and endTransaction in the finally block rolls back every row, so this call
		// never leaves the table half-filled. It also commits once instead of once per row.
		db.beginTransaction();
		try
		{
			for (Country country : countries)
			{
				ContentValues values = new ContentValues();
				// Index i here matches COUNTRY_COLUMNS[i]; null fields are put as SQL NULL.
				String[] fields = {country.id, country.iso, country.name, country.iso3, country.numcode, country.block,
						country.allowRegistration, country.prefix, country.defaultLang, country.assetTypes,
						country.parentId, country.isRegulated, country.nationality};
				for (int i = 0; i < COUNTRY_COLUMNS.length; i++)
					values.put(COUNTRY_COLUMNS[i], fields[i]);
				// CONFLICT_REPLACE replaces a row that clashes with a key of the table instead of
				// aborting the insert and the whole batch.
				db.insertWithOnConflict(AppSQLdbTablesAndVars.TABLE_COUNTRIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * All stored countries, sorted by name ignoring case (as GeneralDataParser.parseCountries sorts
	 * them).
	 */
	public ArrayList<Country> getCountriesListFromDB()
	{
		ArrayList<Country> list = new ArrayList<Country>();
		Cursor cursor = getReadableDatabase().query(AppSQLdbTablesAndVars.TABLE_COUNTRIES, COUNTRY_COLUMNS, 
				null, null, null, null, "name COLLATE NOCASE");
		// The cursor starts before the first row, so an empty table gives an empty list, never
		// null.
		while (cursor.moveToNext())
			list.add(readCountry(cursor));
		cursor.close();
		return list;
	}
	
	/**
	 * Null when no country with this id is stored.
	 */
	public Country getSingleCountryFromDB(String countryId)
	{
		Country country = null;
		Cursor cursor = getReadableDatabase().query(AppSQLdbTablesAndVars.TABLE_COUNTRIES, COUNTRY_COLUMNS, 
				"id=?", new String[]{countryId}, null, null, null);
		if (cursor.moveToFirst())
			country = readCountry(cursor);
		cursor.close();
		return country;
	}
	
	public void clearCountriesTable()
	{
		getWritableDatabase().delete(AppSQLdbTablesAndVars.TABLE_COUNTRIES, null, null);
	}
	
	//************************************ FAVORITES ************************************//
	
	public void addToAssetToFavoritesTable(int assetId, int customerId)
	{
		ContentValues values = new ContentValues();
		values.put("asset_id", assetId);
		values.put("customer_id", customerId);
		// SQLiteDatabase.insert returns -1 instead of throwing when a constraint rejects the row,
		// and this method does not look at the result.
		getWritableDatabase().insert(AppSQLdbTablesAndVars.TABLE_FAVORITE_ASSETS, null, values);
	}
	
	public void removeAssetFromFavoritesTable(int assetId, int customerId)
	{
		// Both ids must match, so another customer's favorite of the same asset is untouched;
		// removing a pair that is not stored deletes nothing.
		getWritableDatabase().delete(AppSQLdbTablesAndVars.TABLE_FAVORITE_ASSETS, "asset_id=? AND customer_id=?", 
				new String[]{String.valueOf(assetId), String.valueOf(customerId)});
	}
	
	public TreeSet<Integer> getCustomerFavoriteAssetsList(int customerId)
	{
		// A TreeSet returns the ids in ascending order and collapses duplicates, whatever order
		// the rows come in.
		TreeSet<Integer> assets = new TreeSet<Integer>();
		Cursor cursor = getReadableDatabase().query(AppSQLdbTablesAndVars.TABLE_FAVORITE_ASSETS, new String[]{"asset_id"}, 
				"customer_id=?", new String[]{String.valueOf(customerId)}, null, null, null);
		while (cursor.moveToNext())
			assets.add(cursor.getInt(0));
		cursor.close();
		return assets;
	}
	
	public void clearFavoritesTable()
	{
		getWritableDatabase().delete(AppSQLdbTablesAndVars.TABLE_FAVORITE_ASSETS, null, null);
	}
	
	//************************************ EXPIRED POSITIONS ************************************//
	
	/**
	 * Stores the positions, replacing stored rows with the same position id.
	 */
	public void addExpiredPositionListToDB(ArrayList<Position> positions)
	{
		SQLiteDatabase db = getWritableDatabase();
		// This is the same all-or-nothing transaction as in addCountriesListToDB: a throw part-way
		// through rolls back every position of this call.
		db.beginTransaction();
		try
		{
			for (Position position : positions)
			{
				ContentValues values = new ContentValues();
				// Every Position field has a column of the same name. tailDigits and numberUnits
				// go in as text and isLongTerm as 1 or 0, and queryExpiredPositions must decode
				// them the same way, with Integer.parseInt and == 1.
				values.put("id", position.id);
				values.put("executionDate", position.executionDate);
				values.put("optionEndDate", position.optionEndDate);
				values.put("optionEndDateMillis", position.optionEndDateMillis);
				values.put("executionDateMillis", position.executionDateMillis);
				values.put("position", position.position);
				values.put("customerId", position.customerId);
				values.put("optionId", position.optionId);
				values.put("amount", position.amount);
				values.put("currency", position.currency);
				values.put("status", position.status);
				values.put("payout", position.payout);
				values.put("isDemo", position.isDemo);
				values.put("entryRate", position.entryRate);
				values.put("format", position.format);
				values.put("date", position.date);
				values.put("profit", position.profit);
				values.put("loss", position.loss);
				values.put("sixtySeconds", position.sixtySeconds);
				values.put("endRate", position.endRate);
				values.put("assetId", position.assetId);
				values.put("name", position.name);
				values.put("tailDigits", String.valueOf(position.tailDigits));
				values.put("winSum", position.winSum);
				values.put("loseSum", position.loseSum);
				values.put("dateMillis", position.dateMillis);
				values.put("endDateMillis", position.endDateMillis);
				values.put("numberUnits", String.valueOf(position.numberUnits));
				values.put("goalRate", position.goalRate);
				values.put("direction", position.direction);
				values.put("isLongTerm", position.isLongTerm ? 1 : 0);
				db.insertWithOnConflict(AppSQLdbTablesAndVars.TABLE_EXPIRED_POSITIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * The customer's binary and sixty-second expired positions opened before beforeMillis, newest
	 * first, at most limit of them.
	 */
	public ArrayList<Position> getSixtybinaryExpiredPositions(long beforeMillis, int customerId, String limit)
	{
		// The format codes "B" and "60" fill the IN (?,?) pair. limit is handed to SQLite as text,
		// for example "20" for twenty rows, and null means no limit.
		return queryExpiredPositions(EXPIRED_SIXTY_BINARY_SELECTION, 
				new String[]{String.valueOf(customerId), String.valueOf(beforeMillis), "B", "60"}, limit);
	}
	
	public ArrayList<Position> getOneTouchExpiredPositions(long beforeMillis, int customerId, String limit)
	{
		// "OT" is the single format code matched for this list.
		return queryExpiredPositions(EXPIRED_ONE_TOUCH_SELECTION, 
				new String[]{String.valueOf(customerId), String.valueOf(beforeMillis), "OT"}, limit);
	}
	
	/**
	 * The newest stored binary or sixty-second expired position, or null.
	 */
	public Position getSixtyBinaryRecentExpiredPosition(int customerId)
	{
		// Long.MAX_VALUE puts no upper bound on dateMillis, and limit "1" with the newest-first
		// order leaves only the latest row.
		return getFirst(getSixtybinaryExpiredPositions(Long.MAX_VALUE, customerId, "1"));
	}
	
	public Position getOneTouchRecentExpiredPosition(int customerId)
	{
		return getFirst(getOneTouchExpiredPositions(Long.MAX_VALUE, customerId, "1"));
	}
	
	//************************************ HELPERS ************************************//
	
	private static Position getFirst(ArrayList<Position> list)
	{
		return list.isEmpty() ? null : list.get(0);
	}
	
	private ArrayList<Position> queryExpiredPositions(String selection, String[] selectionArgs, String limit)
	{
		ArrayList<Position> list = new ArrayList<Position>();
		Cursor cursor = getReadableDatabase().query(AppSQLdbTablesAndVars.TABLE_EXPIRED_POSITIONS, null, 
				selection, selectionArgs, null, null, "dateMillis DESC", limit);
		while (cursor.moveToNext())
		{
			Position position = new Position();
			position.id = getText(cursor, "id");
			position.executionDate = getText(cursor, "executionDate");
			position.optionEndDate = getText(cursor, "optionEndDate");
			position.optionEndDateMillis = cursor.getLong(cursor.getColumnIndex("optionEndDateMillis"));
			position.executionDateMillis = cursor.getLong(cursor.getColumnIndex("executionDateMillis"));
			position.position = getText(cursor, "position");
			position.customerId = getText(cursor, "customerId");
			position.optionId = getText(cursor, "optionId");
			position.amount = getText(cursor, "amount");
			position.currency = getText(cursor, "currency");
			position.status = getText(cursor, "status");
			position.payout = getText(cursor, "payout");
			position.isDemo = getText(cursor, "isDemo");
			position.entryRate = getText(cursor, "entryRate");
			position.format = getText(cursor, "format");
			position.date = getText(cursor, "date");
			position.profit = getText(cursor, "profit");
			position.loss = getText(cursor, "loss");
			position.sixtySeconds = getText(cursor, "sixtySeconds");
			position.endRate = getText(cursor, "endRate");
			position.assetId = getText(cursor, "assetId");
			position.name = getText(cursor, "name");
			// parseInt throws NumberFormatException on a null or non-numeric value, so these
			// columns must hold what addExpiredPositionListToDB wrote.
			position.tailDigits = Integer.parseInt(getText(cursor, "tailDigits"));
			position.winSum = getText(cursor, "winSum");
			position.loseSum = getText(cursor, "loseSum");
			position.dateMillis = cursor.getLong(cursor.getColumnIndex("dateMillis"));
			position.endDateMillis = cursor.getLong(cursor.getColumnIndex("endDateMillis"));
			position.numberUnits = Integer.parseInt(getText(cursor, "numberUnits"));
			position.goalRate = getText(cursor, "goalRate");
			position.direction = getText(cursor, "direction");
			// Anything other than 1, including a NULL read as 0, becomes false.
			position.isLongTerm = cursor.getInt(cursor.getColumnIndex("isLongTerm")) == 1;
			list.add(position);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * The customer's non-null fields as column values, with its id.
	 */
	private static ContentValues getCustomerValues(Customer customer)
	{
		String[] fields = {customer.FirstName, customer.LastName, customer.email, customer.phone, customer.Country,
				customer.City, customer.postCode, customer.accountBalance, customer.currencySign, customer.currency,
				customer.isDemo, customer.balance, customer.equity, customer.margin, customer.MTId, customer.MTserverUrl};
		ContentValues values = new ContentValues();
		values.put("id", customer.id);
		for (int i = 0; i < CUSTOMER_TEXT_COLUMNS.length; i++)
		{
			// Null fields are skipped rather than written as NULL. This lets updateCustomerData
			// change only some columns, and it keeps those columns out of addCustomerToDB's row.
			if (fields[i] != null)
				values.put(CUSTOMER_TEXT_COLUMNS[i], fields[i]);
		}
		return values;
	}
	
	private static Country readCountry(Cursor cursor)
	{
		Country country = new Country();
		country.id = getText(cursor, "id");
		country.iso = getText(cursor, "iso");
		country.name = getText(cursor, "name");
		country.iso3 = getText(cursor, "iso3");
		country.numcode = getText(cursor, "numcode");
		country.block = getText(cursor, "block");
		country.allowRegistration = getText(cursor, "allowRegistration");
		country.prefix = getText(cursor, "prefix");
		country.defaultLang = getText(cursor, "defaultLang");
		country.assetTypes = getText(cursor, "assetTypes");
		country.parentId = getText(cursor, "parentId");
		country.isRegulated = getText(cursor, "isRegulated");
		country.nationality = getText(cursor, "nationality");
		return country;
	}
	
	private static String getText(Cursor cursor, String column)
	{
		// getColumnIndex returns -1 for an unknown column name, and getString(-1) then throws, so
		// column names here must match the table exactly. A SQL NULL comes back as a null String.
		return cursor.getString(cursor.getColumnIndex(column));
	}
}
