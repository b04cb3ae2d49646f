package com.ixdaria.obs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The key-value engine: an ordered map kept whole in one file per database. Keys are Comparable
 * records and are ordered by compareTo. Keys and values write themselves to a DataOutput and are
 * read back through their public constructor taking a DataInput. The file holds the number of
 * entries (an int), then each key followed by its value; close() writes it back, through a
 * temporary file, when entries were put.
 */
public class IndexDatabase
{
	public interface Record
	{
		void write(DataOutput out) throws IOException;
	}

	private final File file;
	private final TreeMap<Object, Object> entries = new TreeMap<Object, Object>();
	private boolean changed = false;

	private IndexDatabase(File file)
	{
		this.file = file;
	}

	/** Opens the database dir/name; a missing one is created empty when create is set. */
	public static IndexDatabase open(File dir, String name, Class<?> keyClass, Class<?> valueClass, boolean create) throws IOException
	{
		IndexDatabase db = new IndexDatabase(new File(dir, name));
		if (!db.file.exists())
		{
			if (!create)
			{
				throw new FileNotFoundException("Database " + db.file.getPath() + " does not exist.");
			}
			return db;
		}
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(db.file)));
		try
		{
			Constructor<?> key = keyClass.getConstructor(DataInput.class);
			Constructor<?> value = valueClass.getConstructor(DataInput.class);
			for (int n = in.readInt(); n > 0; n--)
			{
				db.entries.put(key.newInstance(in), value.newInstance(in));
			}
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
		}
		catch (ReflectiveOperationException e)
		{
			throw new IOException(e);
		}
		finally
		{
			in.close();
		}
		return db;
	}

	public void put(Record key, Record value)
	{
		entries.put(key, value);
		changed = true;
	}

	public void remove(Record key)
	{
		if (entries.remove(key) != null)
		{
			changed = true;
		}
	}

	/** The values of the keys from 'from' up to 'to' (itself too when inclusive), in key order. */
	public Iterator<Object> range(Object from, Object to, boolean inclusive)
	{
		return new ArrayList<Object>(entries.subMap(from, true, to, inclusive).values()).iterator();
	}

	public Iterator<Object> valueIterator()
	{
		return new ArrayList<Object>(entries.values()).iterator();
	}

	public void close() throws IOException
	{
		if (!changed)
		{
			return;
		}
		File temp = new File(file.getPath() + ".tmp");
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
		try
		{
			out.writeInt(entries.size());
			for (Map.Entry<Object, Object> entry : entries.entrySet())
			{
				((Record) entry.getKey()).write(out);
				((Record) entry.getValue()).write(out);
			}
		}
		finally
		{
			out.close();
		}
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		changed = false;
	}

	public boolean containsKey(Object key)
	{
		return entries.containsKey(key);
	}

	/** Drops the database: its file is removed, and nothing put is written. */
	public void delete()
	{
		entries.clear();
		changed = false;
		file.delete();
	}
}
