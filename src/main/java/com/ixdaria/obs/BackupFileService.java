package com.ixdaria.obs;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupFileNotFoundException;
import com.ixdaria.afc.bfs.BackupFileSystem;
import com.ixdaria.afc.bfs.BackupSet;
import com.ixdaria.afc.bfs.BfsException;
import com.ixdaria.afc.bfs.DeleteResult;
import com.ixdaria.afc.bfs.DeleteSummary;
import com.ixdaria.afc.bfs.LinkInfo;
import com.ixdaria.afc.bfs.ListOptions;
import com.ixdaria.afc.bfs.MatchingOption;
import com.ixdaria.afc.bfs.UndeleteQueue;
import com.ixdaria.afc.bfs.UndeleteResult;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obs.www.restore.AbstractRestore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import lombok.Lombok;
import lombok.SneakyThrows;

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
	public Collection<Object> listEntries(String loginName, String backupSetId, String backupJob, String path) throws IOException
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
	 * The entries of a folder of a backup set under a user home: in Current, or in a backup job as
	 * the explorer's job view lists them (listView 3); a set that has no data yet has none. The
	 * listing is read whole, so close() has nothing left to free.
	 */
	public ClosableIterator iterateFiles(String userHome, String backupSetId, String backupJob, String path)
	{
		List<Object> files;
		try
		{
			files = "Current".equals(backupJob) ? list(userHome, backupSetId, backupJob, path, null)
				: new ArrayList<Object>(listView(userHome, backupSetId, 3, backupJob, path, null, false));
		}
		catch (BackupFileNotFoundException e)
		{
			files = new ArrayList<Object>();
		}
		catch (IOException e)
		{
			throw Lombok.sneakyThrow(e);
		}
		return iterator(files);
	}

	/** An iterator over a listing read whole, so close() has nothing left to free. */
	private static ClosableIterator iterator(List<Object> files)
	{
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
	public void deleteBackupSet(String userHome, String backupSetId, DeleteResult result) throws IOException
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
	public Collection<String> deleteAllBackupSets(String userHome, DeleteResult result) throws IOException
	{
		Collection<String> ids = new ArrayList<String>();
		File[] sets = new File(userHome, "files").listFiles();
		for (int i = 0; sets != null && i < sets.length; i++)
		{
			deleteBackupSet(userHome, sets[i].getName(), result);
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
		BackupFile full = getBackupFile(loginName, backupSetId, path, delta.getFullBackupJob(), "F");
		return full != null && full.getBackupByJob().equals(delta.getFullBackupJob()) ? full : null;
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
			if (fullJob.equals(file.getFullBackupJob()) && file.getBackupByJob().compareTo(delta.getBackupByJob()) < 0)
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
		BackupSet set = fileSystem.openBackupSet(ServerContext.getBackupSetManager().getUser(loginName).getUserHome(), backupSetId, backupSetId, "r", loginName);
		try
		{
			return set.getFiles("Current", path, type);
		}
		finally
		{
			fileSystem.closeBackupSet(set);
		}
	}

	// The web console's file explorer (www.user ShowBackupFile, DeleteFile, UndeleteFile). Its deletes
	// move records, under their keys, into the set's d-index, where the undelete finds them; their
	// data files stay. Paths of folders are full paths, as BackupFile.getFullPath gives them.

	/** The jobs that backed up the records of a set, deleted ones too, in order. */
	public List<String> listJobs(String userHome, String backupSetId) throws IOException
	{
		TreeSet<String> jobs = new TreeSet<String>();
		for (BackupFile file : records(userHome, backupSetId, "index", "r-index", "d-index"))
		{
			jobs.add(file.getBackupByJob());
		}
		return new ArrayList<String>(jobs);
	}

	/**
	 * The entries of a folder ("" for the top) in a view of the explorer: 1 the set at a point in
	 * time (job: a backup job or Current), 2 every version, 3 the files that the job backed up with
	 * the folders of every job; deleted: the records deleted in the web console instead. With a
	 * search, the entries anywhere in the set whose name holds it. Folders come first, one for each
	 * path, then the files by path and job.
	 */
	public List<BackupFile> listView(String userHome, String backupSetId, int view, String job, String path, String search, boolean deleted) throws IOException
	{
		Map<String, BackupFile> folders = new TreeMap<String, BackupFile>();
		List<BackupFile> files = new ArrayList<BackupFile>();
		for (BackupFile file : deleted ? records(userHome, backupSetId, "d-index") : records(userHome, backupSetId, "index", "r-index"))
		{
			if ((search == null ? file.get("CLP").equals(path) : file.getName().toLowerCase().contains(search.toLowerCase()))
				&& (view == 1 ? at(file, job) : view == 2 || file.isFolder() || file.getBackupByJob().equals(job)))
			{
				if (!file.isFolder())
				{
					files.add(file);
				}
				else if (!folders.containsKey(file.getFullPath()))
				{
					folders.put(file.getFullPath(), file);
				}
			}
		}
		files.sort(Comparator.comparing(BackupFile::getFullPath).thenComparing(BackupFile::getBackupByJob));
		List<BackupFile> entries = new ArrayList<BackupFile>(folders.values());
		entries.addAll(files);
		return entries;
	}

	/** Deletes the records of a set that the backup job backed up (as delete does). */
	@SneakyThrows
	public void deleteBackupJob(String userHome, String backupSetId, String job, DeleteResult result)
	{
		delete(userHome, backupSetId, result, file -> file.getBackupByJob().equals(job));
	}

	/** Deletes a folder and what it held as it was at the point in time (a backup job or Current); adds its path to the paths. */
	@SneakyThrows
	public void deleteDirAtPointInTime(String userHome, String backupSetId, String dir, DeleteResult result, String pointInTime, List paths)
	{
		delete(userHome, backupSetId, result, file -> under(file, dir) && at(file, pointInTime));
		paths.add(dir);
	}

	/** Deletes every version of a folder and of what it holds; adds its path to the paths. */
	@SneakyThrows
	public void deleteDir(String userHome, String backupSetId, String dir, DeleteResult result, List paths)
	{
		delete(userHome, backupSetId, result, file -> under(file, dir));
		paths.add(dir);
	}

	/** Deletes the records of a folder and below it that the backup job backed up; adds its path to the paths. */
	@SneakyThrows
	public void deleteDirInBackupJob(String userHome, String backupSetId, String job, String dir, DeleteResult result, List paths)
	{
		delete(userHome, backupSetId, result, file -> under(file, dir) && file.getBackupByJob().equals(job));
		paths.add(dir);
	}

	/** Deletes the record of a path and type that the backup job backed up, in its IBJ. */
	@SneakyThrows
	public void deleteFile(String userHome, String backupSetId, String inBackupJob, String path, String type, DeleteResult result, String backupByJob)
	{
		delete(userHome, backupSetId, result, file -> file.getInBackupJob().equals(inBackupJob) && file.getFullPath().equals(path)
			&& file.get("TYP").equals(type) && file.getBackupByJob().equals(backupByJob));
	}

	/**
	 * Moves the records of Current and retention that match into d-index; adds the files among
	 * them to the result, as negative numbers.
	 */
	private void delete(String userHome, String backupSetId, DeleteResult result, Predicate<BackupFile> which) throws IOException
	{
		DeleteSummary summary = result.getSummary();
		BackupSet set = fileSystem.openBackupSet(userHome, backupSetId, backupSetId, "rw", null);
		try
		{
			for (String index : new String[] {"index", "r-index"})
			{
				for (BackupFile file : set.getRecords(index))
				{
					if (!which.test(file))
					{
						continue;
					}
					set.setDeleted(file, true);
					if (file.isFolder())
					{
						continue;
					}
					if (index.equals("index"))
					{
						summary.dataCount--;
						summary.dataSize -= file.getFileSize();
						summary.dataOriginalSize -= file.getOriginalFileSize();
					}
					else
					{
						summary.retentionCount--;
						summary.retentionSize -= file.getFileSize();
						summary.retentionOriginalSize -= file.getOriginalFileSize();
					}
				}
			}
		}
		finally
		{
			fileSystem.closeBackupSet(set);
		}
	}

	/**
	 * Brings a deleted file back: its records of the path and type that the backup job backed up
	 * (as undelete does).
	 */
	public void queueFileUndelete(String userHome, String backupSetId, String job, String path, String type, String backupByJob,
			UndeleteQueue queue, String operationId) throws IOException
	{
		undelete(userHome, backupSetId, path, queue, operationId, file -> file.getFullPath().equals(path) && file.get("TYP").equals(type)
			&& file.getBackupByJob().equals(backupByJob));
	}

	/**
	 * Brings a deleted folder back: its record that backupByJob backed up, and the records below it
	 * that the job backed up (as undelete does).
	 */
	public void queueDirUndelete(String userHome, String backupSetId, String job, String dir, String backupByJob, UndeleteQueue queue,
			String operationId) throws IOException
	{
		undelete(userHome, backupSetId, dir, queue, operationId, file -> file.getFullPath().equals(dir)
			? file.isFolder() && file.getBackupByJob().equals(backupByJob) : under(file, dir) && file.getBackupByJob().equals(job));
	}

	/**
	 * Moves the deleted records that match, and the deleted folders above them, back into the index
	 * of their IBJ; adds the files among them to the queue's result. None matching is an error of
	 * the queue.
	 */
	private void undelete(String userHome, String backupSetId, String path, UndeleteQueue queue, String operationId, Predicate<BackupFile> which)
			throws IOException
	{
		UndeleteResult result = queue.getResult();
		BackupSet set = fileSystem.openBackupSet(userHome, backupSetId, backupSetId, "rw", null);
		try
		{
			List<BackupFile> records = set.getRecords("d-index");
			Set<String> above = new HashSet<String>();
			boolean found = false;
			for (BackupFile file : records)
			{
				found |= which.test(file);
				for (String parent = which.test(file) ? FileUtil.getParent(file.getFullPath()) : null; parent != null; parent = FileUtil.getParent(parent))
				{
					above.add(parent);
				}
			}
			if (!found)
			{
				queue.getErrors().add(new BfsException("[Undelete " + operationId + "] " + path + " is not deleted in backup set " + backupSetId));
				return;
			}
			for (BackupFile file : records)
			{
				if (!which.test(file) && !(file.isFolder() && above.contains(file.getFullPath())))
				{
					continue;
				}
				set.setDeleted(file, false);
				if (file.isFolder())
				{
					continue;
				}
				if (file.getInBackupJob().equals("Current"))
				{
					result.dataFileCount++;
					result.dataSize += file.getOriginalFileSize();
					result.compressedDataSize += file.getFileSize();
				}
				else
				{
					result.retentionFileCount++;
					result.retentionSize += file.getOriginalFileSize();
					result.compressedRetentionSize += file.getFileSize();
				}
			}
		}
		finally
		{
			fileSystem.closeBackupSet(set);
		}
	}

	/** The records of the set's indexes; none for a set with no data. */
	private List<BackupFile> records(String userHome, String backupSetId, String... indexes) throws IOException
	{
		List<BackupFile> records = new ArrayList<BackupFile>();
		BackupSet set;
		try
		{
			set = fileSystem.openBackupSet(userHome, backupSetId, backupSetId, "r", null);
		}
		catch (BackupFileNotFoundException e)
		{
			return records;
		}
		try
		{
			for (String index : indexes)
			{
				records.addAll(set.getRecords(index));
			}
		}
		finally
		{
			fileSystem.closeBackupSet(set);
		}
		return records;
	}

	/** Whether the record is the folder or below it. */
	private static boolean under(BackupFile file, String dir)
	{
		String path = file.getFullPath();
		char separator = FileUtil.getFileSeparator(dir);
		return path.equals(dir) || path.startsWith(dir.charAt(dir.length() - 1) == separator ? dir : dir + separator);
	}

	/** Whether the record was in the set at the point in time (a backup job, or Current): backed up by then and not yet moved to retention. */
	private static boolean at(BackupFile file, String pointInTime)
	{
		return file.getBackupByJob().compareTo(pointInTime) <= 0
			&& (file.getInBackupJob().equals("Current") || file.getInBackupJob().compareTo(pointInTime) > 0);
	}

	// The restore requests (www.restore): versions, point in time, data.

	private BackupSet open(String userHome, String backupSetId, String name, String owner) throws IOException
	{
		return fileSystem.openBackupSet(userHome, backupSetId, name.length() == 0 ? backupSetId : name, "r", owner.length() == 0 ? null : owner);
	}

	/** Every record (all versions, Current and retention) of the entries of a folder ("" for the top). */
	private List<BackupFile> folder(String userHome, String backupSetId, String folder, String name, String owner) throws IOException
	{
		BackupSet set = open(userHome, backupSetId, name, owner);
		try
		{
			List<BackupFile> files = new ArrayList<BackupFile>();
			for (BackupFile file : set.getAllFiles())
			{
				if (file.get("CLP").equals(folder == null ? "" : folder))
				{
					files.add(file);
				}
			}
			return files;
		}
		finally
		{
			fileSystem.closeBackupSet(set);
		}
	}

	/**
	 * The entries of a folder: of each, its latest version (in Current, or up to the job when one
	 * is given); left out are the entries deleted by then (EA at or before the job; any EA without
	 * one) and the files the option does not match. Folders first, then files, by name.
	 */
	private ClosableIterator latest(String userHome, String backupSetId, String job, String folder, MatchingOption option,
			String name, String owner) throws IOException
	{
		Map<String, BackupFile> latest = new TreeMap<String, BackupFile>();
		for (BackupFile file : folder(userHome, backupSetId, folder, name, owner))
		{
			String key = (file.isFolder() ? "0" : "1") + file.getName();
			BackupFile other = latest.get(key);
			if ((job == null ? "Current".equals(file.getInBackupJob()) : file.getBackupByJob().compareTo(job) <= 0)
					&& (other == null || other.getBackupByJob().compareTo(file.getBackupByJob()) < 0))
			{
				latest.put(key, file);
			}
		}
		List<Object> files = new ArrayList<Object>();
		for (BackupFile file : latest.values())
		{
			if (!(file.isDeleted() && (job == null || file.get("EA").compareTo(job) <= 0)) && option.matches(file))
			{
				files.add(file);
			}
		}
		return iterator(files);
	}

	/** The entries of a folder in Current: see latest(); name and owner are for messages. */
	@SneakyThrows
	public ClosableIterator listFiles(String userHome, String backupSetId, String folder, MatchingOption option, String name, String owner)
	{
		return latest(userHome, backupSetId, null, folder, option, name, owner);
	}

	/** The entries of a folder as they stood after the job: see latest(). */
	@SneakyThrows
	public ClosableIterator listFilesPIT(String userHome, String backupSetId, String job, String folder, MatchingOption option, String owner)
	{
		return latest(userHome, backupSetId, job, folder, option, "", owner);
	}

	/** BackupSet.findBackupFile of a set under a user home; none throws BackupFileNotFoundException. */
	@SneakyThrows
	public BackupFile getBackupFile(String userHome, String backupSetId, String environment, String path, String type, String job) throws BfsException
	{
		BackupSet set = open(userHome, backupSetId, "", "");
		try
		{
			BackupFile file = set.findBackupFile(environment, path, type, job);
			if (file == null)
			{
				throw new BackupFileNotFoundException("[BackupFileService] No " + type + " " + path + " of job " + job + " in " + environment);
			}
			return file;
		}
		finally
		{
			fileSystem.closeBackupSet(set);
		}
	}

	/** The record RestoreFile streams: getBackupFile, its data read by getInputStream(). */
	public BackupFile getRestoreFile(String userHome, String backupSetId, String environment, String path, String type, String job) throws IOException
	{
		return getBackupFile(userHome, backupSetId, environment, path, type, job);
	}

	/** The environments of a backup set: Current, then the retention jobs in order. */
	public Collection<String> getBackupJobs(String userHome, String backupSetId)
	{
		List<String> jobs = new ArrayList<String>();
		File[] folders = new File(new File(userHome, "files"), backupSetId).listFiles();
		for (int i = 0; folders != null && i < folders.length; i++)
		{
			if (folders[i].isDirectory() && !"Current".equals(folders[i].getName()))
			{
				jobs.add(folders[i].getName());
			}
		}
		Collections.sort(jobs);
		jobs.add(0, "Current");
		return jobs;
	}

	/** The version a link names (BackupFile.getLinkInfo), or null. */
	@SneakyThrows
	public BackupFile getLinkedSource(String userHome, String backupSetId, String linkInfo)
	{
		LinkInfo link = LinkInfo.parse(linkInfo);
		try
		{
			return getBackupFile(userHome, backupSetId, link.getBackupJob(), link.getFullName(), link.getType(), link.getTimestamp());
		}
		catch (BackupFileNotFoundException e)
		{
			return null;
		}
	}

	/** The versions of one path in its folder. */
	@SneakyThrows
	public Versions getVersions(String userHome, String backupSetId, String folder, String path)
	{
		List<Object> versions = new ArrayList<Object>();
		for (BackupFile file : folder(userHome, backupSetId, folder, "", ""))
		{
			if (file.getFullPath().equals(path))
			{
				versions.add(file);
			}
		}
		Collections.sort(versions, AbstractRestore.cmpBkpFile);
		return new Versions(versions);
	}

	public static class Versions
	{
		private final List<Object> all;

		Versions(List<Object> all)
		{
			this.all = all;
		}

		/** every version, of any type, in Current and retention; the newest backup job first */
		public Collection<Object> getAll()
		{
			return all;
		}
	}

	/** A backup set of a user, to read (findBackupFile, getId); its indexes are read on use. */
	@SneakyThrows
	public BackupSet getBackupSetIndex(String loginName, String backupSetId)
	{
		BackupSet set = open(ServerContext.getBackupSetManager().getUser(loginName).getUserHome(), backupSetId, "", loginName);
		fileSystem.closeBackupSet(set);
		return set;
	}

	/** Every record of the entries of a folder of a user's backup set: all versions, Current and retention. */
	@SneakyThrows
	public Collection<Object> getBackupFiles(String loginName, String backupSetId, String folder)
	{
		return new ArrayList<Object>(folder(ServerContext.getBackupSetManager().getUser(loginName).getUserHome(), backupSetId, folder, "", loginName));
	}
}
