package com.ixdaria.obs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The server's logger. Lines go to files under <obs.home>/logs/: activity.log (one line per change
 * a user or an administrator made), error.log and server.log (information and debug lines).
 */
public class ServerLogger
{
	private final File dir;

	public ServerLogger(File dir)
	{
		this.dir = dir;
		dir.mkdirs();
	}

	/** One activity line per change: time, action, login name, address, change. */
	public void logActivity(String action, String loginName, String address, List changes)
	{
		for (Object change : changes)
		{
			write("activity.log", action + "\t" + loginName + "\t" + address + "\t" + change);
		}
	}

	/** Activity lines of a change to a backup set: time, action, login name, address, backup set, change. */
	public void logBackupSetActivity(String action, String loginName, String address, String backupSetName, List changes)
	{
		for (Object change : changes)
		{
			write("activity.log", action + "\t" + loginName + "\t" + address + "\t" + backupSetName + "\t" + change);
		}
	}

	/** An error line: where it happened, and the exception's stack trace. */
	public void logError(String where, Exception e)
	{
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		write("error.log", where + "\t" + trace.toString().trim());
	}

	/** An error line with the exception's stack trace. */
	public void logError(Exception e)
	{
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		write("error.log", trace.toString().trim());
	}

	/** An error line: where it happened, the user it concerns, the operator, and the stack trace. */
	public void logError(String where, Throwable e, String loginName, String operator)
	{
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		write("error.log", where + "\t" + loginName + "\t" + operator + "\t" + trace.toString().trim());
	}

	/** An information line. */
	public void logInfo(String message)
	{
		write("server.log", message);
	}

	private synchronized void write(String file, String line)
	{
		try
		{
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, file), true), "UTF-8");
			try
			{
				out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + line + "\n");
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/** An information line: the message, the user it concerns, the operator. */
	public void logInfo(String message, String loginName, String operator)
	{
		write("server.log", message + "\t" + loginName + "\t" + operator);
	}

	/** An information line with the exception's message. */
	public void logInfo(String where, Throwable e, String loginName, String operator)
	{
		logInfo(where + " " + e, loginName, operator);
	}

	/** An error line of a client's request on a backup set: user, set, job, message, client version and address. */
	public void logUserException(ObsUser user, String backupSetId, String backupJob, String message, String clientVersion, String client)
	{
		write("error.log", user.getLoginName() + "\t" + backupSetId + "\t" + backupJob + "\t" + message + "\t" + clientVersion + "\t" + client);
	}

	/** A line of access.log: a client read a backup set: user, set, time in milliseconds, job. */
	public void record(ObsUser user, String backupSetId, String time, String backupJob)
	{
		write("access.log", user.getLoginName() + "\t" + backupSetId + "\t" + time + "\t" + backupJob);
	}
}
