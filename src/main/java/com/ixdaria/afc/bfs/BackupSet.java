package com.ixdaria.afc.bfs;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obs.IndexDatabase;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One backup set of the store, the folder <user home>/files/<backup set id>/. Its records are
 * indexed in "index" (Current) and "r-index" (retention); each entry's data file, its header
 * followed by its data, lies in <environment>/<backup job>/ of the set.
 */
public class BackupSet
{
	private final File directory;
	private final boolean writable;
	private final Map<String, IndexDatabase> indexes = new HashMap<String, IndexDatabase>();

	BackupSet(File directory, boolean writable)
	{
		this.directory = directory;
		this.writable = writable;
	}

	/**
	 * The entries of one folder ("" for the top) in one environment, "Current" or a retention
	 * job: those of each type of the options in turn, by name. An environment not backed up yet
	 * has none.
	 */
	public Iterator<Object> listFiles(String environment, String path, ListOptions options) throws IOException
	{
		List<Object> files = new ArrayList<Object>();
		IndexDatabase index = index(indexName(environment));
		if (index == null)
		{
			return files.iterator();
		}
		if (path.length() > 0 && path.charAt(path.length() - 1) != FileUtil.getFileSeparator(path))
		{
			path += FileUtil.getFileSeparator(path);
		}
		for (String type : options.types)
		{
			Iterator<Object> i = index.range(new IndexKey(environment, BackupFile.createBase(path + '\u0000', type)),
				new IndexKey(environment, BackupFile.createLimit(path + '\uFFFF', type)), true);
			while (i.hasNext())
			{
				files.add(i.next());
			}
		}
		return files.iterator();
	}

	/**
	 * Stores a backed-up entry: its data file, named by HAS (the MD5 of its folder path, set here)
	 * and the MD5 of its type and name, in the folder of its IBJ and BKJ, and its index entry.
	 */
	public void putFile(BackupFile file, byte[] data) throws IOException
	{
		if (!writable)
		{
			throw new BfsException("[BackupSet.putFile] " + directory + " is open for reading only");
		}
		file.set("HAS", md5(file.get("CLP")));
		File dataFile = dataFile(file);
		dataFile.getParentFile().mkdirs();
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dataFile)));
		try
		{
			file.write(out);
			out.write(data);
		}
		finally
		{
			out.close();
		}
		String environment = file.getInBackupJob();
		index(indexName(environment)).put(new IndexKey(environment, file), file);
	}

	/**
	 * Removes the set's folder, adding to the result the files (not folders) that Current and
	 * retention held.
	 */
	public void delete(DeleteResult result) throws IOException
	{
		long[] data = total("index");
		long[] retention = total("r-index");
		DeleteSummary summary = result.getSummary();
		summary.dataCount -= data[0];
		summary.dataSize -= data[1];
		summary.dataOriginalSize -= data[2];
		summary.retentionCount -= retention[0];
		summary.retentionSize -= retention[1];
		summary.retentionOriginalSize -= retention[2];
		close();
		FileUtil.deleteTree(directory);
	}

	/** count, stored size and original size of the files (not folders) an index (index, r-index) holds */
	public long[] total(String name) throws IOException
	{
		long[] total = new long[3];
		IndexDatabase index = index(name);
		if (index == null)
		{
			return total;
		}
		for (Iterator<Object> i = index.valueIterator(); i.hasNext();)
		{
			BackupFile file = (BackupFile) i.next();
			if (!file.isFolder())
			{
				total[0]++;
				total[1] += file.getFileSize();
				total[2] += file.getOriginalFileSize();
			}
		}
		return total;
	}

	/** Every record of one of the set's indexes (index, r-index, d-index), in key order; none when it has none. */
	public List<BackupFile> getRecords(String name) throws IOException
	{
		List<BackupFile> records = new ArrayList<BackupFile>();
		IndexDatabase index = index(name);
		for (Iterator<Object> i = index == null ? new ArrayList<Object>().iterator() : index.valueIterator(); i.hasNext();)
		{
			records.add((BackupFile) i.next());
		}
		return records;
	}

	/**
	 * Moves a record, under its key, from its index (by its IBJ) into d-index, the records deleted in
	 * the web console, or back; its data file stays where it is.
	 */
	public void setDeleted(BackupFile file, boolean deleted) throws IOException
	{
		String environment = file.getInBackupJob();
		IndexKey key = new IndexKey(environment, file);
		index(deleted ? indexName(environment) : "d-index").remove(key);
		index(deleted ? "d-index" : indexName(environment)).put(key, file);
	}

	private static String indexName(String environment)
	{
		return "Current".equals(environment) ? "index" : "r-index";
	}

	/** The index of that name, opened on first use; null when reading a set that has none. */
	private IndexDatabase index(String name) throws IOException
	{
		IndexDatabase index = indexes.get(name);
		if (index == null && (writable || new File(directory, name).exists()))
		{
			index = IndexDatabase.open(directory, name, IndexKey.class, BackupFile.class, writable);
			indexes.put(name, index);
		}
		return index;
	}

	void close() throws IOException
	{
		for (IndexDatabase index : indexes.values())
		{
			index.close();
		}
		indexes.clear();
	}

	private static String md5(String text) throws IOException
	{
		try
		{
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * The records of one path and type in an environment, one for each backup job that backed it
	 * up, in job order: e.g. a file's incremental (I) or differential (D) deltas.
	 */
	public List<BackupFile> getFiles(String environment, String path, String type) throws IOException
	{
		List<BackupFile> files = new ArrayList<BackupFile>();
		IndexDatabase index = index(indexName(environment));
		for (Iterator<Object> i = index == null ? new ArrayList<Object>().iterator()
			: index.range(new IndexKey(environment, BackupFile.createBase(path, type)), new IndexKey(environment, BackupFile.createLimit(path, type)), true); i.hasNext();)
		{
			files.add((BackupFile) i.next());
		}
		return files;
	}

	/** the data file of a record: <IBJ>/<BKJ>/<HAS>-<MD5 of TYP and NAM> */
	private File dataFile(BackupFile file) throws IOException
	{
		File jobDirectory = new File(new File(directory, file.getInBackupJob()), file.getBackupByJob());
		return new File(jobDirectory, md5(file.get("CLP")) + "-" + md5(file.get("TYP") + file.getName()));
	}

	/** the backup set's id: its folder's name */
	public String getId()
	{
		return directory.getName();
	}

	/**
	 * The record of a path and type in an environment ("" for Current) that the job backed up,
	 * or the latest before it; the latest of all when job is empty; null if there is none. Its
	 * data can be read (BackupFile.getInputStream).
	 */
	public BackupFile findBackupFile(String environment, String path, String type, String job) throws IOException
	{
		BackupFile found = null;
		for (BackupFile file : getFiles(environment.length() == 0 ? "Current" : environment, path, type))
		{
			if (job.length() == 0 || file.getBackupByJob().compareTo(job) <= 0)
			{
				found = file;
			}
		}
		if (found != null)
		{
			found.dataFile = dataFile(found);
		}
		return found;
	}

	/** Every record, those of Current first, then those of retention. */
	public List<BackupFile> getAllFiles() throws IOException
	{
		List<BackupFile> files = new ArrayList<BackupFile>();
		for (String name : new String[] {"index", "r-index"})
		{
			IndexDatabase index = index(name);
			for (Iterator<Object> i = index == null ? new ArrayList<Object>().iterator() : index.valueIterator(); i.hasNext();)
			{
				files.add((BackupFile) i.next());
			}
		}
		return files;
	}
}
