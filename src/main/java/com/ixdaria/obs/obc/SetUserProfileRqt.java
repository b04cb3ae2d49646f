package com.ixdaria.obs.obc;

import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.RequestException;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.UserLockedException;
import com.ixdaria.obs.UserNotFoundException;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * The upload of a changed profile: each client generation applies the profile it sends
 * (USER_PROFILE) in updateProfile. The reply is SUCCESS, NO_SUCH_USER, LOGIN_FAILED or the error.
 */
public abstract class SetUserProfileRqt extends ObcRequest
{
	@SneakyThrows
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	{
		Param param;
		InputStream in = request.getInputStream();
		try
		{
			param = new RequestBlock().readParam(in);
		}
		catch (Exception e)
		{
			ServerContext.getLogger().logError("[SetUserProfileRqt]", e, "", "");
			writeErrorResponse(response, e);
			return;
		}
		finally
		{
			in.close();
		}
		response.setContentType("text/html");
		Writer writer = new OutputStreamWriter(response.getOutputStream(), "UTF8");
		try
		{
			updateProfile(request, param);
			writeSuccess(writer);
		}
		catch (UserNotFoundException e)
		{
			writeUserNotFound(writer);
		}
		catch (UserLockedException e)
		{
			writeLoginFailed(writer);
		}
		catch (Exception e)
		{
			ServerContext.getLogger().logError("[SetUserProfileRqt]", e, param.getLoginName(), "");
			writeError(writer, e);
		}
		finally
		{
			writer.close();
		}
	}

	protected abstract void updateProfile(HttpServletRequest request, Param param) throws Exception;

	/** Checks the uploaded backup sets of the client's OS: each has an id and a name, no two the same. */
	protected void checkBackupSets(String os, ArrayList backupSets)
	{
		Set<String> seen = new HashSet<String>();
		for (Object o : backupSets)
		{
			BackupSetItem set = (BackupSetItem) o;
			if (set.getId().length() == 0 || set.getName().length() == 0 || !seen.add("ID " + set.getId()) || !seen.add("Name " + set.getName()))
			{
				throw new RequestException("[Error] Invalid backup set '" + set.getName() + "' (" + set.getId() + ") for " + os);
			}
		}
	}
}
