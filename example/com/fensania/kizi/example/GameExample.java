/*
 * Runs the plugin's public calls once, end to end, against the account and record providers
 * registered under Robolectric, and prints what each returns instead of asserting it. It first
 * seeds the providers and a sticky battery broadcast. It then reads the player and device state
 * and drives one StatisticsManager term through a level and a game. Next it swaps two players'
 * files in one folder with commit and checkout and samples CPULoad. Finally it dumps seven record
 * tables that the statistics calls write to.
 */
package com.fensania.kizi.example;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.BatteryManager;


import com.fensania.kizi.plugins.data.Player;
import com.fensania.kizi.plugins.data.PlayerManager;
import com.fensania.kizi.plugins.data.StatisticsManager;
import com.fensania.kizi.plugins.util.CPULoad;
import com.fensania.kizi.plugins.util.Util;
import com.fensania.kizi.stubs.AccountProvider;
import com.fensania.kizi.stubs.RecordProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Plays the game's part on a tablet that Robolectric stands for: run with
 * mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void play() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The account provider is kept in a variable so its cheating flag and call counter can be
		// set and read later; the record provider is reached only through the ContentResolver.
		AccountProvider account = Robolectric.setupContentProvider(AccountProvider.class, "com.fensania.kizi.account.provider");
		Robolectric.setupContentProvider(RecordProvider.class, "com.fensania.kizi.record.provider");

		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 57);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		// The broadcast is sticky so it stays readable after being sent; level 57 over scale 100
		// is expected to print as 0.57 below.
		context.sendStickyBroadcast(battery);

		ContentValues kid = new ContentValues();
		kid.put("NICK_NAME", "Mia");
		kid.put("GENDER", 2);
		// The kid's row id, parsed from the returned URI, is what the TIME_LIMIT row links to, and
		// ACTIVE 1 there makes Mia the current player.
		long kidId = ContentUris.parseId(context.getContentResolver().insert(Uri.parse("content://com.fensania.kizi.account.provider/KID_INFO"), kid));
		ContentValues active = new ContentValues();
		active.put("KID_ID", kidId);
		active.put("ACTIVE", 1);
		context.getContentResolver().insert(Uri.parse("content://com.fensania.kizi.account.provider/TIME_LIMIT"), active);
		ContentValues pref = new ContentValues();
		pref.put("PREF_KEY", "music=on");
		// MyTable's first row is what PlayerManager.GetData prints once the statistics run ends.
		context.getContentResolver().insert(Uri.parse("content://com.fensania.kizi.record.provider/MyTable"), pref);

		Player player = PlayerManager.getCurrentPlayer(context);
		System.out.println("current player: " + PlayerManager.getCurrentPlayerId(context) + " " + player.nickname);
		System.out.println("battery level: " + Util.getBatteryLevel(context));
		// Set directly on the provider object because its call() answers the cheat status from
		// this field.
		account.cheating = true;
		System.out.println("cheating on: " + Util.isGlobalCheatingOn(context));
		// The provider counts each such request, so the next line prints 1.
		Util.backToCategory(context);
		System.out.println("back to category asked: " + account.backToCategoryCalls);

		StatisticsManager stats = new StatisticsManager(context);
		// Order matters: a level needs a started term and a game needs a started level, otherwise
		// those calls are ignored.
		stats.startTerm();
		stats.startLevel(1, 3);
		stats.startGame();
		stats.clickButton(StatisticsManager.ButtonType.Interaction, "apple");
		// The second click with the same type and name is expected to raise one ACCESSIBILITY
		// row's COUNT to 2 rather than add a row.
		stats.clickButton(StatisticsManager.ButtonType.Interaction, "apple");
		stats.clickButton(StatisticsManager.ButtonType.Tutorial, "help");
		int question = stats.askQuestion("red");
		// The sleep gives the answer a nonzero USED time.
		Thread.sleep(100);
		stats.answerQuestion(question, "red", true);
		stats.updateAptitude(4);
		// The 200 ms between pause and resume is meant to be left out of the elapsed game time
		// printed below.
		stats.pauseClock();
		Thread.sleep(200);
		stats.resumeClock();
		stats.putData("score", "120");
		stats.sendNotification("Well done", new byte[] { 1, 2 }, "level 3");
		System.out.println("elapsed game time: " + stats.getElapsedGameTime() + " ms");
		// Finishing the level with rank 3 fills the SESSION row's RANK and USED; finishTerm then
		// fills the TERM row's USED.
		stats.finishLevel(3);
		stats.finishTerm();
		System.out.println("record data: " + PlayerManager.GetData(context));

		File folder = new File("target/example-files");
		folder.mkdirs();
		// .id names the player whose files sit in the folder; commit files them under a folder
		// named by a dot and that id.
		Util.writeTextFile("1\n", new File(folder, ".id").getPath());
		Util.writeTextFile("progress of player 1", new File(folder, "save.txt").getPath());
		PlayerManager.commit(folder.getPath());
		PlayerManager.checkout(2, folder.getPath());
		// After commit and checkout(2), player 1's save.txt is expected under .1 and .id to hold
		// 2, so no save.txt appears at the top.
		System.out.println("player 2's files: " + String.join(", ", folder.list()));
		// Committing again files player 2's files under .2, and checkout(1) brings save.txt back
		// from .1.
		PlayerManager.commit(folder.getPath());
		PlayerManager.checkout(1, folder.getPath());
		System.out.println("player 1's save: " + Util.readTextFile(new File(folder, "save.txt").getPath()));

		CPULoad cpu = new CPULoad();
		System.out.println("cpu usage: " + cpu.getUsage());
		// getMemory's text already ends in a newline, so print is enough here.
		System.out.print("memory: " + cpu.getMemory());
		System.out.print("process memory: " + cpu.getProcessMemory());
		System.out.println("cpu0 frequency: " + cpu.getCurrentCpuFrequency(0));
		// Each figure is read from /proc or /sys; on a host without those files some print as "Not
		// Infomation".
		System.out.println("temperature: " + cpu.getCurrentCpuTremal());

		for(String table : new String[] { "TERM", "SESSION", "ACCESSIBILITY", "SOLVING", "POTENTIAL", "NOTIFY", "DATA" }) {
			Cursor c = context.getContentResolver().query(Uri.parse("content://com.fensania.kizi.record.provider/" + table), null, null, null, null);
			System.out.println(table + ":\n" + DatabaseUtils.dumpCursorToString(c));
			// Each cursor is closed once dumped, before the next table is queried.
			c.close();
		}
	}
}
