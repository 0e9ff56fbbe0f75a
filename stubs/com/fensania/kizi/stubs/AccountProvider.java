/*
 * Stand-in for the account app's provider, content://com.fensania.kizi.account.provider (see
 * README): kids, the active one, the cheat status and the request to go back to the category.
 */
package com.fensania.kizi.stubs;

import android.os.Bundle;

public class AccountProvider extends TableProvider {
	/** The cheat status that the account app answers; a test or the example sets it. */
	public boolean cheating = false;
	/** How often the game asked to go back to the category. */
	public int backToCategoryCalls = 0;

	@Override
	protected String[] tables() {
		return new String[] {
			"CREATE TABLE TIME_LIMIT (_ID INTEGER PRIMARY KEY, KID_ID INTEGER, ACTIVE INTEGER)",
			"CREATE TABLE KID_INFO (_ID INTEGER PRIMARY KEY, NICK_NAME TEXT, GENDER INTEGER, BIRTHDAY INTEGER, LAST_LOGIN INTEGER, PHOTO_PATH TEXT)"
		};
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if("ACTION_GET_CHEAT_STATUS".equals(method)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("CHEAT_STATUS", cheating);
			return bundle;
		}
		if("ACTION_PREFFERED_TO_FOLDER".equals(method)) {
			backToCategoryCalls++;
		}
		return null;
	}
}
