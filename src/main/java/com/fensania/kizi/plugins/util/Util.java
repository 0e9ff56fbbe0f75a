/*
 * Static helpers with no shared state, grouped as follows. Device queries cover the battery
 * fraction from the sticky battery broadcast and the default locale. Two methods call a content
 * provider, text files can be written and read, and there are null-to-empty and logging shortcuts.
 * Path helpers join segments with "/" and create folders, including under external storage.
 */
package com.fensania.kizi.plugins.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

public class Util {

	public Util(){
		
	}
	
	/**
	 * Get the battery level of device.
	 */
	public static float getBatteryLevel(Context context) {
		// Passing a null receiver only returns the current sticky intent and registers nothing.
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// For example, 57 out of 100 gives 0.57. If both extras are missing, -1/-1 gives 1.0.
		return (float)level / scale;
	}
	
	
	
	/**
	 * Ask Account provider whether global cheating is on or off
	 * @param context
	 */
	public static boolean isGlobalCheatingOn(Context context){
		Uri uri = Uri.parse("content://com.fensania.kizi.account.provider/");
		Bundle bundle = context.getContentResolver().call(
				uri, "ACTION_GET_CHEAT_STATUS", null, null);		
		// Bundle.getBoolean returns false when the key is absent.
		boolean status=bundle.getBoolean("CHEAT_STATUS");
		System.err.println("cheat status is "+status);
		return status;
	}
	
	/**
	 * Go to category preffered list
	 * @param context
	 */
	public static void backToCategory(Context context){
		Uri uri = Uri.parse("content://com.fensania.kizi.account.provider/");
		// The Bundle the provider returns is ignored.
		context.getContentResolver().call(
				uri, "ACTION_PREFFERED_TO_FOLDER", null, null);	
		System.err.println("going back to category");
		
	}
	
	public static boolean writeTextFile(String content,String path){
		// Uses the default charset and overwrites the file. The writer buffers, so the text
		// reaches the file when it is closed. If that close throws, the catch below returns false
		// even after the return above has run.
		try (FileOutputStream fos=new FileOutputStream(path);
				OutputStreamWriter fout=new OutputStreamWriter(fos)) {
			fout.write(content);
			return true;
		} catch (FileNotFoundException e) {		
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	public static String readTextFile(String path){
		try (FileInputStream fis=new FileInputStream(path);
				InputStreamReader fin=new InputStreamReader(fis);
				BufferedReader in=new BufferedReader(fin)) {
			StringBuilder builder=new StringBuilder();
			while(in.ready()){
				// readLine drops line breaks, so "a\nb" comes back as "ab". An empty file gives
				// "".
				builder.append(in.readLine());
			}
			return builder.toString();
		} catch (FileNotFoundException e) {		
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static String getNonNull(String str){
		if(str==null)return "";
		return str;
	}

	public static void d(Object o) {
		Log.d("debug", o == null ? "null" : o.toString());
	}

	public static void e(Object o) {
		Log.e("error", o == null ? "null" : o.toString());
	}
	
	/**
	 * Creates the directory, logging any exception.
	 * @param path
	 */
	public static void mkdir(File path) {
		try {
			// File.mkdir reports normal failure by returning false, which is ignored here, so only
			// thrown exceptions such as SecurityException get logged.
			path.mkdir();
		} catch (Exception e) {
			e(e);
		}
	}
	
	public static File getFolder(String folderPath) {
		File folder = new File(folderPath);
		if (!folder.exists()) {
			// Creates only the last folder level. The File is returned whether or not creation
			// worked.
			mkdir(folder);
		}
		return folder;
	}
	
	public static void mkdirs(String... paths) {
		if (paths.length == 0) {
			throw new RuntimeException();
		}
		StringBuilder sb = new StringBuilder(paths[0]);
		for (int i = 1; i < paths.length; ++i) {
			// Adds "/" without checking for one already there, unlike getPath. All missing parent
			// folders are created.
			sb.append("/").append(paths[i]);
		}
		new File(sb.toString()).mkdirs();
	}
	
	/**
	 * Joins the parts with "/" and logs the result.
	 * @param parts
	 */
	public static String getPath(String... parts) {
		if (parts.length == 0) {
			return "";
		}
		// A single part is returned as it is, without the debug log.
		if (parts.length == 1) {
			return parts[0];
		}
		String now = parts[0];
		for (int i = 1; i < parts.length; ++i) {
			// ("/a/", "b") gives "/a/b", but ("/a", "/b") gives "/a//b", because only a trailing
			// slash on the left side is checked.
			now = attachPath(now, parts[i]);
		}
		Util.d(now);
		return now;
	}

	private static String attachPath(String parent, String path) {
		if (parent.endsWith("/")) return parent + path;
		else return parent + "/" + path;
	}

	public static boolean exists(String string) {
		return new File(string).exists();
	}

	public static String getExternalRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * Ensures the folder "parent" exists under the external root and
	 * returns "path" resolved against the external root.
	 * @param parent
	 * @param path
	 */
	private static String getExternalFilePath(String parent, String path) {
		getFolder(getPath(getExternalRoot(), parent));
		// Both arguments are resolved against the root separately: ("docs", "docs/x.txt") creates
		// <root>/docs and returns <root>/docs/x.txt. Only one level of "parent" is created.
		return getPath(getExternalRoot(), path);
	}

	public static String getLocale() {
		Log.v("debug", Locale.getDefault().toString());
		// Gives language and country joined by an underscore, for example "en_US".
		return Locale.getDefault().toString();
	}

	public static void main(String[] args) {
		// Prints three fixed numbers and calls none of the helpers.
		System.out.println(3);
		System.out.println(1);
		System.out.println(-1);
	}
	
}
