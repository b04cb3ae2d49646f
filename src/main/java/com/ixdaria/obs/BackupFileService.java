package com.ixdaria.obs;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupFileNotFoundException;
import com.ixdaria.afc.bfs.BackupFileSystem;
import com.ixdaria.afc.bfs.BackupSet;
import com.ixdaria.afc.bfs.DeleteResult;
import com.ixdaria.afc.bfs.ListOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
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

	// The backup clients' requests (obc handlers): listings, records and delta chains.

	/** The files, stored size, retained files and retained size of all backup sets of a user home. */
	public long[] getUsage(String userHome) throws IOException
	{
		long[] usage = new long[4];
		File[] sets = new File(userHome, "files").listFiles();
		for (int i = 0; sets != null && i < sets.length; i++)
		{
			BackupSet set = fileSystem.openBackupSet(userHome, sets[i].getName(), sets[i].getName(), "r", null);
			try
			{
				long[] data = set.total("index");
				long[] retention = set.total("r-index");
				usage[0] += data[0];
				usage[1] += data[1];
				usage[2] += retention[0];
				usage[3] += retention[1];
			}
			finally
			{
				fileSystem.closeBackupSet(set);
			}
		}
		return usage;
	}

	/**
	 * Writes <ROOT>, every entry of a backup set in a job ("Current" when empty, or a retention
	 * job) folder by folder, </ROOT>: folders (D) hold their entries unless close is set; the flags
	 * choose files, folders, hidden entries (named .*) and links (with TAR); force writes every key.
	 */
	public void listFiles(ObsUser user, String loginName, String backupSetId, String backupJob, Writer out, boolean files,
			boolean folders, boolean hidden, boolean links, boolean force, boolean close, String client, boolean sysUserCall) throws IOException
	{
		BackupSet set = fileSystem.openBackupSet(user.getUserHome(), backupSetId, backupSetId, "r", loginName);
		try
		{
			out.write("<ROOT>");
			listFolder(set, environment(backupJob), "", out, files, folders, hidden, links, force, close);
			out.write("</ROOT>");
		}
		finally
		{
			fileSystem.closeBackupSet(set);
		}
	}

	private void listFolder(BackupSet set, String environment, String path, Writer out, boolean files, boolean folders,
			boolean hidden, boolean links, boolean force, boolean close) throws IOException
	{
		for (Iterator<Object> i = set.listFiles(environment, path, new ListOptions()); i.hasNext();)
		{
			BackupFile file = (BackupFile) i.next();
			if (!hidden && file.getName().startsWith(".") || !links && file.get("TAR").length() > 0)
			{
				continue;
			}
			if (file.isFolder() ? folders : files)
			{
				write(file, out, force, close);
			}
			if (file.isFolder())
			{
				listFolder(set, environment, file.getFullPath(), out, files, folders, hidden, links, force, close);
				if (folders && !close)
				{
					out.write("</D>");
				}
			}
		}
	}

	/** Writes the entries of one folder in a job ("Current" when empty): those of the type, all when it is empty. */
	public void writeTree(ObsUser user, String loginName, String backupSetId, String path, String backupJob, String type, Writer out) throws IOException
	{
		BackupSet set = fileSystem.openBackupSet(user.getUserHome(), backupSetId, backupSetId, "r", loginName);
		try
		{
			for (Iterator<Object> i = set.listFiles(environment(backupJob), path, new ListOptions()); i.hasNext();)
			{
				BackupFile file = (BackupFile) i.next();
				if (type.length() == 0 || type.equals(file.get("TYP")))
				{
					write(file, out, false, true);
				}
			}
		}
		finally
		{
			fileSystem.closeBackupSet(set);
		}
	}

	/** The record of a path and type (F when empty) in Current that the job backed up, the latest when no job is given; null if none. */
	public BackupFile getBackupFile(String loginName, String backupSetId, String path, String backupJob, String type) throws IOException
	{
		BackupFile found = null;
		for (BackupFile file : getFiles(loginName, backupSetId, path, type.length() == 0 ? "F" : type))
		{
			if (backupJob.length() == 0 || backupJob.equals(file.getBackupByJob()))
			{
				found = file;
			}
		}
		return found;
	}

	/**
	 * The delta (I, D) at a path that a job made and whose full file lies at linkName: its TAR, or
	 * its own path when it has none.
	 */
	public BackupFile getLinkedBackupFile(String loginName, String backupSetId, String linkName, String path, String type, String backupJob) throws IOException
	{
		for (BackupFile file : getFiles(loginName, backupSetId, path, type))
		{
			if (file.getBackupByJob().equals(backupJob) && linkName.equals(file.get("TAR").length() == 0 ? path : file.get("TAR")))
			{
				return file;
			}
		}
		throw new BackupFileNotFoundException("[BackupFileService] No delta " + type + " of " + path + " linked to " + linkName + " in job " + backupJob);
	}

	/** The full file a delta applies to (at its TAR or its own path, made by its FBJ); null if none. */
	public BackupFile getPreviousBackupFile(String loginName, String backupSetId, BackupFile delta) throws IOException
	{
		String path = delta.get("TAR").length() == 0 ? delta.getFullPath() : delta.get("TAR");
		BackupFile full = getBackupFile(loginName, backupSetId, path, delta.getFileInfo(), "F");
		return full != null && full.getBackupByJob().equals(delta.getFileInfo()) ? full : null;
	}

	/**
	 * Adds to the files the incremental deltas at the path, of the full file of fullJob, that an
	 * incremental delta rests on: those of earlier jobs, in job order, before the delta when
	 * ordered is set, else at the end.
	 */
	public void collectDeltaFiles(String loginName, String backupSetId, List files, BackupFile delta, String path, String fullJob, boolean ordered) throws IOException
	{
		if (!"I".equals(delta.get("TYP")))
		{
			return;
		}
		List<BackupFile> earlier = new ArrayList<BackupFile>();
		for (BackupFile file : getFiles(loginName, backupSetId, path, "I"))
		{
			if (fullJob.equals(file.getFileInfo()) && file.getBackupByJob().compareTo(delta.getBackupByJob()) < 0)
			{
				earlier.add(file);
			}
		}
		files.addAll(ordered ? files.indexOf(delta) : files.size(), earlier);
	}

	/** Writes <ROOT>, the records, </ROOT>. */
	public void writeBackupFiles(Writer out, ObsUser user, String backupSetId, List files) throws IOException
	{
		out.write("<ROOT>");
		for (Object file : files)
		{
			writeBackupFile(user.getLoginName(), backupSetId, (BackupFile) file, out, false, false, false, true);
		}
		out.write("</ROOT>");
	}

	/** Writes a record: <ROOT> before it when start is set, </ROOT> after it when end is; force and close as BackupFile.writeXml takes them. */
	public void writeBackupFile(String loginName, String backupSetId, BackupFile file, Writer out, boolean start, boolean end, boolean force, boolean close) throws IOException
	{
		out.write(start ? "<ROOT>" : "");
		write(file, out, force, close);
		out.write(end ? "</ROOT>" : "");
	}

	private static void write(BackupFile file, Writer out, boolean force, boolean close) throws IOException
	{
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		file.writeXml(xml, force, close);
		out.write(xml.toString("UTF-8"));
	}

	private static String environment(String backupJob)
	{
		return backupJob == null || backupJob.length() == 0 ? "Current" : backupJob;
	}

	/** The records of one path and type in Current of a user's backup set. */
	private List<BackupFile> getFiles(String loginName, String backupSetId, String path, String type) throws IOException
	{
		BackupSet set = fileSystem.openBackupSet(ServerContext.getBackupSetManager().Tid(loginName).getUserHome(), backupSetId, backupSetId, "r", loginName);
		try
		{
			return set.getFiles("Current", path, type);
		}
		finally
		{
			fileSystem.closeBackupSet(set);
		}
	}
}
