/*
 * Holds the table names and the SQL schema text for a local database with four tables: customers,
 * countries, expired positions and favorite assets. Each CREATE TABLE and CREATE INDEX string is
 * built from the table-name constants, so changing a name constant changes both the created table
 * and the tables its indexes point at. Nothing here runs the statements. They are plain strings
 * for a caller to execute, with every index statement run after the CREATE TABLE of its table.
 */
package com.ellebex.net.datamng.sqldb;

public class AppSQLdbTablesAndVars {
	public static final String TABLE_CUSTOMER = "Customer";
	public static final String TABLE_COUNTRIES = "Countries";
	/**
	 * The string value, not the constant's name, is the real table name. Any query built from this
	 * constant uses whatever this string spells, so changing it makes them miss a table created
	 * under the old value.
	 */
	public static final String TABLE_EXPIRED_POSITIONS = "Expierd_positions";
	public static final String TABLE_FAVORITE_ASSETS = "Favorite_assets";
	
	/**
	 * Only id is declared INTEGER. Every other column is TEXT, including money fields such as
	 * accountBalance, balance and equity, so these values are written and read back as strings and
	 * any number conversion is left to the code using them.
	 */
	public static final String CUSTOMER_TABLE_CREATE_QUERY = "CREATE TABLE "+TABLE_CUSTOMER+"("+
    		"id INTEGER PRIMARY KEY,"+
    		"FirstName TEXT,"+
    		"LastName TEXT,"+
    		"gender TEXT,"+
    		"email TEXT,"+
    		"cellphone TEXT,"+
    		"phone TEXT,"+
    		"fax TEXT,"+
    		"specialAccountNumber TEXT,"+
    		"personalId TEXT,"+
    		"firstDepositDate TEXT,"+
    		"Country TEXT,"+
    		"state TEXT,"+
    		"City TEXT,"+
    		"newCustomer TEXT,"+
    		"street TEXT,"+
    		"houseNumber TEXT,"+
    		"aptNumber TEXT,"+
    		"risk TEXT,"+
    		"verification TEXT,"+
    		"referLink TEXT,"+
    		"siteLanguage TEXT,"+
    		"timezone TEXT,"+
    		"employeeInChargeId TEXT,"+
    		"employeeInChargeName TEXT,"+
    		"type TEXT,"+
    		"approvesEmailAds TEXT,"+
    		"campaignId TEXT,"+
    		"campaignName TEXT,"+
    		"birthday TEXT,"+
    		"subCampaignId TEXT,"+
    		"subCampaignParam TEXT,"+
    		"regTime TEXT,"+
    		"regTimeFormatted TEXT,"+
    		"lastTimeActive TEXT,"+
    		"lastUpdate TEXT,"+
    		"regStatus TEXT,"+
    		"postCode TEXT,"+
    		"accountBalance TEXT,"+
    		"saleStatus TEXT,"+
    		"leadStatus TEXT,"+
    		"isSuspended TEXT,"+
    		"isBlackList TEXT,"+
    		"pnl TEXT,"+
    		"currencySign TEXT,"+
    		"currency TEXT,"+
    		"isLead TEXT,"+
    		"a_aid TEXT,"+
    		"isDemo TEXT,"+
    		"_group TEXT,"+
    		"potential TEXT,"+
    		"balance TEXT,"+
    		"equity TEXT,"+
    		"margin TEXT,"+
    		"MTId TEXT,"+
    		"MTserverUrl TEXT)";
	
	/**
	 * Apart from the INTEGER id, every column is TEXT, so flags such as allowRegistration and
	 * isRegulated are stored as strings.
	 */
	public static final String COUNTRIES_TABLE_CREATE_QUERY = "CREATE TABLE "+TABLE_COUNTRIES+ "("+
		    		"id INTEGER PRIMARY KEY,"+
		    		"iso TEXT,"+
		    		"name TEXT,"+
		    		"iso3 TEXT,"+
		    		"numcode TEXT,"+
		    		"block TEXT,"+
		    		"allowRegistration TEXT,"+
		    		"prefix TEXT,"+
		    		"defaultLang TEXT,"+
		    		"assetTypes TEXT,"+
		    		"parentId TEXT,"+
		    		"isRegulated TEXT,"+
		    		"nationality TEXT)";
	/**
	 * The *Millis columns and isLongTerm are INTEGER so they compare as numbers. Two of the time
	 * columns are indexed below. As INTEGER, 9 sorts before 10, while as TEXT "9" sorts after
	 * "10".
	 */
	public static final String EXPIRED_PISITIONS_TABLE_CREATE_QUERY = "CREATE TABLE "+TABLE_EXPIRED_POSITIONS+ "("+
    		"id INTEGER PRIMARY KEY,"+
    		"executionDate TEXT,"+
    		"optionEndDate TEXT,"+
    		"optionEndDateMillis INTEGER,"+
    		"executionDateMillis INTEGER,"+
    		"position TEXT,"+
    		"customerId TEXT,"+
    		"optionId TEXT,"+
    		"amount TEXT,"+
    		"currency TEXT,"+
    		"status TEXT,"+
    		"payout TEXT,"+
    		"isDemo TEXT,"+
    		"entryRate TEXT,"+
    		"format TEXT,"+
    		"date TEXT,"+
    		"profit TEXT,"+
    		"loss TEXT,"+
    		"sixtySeconds TEXT,"+
    		"endRate TEXT,"+
    		"assetId TEXT,"+
    		"name TEXT,"+
    		"tailDigits TEXT,"+
    		"winSum TEXT,"+
    		"loseSum TEXT,"+
    		"dateMillis INTEGER,"+
    		"endDateMillis INTEGER,"+
    		"numberUnits TEXT,"+
    		"goalRate TEXT,"+
    		"direction TEXT,"+
    		"isLongTerm INTEGER)";
		
	/**
	 * AUTOINCREMENT makes SQLite hand out ever-increasing row_id values that are not reused after
	 * deletes. No constraint covers the asset_id and customer_id pair, so the same pair can be
	 * stored in more than one row.
	 */
	public static final String FAVORITES_TABLE_CREATE_QUERY = "CREATE TABLE "+TABLE_FAVORITE_ASSETS+ "("+
		    		"row_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
		    		"asset_id INTEGER,"+
		    		"customer_id INTEGER)";
	
	/**
	 * There is no IF NOT EXISTS, so this must run exactly once and only after the favorites table
	 * exists. A second run fails because the index already exists.
	 */
	public static final String FAVORITES_TABLE_INDEX_CREATE_QUERY_1 = "Create Index customer_id_idx ON "+TABLE_FAVORITE_ASSETS+ "(customer_id);";
	
	/**
	 * These four indexes must be created after EXPIRED_PISITIONS_TABLE_CREATE_QUERY has run. Index
	 * names share one namespace in a database, which is why this customerId_idx and the favorites
	 * table's customer_id_idx carry different names.
	 */
	public static final String EXPIRED_PISITIONS_INDEX_CREATE_QUERY_1 = "Create Index executionDateMillis_idx ON "+TABLE_EXPIRED_POSITIONS+ "(executionDateMillis);";
	public static final String EXPIRED_PISITIONS_INDEX_CREATE_QUERY_2 = "Create Index dateMillis_idx ON "+TABLE_EXPIRED_POSITIONS+ "(dateMillis);";
	public static final String EXPIRED_PISITIONS_INDEX_CREATE_QUERY_3 = "Create Index customerId_idx ON "+TABLE_EXPIRED_POSITIONS+ "(customerId);";
	public static final String EXPIRED_PISITIONS_INDEX_CREATE_QUERY_4 = "Create Index format_idx ON "+TABLE_EXPIRED_POSITIONS+ "(format);";
}
