/*
 * Runs the fs-stat command on the root path with standard output captured, and checks its two
 * printed lines against java.io.File's figures for the same path; a path that does not exist
 * reports zero free space.
 */
package com.ixdaria.ani.fsstat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class FileSystemStatTest
{
	@Test
	void commandPrintsTheFileSystemsFreeAndTotalSpace() throws Exception
	{
		File root = new File("/");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try
		{
			FileSystemStat.main(new String[] {"/"});
		}
		finally
		{
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\n");
		long free = Long.parseLong(lines[0].replace("Free space for / = ", ""));
		// Free space can change between the command's read and this one, so a tolerance of 64L <<
		// 20 = 67,108,864 bytes is allowed; the total must match exactly.
		assertEquals(root.getUsableSpace(), free, 64L << 20);
		assertEquals("Total space for / = " + root.getTotalSpace(), lines[1]);
		assertEquals(0, FileSystemStat.getInstance().getFreeSpace("/no/such/path"));
	}
}
