/*
 * Checks Util's helpers. These cover the cheat status and back-to-category request sent to the
 * account provider, and the battery level from the sticky broadcast. They also cover text file
 * reading and writing, the folder and path helpers, and logging under the debug and error tags.
 */
package com.fensania.kizi.plugins.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.fensania.kizi.plugins.Tablet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Tablet tablet;

	@Before
	public void setUp() {
		tablet = new Tablet();
	}

	@Test
	public void cheatingComesFromTheAccountApp() {
		assertFalse(Util.isGlobalCheatingOn(tablet.context));
		// The provider answers from this field, so setting it changes the next result.
		tablet.account.cheating = true;
		assertTrue(Util.isGlobalCheatingOn(tablet.context));
	}

	@Test
	public void backToCategoryAsksTheAccountApp() {
		Util.backToCategory(tablet.context);
		assertEquals(1, tablet.account.backToCategoryCalls);
	}

	@Test
	public void batteryLevelIsLevelOverScale() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 57);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		// The sticky broadcast stays readable after sending; level 57 over scale 100 gives 0.57.
		tablet.context.sendStickyBroadcast(battery);

		assertEquals(0.57f, Util.getBatteryLevel(tablet.context), 0.0001f);
	}

	@Test
	public void filesAndPaths() {
		String root = temp.getRoot().getPath();
		assertTrue(Util.writeTextFile("one\ntwo\n", root + "/a.txt"));
		// Reading drops the line breaks, so one\ntwo\n comes back as onetwo.
		assertEquals("onetwo", Util.readTextFile(root + "/a.txt"));
		// A missing file reads as null, and writing into a missing folder returns false instead of
		// creating the folder.
		assertNull(Util.readTextFile(root + "/missing.txt"));
		assertFalse(Util.writeTextFile("one", root + "/missing/a.txt"));

		// getFolder makes the folder when it is missing and returns it.
		assertTrue(Util.getFolder(root + "/f").isDirectory());
		Util.mkdir(new File(root, "g"));
		// mkdirs joins its parts under root, so both h and h/i are made.
		Util.mkdirs(root, "h", "i");
		assertTrue(Util.exists(root + "/g"));
		assertTrue(Util.exists(root + "/h/i"));
		assertFalse(Util.exists(root + "/missing"));

		// Parts are joined with single slashes, and the trailing slash of a/ does not double.
		assertEquals("a/b/c", Util.getPath("a/", "b", "c"));
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), Util.getExternalRoot());
		assertEquals(Locale.getDefault().toString(), Util.getLocale());
		assertEquals("", Util.getNonNull(null));
		assertEquals("x", Util.getNonNull("x"));

		Util.d("said");
		// A null message is logged as the text null instead of failing.
		Util.e(null);
		// The newest debug entry is checked, since this call logged last under that tag.
		assertEquals("said", ShadowLog.getLogsForTag("debug").get(ShadowLog.getLogsForTag("debug").size() - 1).msg);
		assertEquals("null", ShadowLog.getLogsForTag("error").get(0).msg);
	}
}
