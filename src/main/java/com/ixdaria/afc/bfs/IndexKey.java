package com.ixdaria.afc.bfs;

import com.ixdaria.obs.IndexDatabase;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The key of a record in an index: environment ("Current" or the retention job that holds it),
 * type, parent folder (CLP), name, backup job, compared in that order. So the keys between a
 * folder's base and limit keys of one type (BackupFile.createBase / createLimit of the folder path,
 * its separator and the name U+0000 or U+FFFF) are exactly that folder's direct children of that
 * type.
 */
public class IndexKey implements IndexDatabase.Record, Comparable<IndexKey>
{
	private final String[] fields = new String[5];

	public IndexKey(String environment, BackupFile file)
	{
		fields[0] = environment;
		fields[1] = file.get("TYP");
		fields[2] = file.get("CLP");
		fields[3] = file.get("NAM");
		fields[4] = file.get("BKJ");
	}

	public IndexKey(DataInput in) throws IOException
	{
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = in.readUTF();
		}
	}

	public void write(DataOutput out) throws IOException
	{
		for (String field : fields)
		{
			out.writeUTF(field);
		}
	}

	public int compareTo(IndexKey other)
	{
		for (int i = 0; i < fields.length; i++)
		{
			int c = fields[i].compareTo(other.fields[i]);
			if (c != 0)
			{
				return c;
			}
		}
		return 0;
	}
}
