package com.ixdaria.afc.bfs;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The backup file store: the backup sets under <user home>/files/. It keeps the sets it opened so
 * that close() closes those still open.
 */
public class BackupFileSystem
{
	private final PrintStream log;
	private final boolean readOnly;
	private final List<BackupSet> openSets = new ArrayList<BackupSet>();

	/**
	 * log takes the failures of close(), which throws none (null drops them); a read-only store
	 * opens sets for reading only.
	 */
	public BackupFileSystem(PrintStream log, boolean readOnly)
	{
		this.log = log;
		this.readOnly = readOnly;
	}

	/**
	 * Opens the set for reading (mode "r"), which must exist, or for writing ("rw"). name and
	 * owner (the user, or null) are for messages.
	 */
	public synchronized BackupSet openBackupSet(String userHome, String id, String name, String mode, String owner) throws BfsException
	{
		boolean writable = "rw".equals(mode);
		if (writable && readOnly)
		{
			throw new BfsException("[BackupFileSystem.openBackupSet] Backup set " + name + " (" + id + ") cannot be written in a read-only store");
		}
		File directory = new File(new File(userHome, "files"), id);
		if (!writable && !directory.isDirectory())
		{
			throw new BackupFileNotFoundException("[BackupFileSystem.openBackupSet] Backup set " + name + " (" + id + ") of "
				+ (owner == null ? userHome : owner) + " does not exist");
		}
		BackupSet set = new BackupSet(directory, writable);
		openSets.add(set);
		return set;
	}

	public synchronized void closeBackupSet(BackupSet set) throws IOException
	{
		openSets.remove(set);
		set.close();
	}

	public synchronized void close()
	{
		for (BackupSet set : openSets)
		{
			try
			{
				set.close();
			}
			catch (IOException e)
			{
				if (log != null)
				{
					e.printStackTrace(log);
				}
			}
		}
		openSets.clear();
	}
}
