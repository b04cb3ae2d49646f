package com.ixdaria.obs;

import com.ixdaria.afc.bfs.BackupFileNotFoundException;
import com.ixdaria.afc.bfs.BackupFileSystem;
import com.ixdaria.afc.bfs.BackupSet;
import com.ixdaria.afc.bfs.DeleteResult;
import com.ixdaria.afc.bfs.ListOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import lombok.Lombok;

/**
 * The server's backup file store service: lists and purges the backup sets that the store keeps
 * under the users' homes.
 */
public class BackupFileService
{
	private final ObsUserHomeSection userHomeSection;
	private final BackupFileSystem fileSystem = new BackupFileSystem(null, false);

	public BackupFileService(ObsUserHomeSection userHomeSection)
	{
		this.userHomeSection = userHomeSection;
	}

	/**
	 * The entries (BackupFile) of a folder in a job, "Current" or a retention job, of a user's
	 * backup set, from the first user-home root that holds the set.
	 */
	public Collection<Object> MV(String loginName, String backupSetId, String backupJob, String path) throws IOException
	{
		for (String root : userHomeSection.getUserHomes())
		{
			try
			{
				return list(new File(root, loginName).getPath(), backupSetId, backupJob, path, loginName);
			}
			catch (BackupFileNotFoundException e)
			{
				// not under this root
			}
		}
		throw new BackupFileNotFoundException("[BackupFileService.MV] Backup set " + backupSetId + " of user " + loginName + " does not exist");
	}

	/**
	 * The entries of a folder in a job of a backup set under a user home; a set that has no data
	 * yet has none. The listing is read whole, so close() has nothing left to free.
	 */
	public ClosableIterator iterateFiles(String userHome, String backupSetId, String backupJob, String path)
	{
		List<Object> files;
		try
		{
			files = list(userHome, backupSetId, backupJob, path, null);
		}
		catch (BackupFileNotFoundException e)
		{
			files = new ArrayList<Object>();
		}
		catch (IOException e)
		{
			throw Lombok.sneakyThrow(e);
		}
		final Iterator<Object> i = files.iterator();
		return new ClosableIterator()
		{
			public boolean hasNext()
			{
				return i.hasNext();
			}

			public Object next()
			{
				return i.next();
			}

			public void close()
			{
			}
		};
	}

	private List<Object> list(String userHome, String backupSetId, String backupJob, String path, String owner) throws IOException
	{
		BackupSet set = fileSystem.openBackupSet(userHome, backupSetId, backupSetId, "r", owner);
		try
		{
			List<Object> files = new ArrayList<Object>();
			for (Iterator<Object> i = set.listFiles(backupJob, path, new ListOptions()); i.hasNext();)
			{
				files.add(i.next());
			}
			return files;
		}
		finally
		{
			fileSystem.closeBackupSet(set);
		}
	}

	/** Removes all data of one backup set of a user home, adding what it removed to the result. */
	public void WV(String userHome, String backupSetId, DeleteResult result) throws IOException
	{
		BackupSet set = fileSystem.openBackupSet(userHome, backupSetId, backupSetId, "rw", null);
		try
		{
			set.delete(result);
		}
		finally
		{
			fileSystem.closeBackupSet(set);
		}
	}

	/** Removes the data of every backup set of a user home; gives the ids of the sets removed. */
	public Collection<String> UV(String userHome, DeleteResult result) throws IOException
	{
		Collection<String> ids = new ArrayList<String>();
		File[] sets = new File(userHome, "files").listFiles();
		for (int i = 0; sets != null && i < sets.length; i++)
		{
			WV(userHome, sets[i].getName(), result);
			ids.add(sets[i].getName());
		}
		return ids;
	}
}
