package com.fensania.kizi.plugins;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.fensania.kizi.stubs.AccountProvider;
import com.fensania.kizi.stubs.RecordProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's tablet in tests: the game's Context, with the account and record apps' stand-ins
 * registered as Android would, and their tables read back through the ContentResolver.
 */
public class Tablet {
	public static final String ACCOUNT = "content://com.fensania.kizi.account.provider/";
	public static final String RECORD = "content://com.fensania.kizi.record.provider/";

	public final Context context = RuntimeEnvironment.getApplication();
	public final AccountProvider account = Robolectric.setupContentProvider(AccountProvider.class, "com.fensania.kizi.account.provider");
	public final RecordProvider record = Robolectric.setupContentProvider(RecordProvider.class, "com.fensania.kizi.record.provider");

	/** Inserts a row of name, value pairs and returns its id. */
	public long insert(String uri, Object... pairs) {
		ContentValues cv = new ContentValues();
		for(int i = 0; i < pairs.length; i += 2) {
			cv.putObject((String) pairs[i], pairs[i + 1]);
		}
		return ContentUris.parseId(context.getContentResolver().insert(Uri.parse(uri), cv));
	}

	/** Adds a kid to the account app, the active one when active is true, and returns its id. */
	public long addKid(String nickName, boolean active) {
		long id = insert(ACCOUNT + "KID_INFO", "NICK_NAME", nickName, "GENDER", 2, "BIRTHDAY", 1000L, "LAST_LOGIN", 2000L, "PHOTO_PATH", "/photo.png");
		insert(ACCOUNT + "TIME_LIMIT", "KID_ID", id, "ACTIVE", active ? 1 : 0);
		return id;
	}

	/** The rows of a record table, oldest first. */
	public List<ContentValues> rows(String table) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		Cursor c = context.getContentResolver().query(Uri.parse(RECORD + table), null, null, null, "_ID");
		while(c.moveToNext()) {
			ContentValues row = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, row);
			rows.add(row);
		}
		c.close();
		return rows;
	}
}
