package com.ixdaria.obs;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A text value of the key-value engine (IndexDatabase), written with writeUTF.
 */
public class StringValue implements IndexDatabase.Record
{
	private final String value;

	public StringValue(String value)
	{
		this.value = value;
	}

	public StringValue(DataInput in) throws IOException
	{
		this(in.readUTF());
	}

	public void write(DataOutput out) throws IOException
	{
		out.writeUTF(value);
	}
}
