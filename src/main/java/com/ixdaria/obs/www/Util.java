package com.ixdaria.obs.www;

import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.obc.ObcRequest;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the web requests.
 */
public class Util
{
	// The backup clients' requests (obc handlers).

	/** failed logons in a row that lock an account */
	public static final int MAX_LOGON_FAILURES = 5;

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
		return "LOCKED".equals(user.di()) ? ObcRequest.ACCOUNT_DISABLED : 0;
	}
}
