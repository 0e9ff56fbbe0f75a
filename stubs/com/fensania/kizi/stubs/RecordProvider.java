/*
 * Stand-in for the record app's provider, content://com.fensania.kizi.record.provider (see
 * README): the tables that the plugin writes statistics to.
 */
package com.fensania.kizi.stubs;

import android.content.ContentValues;
import android.net.Uri;

public class RecordProvider extends TableProvider {
	@Override
	protected String[] tables() {
		return new String[] {
			"CREATE TABLE TERM (_ID INTEGER PRIMARY KEY, KID_ID INTEGER, PKG_NAME TEXT, TIME INTEGER, USED INTEGER)",
			"CREATE TABLE SESSION (_ID INTEGER PRIMARY KEY, TERM_ID INTEGER, STAGE INTEGER, LEVEL INTEGER, SESSION_TIME INTEGER, GAME_TIME INTEGER, USED INTEGER, RANK INTEGER)",
			"CREATE TABLE ACCESSIBILITY (_ID INTEGER PRIMARY KEY, SESSION_ID INTEGER, TYPE INTEGER, NAME TEXT, COUNT INTEGER)",
			"CREATE TABLE SOLVING (_ID INTEGER PRIMARY KEY, SESSION_ID INTEGER, USED INTEGER, ANSWER TEXT, CHOOSE TEXT, CORRECT INTEGER)",
			"CREATE TABLE POTENTIAL (_ID INTEGER PRIMARY KEY, SESSION_ID INTEGER, TIME INTEGER, POTENTIAL INTEGER)",
			"CREATE TABLE NOTIFY (_ID INTEGER PRIMARY KEY, KID_ID INTEGER, PKG_NAME TEXT, TITLE TEXT, IMAGE BLOB, META TEXT, TIME INTEGER)",
			"CREATE TABLE DATA (_ID INTEGER PRIMARY KEY, SESSION_ID INTEGER, KEY TEXT, VALUE TEXT, TIME INTEGER)",
			"CREATE TABLE MyTable (_ID INTEGER PRIMARY KEY, PREF_KEY TEXT)"
		};
	}

	/**
	 * With no selection, the row is the one whose _ID is the value named TABLE + "_ID" (TERM_ID,
	 * SESSION_ID); that value is not written as a column.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String key = uri.getLastPathSegment() + "_ID";
		if(selection == null && values.containsKey(key)) {
			values = new ContentValues(values);
			selection = "_ID = ?";
			selectionArgs = new String[] { values.getAsString(key) };
			values.remove(key);
		}
		return super.update(uri, values, selection, selectionArgs);
	}
}
