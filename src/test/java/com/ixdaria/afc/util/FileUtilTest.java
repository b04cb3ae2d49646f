/*
 * Checks FileUtil's path helpers on drive, network-share and slash-style paths, its removal of .
 * and .. segments, recursive deletion with a byte count, and log rotation. The file cases use a
 * JUnit temporary folder.
 */
package com.ixdaria.afc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest
{
	@TempDir
	File dir;

	@Test
	void pathHelpersFollowEachPathStyle()
	{
		// A parent keeps its trailing separator when it is a root, as in "C:\\" or "/". A drive
		// root or a bare name has none, so the result is null.
		assertEquals("C:\\", FileUtil.getParent("C:\\abc"));
		assertNull(FileUtil.getParent("C:\\"));
		assertEquals("\\\\", FileUtil.getParent("\\\\server"));
		assertEquals("\\\\server", FileUtil.getParent("\\\\server\\share"));
		assertEquals("/", FileUtil.getParent("/abc"));
		assertEquals("/a", FileUtil.getParent("/a/b"));
		// Both separators split the path, so "a\\b/c" gives "a". A lone backslash gives an empty
		// parent rather than null.
		assertEquals("a", FileUtil.getParent("a\\b/c"));
		assertEquals("", FileUtil.getParent("\\"));
		assertNull(FileUtil.getParent("file"));
		assertEquals("c", FileUtil.getName("a/b\\c"));
		// A path ending in a separator has an empty name.
		assertEquals("", FileUtil.getName("C:\\abc\\"));
		assertEquals("b", FileUtil.getFileName("/a/b"));
		// "/a\\b" holds both separators and gives '/'. "x:" holds neither and gives '\\'.
		assertEquals('/', FileUtil.getFileSeparator("/a\\b"));
		assertEquals('\\', FileUtil.getFileSeparator("x:"));
		assertEquals('/', FileUtil.getFileSeparator("a/b"));
	}

	@Test
	void collapsePathRemovesDotSegments()
	{
		assertEquals("C:\\abc\\ghi\\", FileUtil.collapsePath("C:\\abc\\def\\..\\ghi\\."));
		assertEquals("/a/c/", FileUtil.collapsePath("/a/./b/../c/."));
		// A leading .. has nothing before it to cancel, so the path comes back unchanged.
		assertEquals("../x", FileUtil.collapsePath("../x"));
	}

	@Test
	void deleteTreeRemovesEverythingAndCountsBytes() throws Exception
	{
		File root = new File(dir, "root");
		new File(root, "a/b").mkdirs();
		Files.write(new File(root, "one").toPath(), new byte[10]);
		Files.write(new File(root, "a/b/two").toPath(), new byte[5]);
		// the bytes of the two files; a folder is deleted before its length is read, so it adds 0
		assertEquals(15, FileUtil.deleteTree(root));
		assertFalse(root.exists());
		// Calling it again on the removed tree deletes nothing and returns 0.
		assertEquals(0, FileUtil.deleteTree(root));
	}

	@Test
	void rotateLogShiftsOldLogsUp() throws Exception
	{
		File log = new File(dir, "log");
		Files.write(log.toPath(), "live".getBytes());
		Files.write(new File(dir, "log.1").toPath(), "one".getBytes());
		Files.write(new File(dir, "log.2").toPath(), "two".getBytes());
		// With 3 kept, log.2 moves to log.3, log.1 to log.2 and the live log to log.1, leaving no
		// live log.
		FileUtil.rotateLog(log, 3);
		assertFalse(log.exists());
		assertEquals("live", new String(Files.readAllBytes(new File(dir, "log.1").toPath())));
		assertEquals("one", new String(Files.readAllBytes(new File(dir, "log.2").toPath())));
		assertEquals("two", new String(Files.readAllBytes(new File(dir, "log.3").toPath())));
		assertTrue(FileUtil.isFile(new File(dir, "log.3")));
	}
}
