/*
 * Recursive directory helpers: removeContents deletes the files under a directory, moveContents
 * renames a directory's direct children into another directory, and copyContents copies a whole
 * tree. Each takes an optional FileFilter, and the overloads without one accept every entry. Child
 * paths under dest are built by cutting src's absolute path, plus one separator, off each child's
 * absolute path. copyContents hands each file to copyFile, which copies it through FileChannels.
 * startup, the test methods and main build and exercise a small fixture tree under the working
 * directory and print through log.
 */
package com.fensania.kizi.plugins.data;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileHelper {
	public static void removeContents(File path) {
		removeContents(path, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return true;
			}
		});
	}

	public static void removeContents(File path, FileFilter filter) {
		// A non-directory path is refused with an exception, while a directory that cannot be
		// listed (null from listFiles) is skipped silently.
		if (!path.isDirectory()) {
			throw new IllegalArgumentException();
		}
		File[] files = path.listFiles(filter);
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied through the accept-all overload, so the filter
				// applies only at the top level. The directories themselves are never deleted, and
				// failures of file.delete() are ignored.
				removeContents(file);
			} else {
				file.delete();
			}
		}
	}

	public static void moveContents(File src, File dest) {
		moveContents(src, dest, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return true;
			}
		});
	}

	public static void moveContents(File src, File dest, FileFilter filter) {

		File[] children = src.listFiles(filter);
		if (children == null) {
			return;
		}
		// Offset past src's path and its separator: for src /x/a (length 4) it is 5, so child
		// /x/a/p.txt yields p.txt and the new path becomes dest/p.txt.
		int relativeStart = src.getAbsolutePath().length() + 1;

		for (File child : children) {
			String newPath = dest.getAbsolutePath() + File.separator + child.getAbsolutePath().substring(relativeStart);

			log("move " + child.getName() + " from " + src.getAbsolutePath() + " to " + newPath);
			// Dest is not created here; a failed rename is only logged, the source is kept and the
			// loop goes on.
			boolean result = child.renameTo(new File(newPath));
			log("after moving, file: " + child.getAbsolutePath());
			if(!result) {
				Log.e("filehelper", "failed to move!");
				continue;
			}
			
			// A fresh File for the old path checks whether anything is still left there after a
			// successful rename, and deletes it if so.
			File orig = new File(child.getAbsolutePath());
			if(orig.exists()) {
				Log.e("filehelper", "deleting " + orig.getAbsolutePath());
				
				if(!orig.delete()) {
					Log.e("filehelper", "failed to remove original file!");
				}
			}
		}
	}
	
	
	public static void copyContents(File src, File dest) {
		copyContents(src, dest, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return true;
			}
		});
	}
	
	public static void copyContents(File src, File dest, FileFilter filter) {
		if (!src.exists()) {
			return;
		}
		File[] children = src.listFiles(filter);
		// An empty source returns before dest is made, so empty directories are not recreated in
		// the copy.
		if (children == null || children.length == 0) {
			return;
		}
		if(!dest.exists()) {
			dest.mkdirs();
		}
		int relativeStart = src.getAbsolutePath().length() + 1;

		for (File child : children) {
			// Name relative to src, computed as in moveContents; a failed file copy is printed and
			// the loop goes on with the next child.
			String childName = child.getAbsolutePath().substring(relativeStart);
			if(child.isFile()) {
				try {
					Log.d("test", "copying " + child.getAbsolutePath() + " to " + dest.getAbsolutePath());
					copyFile(child, new File(dest.getAbsolutePath(), childName));
				} catch (IOException e) {
					e.printStackTrace();
				}
				log("copy " + child.getName() + " from " + src.getAbsolutePath() + " to " + dest.getAbsolutePath());
			} else if(child.isDirectory()) {
				copyContents(child, new File(dest.getAbsolutePath(), childName), filter);
			}
		}
	}
	
	public static void copyFile(File src, File dest) throws IOException {
		if(!dest.exists()) {
			dest.createNewFile();
		}
		FileChannel srcChannel = null;
	    FileChannel dstChannel = null;
	    
	    try {
	        srcChannel = new FileInputStream(src).getChannel();
	        // Opening the output stream truncates an existing dest, and the transfer then asks for
	        // src's full size starting at position 0.
	        dstChannel = new FileOutputStream(dest).getChannel();
	        dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
	    }
	    finally {
	        if (srcChannel != null) {
	        	srcChannel.close();
	        }
	        if (dstChannel != null) {
	        	dstChannel.close();
	        }
	    }
	}
	
	public static void startup() throws IOException {
		File a = new File("a");
		File b = new File("a/b");
		
		if(!b.exists()) {
			b.mkdirs();
		} else {
			// An existing fixture has its files removed (directories kept) before the three files
			// are recreated.
			removeContents(a);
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
	
	public static void testMoveContents() throws IOException {
		File a = new File("a");
		File b = new File("a/b");
		
		// Moves only the files of a into a/b; the directory a/b itself is filtered out and stays
		// where it is.
		moveContents(a, b, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return !pathname.isDirectory();
			}
		});
	}
	
	public static void testFile() {
		File a = new File("test");
		log("absolute path: " + a.getAbsolutePath());
		log("path: " + a.getPath());
	}
	
	public static void testCopyContents() throws IOException {
		File a = new File("a");
		File b = new File("c");
		
		copyContents(a, b, new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return true;
			}
		});
	}
	
	public static void log(Object obj) {
		System.out.println(obj);
	}
	
	public static void main(String[] args) throws IOException {
		startup();
		testCopyContents();
	}
	
}
