/*
 * Answers an HTTP request with a User XML element for the account named by the LoginName
 * parameter: its settings and usage figures as attributes, a MailboxUsage count, and one Contact
 * child per contact. getUser validates the parameter, looks the user up through the backup set
 * manager, and has getUserMailBoxUsage walk the user's Exchange MAPI backup sets. It then writes
 * the finished buffer once. getUser rethrows whatever it catches unchanged, so execute's catch
 * turns any Exception into an err element.
 */
package com.ixdaria.obs.api;
import com.ixdaria.obs.Contact;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ClosableIterator;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.RequestException;
import com.ixdaria.obs.BackupFileService;
import com.ixdaria.afc.bfs.BackupFile;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetUser extends ApiStructsAction
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			response.setContentType("text/plain");
			Writer out = new OutputStreamWriter(response.getOutputStream(), "UTF8");
			
			try
			{
				getUser(request, out);
			}
			catch (Exception e)
			{
				// A request without LoginName yields <err>[Error] Parameter LoginName is
				// null/empty!</err>, and an unknown login yields <err>[Error] no such user.</err>.
				out.write(MessageFormat.format("<err>{0}</err>", new Object[]{e.getMessage()}));
			}
			finally
			{
				out.close();
			}
			
			return null;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Catches Throwable only to rethrow it unchanged, which lets checked exceptions from the calls
	 * below leave a method that declares none.
	 */
	private void getUser(HttpServletRequest r, Writer out)
	{
		try
		{
			checkSysPwd(r);
			BackupSetManager um = ServerContext.getBackupSetManager();

			String sLoginName = r.getParameter("LoginName");
			// A missing parameter and an empty one are both rejected before any lookup.
			if (sLoginName == null || "".equals(sLoginName))
				throw new RequestException("[Error] Parameter LoginName is null/empty!");

			ObsUser uc = um.getUser(sLoginName, true);
			// A null result is the only not-found case checked here.
			if (uc == null)
				throw new RequestException("[Error] no such user.");
			
			// the user's Mailbox usage. 
			long nMailBoxUsage = this.getUserMailBoxUsage(uc);
			
			StringBuffer sb = new StringBuffer("");
		
			// create the XML tag for output.
	        sb.append("<User");
	        // LoginName echoes the request parameter, not a value read from uc.
	        sb.append(getAttrib("LoginName", sLoginName));
	        sb.append(getAttrib("Alias", uc.getAlias()));
	        sb.append(getAttrib("UserType", uc.getType()));
	        sb.append(getAttrib("ClientType", uc.getClientType()));
	        sb.append(getAttrib("Status", uc.getStatus()));
	        sb.append(getAttrib("Quota", uc.getQuota()));
	        sb.append(getAttrib("Timezone", uc.getTimeZone()));
	        sb.append(getAttrib("Language", uc.getLanguage()));
	        sb.append(getAttrib("DataFile", uc.getDataFileCount()));
	        sb.append(getAttrib("DataSize", uc.getDataSize()));
	        sb.append(getAttrib("RetainFile", uc.getRetainFileCount()));
	        sb.append(getAttrib("RetainSize", uc.getRetainSize()));
	        sb.append(getAttrib("UncompressedSize", uc.getDataUncompressed()));
	        sb.append(getAttrib("EnableMSSQL", uc.isMsSqlEnabled()));
	        sb.append(getAttrib("EnableMSExchange", uc.isMsExchangeEnabled()));
	        sb.append(getAttrib("EnableExchangeMailbox", uc.isExchangeMailboxEnabled()));
	        sb.append(getAttrib("EnableOracle", uc.isOracleEnabled()));
	        sb.append(getAttrib("EnableLotusNotes", uc.isLotusNotesEnabled()));
	        sb.append(getAttrib("EnableLotusDomino", uc.isLotusDominoEnabled()));
	        sb.append(getAttrib("EnableMySQL", uc.isMySqlEnabled()));
	        sb.append(getAttrib("EnableInFileDelta", uc.isInFileDeltaEnabled()));
	        sb.append(getAttrib("EnableShadowCopy", uc.isShadowCopyEnabled()));
	        sb.append(getAttrib("ExchangeMailboxQuota", uc.getExchangeMailboxQuota()));
	        sb.append(getAttrib("Bandwidth", uc.getBandwidth()));
	        sb.append(getAttrib("Notes", uc.getNotes()));
	        sb.append(getAttrib("UserHome", uc.getUserHome()));
	        sb.append(getAttrib("RegistrationDate", uc.getRegistrationDate()));
	        // This is the entry count from getUserMailBoxUsage, not a byte size.
	        sb.append(getAttrib("MailboxUsage", nMailBoxUsage));
	        sb.append(">");
		
	        // write the contact information.
	        ArrayList lContact = uc.getContacts();
	        // An empty contact list leaves the User element with no children, only the closing
	        // tag.
	        Iterator keys = lContact.iterator();
	        while (keys.hasNext())
	        {
	        	Contact contactInfo = (Contact) keys.next();
	        	sb.append("<Contact");
	        	sb.append(getAttrib("Name", contactInfo.getName()));
	        	sb.append(getAttrib("Email", contactInfo.getEmail()));
	        	sb.append("/>");
	        }
	        sb.append("</User>");
	            
	        out.write(sb.toString());
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Counts entries, not bytes, over each backup set whose type is exactly "Microsoft Exchange
	 * Mail (MAPI)". For each one it lists the top level of the Current listing, then each entry's
	 * children, then each of their children, and adds 1 per entry at that third level. Example:
	 * two top-level folders, each holding 3 entries with 4 children each, give 2 × 3 × 4 = 24. A
	 * user with no such set gets 0.
	 */
	private long getUserMailBoxUsage(ObsUser user)
	{
		BackupFileService rm = ServerContext.getBackupFileService();
		long nSum = 0;
		ArrayList lDevice = user.getBackupSets();
		Iterator idevice = lDevice.iterator();
		while (idevice.hasNext())
		{
			BackupSetItem dci = (BackupSetItem) idevice.next();
			// only handle the item type - Microsoft Exchange Mail (MAPI) here.
			if ("Microsoft Exchange Mail (MAPI)".equals(dci.getType()))
			{
				ClosableIterator iFirstLevelFolder = rm.iterateFiles(user.getUserHome(), dci.getId(), "Current", "");
				// close() is called on every opened listing in its own finally, so an exception at an
				// inner level still reaches close() on each outer one.
				try
				{
					while (iFirstLevelFolder.hasNext())
					{
						BackupFile folder = (BackupFile) iFirstLevelFolder.next();
						ClosableIterator periodIterator = rm.iterateFiles(user.getUserHome(), dci.getId(), "Current", folder.getFullPath());
						try
						{
							while (periodIterator.hasNext())
							{
								BackupFile child = (BackupFile) periodIterator.next();
								ClosableIterator fileIterator = rm.iterateFiles(user.getUserHome(), dci.getId(), "Current", child.getFullPath());
								try
								{
									while (fileIterator.hasNext())
									{
										// Only third-level entries are counted; entries at the two
										// upper levels add nothing themselves.
										nSum += 1;
										fileIterator.next();
									}
								}
								finally
								{
									fileIterator.close();
								}
							}
						}
						finally
						{
							periodIterator.close();
						}
					}
				}
				finally
				{
					iFirstLevelFolder.close();
				}
			}
		}
		return nSum;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
		throws T
	{
		// The erased cast rethrows t unchanged; the return type only serves the throw expressions
		// in execute and getUser.
		throw (T) t;
	}
}
