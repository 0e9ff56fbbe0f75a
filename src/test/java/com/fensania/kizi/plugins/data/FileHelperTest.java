/*
 * Checks FileHelper's folder operations on a small tree in a JUnit temporary folder: emptying a
 * folder, moving and copying its contents with and without a FileFilter, and overwriting a file on
 * copy.
 */
package com.fensania.kizi.plugins.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fensania.kizi.plugins.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File src;

	/**
	 * Builds src with p.txt at the top and sub holding q.txt and r.tmp, and keeps it in src for
	 * the assertions; it asks for a new folder named src, so each test calls it once.
	 */
	private File tree() throws IOException {
		src = temp.newFolder("src");
		new File(src, "sub").mkdir();
		Util.writeTextFile("p", src + "/p.txt");
		Util.writeTextFile("q", src + "/sub/q.txt");
		Util.writeTextFile("r", src + "/sub/r.tmp");
		return src;
	}

	@Test
	public void removeContentsEmptiesFoldersAndRefusesAFile() throws IOException {
		// Only files go: sub stays but ends empty, so the removal reaches into subfolders and
		// keeps the folders themselves.
		FileHelper.removeContents(tree());
		assertArrayEquals(new String[] { "sub" }, src.list());
		assertEquals(0, new File(src, "sub").list().length);

		File file = temp.newFile();
		// A plain file is rejected with IllegalArgumentException instead of being emptied.
		assertThrows(IllegalArgumentException.class, () -> FileHelper.removeContents(file));
	}

	@Test
	public void moveContentsMovesWhatTheFilterAccepts() throws IOException {
		File dest = temp.newFolder("dest");
		// The filter accepts files only, so sub stays in src with q.txt and r.tmp inside, for the
		// unfiltered move below to take.
		FileHelper.moveContents(tree(), dest, new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile();
			}
		});
		assertArrayEquals(new String[] { "sub" }, src.list());
		assertEquals("p", Util.readTextFile(dest + "/p.txt"));

		// Without a filter everything moves, sub included, into dest, which already holds p.txt.
		FileHelper.moveContents(src, dest);
		assertEquals(0, src.list().length);
		assertEquals("q", Util.readTextFile(dest + "/sub/q.txt"));
	}

	@Test
	public void moveContentsKeepsWhatItCannotMove() throws IOException {
		// The destination does not exist, so the move is expected to leave p.txt in src rather
		// than throw.
		FileHelper.moveContents(tree(), new File(temp.getRoot(), "missing"));
		assertEquals("p", Util.readTextFile(src + "/p.txt"));
	}

	@Test
	public void copyContentsPassesItsFilterIntoSubfolders() throws IOException {
		File dest = new File(temp.getRoot(), "dest");
		// dest does not exist yet and is expected to be created; the filter skipping .tmp names is
		// applied inside sub too.
		FileHelper.copyContents(tree(), dest, new FileFilter() {
			@Override
			public boolean accept(File file) {
				return !file.getName().endsWith(".tmp");
			}
		});
		assertEquals("q", Util.readTextFile(dest + "/sub/q.txt"));
		assertFalse(new File(dest, "sub/r.tmp").exists());
		assertTrue(new File(src, "sub/r.tmp").exists());

		// A second, unfiltered copy into the now existing dest adds r.tmp.
		FileHelper.copyContents(src, dest);
		assertEquals("r", Util.readTextFile(dest + "/sub/r.tmp"));
	}

	@Test
	public void copyFileOverwrites() throws IOException {
		File dest = temp.newFile();
		Util.writeTextFile("a longer text", dest.getPath());
		// dest starts longer than the source, so a copy that did not truncate would leave "p
		// longer text" instead of "p".
		FileHelper.copyFile(new File(tree(), "p.txt"), dest);

		assertEquals("p", Util.readTextFile(dest.getPath()));
	}
}
