package com.ixdaria.obs.api;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ServerLogger;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.Contact;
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
 * Handles the ModifyUser API call. The reply is plain text: "<OK/>" on success, or
 * "<err>message</err>" on any failure.
 */
public class ModifyUser extends ApiStructsAction
{
	/**
	 * Modify a user account on the server.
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
		// Every path closes this writer in the finally block, and that also closes the response
		// stream. Nothing can be written to the response after execute returns.
		Writer wOut = new OutputStreamWriter(arResponse.getOutputStream(), "UTF8");
		
		try
		{
			modifyUser(arRequest);
			wOut.write("<OK/>");
		}
		catch (Exception e)
		{
			// The message is inserted as it stands. A null message formats as the text "null".
			String lsErrXml = MessageFormat.format("<err>{0}</err>", new Object[]{e.getMessage()});
			wOut.write(lsErrXml);
			
			// Log the error together with the caller's address.
			String lsErrLog = MessageFormat.format("[API][ModifyUser] Error=''{0}''. IP=''{1}''.", new Object[]{e.getMessage(), arRequest.getRemoteAddr()});
			ServerLogger log = ServerContext.getLogger();
			// Only the message text reaches this log entry. The original exception and its stack
			// trace are not passed on.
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
	 * Modify a user account on the server.
	 * @param arRequest HTTP request.
	 */
	@SneakyThrows
	private void modifyUser(HttpServletRequest arRequest)
	{
		// Authentication runs before any parameter is read, so a failed check is reported whatever
		// the other input is.
		checkSysPwd(arRequest);		// Throws an exception if authentication check fails
	
		String lsLoginName = arRequest.getParameter("LoginName");
		if (lsLoginName == null || "".equals(lsLoginName))
			throw new RequestException("[Error] Parameter LoginName is null/empty!");
	
		// These parameters are optional and are passed on as read, so null stays null.
		String lsPassword = arRequest.getParameter("Password");
		String lsAlias = arRequest.getParameter("Alias");
		String lsLanguage = arRequest.getParameter("Language");
		String lsType = arRequest.getParameter("Type");
		String lsTimezone = arRequest.getParameter("Timezone");
		String lsQuota = arRequest.getParameter("Quota");
		String lsAppendContact = arRequest.getParameter("AppendContact");
		String lsEnableOracle = arRequest.getParameter("EnableOracle");
		String lsEnableMssql = arRequest.getParameter("EnableMSSQL");
		String lsEnableMsExchange = arRequest.getParameter("EnableMSExchange");
		String lsEnableLotusDomino = arRequest.getParameter("EnableLotusDomino");
		String lsEnableLotusNotes = arRequest.getParameter("EnableLotusNotes");
		String lsEnableMySql = arRequest.getParameter("EnableMySQL");
		String lsEnableShadowCopy = arRequest.getParameter("EnableShadowCopy");
		String lsEnableExchangeMailbox = arRequest.getParameter("EnableExchangeMailbox");
		String lsEnableNasClient = arRequest.getParameter("EnableNASClient");
		String lsExchMailboxQuota = arRequest.getParameter("ExchangeMailboxQuota");
		String lsStatus = arRequest.getParameter("Status");
		
		// Status is optional; an absent value is passed on as empty.
		if(lsStatus == null){
			lsStatus = new String("");
		}
		
		// A missing or empty value becomes 0, and "1024" gives 1024. A non-numeric value throws
		// NumberFormatException, which the caller receives as <err>.
		long lmExchMailboxQuota = lsExchMailboxQuota == null || "".equals(lsExchMailboxQuota) ? 0 : Long.parseLong(lsExchMailboxQuota);

		// The new name wins when it is non-empty. EnableDeltaBlock is read only when
		// EnableInFileDelta is absent or empty.
		String lsEnableInFileDelta = arRequest.getParameter("EnableInFileDelta");	// New name
		// Fall back to the old parameter name.
		if (lsEnableInFileDelta == null || "".equals(lsEnableInFileDelta))
			lsEnableInFileDelta = arRequest.getParameter("EnableDeltaBlock");
		String lsEnableCdp = arRequest.getParameter("EnableCDP");
		String lsBandwidth = arRequest.getParameter("Bandwidth");
		String lsNotes = arRequest.getParameter("Notes");
		String lsClientType = arRequest.getParameter("ClientType");

		// Parse contacts
		ArrayList larContacts = new ArrayList(1);
		// Contacts are numbered pairs starting at 1. The first pair with a missing or empty name
		// or email ends the list, so sending pairs 1 and 3 without pair 2 yields one contact.
		for (int i = 1; true; i++)
		{
			String lsContactName = arRequest.getParameter("Contact" + Integer.toString(i));
			String lsEmail = arRequest.getParameter("Email" + Integer.toString(i));
			if (lsContactName == null || lsEmail == null || "".equals(lsContactName) || "".equals(lsEmail))
				break;	// No more contacts

			Contact contact = new Contact(lsContactName, lsEmail);
			larContacts.add(contact);
		}
		
		BackupSetManager userMgr = ServerContext.getBackupSetManager();
		try
		{
			// Lock the user for the duration of the update
			if(ServerContext.getUserLockManager().lock(lsLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
			{
				ArrayList larLogEntries = new ArrayList();
				// Arguments are positional, and their order differs from the order they are read
				// above. For example, lsEnableCdp comes last, after the log list.
				userMgr.modifyUser(lsLoginName, lsPassword, lsAlias, lsLanguage, lsType,
					lsTimezone, lsQuota, lsEnableOracle, lsEnableMssql, lsEnableMsExchange, lsEnableLotusDomino, lsEnableLotusNotes,
					lsEnableMySql, lsEnableInFileDelta, lsEnableExchangeMailbox, lsEnableNasClient, lsBandwidth, lsEnableShadowCopy, lsNotes, larContacts, lsAppendContact,
					lmExchMailboxQuota, lsClientType, lsStatus, larLogEntries, lsEnableCdp);
		
		        // Write to Audit log.
		        ServerLogger log = ServerContext.getLogger();
		        log.logActivity("ModifyUser", lsLoginName,
			        arRequest.getRemoteAddr(), larLogEntries);
		    }
			else
				throw new RequestException("[Error] Cannot lock user " + lsLoginName + ".");
        }
        finally
        {
        	// This runs in finally, so it is reached when the lock was refused and when the
        	// update threw.
        	ServerContext.getUserLockManager().unlock(lsLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
        }
    }
}
