package com.ixdaria.obs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The job log of a backup set: its jobs (LogEntry) in the job list db/BackupSet/<backupSetId> of
 * the user's home, and each job's lines (ReportLine) in log/<backupSetId>/<job key>/, log.txt for its log
 * and report.txt for its files (a backup job writes those lines). A job whose folder is gone is read
 * as ignored. Entries put are kept when the reader is closed.
 */
public class LogReader
{
	private final File home;
	private final String backupSetId;
	private final IndexDatabase jobs;

	/** With create, the job list's folder is made so that the entries put are kept; a missing job list reads as empty. */
	LogReader(ObsUser user, String backupSetId, boolean create) throws IOException
	{
		home = new File(user.getUserHome());
		this.backupSetId = backupSetId;
		if (create)
		{
			jobLists(user).mkdirs();
		}
		jobs = IndexDatabase.open(jobLists(user), backupSetId, LogPosition.class, LogEntry.class, true);
	}

	/** the folder of the job lists, one per backup set named by its id */
	static File jobLists(ObsUser user)
	{
		return new File(user.getUserHome(), "db" + File.separator + "BackupSet");
	}

	private File folder(LogEntry job)
	{
		return new File(home, "log" + File.separator + backupSetId + File.separator + job.key());
	}

	/** All jobs, oldest first. */
	public Iterator iterator()
	{
		return marked(jobs.valueIterator());
	}

	/** The jobs from 'from' (included) to 'to' (left out), the newest first when reverse, so 'from' is then the later position. */
	public Iterator iterator(LogPosition from, LogPosition to, boolean reverse)
	{
		if (!reverse)
		{
			return marked(jobs.range(from, to, false));
		}
		List list = new ArrayList();
		for (Iterator i = jobs.range(to, from, true); i.hasNext();)
		{
			LogEntry job = (LogEntry) i.next();
			if (!job.key().equals(to.key))
			{
				list.add(job);
			}
		}
		Collections.reverse(list);
		return marked(list.iterator());
	}

	private Iterator marked(Iterator i)
	{
		List list = new ArrayList();
		while (i.hasNext())
		{
			LogEntry job = (LogEntry) i.next();
			job.ignored = !folder(job).isDirectory();
			list.add(job);
		}
		return list.iterator();
	}

	/** The job, or null; also null for a job whose folder is gone, as the lists ignore it. */
	public LogEntry get(String jobId, boolean cdp)
	{
		LogPosition at = new LogPosition(LogEntry.key(jobId, cdp));
		Iterator i = jobs.range(at, at, true);
		LogEntry job = i.hasNext() ? (LogEntry) i.next() : null;
		return job != null && folder(job).isDirectory() ? job : null;
	}

	/** Puts the job in the job list, in place of the one with its id, and makes its folder. */
	public void put(LogEntry job)
	{
		jobs.put(new LogPosition(job.key()), job);
		folder(job).mkdirs();
	}

	List readLog(LogEntry job) throws IOException
	{
		return read(new File(folder(job), "log.txt"));
	}

	List readReport(LogEntry job) throws IOException
	{
		return read(new File(folder(job), "report.txt"));
	}

	private static List read(File file) throws IOException
	{
		List lines = new ArrayList();
		BufferedReader in;
		try
		{
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		}
		catch (FileNotFoundException e)
		{
			return lines;
		}
		try
		{
			for (String line; (line = in.readLine()) != null;)
			{
				lines.add(new ReportLine(line));
			}
		}
		finally
		{
			in.close();
		}
		return lines;
	}

	public void close() throws IOException
	{
		jobs.close();
	}
}
