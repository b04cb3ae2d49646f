/*
 * Closes out a restore job over HTTP once login, password and job ID are present. It authenticates
 * the user, records the restore's end and totals through the backup set manager, writes <OK/> and
 * then saves the user. Failures are logged and saved as Struts errors on the request. They are
 * also written to the plain-text response as an <Err> element.
 */
package com.ixdaria.obs.www.restore.obr;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.www.restore.AbstractRestore;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EndRestore
	extends AbstractRestore
{

	@SneakyThrows
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
		HttpServletResponse response)
	{

		response.setContentType("text/plain");
		OutputStream out = response.getOutputStream();
		String sLoginName = request.getParameter("LOGIN");
		String sPassword = request.getParameter("PWD");
		// The remote address is passed to authenticate and to both record calls.
		String sIPAddress = request.getRemoteAddr();
		String sRestoreJobID = request.getParameter("RJOB");

		try
		{
			// The empty checks throw IOException so they share the catch path; a blank PWD yields
			// <Err>Password is empty</Err>.
			if (sLoginName == null || sLoginName.equals(""))
			{
				throw new IOException("Login name is empty");
			}
			if (sPassword == null || sPassword.equals(""))
			{
				throw new IOException("Password is empty");
			}
			if (sRestoreJobID == null || sRestoreJobID.equals(""))
			{
				throw new IOException("Restore Job is empty");
			}

			BackupSetManager bsMgr = ServerContext.getBackupSetManager();
			// recordRestoreEnd needs the result of authenticate, so this order is fixed.
			ObsUser user = bsMgr.authenticate(sLoginName, sPassword, sIPAddress);
			bsMgr.recordRestoreEnd(user, sRestoreJobID, sIPAddress);
			// Totals are keyed by the login name string rather than the authenticated user object.
			bsMgr.recordRestoreTotal(sLoginName, sRestoreJobID, sIPAddress);

			// <OK/> is written before user.save() runs. If save throws, the catch appends an <Err>
			// block, so the response holds both.
			out.write("<OK/>".getBytes());

			user.save();
		}
		catch (Exception ex)
		{
			ServerContext.getLogger().logError(ex);
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ex.getMessage()));
			saveErrors(request, errors);
			out.write("<Err>".getBytes());
			// With a null message the client receives just <Err></Err>.
			if (ex.getMessage() != null) out.write(ex.getMessage().getBytes());
			out.write("</Err>".getBytes());
			// The finally block still closes the stream after this return.
			return null;
		}
		finally
		{
			out.close();
		}
		return null;
	}

}
