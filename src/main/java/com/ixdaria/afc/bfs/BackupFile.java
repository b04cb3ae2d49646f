package com.ixdaria.afc.bfs;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obs.IndexDatabase;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The record of one backed-up file or folder. It is the header at the start of the entry's data
 * file and the value of its index entry. Each value is kept as text under its key; KEYS are the
 * keys in the order of the tools' legend.
 */
public class BackupFile implements IndexDatabase.Record
{
	public static final String[] KEYS = {"CLP", "NAM", "TYP", "BKJ", "HAS", "LAM", "CRC", "CPT", "CPD", "VER",
		"SIZ", "OFS", "NDM", "DBS", "FBJ", "MID", "MFM", "MTO", "MSJ", "MRD", "MSD", "PMN", "EXT", "AOS", "ECK",
		"LFC", "LIC", "BST", "IBJ", "CDP", "LCC", "TAR", "RL", "EA", "NBJ"};

	private static final String MAGIC = "BFH1";

	private final Map<String, String> values = new HashMap<String, String>();
	/** the data file, when the record was read from a backup set (BackupSet.findBackupFile) */
	File dataFile;

	/**
	 * Reads the header of a data file. inBackupJob, when not null, replaces the header's IBJ: the
	 * job folder that holds the file.
	 */
	public BackupFile(File dataFile, String inBackupJob) throws IOException
	{
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(dataFile)));
		try
		{
			read(in);
		}
		finally
		{
			in.close();
		}
		if (inBackupJob != null)
		{
			set("IBJ", inBackupJob);
		}
	}

	/** Reads a record as write() puts it. */
	public BackupFile(DataInput in) throws IOException
	{
		read(in);
	}

	/** A record of the given type for a full client path, split into its folder (CLP) and name. */
	public BackupFile(String path, String type)
	{
		String parent = FileUtil.getParent(path);
		set("CLP", parent == null ? "" : parent);
		set("NAM", parent == null ? path : FileUtil.getName(path));
		set("TYP", type);
	}

	public BackupFile(BackupFile other)
	{
		values.putAll(other.values);
		dataFile = other.dataFile;
	}

	/** The lowest index key of a path and type: before the record of every backup job. */
	public static BackupFile createBase(String path, String type)
	{
		return new BackupFile(path, type);
	}

	/** The highest index key of a path and type: after the record of every backup job. */
	public static BackupFile createLimit(String path, String type)
	{
		return new BackupFile(path, type).set("BKJ", "\uFFFF");
	}

	public BackupFile set(String key, String value)
	{
		values.put(key, value);
		return this;
	}

	public String get(String key)
	{
		String value = values.get(key);
		return value == null ? "" : value;
	}

	private long number(String key)
	{
		String value = get(key);
		return value.length() == 0 ? 0 : Long.parseLong(value);
	}

	public boolean isFolder()
	{
		return "T".equals(get("TYP"));
	}

	public String getName()
	{
		return get("NAM");
	}

	/** The folder path and the name, joined by the folder path's own separator. */
	public String getFullPath()
	{
		String parent = get("CLP");
		if (parent.length() == 0)
		{
			return getName();
		}
		char separator = FileUtil.getFileSeparator(parent);
		return parent.charAt(parent.length() - 1) == separator ? parent + getName() : parent + separator + getName();
	}

	public String getBackupByJob()
	{
		return get("BKJ");
	}

	public String getInBackupJob()
	{
		return get("IBJ");
	}

	public long getFileSize()
	{
		return number("SIZ");
	}

	public long getOriginalFileSize()
	{
		return number("OFS");
	}

	public long getActualOriginalFileSize()
	{
		return number("AOS");
	}

	public long getLastModified()
	{
		return number("LAM");
	}

	/**
	 * Writes one element, D for a folder and F otherwise, whose attributes are the keys in legend
	 * order: all of them when force is set, else those with a value. A folder's element is left
	 * open unless close is set; the caller writes its end tag.
	 */
	public void writeXml(OutputStream out, boolean force, boolean close) throws IOException
	{
		StringBuffer sb = new StringBuffer(isFolder() ? "<D" : "<F");
		for (String key : KEYS)
		{
			String value = get(key);
			if (force || value.length() > 0)
			{
				sb.append(' ').append(key).append("=\"");
				for (int i = 0; i < value.length(); i++)
				{
					char c = value.charAt(i);
					if (c == '&')
						sb.append("&amp;");
					else if (c == '<')
						sb.append("&lt;");
					else if (c == '>')
						sb.append("&gt;");
					else if (c == '"')
						sb.append("&quot;");
					else if (c < ' ')
						sb.append("&#").append((int) c).append(';');
					else
						sb.append(c);
				}
				sb.append('"');
			}
		}
		sb.append(isFolder() && !close ? ">" : "/>");
		out.write(sb.toString().getBytes("UTF-8"));
	}

	/** The magic "BFH1", the number of values, then each key and its value (writeUTF). */
	public void write(DataOutput out) throws IOException
	{
		out.writeUTF(MAGIC);
		out.writeShort(values.size());
		for (Map.Entry<String, String> value : values.entrySet())
		{
			out.writeUTF(value.getKey());
			out.writeUTF(value.getValue());
		}
	}

	private void read(DataInput in) throws IOException
	{
		if (!MAGIC.equals(in.readUTF()))
		{
			throw new BfsException("[BackupFile] Not a backup file header");
		}
		for (int n = in.readUnsignedShort(); n > 0; n--)
		{
			set(in.readUTF(), in.readUTF());
		}
	}

	/** the backup job of the full file (TYP F) a delta (TYP I, D) applies to: FBJ */
	public String getFullBackupJob()
	{
		return get("FBJ");
	}

	// The restore requests' view of a record (README "Restore").

	public String getType()
	{
		return get("TYP");
	}

	public void setType(String type)
	{
		set("TYP", type);
	}

	public void setSize(long size)
	{
		set("SIZ", Long.toString(size));
	}

	public void setFullPath(String path)
	{
		BackupFile split = new BackupFile(path, getType());
		set("CLP", split.get("CLP")).set("NAM", split.getName());
	}

	public void setInBackupJob(String job)
	{
		set("IBJ", job);
	}

	public void setBackupByJob(String job)
	{
		set("BKJ", job);
	}

	/** the folder that holds the entry (CLP), null for a top entry */
	public String getDirectory()
	{
		return get("CLP").length() == 0 ? null : get("CLP");
	}

	/** an incremental (I) or differential (D) delta, linked or not */
	public boolean isDelta()
	{
		return "I".equals(getType()) || "D".equals(getType());
	}

	/** a full file (F), linked or not */
	public boolean isFullBackup()
	{
		return "F".equals(getType());
	}

	/** a link: the data it rests on is the full file at the path TAR names */
	public boolean isLinked()
	{
		return get("TAR").length() > 0;
	}

	/** the target of a link: RL names the link's version as LinkInfo text */
	public boolean isLinkTarget()
	{
		return get("RL").length() > 0;
	}

	public boolean isFull()
	{
		return isFullBackup() && !isLinked();
	}

	public boolean isLinkedFull()
	{
		return isFullBackup() && isLinked();
	}

	public boolean isLinkedDelta()
	{
		return isDelta() && isLinked();
	}

	public boolean isLinkedDifferential()
	{
		return "D".equals(getType()) && isLinked();
	}

	/** an incremental delta: it rests on the version before it */
	public boolean isChainedDelta()
	{
		return "I".equals(getType());
	}

	/** deleted on the client: EA holds the job after which the file no longer exists */
	public boolean isDeleted()
	{
		return get("EA").length() > 0;
	}

	/** a record whose data is complete (CPD is not N) */
	public boolean isIncluded()
	{
		return !"N".equals(get("CPD"));
	}

	/**
	 * The job of the version this one rests on: NBJ (the version before an incremental delta),
	 * else FBJ (the full file of a delta), else its own job (a full file).
	 */
	public String getBaseTimestamp()
	{
		return get("NBJ").length() > 0 ? get("NBJ") : get("FBJ").length() > 0 ? get("FBJ") : getBackupByJob();
	}

	/** The version a link names (LinkInfo text): the full file at TAR of the job FBJ, or RL of a link target. */
	public String getLinkInfo()
	{
		return isLinked() ? LinkInfo.toString("F", getInBackupJob(), get("FBJ"), get("TAR")) : get("RL");
	}

	/** the backed-up data: the data file after its header */
	public InputStream getInputStream() throws IOException
	{
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(dataFile)));
		try
		{
			new BackupFile(in);
		}
		catch (IOException e)
		{
			in.close();
			throw e;
		}
		return in;
	}
}
