package com.ixdaria.obs.www;

import com.ixdaria.afc.cpf.FunctionArea;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.FileStatistics;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.obc.ObcRequest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the web console and the client handlers.
 */
public class Util
{
	/** failed logons in a row that lock an account */
	public static final int MAX_LOGON_FAILURES = 5;

	/**
	 * Whether the user may use the function area with this id for the right (read, write, execute,
	 * delete): the right must be shown and enabled. A null user has no policy and may. Otherwise the
	 * user's first function area with the id decides, else the function area list's (its shipped
	 * permission); an id in neither may not be used.
	 */
	public static boolean canAccess(HttpServletRequest request, User user, String functionAreaId, String right)
	{
		if (user == null)
		{
			return true;
		}
		FunctionArea area = ServerContext.getFunctionAreaList().findFunctionArea(functionAreaId);
		for (Iterator i = user.getFunctionAreas().iterator(); i.hasNext();)
		{
			FunctionArea userArea = (FunctionArea) i.next();
			if (userArea.getId().equals(functionAreaId))
			{
				area = userArea;
				break;
			}
		}
		if (area == null) return false;
		if ("read".equals(right)) return area.getShowRead() && area.getEnableRead();
		if ("write".equals(right)) return area.getShowWrite() && area.getEnableWrite();
		if ("execute".equals(right)) return area.getShowExecute() && area.getEnableExecute();
		return "delete".equals(right) && area.getShowDelete() && area.getEnableDelete();
	}

	/** the address the request came from */
	public static String getRemoteAddr(HttpServletRequest request)
	{
		return request.getRemoteAddr();
	}

	/**
	 * The failed-logon lock rule: counts a failed logon of the user (client OBC, web, ...); at
	 * MAX_LOGON_FAILURES in a row the account's status becomes LOCKED until an administrator
	 * changes it. Gives ObcRequest.ACCOUNT_DISABLED when the account is locked, else 0. With log
	 * set, server.log tells of the failure.
	 */
	public static int lockBackupUser(HttpServletRequest request, String loginName, String key, String ownerInfo, boolean log,
			String message, String client) throws IOException
	{
		ObsUser user = ServerContext.getBackupSetManager().getUser(loginName, "", key);
		if (user.addLogonFailure() >= MAX_LOGON_FAILURES)
		{
			user.setStatus("LOCKED");
		}
		user.save();
		if (log)
		{
			ServerContext.getLogger().logInfo("[" + client + "] Login failed. IP = '" + getRemoteAddr(request) + "'. " + message, ownerInfo, "");
		}
		return "LOCKED".equals(user.getStatus()) ? ObcRequest.ACCOUNT_DISABLED : 0;
	}

	/** Whether a backup job is a CDP job that still runs: it has no end time (0) yet. */
	public static boolean isCdpRunning(boolean cdp, String backupJob, long lastUpdateTime, long endTime)
	{
		return cdp && endTime == 0;
	}

	/**
	 * Whether the backup set is a cluster's, backed up by several nodes whose jobs make one final
	 * status (getDagFinalStatus). A profile's backup sets name no nodes, so none is.
	 */
	public static boolean isCluster(ObsUser user, String backupSetId)
	{
		return false;
	}

	/** The final status of a cluster backup set's job over its nodes; as no set is a cluster's (isCluster), 0, the form's unset status. */
	public static int getDagFinalStatus(ObsUser user, BackupSetItem backupSet, String backupJob, boolean cdp, FileStatistics statistics, boolean nodes)
	{
		return 0;
	}

	/** Writes the file's bytes to the stream. */
	public static void downloadFile(File file, OutputStream out) throws IOException
	{
		Files.copy(file.toPath(), out);
	}
}
