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
 * Handles the RemoveUser API call and replies "<OK/>" or "<err>message</err>".
 */
public class RemoveUser extends ApiStructsAction
{
	/**
	 * Remove a user account from the server.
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
			removeUser(arRequest);
			wOut.write("<OK/>");
		}
		catch (Exception e)
		{
			String lsErrXml = MessageFormat.format("<err>{0}</err>", new Object[]{e.getMessage()});
			wOut.write(lsErrXml);
			
            // Log the error together with the caller's address.
            String lsErrLog = MessageFormat.format("[API][RemoveUser] Error=''{0}''. IP=''{1}''.", new Object[]{e.getMessage(), arRequest.getRemoteAddr()});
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
	 * Remove a user account from the server.
	 * @param arRequest HTTP request.
	 */
	@SneakyThrows
	private void removeUser(HttpServletRequest arRequest)
	{
		// Authentication runs before LoginName is checked, so an unauthenticated call never
		// reveals parameter errors.
		checkSysPwd(arRequest);		// Throws an exception if authentication check fails

		String lsLoginName = arRequest.getParameter("LoginName");
		if (lsLoginName == null || "".equals(lsLoginName))
			throw new RequestException("[Error] Parameter LoginName is null/empty!");
		
		BackupSetManager oUserMgr = ServerContext.getBackupSetManager();
		try
		{
			// Lock the user for the duration of the removal
			if(ServerContext.getUserLockManager().lock(lsLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
			{
				ArrayList lLogEntries = new ArrayList();
		
				oUserMgr.removeUser(lsLoginName, lLogEntries);
				// The audit entry is written only when the removal produced log entries. An empty
				// list leaves no audit record.
				if(lLogEntries.size() > 0)
		       	{
		        		// Write to Audit log.
		        		ServerLogger log = ServerContext.getLogger();
		        		log.logActivity("RemoveUser", lsLoginName, arRequest.getRemoteAddr(), lLogEntries);
		    		}
		    	}
			else
				throw new RequestException("[Error] Cannot lock user " + lsLoginName + ".");
		}
	    	finally
	    	{
	    		// This runs in finally, so it is reached on every path after LoginName validation.
	    		ServerContext.getUserLockManager().unlock(lsLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
	    	}
	}
}
