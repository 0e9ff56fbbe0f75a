/*
 * Keeps separate save data for each player of an app by swapping the contents of its data
 * directories. commit moves each directory's current files into a hidden subdirectory named by the
 * id in that directory's .id file. checkout copies a player's hidden subdirectory back and
 * rewrites .id, so login runs commit before checkout. Directory lists are semicolon-joined
 * strings, as getDirs builds them. The other methods read the active player and its profile from
 * content providers, and startup, the test methods and main drive the file steps on a local
 * fixture.
 */
package com.fensania.kizi.plugins.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fensania.kizi.plugins.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class PlayerManager {
	private static final String repoPrefix = "";
	
	public static void login(int playerId, String packageName) {
		commitForPackage(packageName);
		checkoutForPackage(playerId, packageName);
	}
	
	public static void commitForPackage(String packageName) {
		commit(getDirs(packageName));
	}
	
	public static void checkoutForPackage(int playerId, String packageName) {
		checkout(playerId, getDirs(packageName));
	}
	
	public static void commit(String pathsWithSemicolonDelimiter) {
		String[] paths = pathsWithSemicolonDelimiter.split(";");
		
		for(int i = 0; i < paths.length; i++) {
			commitPath(paths[i]);
		}
	}

	private static void commitPath(String path) {
		String idStr = Util.readTextFile(path + File.separator + ".id");
		
		// A directory without an .id file, or with an empty one, has no current owner, so nothing
		// is saved.
		if(idStr == null || idStr.isEmpty()) {
			return;
		}
		
		int id = Integer.parseInt(idStr);	
		String dest = "." + id;
		// For id 7 and path P the repository is P/.7; an existing one has its files removed first
		// so stale files do not linger.
		String repoPath = path + "/" + dest;
		
		File src = new File(path);
		File repo = new File(repoPath);
		
		if(repo.exists()) {
			FileHelper.removeContents(repo);
		} else {
			repo.mkdir();
		}
		
		// Dot-prefixed names are skipped, which keeps .id and every player's repository in place
		// instead of moving them into the repository.
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				return !file.getName().startsWith(".");
			}
		};
		
		System.err.println(">>>>>>>>>>>>>> moving files from " + src + " to  " + repo);
		FileHelper.moveContents(src, repo, filter);
	}
	
	public static void checkout(int playerId, String pathsWithSemicolonDelimiter) {
		String[] paths = pathsWithSemicolonDelimiter.split(";");
		
		for(int i = 0; i < paths.length; i++) {
			checkoutPath(playerId, paths[i]);
		}
	}
	
	private static void checkoutPath(int playerId, String path) {
		System.err.println(">>>>>>>>>>>>>> copying files from " + path + File.separator + "." + playerId + " to  " + path);
		// A missing or empty repository copies nothing, but .id is still rewritten with this
		// player's id, which the next commit reads to pick the repository.
		FileHelper.copyContents(new File(path + File.separator + "." + repoPrefix + playerId), new File(path));
		
		Util.writeTextFile(playerId + "\n", path + File.separator + ".id");
	}

	public static int getCurrentPlayerId(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		// -1 is returned when the provider has no active row, yields no cursor or throws; the
		// finally block closes the cursor on every path.
		int kidId = -1;
		
		try {
			c = resolver.query(Uri.parse("content://com.fensania.kizi.account.provider/TIME_LIMIT"), 
						new String[] {"KID_ID"}, 
						"ACTIVE = ?", 
						new String[] {"1"},
						null);
			
			System.err.println(">>>>>>>>>>>>>>>>>>>>>> after query");
			if(c == null || c.getCount() == 0) {
				return -1;
			}
			
			c.moveToFirst();
			kidId = c.getInt(0);
			
			System.err.println(">>>>>>>>>>>>>> kid id = " + kidId);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
		}
		
		return kidId;
	}
	
	public static Player getCurrentPlayer(Context context) {
		int id = getCurrentPlayerId(context);
		
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		
		try {
			c = resolver.query(Uri.parse("content://com.fensania.kizi.account.provider/KID_INFO"),
						new String[] {"_ID", 
									  "NICK_NAME",
									  "GENDER",
									  "BIRTHDAY",
									  "LAST_LOGIN",
									  "PHOTO_PATH" }, 
						"_ID = ?",
						new String[] { String.valueOf(id) }, 
						null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// No cursor or no matching row, including when no player is active (id -1), returns a
		// placeholder player with id 0 rather than null.
		if(c == null || !c.moveToFirst() || c.getCount() <= 0) {
			if(c != null) {
				c.close();
			}
			return new Player(0, "dummy", 1, 0, 0, "");
		}
		
		int recId = c.getInt(0);
		String nickname = c.getString(1);
		int gender = c.getInt(2);
		long birthday = c.getLong(3);
		long lastLogin = c.getLong(4);
		String photoPath = c.getString(5);
		c.close();
		
		return new Player(recId, nickname, gender, birthday, lastLogin, photoPath);
	}
	
	private static String getDirs(String packageName) {
		// For package x.y this yields /mnt/sdcard/Android/x.y/files;/data/data/x.y/shared_prefs,
		// the format that commit and checkout split.
		String filesDir = "/mnt/sdcard/Android/" + packageName + "/files";
		String prefsDir = "/data/data/" + packageName + "/shared_prefs";
		
		return filesDir + ";" + prefsDir;
	}
	
	public static String GetData(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = null;
		
		try {
			c = resolver.query(Uri.parse("content://com.fensania.kizi.record.provider/MyTable"),
				new String[] { "PREF_KEY" },
				null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returns the first row's PREF_KEY, or a fixed message string when there are no rows or no
		// cursor, including after a failed query.
		if(c != null) {
			if(c.getCount() > 0) {
				c.moveToFirst();
				String data = c.getString(0);
				c.close();
				return data;
			} else {
				c.close();
				return "oh oh: found 0";
			}
		} else {
			return "oh oh, cursor is null";
		}
	}
	
	public static void startup() throws IOException {
		File a = new File("a");
		File b = new File("a/b");
		
		if(!b.exists()) {
			b.mkdirs();
		} else {
			FileHelper.removeContents(a);
		}
		
		File f1 = new File("a/p.txt");
		File f2 = new File("a/q.xml");
		File f3 = new File("a/b/r.py");
		
		if(!f1.exists()) {
			f1.createNewFile();
		}
		if(!f2.exists()) {
			f2.createNewFile();
		}
		if(!f3.exists()) {
			f3.createNewFile();
		}
	}
	
	public static void testCommit(int playerId) {
		// playerId is not used; the fixture directory a is committed under whatever id its .id
		// file holds.
		commit("a");
	}
	
	public static void testCheckout(int playerId) throws IOException {
		checkout(playerId, "a");
	}
		
	public static void main(String[] args) throws IOException {
		startup();
	}
}
