/*
 * Tests SFile path helpers and file operations inside a JUnit temporary folder. Normalization
 * turns backslashes into slashes and can add a trailing slash. verifyCreateDirectory treats the
 * last segment as a file name unless the path ends with a slash. Copy, rename, listing, folder
 * copy and delete then run on the files built earlier in the same method, so their order matters.
 */
package com.fenritia.slibrary;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SFileTest
{
	@Test
	void managesFilesAndFolders(@TempDir Path dir) throws Exception
	{
		// Normalized with a trailing slash, so later paths can be built by plain concatenation.
		String root = SFile.normalizeDirectoryName(dir.toString(), true);
		assertEquals("C:/a/b/", SFile.normalizeDirectoryName("C:\\a\\b", true));
		assertEquals("C:/a/b/", SFile.normalizeDirectoryName("C:/a/b/", true));
		assertEquals("a/b", SFile.normalizeDirectoryName("a\\b", false));
		assertEquals("a/b", SFile.getParentDirectory("a/b/c/"));
		// A name without a slash is returned unchanged as its own parent.
		assertEquals("abc", SFile.getParentDirectory("abc"));

		String sub = root + "x/y/";
		assertTrue(SFile.verifyCreateDirectory(sub));
		assertTrue(SFile.directoryExists(sub));
		assertFalse(SFile.fileExists(sub));
		// Without a trailing slash "q" is taken as a file name, so only "x" is ensured and "q" is
		// never created.
		assertTrue(SFile.verifyCreateDirectory(root + "x/q"));
		assertFalse(SFile.fileOrDirectoryExists(root + "x/q"));
		String file = sub + "f.txt";
		assertNull(SFile.appendTextToFile(file, "ab"));
		assertNull(SFile.appendTextToFile(file, "c"));
		assertTrue(SFile.fileExists(file) && SFile.fileOrDirectoryExists(file));
		assertFalse(SFile.directoryExists(file));
		assertFalse(SFile.fileExists(null));
		// Two appends of "ab" and "c" give 3 bytes. A missing file reports size 0.
		assertEquals(3, SFile.getFileSize(file));
		assertEquals(0, SFile.getFileSize(root + "none"));
		// Appending does not create missing folders, so an error text comes back.
		assertNotNull(SFile.appendTextToFile(root + "no/dir/f", "x"));

		String copy = root + "z/c/copy.txt";
		// copyFile creates the missing "z/c" folders of the target.
		assertNull(SFile.copyFile(file, copy));
		assertArrayEquals("abc".getBytes(), SFile.loadBytesFromFile(copy));
		assertNotNull(SFile.copyFile(root + "none", root + "n2"));
		SFile.saveBytesToFile(copy, new byte[] { 1, 2 });
		assertArrayEquals(new byte[] { 1, 2 }, SFile.loadBytesFromFile(copy));
		assertNull(SFile.loadBytesFromFile(root + "none"));
		assertTrue(SFile.renameFile(copy, root + "z/c/renamed.bin"));
		assertFalse(SFile.fileExists(copy));
		assertFalse(SFile.renameFile(copy, root + "r.bin"));

		// Relative names resolve in the working folder: a new first folder and a bare file name
		String rel = "sfile-" + System.nanoTime();
		try
		{
			assertTrue(SFile.verifyCreateDirectory(rel + "/a/c"));
			assertTrue(SFile.directoryExists(rel + "/a"));
			assertFalse(SFile.fileOrDirectoryExists(rel + "/a/c"));
			// A bare relative name lands in the working folder. The finally block removes the file
			// first, then the deepest folder, then the top one, since a folder must be empty to
			// delete.
			assertNull(SFile.copyFile(file, rel + ".txt"));
			assertArrayEquals("abc".getBytes(), SFile.loadBytesFromFile(rel + ".txt"));
		}
		finally
		{
			new File(rel + ".txt").delete();
			new File(rel + "/a").delete();
			new File(rel).delete();
		}

		assertEquals("[f.txt]", Arrays.toString(SFile.getDirectoryListing(root + "x/y/", ".txt")));
		assertEquals(0, SFile.getDirectoryListing(root + "x/y", ".bin").length);
		// With "d", only the folder names x and z are listed, in order and joined by CRLF.
		assertEquals("x\r\nz", SFile.getDirectoryListingOrdered(root, null, "d").getText());
		assertEquals("renamed.bin", SFile.getDirectoryListingOrdered(root + "z/c", null).getText());
		assertEquals(0, SFile.getDirectoryListing(root + "none", null).length);

		SString log = new SString("old");
		// The log is overwritten rather than appended to. Folders are marked with "*" and files
		// with "-", each as "source -> target".
		assertNull(SFile.copyFolder(root + "x/", root + "w/", log));
		assertArrayEquals("abc".getBytes(), SFile.loadBytesFromFile(root + "w/y/f.txt"));
		String src = dir.resolve("x").toString(), dest = dir.resolve("w").toString();
		assertEquals("* " + src + " -> " + dest + "\n* " + src + "/y -> " + dest + "/y\n- " + src + "/y/f.txt -> " + dest + "/y/f.txt\n", log.str());
		// A missing source returns null, empties the log and creates no target.
		assertNull(SFile.copyFolder(root + "none", root + "v", log));
		assertEquals("", log.str());
		assertFalse(SFile.fileOrDirectoryExists(root + "v"));

		// A folder that still holds a file cannot be deleted. Once emptied it can, and a second
		// delete fails because it is gone.
		assertFalse(SFile.deleteFile(root + "z/c/"));
		assertTrue(SFile.deleteFile(root + "z/c/renamed.bin"));
		assertTrue(SFile.deleteFile(root + "z/c/"));
		assertFalse(SFile.deleteFile(root + "z/c"));
		assertTrue(SFile.deleteDirectory(root + "w"));
		assertFalse(SFile.fileOrDirectoryExists(root + "w"));
		assertTrue(SFile.deleteDirectory(root + "none"));
		// deleteDirectory reports success on a plain file but leaves it in place.
		assertTrue(SFile.deleteDirectory(file));
		assertTrue(SFile.fileExists(file));
	}
}
