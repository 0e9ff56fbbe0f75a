/*
 * Checks PlayerManager against the providers set up by Tablet: which kid is the current player and
 * what GetData reads from MyTable. It also checks how login, commit and checkout move a player's
 * files in and out of folders named by a dot and the player id, with .id naming whose files are at
 * the top.
 */
package com.fensania.kizi.plugins.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensania.kizi.plugins.Tablet;
import com.fensania.kizi.plugins.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Tablet tablet;

	@Before
	public void setUp() {
		// A new Tablet per test registers fresh providers, each with its own in-memory database,
		// so rows do not carry over between tests.
		tablet = new Tablet();
	}

	@Test
	public void currentPlayerIsTheActiveKid() {
		// Ann is added first and inactive, so the test shows that the active row decides, not the
		// first one.
		tablet.addKid("Ann", false);
		long id = tablet.addKid("Mia", true);

		assertEquals(id, PlayerManager.getCurrentPlayerId(tablet.context));
		Player player = PlayerManager.getCurrentPlayer(tablet.context);
		assertEquals(id, player.id);
		assertEquals("Mia", player.nickname);
		assertEquals(2, player.gender);
		assertEquals(1000L, player.birthday);
		assertEquals(2000L, player.lastLogin);
		assertEquals("/photo.png", player.photoPath);
	}

	@Test
	public void noActiveKidGivesThePlaceholder() {
		tablet.addKid("Ann", false);

		// With no active kid the id is -1, yet getCurrentPlayer still returns a Player, with id 0
		// and nickname "dummy", rather than null.
		assertEquals(-1, PlayerManager.getCurrentPlayerId(tablet.context));
		Player player = PlayerManager.getCurrentPlayer(tablet.context);
		assertEquals(0, player.id);
		assertEquals("dummy", player.nickname);
	}

	@Test
	public void getDataReadsTheFirstRow() {
		// An empty MyTable gives this message with the row count 0 instead of null.
		assertEquals("oh oh: found 0", PlayerManager.GetData(tablet.context));
		tablet.insert(Tablet.RECORD + "MyTable", "PREF_KEY", "music=on");
		tablet.insert(Tablet.RECORD + "MyTable", "PREF_KEY", "sound=off");

		// Only the first row's PREF_KEY is returned; the second insert does not change it.
		assertEquals("music=on", PlayerManager.GetData(tablet.context));
	}

	@Test
	public void loginSwitchesThePlayersFiles() throws IOException {
		String packageName = "com.fensania.kizi.plugins.logintest";
		// The test expects login to work on these two folders built from the package name; a
		// package name used only here keeps them apart from other tests.
		File[] folders = { new File("/mnt/sdcard/Android/" + packageName + "/files"), new File("/data/data/" + packageName + "/shared_prefs") };
		try {
			for(File folder : folders) {
				folder.mkdirs();
				// Each folder starts as player 1's: .id holds 1 and save.txt holds Ann's data.
				Util.writeTextFile("1\n", folder + "/.id");
				Util.writeTextFile("ann", folder + "/save.txt");
			}
			// Switching to player 2 is expected to move the top files into .1, leave no save.txt
			// at the top and write 2 to .id.
			PlayerManager.login(2, packageName);
			for(File folder : folders) {
				assertFalse(new File(folder, "save.txt").exists());
				assertEquals("ann", Util.readTextFile(folder + "/.1/save.txt"));
				assertEquals("2", Util.readTextFile(folder + "/.id"));
				Util.writeTextFile("mia", folder + "/save.txt");
			}
			// Back to player 1: Ann's save.txt returns from .1 and Mia's goes into .2.
			PlayerManager.login(1, packageName);
			for(File folder : folders) {
				assertEquals("ann", Util.readTextFile(folder + "/save.txt"));
				assertEquals("mia", Util.readTextFile(folder + "/.2/save.txt"));
			}
		} finally {
			for(File folder : folders) {
				// Deletes each tree under the folder's parent, deepest paths first, because
				// File.delete removes only empty folders.
				Files.walk(folder.getParentFile().toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	@Test
	public void commitNeedsAnIdAndCheckoutNeedsARepo() throws IOException {
		File a = temp.newFolder("a");
		File b = temp.newFolder("b");
		Util.writeTextFile("ann", a + "/save.txt");
		// Several folders are passed as one string joined with ';'; a has no .id, so commit is
		// expected to leave save.txt where it is.
		PlayerManager.commit(a + ";" + b);
		assertTrue(new File(a, "save.txt").exists());

		// checkout(3) still writes .id in both folders; with no .3 folder to restore from, a keeps
		// save.txt and b ends with .id as its only entry.
		PlayerManager.checkout(3, a + ";" + b);
		assertEquals("ann", Util.readTextFile(a + "/save.txt"));
		assertEquals("3", Util.readTextFile(a + "/.id"));
		assertEquals(1, b.list().length);
		assertEquals("3", Util.readTextFile(b + "/.id"));
	}
}
