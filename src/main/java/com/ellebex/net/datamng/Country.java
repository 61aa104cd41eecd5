/*
 * Holds one country as the server sends it; every field is text, matching the columns SQLDBmanager
 * stores and reads back.
 */
package com.ellebex.net.datamng;

public class Country 
{
	public String id;
	public String iso;
	public String name;
	public String iso3;
	public String numcode;
	public String block;
	public String allowRegistration;
	public String prefix;
	public String defaultLang;
	public String assetTypes;
	public String parentId;
	public String isRegulated;
	public String nationality;
}
