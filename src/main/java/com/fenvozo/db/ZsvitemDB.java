/*
 * Names the zsvitem table and its columns as constants, so cursor readers such as the clip list
 * adapter look up columns by these names instead of repeating the strings. getAllColumnNames
 * gathers every column constant, in declaration order, into one array that can serve as a query
 * projection on SQLITE_TABLE.
 */
package com.fenvozo.db;

public class ZsvitemDB {

	public static final String SQLITE_TABLE = "zsvitem";

	/**
	 * "_id" is the row id column that Android cursor adapters require in their cursor.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_Z_ENT = "Z_ENT";
	public static final String KEY_Z_OPT = "Z_OPT";
	public static final String KEY_ZCLIPINROUTE = "ZCLIPINROUTE";
	public static final String KEY_ZGIFT = "ZGIFT";
	public static final String KEY_ZOWNED = "ZOWNED";
	public static final String KEY_ZROUTE = "ZROUTE";
	public static final String KEY_ZTEASER = "ZTEASER";
	public static final String KEY_ZRANKEDCLIP = "ZRANKEDCLIP";
	public static final String KEY_ZDURATION = "ZDURATION";
	public static final String KEY_ZLATITUDE = "ZLATITUDE";
	public static final String KEY_ZLONGITUDE = "ZLONGITUDE";
	public static final String KEY_ZUNIQUEID = "ZUNIQUEID";
	public static final String KEY_ZIMGCLIPID = "ZIMGCLIPID";
	public static final String KEY_ZTITLE_DE = "ZTITLE_DE";
	public static final String KEY_ZTITLE_EN = "ZTITLE_EN";
	public static final String KEY_ZTYPE = "ZTYPE";
	public static final String KEY_ZKEYWORDS = "ZKEYWORDS";
	public static final String KEY_ZTEXT_DE = "ZTEXT_DE";
	public static final String KEY_ZTEXT_EN = "ZTEXT_EN";
	public static final String KEY_ZTITLE = "ZTITLE";
	public static final String KEY_ZENCODED = "ZENCODED";

	/**
	 * Builds a new array on every call, so a caller can change it without affecting later calls;
	 * it lists all twenty-two column names.
	 */
	public static String[] getAllColumnNames() {
		String ret[] = new String[] { KEY_ID, KEY_Z_ENT, KEY_Z_OPT,
				KEY_ZCLIPINROUTE, KEY_ZGIFT, KEY_ZOWNED, KEY_ZROUTE, KEY_ZTEASER,
				KEY_ZRANKEDCLIP, KEY_ZDURATION, KEY_ZLATITUDE, KEY_ZLONGITUDE,
				KEY_ZUNIQUEID, KEY_ZIMGCLIPID, KEY_ZTITLE_DE, KEY_ZTITLE_EN,
				KEY_ZTYPE, KEY_ZKEYWORDS, KEY_ZTEXT_DE, KEY_ZTEXT_EN, KEY_ZTITLE,
				KEY_ZENCODED };
		return ret;

	}

}
