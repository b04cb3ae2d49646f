package com.ixdaria.obs;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A position in a backup set's job log: the key of a job, its id (yyyy-MM-dd-HH-mm-ss), with
 * LogEntry.CDP_SUFFIX for a CDP job. Positions are ordered as their text, so in time order.
 */
public class LogPosition implements IndexDatabase.Record, Comparable<LogPosition>
{
	final String key;

	public LogPosition(String key)
	{
		this.key = key;
	}

	public LogPosition(DataInput in) throws IOException
	{
		key = in.readUTF();
	}

	public void write(DataOutput out) throws IOException
	{
		out.writeUTF(key);
	}

	public int compareTo(LogPosition other)
	{
		return key.compareTo(other.key);
	}
}
