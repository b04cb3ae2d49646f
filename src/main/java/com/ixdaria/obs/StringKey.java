package com.ixdaria.obs;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A text key of the key-value engine (IndexDatabase), ordered as text, written with writeUTF.
 */
public class StringKey implements IndexDatabase.Record, Comparable<StringKey>
{
	private final String value;

	public StringKey(String value)
	{
		this.value = value;
	}

	public StringKey(DataInput in) throws IOException
	{
		this(in.readUTF());
	}

	public void write(DataOutput out) throws IOException
	{
		out.writeUTF(value);
	}

	public int compareTo(StringKey other)
	{
		return value.compareTo(other.value);
	}
}
