package com.ixdaria.obs.api;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ServerLogger;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.RequestException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles the UpdateBackupSet API call. It replaces one backup set of one user with the set sent
 * in the request body.
 */
public class UpdateBackupSet extends ApiStructsAction
{
	/**
	 * Update a single backup set for a single user.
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
		// On success this stays an unused StringWriter, because the helper writes "<OK/>" itself.
		// On failure it is replaced by a writer on the response. The finally block closes
		// whichever writer is current.
		Writer wOut = new StringWriter();
		try
		{
			updateBackupSet(arRequest, arResponse);
		}
		catch (Exception e)
		{
			Object []loObjects = {e.getMessage()};
			// The stack trace goes to standard error only. This action sends nothing to the server
			// log on failure.
			e.printStackTrace();
			String lsErrXml = MessageFormat.format("<err>{0}</err>", loObjects);

			wOut = new OutputStreamWriter(arResponse.getOutputStream(), "UTF8");
			wOut.write(lsErrXml);
			
			return null;
		}
		finally
		{
			wOut.close();
		}
	
		return null;
	}
	
	/**
	 * Update a single backup set for a single user.
	 *
	 * @param arRequest	HTTP request.
	 * @param arResponse HTTP Response, for streaming backup sets.
	 */
	@SneakyThrows
	private void updateBackupSet(HttpServletRequest arRequest, HttpServletResponse arResponse)
	{
		// Both streams are opened before authentication is checked.
		BufferedOutputStream was = new BufferedOutputStream(arResponse.getOutputStream());
		BufferedReader wir = new BufferedReader(new InputStreamReader(arRequest.getInputStream()));
		String lsLoginName = arRequest.getParameter("LoginName");
		String lsRootTag = "ROOT";
		String lsUserTag = "USER";
		String lsLoginNameArrtibute = "LOGIN_NAME";
		
		// Convert xml fragment to complete xml first.
		String lsBody = wir.lines().collect(Collectors.joining("\n"));
		String lsBackupSetsXml;
		// A body that already starts with <ROOT> is used as is. Otherwise, LoginName "bob" with
		// body "<X/>" becomes <ROOT><USER LOGIN_NAME="bob"></USER><X/></ROOT>. The body sits after
		// the USER element, not inside it.
		if (lsBody.startsWith("<" + lsRootTag + ">"))
			lsBackupSetsXml = new String(lsBody);
		else
		{
			lsBackupSetsXml = new String("<" + lsRootTag + "><" + lsUserTag + " " + lsLoginNameArrtibute + "=\"" + escapeXmlAttribute(lsLoginName) + "\">" + "</" + lsUserTag + ">" + lsBody + "</" + lsRootTag + ">");
		}
		
		// getBytes uses the platform default charset, the same one the reader above used to decode
		// the body.
		ByteArrayInputStream wis = new ByteArrayInputStream(lsBackupSetsXml.getBytes());		
		Writer wow = new OutputStreamWriter(was, "UTF8");
	
		// By this point the request body has already been read.
		checkSysPwd(arRequest);		// Throws an exception if authentication check fails
	
		BackupSetManager userMgr = ServerContext.getBackupSetManager();
	
		if (lsLoginName == null || "".equals(lsLoginName))
			throw new RequestException("[Error] Parameter LoginName is null/empty!");
		
		try	{
			
			// Lock the user for the duration of the update
			if(ServerContext.getUserLockManager().lock(lsLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
		    	{
		        	// This debug trace is written only when DebugSettings.debugUserLock is set.
		        	if (DebugSettings.debugUserLock)
		        	{
			    		ServerLogger log = ServerContext.getLogger();
				    	log.logInfo("[Debug:UserLock] UpdateBackupSet. Thread=" + Thread.currentThread().getName());
		        	}
		        
				ObsUser currentUser = userMgr.getUser(lsLoginName, true);
				
				// Parse first backup set from new backup set xml that is ready for modification.
				ArrayList larModifiedBackupSets = parseXml(wis, new ObsUser());
				// More than one set is rejected. Zero sets makes get(0) throw, which is also
				// reported as <err>.
				if (larModifiedBackupSets.size() > 1)
					throw new Exception("Only 1 backup set can be updated at a time.");
				BackupSetItem newBackupset;
				newBackupset = (BackupSetItem)larModifiedBackupSets.get(0);
				ArrayList larLogEntries = new ArrayList();
				
				updateBackupSet(newBackupset, currentUser, larLogEntries);
		        
				String lsLogActionName = "UpdateAcbBackupSet";		// for ACB
				// "OBM".equals tolerates null. Any other value, including null, keeps the ACB
				// action name.
				if ("OBM".equals(currentUser.getClientType()))
					lsLogActionName = "UpdateObmBackupSet";			// for OBM
				
				// Write to Audit log.
				if (larLogEntries.size() > 0)
				{
					ServerLogger log = ServerContext.getLogger();
					log.logBackupSetActivity(lsLogActionName, lsLoginName,
						arRequest.getRemoteAddr(), newBackupset.getName(), larLogEntries);
				}
	        	}
			else
				throw new RequestException("[Error] Cannot lock user " + lsLoginName + ".");
	        }
	        finally
	        {
	        	// This runs in finally, whether the lock was taken or refused, or the update threw.
	        	ServerContext.getUserLockManager().unlock(lsLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
	        }
	        
		try
		{
			wow.write("<OK/>");
		}
		finally
		{
			wow.close();
		}
	}
	
	/**
	 * Updates an old backup set with settings from a new backup set.
	 *
	 * @param arNewBackupSet Backup set which contains the new data.
	 * @param arCurUser The user whose backup set is modified.
	 * @param irLogEntry Log of any modifications has been done.
	 */
	private void updateBackupSet(BackupSetItem arNewBackupSet, ObsUser arCurUser, ArrayList irLogEntry)
	{
        // This is built from getUserHome() of the passed-in object, before any reload below replaces
        // arCurUser.
        ObsUser oBsLocked = new ObsUser(new File(arCurUser.getUserHome()));
	
		// Reload the complete settings when the passed-in object needs it.
		if (arCurUser.isReloadRequired())
		{
			// If the reload fails, the error is logged and the passed-in object is used unchanged.
			try {
				arCurUser = ServerContext.getBackupSetManager().getUser(arCurUser.getLoginName(), true);
			}
			catch (Exception e) {
				e.printStackTrace();
				ServerContext.getLogger().logError("[login]", e);
			}
		}
		// Remove the old backup set with the same id and replace it with the new one.
		ArrayList larBackupSets = arCurUser.getBackupSets();
		// Only the first set with a matching getId() is removed. If none matches, the new set is
		// simply added.
		for (Iterator loBsIter = larBackupSets.iterator(); loBsIter.hasNext();)
		{
			BackupSetItem backupSet = (BackupSetItem)loBsIter.next();
			if (backupSet.getId().equals(arNewBackupSet.getId()))
		    {
				loBsIter.remove();
				break;
		    }
		}
		// The new set always goes to the end of the list, so its old position is not kept.
		larBackupSets.add(arNewBackupSet);
		arCurUser.setBackupSets(larBackupSets);
	
		arCurUser.setChanged(true);
		arCurUser.save();
		// Write the backup sets to the account.
		arCurUser.collectChanges(oBsLocked, irLogEntry);
	}


	/**
	 * Parses XML data into backup sets.
	 *
	 * @param arInputStream Input stream containing XML data.
	 * @param arUser Empty settings object used for parsing.
	 * @return List of parsed backup sets.
	 * @throws RequestException Thrown when there are errors parsing XML.
	 */
	private ArrayList parseXml(InputStream arInputStream, ObsUser arUser) throws RequestException
	{
		// This initial list is discarded. The result is whatever getBackupSets() returns after parsing.
		ArrayList larBackupSet = new ArrayList(1);
		arUser.parse(arInputStream);
		larBackupSet = arUser.getBackupSets();
		return larBackupSet;
	}

	/**
	 * Encodes a value for use inside a double-quoted XML attribute.
	 *
	 * @param asValue Value to encode.
	 * @return Encoded value, or null if the value is null.
	 */
	private static String escapeXmlAttribute(String asValue)
	{
		// Null in gives null out. At the wrapping step above, null is concatenated as the text
		// "null".
		if (asValue == null)
			return null;
		StringBuilder sb = new StringBuilder(asValue.length());
		// All five special characters are encoded, so the value cannot end the double-quoted
		// attribute or start markup. For example, a"b becomes a&quot;b.
		for (int i = 0; i < asValue.length(); i++)
		{
			char c = asValue.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
