package com.ixdaria.afc.bfs;

/**
 * The version a link names: its type, the job that holds it (Current or a retention job), the job
 * that backed it up and its full path; as text these four joined by tabs, the path last.
 */
public class LinkInfo
{
	private final String[] fields;

	private LinkInfo(String[] fields)
	{
		this.fields = fields;
	}

	public static String toString(String type, String backupJob, String timestamp, String fullName)
	{
		return type + "\t" + backupJob + "\t" + timestamp + "\t" + fullName;
	}

	public static LinkInfo parse(String text)
	{
		String[] parts = text.split("\t", 4);
		String[] fields = {"", "", "", ""};
		System.arraycopy(parts, 0, fields, 0, parts.length);
		return new LinkInfo(fields);
	}

	public String getType()
	{
		return fields[0];
	}

	public String getBackupJob()
	{
		return fields[1];
	}

	public String getTimestamp()
	{
		return fields[2];
	}

	public String getFullName()
	{
		return fields[3];
	}
}
