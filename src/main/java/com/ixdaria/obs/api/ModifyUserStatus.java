package com.ixdaria.obs.api;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ServerLogger;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.RequestException;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles the ModifyUserStatus API call. It changes only a user's status and replies "<OK/>" or
 * "<err>message</err>".
 */
public class ModifyUserStatus extends ApiStructsAction
{
	/**
	 * Modify a user's status on the server.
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
		
		try
		{
			modifyUserStatus(arRequest);
			wOut.write("<OK/>");
		}
		catch (Exception e)
		{
			String lsErrXml = MessageFormat.format("<err>{0}</err>", new Object[]{e.getMessage()});
			wOut.write(lsErrXml);
			
            // Log the error together with the caller's address.
            String lsErrLog = MessageFormat.format("[API][ModifyUserStatus] Error=''{0}''. IP=''{1}''.", new Object[]{e.getMessage(), arRequest.getRemoteAddr()});
			ServerLogger log = ServerContext.getLogger();
			log.logError(new Exception(lsErrLog));
			
			return null;
		}
		finally
		{
			wOut.close();
		}
	
		return null;
	}
	

	/**
	 * Modify a user's status on the server.
	 * @param arRequest HTTP request.
	 */
	@SneakyThrows
	private void modifyUserStatus(HttpServletRequest arRequest)
	{
		checkSysPwd(arRequest);		// Throws an exception if authentication check fails
	
		String lsLoginName = arRequest.getParameter("LoginName");
		if (lsLoginName == null || "".equals(lsLoginName))
			throw new RequestException("[Error] Parameter LoginName is null/empty!");
	
		String lsStatus = arRequest.getParameter("Status");
		// Here Status is mandatory, unlike in ModifyUser where it defaults to empty. A missing or
		// empty value fails before the user manager is fetched.
		if (lsStatus == null || "".equals(lsStatus))
			throw new RequestException("[Error] Parameter Status is null/empty!");
		
		BackupSetManager oUserMgr = ServerContext.getBackupSetManager();

		try
		{
			// Lock the user for the duration of the update
			if(ServerContext.getUserLockManager().lock(lsLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
			{
				ArrayList lLogEntries = new ArrayList();
				
				oUserMgr.modifyUserStatus(lsLoginName, lsStatus, lLogEntries);
		
		        // Write to Audit log.
		        ServerLogger log = ServerContext.getLogger();
		        // The audit entry is written even when the log list is empty.
		        log.logActivity("ModifyUserStatus", lsLoginName, arRequest.getRemoteAddr(), lLogEntries);
			}
			else
				throw new RequestException("[Error] Cannot lock user " + lsLoginName + ".");
		}
		finally
		{
			// This runs in finally, whether the lock was taken or refused, or the update threw.
			ServerContext.getUserLockManager().unlock(lsLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
		}
    }
}
