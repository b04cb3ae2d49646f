package com.ixdaria.obs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The replication state, kept in <obs.home>/conf/replication.properties: whether the server
 * replicates its data to the peer server, the mode (UNSYNC, SYNC, or LOGGING while shipping is
 * paused), the log file where changes wait for the peer, keep-sync, and the durations of the
 * UNSYNC and SYNC modes (-1 = off). ServerContext holds the one instance and applies its rules.
 */
public class ReplicationState
{
	static final int UNSYNC = 0;
	static final int SYNC = 1;
	static final int LOGGING = 2;

	private final File file;
	boolean enabled;
	int mode = UNSYNC;
	String logFile;
	boolean keepSync;
	int unsyncDuration = -1;
	int syncDuration = -1;

	ReplicationState(File file) throws IOException
	{
		this.file = file;
		if (file.exists())
		{
			Properties props = new Properties();
			InputStream in = new FileInputStream(file);
			try
			{
				props.load(in);
			}
			finally
			{
				in.close();
			}
			enabled = "Y".equals(props.getProperty("enabled"));
			mode = Integer.parseInt(props.getProperty("mode", "0"));
			logFile = props.getProperty("logFile");
			keepSync = "Y".equals(props.getProperty("keepSync"));
			unsyncDuration = Integer.parseInt(props.getProperty("unsyncDuration", "-1"));
			syncDuration = Integer.parseInt(props.getProperty("syncDuration", "-1"));
		}
	}

	/** Whether replication is enabled. */
	public boolean isEnabled()
	{
		return enabled;
	}

	/** The mode: 1 = SYNC, 2 = LOGGING, other = UNSYNC. */
	public int getMode()
	{
		return mode;
	}

	/** The log file where changes wait for the peer, or null when none waits. */
	public String getLogFile()
	{
		return logFile;
	}

	void save() throws IOException
	{
		Properties props = new Properties();
		props.setProperty("enabled", enabled ? "Y" : "N");
		props.setProperty("mode", Integer.toString(mode));
		if (logFile != null)
		{
			props.setProperty("logFile", logFile);
		}
		props.setProperty("keepSync", keepSync ? "Y" : "N");
		props.setProperty("unsyncDuration", Integer.toString(unsyncDuration));
		props.setProperty("syncDuration", Integer.toString(syncDuration));
		OutputStream out = new FileOutputStream(file);
		try
		{
			props.store(out, "replication state");
		}
		finally
		{
			out.close();
		}
	}
}
