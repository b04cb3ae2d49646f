package com.ixdaria.obs.www.restore;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupFileXmlWriter;
import com.ixdaria.afc.bfs.BackupSet;
import com.ixdaria.obs.AllowedIp;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.www.StrutsAction;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;

/**
 * The base of the restore requests: the replies' list, <ROOT>, the entries (BackupFileXmlWriter),
 * </ROOT>, and the checks they share.
 */
public abstract class AbstractRestore extends StrutsAction
{
	/** Orders records (BackupFile) by the job that backed them up, the newest first. */
	public static final Comparator<Object> cmpBkpFile = new Comparator<Object>()
	{
		public int compare(Object a, Object b)
		{
			return ((BackupFile) b).getBackupByJob().compareTo(((BackupFile) a).getBackupByJob());
		}
	};

	// Used by the backup clients' tree request (obc.GetFileTreeInfoRqt).

	@SneakyThrows
	public static void writeStartTag(Writer writer)
	{
		writer.write("<ROOT>");
	}

	@SneakyThrows
	public static void writeEndTag(Writer writer)
	{
		writer.write("</ROOT>");
	}

	/** <ERROR CODE="code">message</ERROR> */
	@SneakyThrows
	public static void writeErrMsg(Writer writer, String code, String message)
	{
		writer.write("<ERROR CODE=\"" + ObsUser.escape(code) + "\">" + ObsUser.escape(message) + "</ERROR>");
	}

	/** The list request being answered on this thread (initRequest): its set and version for writeSingleVersion. */
	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

	/** Fails when the server has not started. */
	protected void initRequest(HttpServletRequest request)
	{
		ServerContext.ensureReady();
		REQUEST.set(request);
	}

	/** Refuses an address outside every allowed IP range (AllowedIP) of the backup set, when it has any. */
	protected void checkIPRestriction(ObsUser user, String backupSetId, String address) throws IOException
	{
		BackupSetItem set = user.getBackupSet(backupSetId);
		ArrayList ranges = set == null ? new ArrayList() : set.getAllowedIps();
		for (Object range : ranges)
		{
			long ip = ip(address);
			if (ip >= 0 && ip(((AllowedIp) range).getStartIp()) <= ip && ip <= ip(((AllowedIp) range).getEndIp()))
			{
				return;
			}
		}
		if (!ranges.isEmpty())
		{
			throw new IOException("[AbstractRestore] Restore from " + address + " is not allowed for backup set " + backupSetId);
		}
	}

	/** an IPv4 address as a number, -1 for any other text */
	private static long ip(String address)
	{
		String[] parts = address.trim().split("\\.");
		long ip = 0;
		try
		{
			for (String part : parts)
			{
				int n = Integer.parseInt(part);
				ip = n < 0 || n > 255 ? -1 : ip * 256 + n;
			}
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
		return parts.length == 4 ? ip : -1;
	}

	/** A folder's or a file's entry; a client of the new job folders gets IBJ, one from 2.2 on the links. */
	protected void writeFile(ObsUser user, BackupSet bsIndex, BackupFile file, Writer out, boolean supportNewJobDirectory, boolean isPrior2_2)
	{
		BackupFileXmlWriter.writeEntry(out, bsIndex.getId(), file, supportNewJobDirectory, !isPrior2_2);
	}

	/** The entry of a version and the version it rests on (next), which the list writes after it. */
	protected void writeDeltaFile(ObsUser user, BackupSet bsIndex, BackupFile file, Writer out, BackupFile next,
			boolean supportNewJobDirectory, boolean isPrior2_2)
	{
		BackupFileXmlWriter.writeVersionEntry(out, bsIndex.getId(), file, next, supportNewJobDirectory, !isPrior2_2, "");
	}

	/** A delta whose chain of versions is broken: <ERROR CODE="NOT_IN_SEQUENCE">path (job)</ERROR>. */
	protected void notInSquenceFound(Writer out, BackupFile file)
	{
		writeErrMsg(out, "NOT_IN_SEQUENCE", file.getFullPath() + " (" + file.getBackupByJob() + ")");
	}

	/** A version whose base is not found, alone: an entry as the list's others, for the request's set (BSET) and version (ver). */
	protected void writeSingleVersion(Writer out, BackupFile file)
	{
		String version = REQUEST.get().getParameter("ver");
		BackupFileXmlWriter.writeEntry(out, REQUEST.get().getParameter("BSET"), file, version != null && version.compareTo("0.5") >= 0, version != null);
	}
}
