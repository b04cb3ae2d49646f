package com.ixdaria.obs;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A backup job as its backup set's job log keeps it: who ran it, its id, whether it is the day's
 * CDP job, its start, end (0 while it runs) and last update times in milliseconds, and its status.
 */
public class LogEntry implements IndexDatabase.Record
{
	/** added to a CDP job's id in its key and folder name, so it never meets a job started at midnight */
	public static final String CDP_SUFFIX = "-cdp";

	private final String loginName;
	private final String backupSetId;
	private final String jobId;
	private final boolean cdp;
	private final long startTime;
	private final long endTime;
	private final long lastUpdateTime;
	private final String status;
	/** set by the reader: the job's log and report are gone */
	boolean ignored;

	public LogEntry(String loginName, String backupSetId, String jobId, boolean cdp, long startTime, long endTime,
			long lastUpdateTime, String status)
	{
		this.loginName = loginName;
		this.backupSetId = backupSetId;
		this.jobId = jobId;
		this.cdp = cdp;
		this.startTime = startTime;
		this.endTime = endTime;
		this.lastUpdateTime = lastUpdateTime;
		this.status = status;
	}

	public LogEntry(DataInput in) throws IOException
	{
		this(in.readUTF(), in.readUTF(), in.readUTF(), in.readBoolean(), in.readLong(), in.readLong(), in.readLong(), in.readUTF());
	}

	public void write(DataOutput out) throws IOException
	{
		out.writeUTF(loginName);
		out.writeUTF(backupSetId);
		out.writeUTF(jobId);
		out.writeBoolean(cdp);
		out.writeLong(startTime);
		out.writeLong(endTime);
		out.writeLong(lastUpdateTime);
		out.writeUTF(status);
	}

	/** the job's key in the job log and its folder's name */
	public static String key(String jobId, boolean cdp)
	{
		return cdp ? jobId + CDP_SUFFIX : jobId;
	}

	String key()
	{
		return key(jobId, cdp);
	}

	/** the job id, yyyy-MM-dd-HH-mm-ss */
	public String getDateTime()
	{
		return jobId;
	}

	public boolean isCdp()
	{
		return cdp;
	}

	public boolean isIgnored()
	{
		return ignored;
	}

	public long getStartTime()
	{
		return startTime;
	}

	long getEndTime()
	{
		return endTime;
	}

	long getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	String getStatus()
	{
		return status;
	}

	/**
	 * The fields by position, as the job status list reads them: 0 login name, 1 backup set id,
	 * 2 job id, 3 start, 4 end and 5 last update time (milliseconds), 6 Y for a CDP job, 14 status;
	 * the store keeps nothing for 7 to 13, which are empty.
	 */
	public String[] getFields()
	{
		return new String[] {loginName, backupSetId, jobId, Long.toString(startTime), Long.toString(endTime),
				Long.toString(lastUpdateTime), cdp ? "Y" : "N", "", "", "", "", "", "", "", status};
	}
}
