package com.ixdaria.obs.api;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.RequestException;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles the ValidateUser API call. It checks a login name and password and replies with a User
 * element or "<err>message</err>".
 */
public class ValidateUser extends ApiStructsAction
{
	/**
	 * Validates a username and password. Replies XML.
	 *
	 * @param arMapping	The ActionMapping used to select this instance
	 * @param arForm  The ActionForm bean (if any) for this request
	 * @param arRequest The HTTP request we are processing
	 * @param arResponse The HTTP response we are creating
	 *
	 * @return always null; the reply is written to the response directly
	 */
	@SneakyThrows
	public ActionForward execute(ActionMapping arMapping, ActionForm arForm, HttpServletRequest arRequest,
			HttpServletResponse arResponse)
	{
		arResponse.setContentType("text/plain");
		Writer wOut = new OutputStreamWriter(arResponse.getOutputStream(), "UTF8");

		try {
			validateUser(arRequest, wOut);
		}
		catch (Exception e)
		{
			// Failures are returned to the caller but are not logged.
			wOut.write(MessageFormat.format("<err>{0}</err>", new Object[]{e.getMessage()}));

			return null;
		}
		finally
		{
			wOut.close();
		}

		return null;
	}
	
	/**
	 * Validate a user's login details.
	 * @param arRequest HTTP request.
	 * @param awOut The output writer/xml response.
	 */
	@SneakyThrows
	private void validateUser(HttpServletRequest arRequest, Writer awOut)
	{
		// Authentication runs before the user's own credentials are read.
		checkSysPwd(arRequest);		// Throws an exception if authentication check fails

		BackupSetManager userMgr = ServerContext.getBackupSetManager();
		
		String lsLoginName = arRequest.getParameter("LoginName");
		if (lsLoginName == null || "".equals(lsLoginName))
			throw new RequestException("[Error] Parameter LoginName is null/empty!");
		
		String lsPassword = arRequest.getParameter("Password");
		// An empty password is rejected before any lookup is made.
		if (lsPassword == null || "".equals(lsPassword))
			throw new RequestException("[Error] Parameter Password is null/empty!");
		
		// A null result is reported as "no such user".
		ObsUser user = userMgr.findUser(lsLoginName, lsPassword, true);
		if (user == null)
		{
			// Return an error.
			throw new RequestException("[Error] no such user.");
		}
		// The reply is one self-closing User element. Whatever getAttrib returns is placed between
		// the tag name and " />".
		awOut.write("<User"); 
		awOut.write(getAttrib(user.getLoginName(), "Found"));
		awOut.write(" />");
	}
}
