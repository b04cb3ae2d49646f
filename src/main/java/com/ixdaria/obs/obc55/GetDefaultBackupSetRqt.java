/*
 * Answers GET and POST alike by reading the login name and session id from the body and writing a
 * list of default backup sets for the client's OS. The list is written as the profile of a fresh
 * user object named with the server's default user name. If the user's policy record enables
 * auto-load, the list comes from the auto-load templates found for that user. When auto-load finds
 * none, or the policy record is missing or has auto-load off, the list is built from the built-in
 * defaults.
 */
package com.ixdaria.obs.obc55;

import com.ixdaria.afc.cpf.DefaultBackupSetPolicy;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.ani.SystemInfo;
import com.ixdaria.obs.ActionLogFormatter;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.PolicyControlManager;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.obc.ObcRequest;
import com.ixdaria.obs.obc.RequestBlock;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Returns the default backup sets for the requesting user and client OS.
 */
public class GetDefaultBackupSetRqt extends ObcRequest
{
	/**
	 * GET is passed on to doPost, so both methods read the same body and give the same reply.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException
	{
		doPost(req, rsp);
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse rsp) throws IOException
	{
		Param rqt = null;
		Writer wtr = null;

		if (DebugSettings.debugUserLock)
		{
			ServerContext.getLogger().logInfo("[Debug:UserLock] GetDefaultBackupSetRqt. Thread=" + Thread.currentThread().getName(), "", "");
		}
		
		InputStream reqSt = null;
		try
		{
			reqSt = new BufferedInputStream(req.getInputStream());
			rqt = new RequestBlock().readParam(reqSt);
		}
		catch (Exception t)
		{
			// A parse failure prints the stack trace, writes an error response on rsp and returns,
			// so rqt is non-null past the finally block.
			t.printStackTrace();
			
			if (reqSt != null)
				reqSt.close();
			writeErrorResponse(rsp, t);
			return;
		}
		finally
		{
			if (reqSt != null)
				reqSt.close();
		}

		// Unlike the profile requests, this reply is sent as plain text.
		rsp.setContentType("text/plain");

		try
		{
			wtr = new OutputStreamWriter(rsp.getOutputStream(), "UTF8");
			// The raw "os" parameter is passed unchanged. Each add method matches it against
			// SystemInfo's OS checks.
			writeDefaultBackupSets(rqt, wtr, req.getParameter("os"), req);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Owner info is worked out only on failure, for the error log, using the same two-step
			// resolve as the request path.
			String domainName = AccessController.resolveUserId(rqt.getLoginName(), req.getServerName());
			String ownerInfo = AccessController.resolveUserId(rqt.getLoginName(), domainName);
			ServerContext.getLogger().logError("[GetDefaultBackupSetRqt]", e, ownerInfo, "");
			writeError(wtr, e);
		}
		finally
		{
			if (wtr != null)
				wtr.close();
		}
	}

	/**
	 * Example: auto-load is enabled and a Mac client has no Mac templates, so the list stays empty
	 * and falls back to the defaults: FILE, MySQL and Oracle Database Server.
	 */
	private void writeDefaultBackupSets(Param rqt, Writer wtr, String clientOS, HttpServletRequest req) throws Exception
	{
	    BackupSetManager bm = ServerContext.getBackupSetManager();
	    String userName = rqt.getLoginName();
	    String sessionID = rqt.getSessionId();
	    String domainName = AccessController.resolveUserId(userName, req.getServerName());
	    // The loaded user is read only by addDefaultBackupSets. Nothing in this method saves it.
	    ObsUser obsUser = bm.loadUser(userName, sessionID, true, domainName);
	    ArrayList defaultBackupSets = new ArrayList();
	    PolicyControlManager policyControlManager = ServerContext.getPolicyControlManager();
	    ActionLogFormatter al = ServerContext.getActionLogFormatter();
	    User user = policyControlManager.getUser(userName, false);
	    // The chosen sets are attached to this new object, not to obsUser, so the reply carries
	    // only the default sets and the default name.
	    ObsUser newUser = new ObsUser();
	    newUser.setName(ServerContext.DEFAULT_USER_NAME);
	    
	    if (user == null)
	    {
	        addDefaultBackupSets(obsUser, clientOS, defaultBackupSets);
	    }
	    else if (user.isAutoLoadEnabled())
	    {
	        addAutoLoadBackupSets(al, userName, clientOS, defaultBackupSets);
	        if (defaultBackupSets.size() == 0)
	            addDefaultBackupSets(obsUser, clientOS, defaultBackupSets);
	    }
	    else
	    {
	        addDefaultBackupSets(obsUser, clientOS, defaultBackupSets);
	    }

		newUser.setBackupSets(defaultBackupSets);

		writeProfile(newUser, wtr);
	}

	private void writeProfile(ObsUser u, Writer wtr)
	{
		XmlProfile55 p = new XmlProfile55(u);

		p.write(wtr);
	}

	/**
	 * Each lookup asks ActionLogFormatter for an "auto-load" template of one backup set type and
	 * OS family, using the owner's default backup set policy. Only non-null results are added. The
	 * order is fixed: file set, SQL Server, Exchange Server, Oracle, MySQL, Domino, Notes, System
	 * State, Exchange Mail (MAPI), ShadowProtect, and Windows System Backup.
	 */
	private void addAutoLoadBackupSets(ActionLogFormatter al, String ownerID, String clientOS, ArrayList freeBackupSets)
	{
	    DefaultBackupSetPolicy dPolicy = al.getDefaultBackupSetPolicy(ownerID);	    
	    String backupSetType = "";
	    
        // Each else-if chain picks one OS family per type, testing Windows first. A client OS that
        // matches none of these gets no file set. NetWare is looked up only for the file type.
        if (SystemInfo.isWindows(clientOS))
        {
            backupSetType = "FILE";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "windows", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
        else if (SystemInfo.isMac(clientOS))
        {
            backupSetType = "FILE";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "mac", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
        else if (SystemInfo.isLinuxRelated(clientOS))
        {
            backupSetType = "FILE";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "linux", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
        else if (SystemInfo.isNetware(clientOS))
        {
            backupSetType = "FILE";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "netware", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }

        // The remaining types are looked up for Windows only, except that Oracle and MySQL also
        // cover Mac and Linux, and Domino also covers Linux. Example: a Linux client can receive
        // at most four sets (file, Oracle, MySQL, Domino), and a Windows client at most eleven.
        if (SystemInfo.isWindows(clientOS))
        {
            backupSetType = "Microsoft SQL Server";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "windows", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
        
        if (SystemInfo.isWindows(clientOS))
        {
            backupSetType = "Microsoft Exchange Server";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "windows", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }

        if (SystemInfo.isWindows(clientOS))
        {
            backupSetType = "Oracle Database Server";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "windows", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
        else if (SystemInfo.isMac(clientOS))
        {
            backupSetType = "Oracle Database Server";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "mac", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
        else if (SystemInfo.isLinuxRelated(clientOS))
        {
            backupSetType = "Oracle Database Server";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "linux", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
        
        if (SystemInfo.isWindows(clientOS))
        {
            backupSetType = "MySQL";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "windows", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
        else if (SystemInfo.isMac(clientOS))
        {
            backupSetType = "MySQL";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "mac", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
        else if (SystemInfo.isLinuxRelated(clientOS))
        {
            backupSetType = "MySQL";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "linux", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
        
        if (SystemInfo.isWindows(clientOS))
        {
            backupSetType = "Lotus Domino";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "windows", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
        else if (SystemInfo.isLinuxRelated(clientOS))
        {
            backupSetType = "Lotus Domino";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "linux", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }

        if (SystemInfo.isWindows(clientOS))
        {
            backupSetType = "Lotus Notes";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "windows", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }

        if (SystemInfo.isWindows(clientOS))
        {
            backupSetType = "System State";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "windows", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }

        if (SystemInfo.isWindows(clientOS))
        {
            backupSetType = "Microsoft Exchange Mail (MAPI)";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "windows", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
        
        if (SystemInfo.isWindows(clientOS))
        {
            backupSetType = "ShadowProtect Bare Metal";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "windows", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }

        if (SystemInfo.isWindows(clientOS))
        {
            backupSetType = "Microsoft Windows System Backup";
            BackupSetItem bsi = al.findBackupSet(ownerID, backupSetType, "auto-load", "windows", dPolicy);
            if (bsi != null)
                freeBackupSets.add(bsi);
        }
	}
	
	/**
	 * Each supported type gets a new item named "BackupSet" with default settings from
	 * DefaultBackupSetPolicy. It is given an id through assignBackupSetId with "OBM" before being
	 * added. The order differs from the auto-load list: file, Domino, Notes, Exchange Server,
	 * MAPI, SQL Server, MySQL, Oracle, System State, ShadowProtect, and Windows System Backup.
	 */
	private void addDefaultBackupSets(ObsUser obsUser, String clientOS, ArrayList freeBackupSets)
	{
	    BackupSetManager bm = ServerContext.getBackupSetManager();
	    BackupSetItem bsi;
	    int appendingNumber = obsUser.getBackupSets().size();
        if (SystemInfo.isWindows(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("FILE");
            bsi.setOs("windows");
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "windows"));
            // The id is assigned before the item joins the list, so every returned default set
            // already carries one.
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }
        else if (SystemInfo.isMac(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("FILE");
            bsi.setOs("mac");
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "mac"));
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }
        else if (SystemInfo.isLinuxRelated(clientOS) || SystemInfo.isNetware(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("FILE");
            bsi.setOs(getOsName(clientOS));
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "linux"));
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }
        
        // Windows and Linux clients get a Domino set. Its OS label follows the client, but its
        // settings come from the "windows" defaults for that type.
        if (SystemInfo.isWindows(clientOS) || SystemInfo.isLinuxRelated(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("Lotus Domino");
            bsi.setOs(getOsName(clientOS));
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "windows"));
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }
        
        if (SystemInfo.isWindows(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("Lotus Notes");
            bsi.setOs("windows");
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "windows"));
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }
        
        if (SystemInfo.isWindows(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("Microsoft Exchange Server");
            bsi.setOs("windows");
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "windows"));
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }
        
        if (SystemInfo.isWindows(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("Microsoft Exchange Mail (MAPI)");
            bsi.setOs("windows");
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "windows"));
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }
        
        if (SystemInfo.isWindows(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("Microsoft SQL Server");
            bsi.setOs("windows");
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "windows"));
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }
        
        // MySQL and Oracle go to Windows, Mac and Linux clients alike, again with "windows"
        // default settings. Example totals: Windows 11, Linux 4, Mac 3, NetWare 1, and an
        // unmatched OS 0.
        if (SystemInfo.isWindows(clientOS) || SystemInfo.isMac(clientOS) || SystemInfo.isLinuxRelated(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("MySQL");
            bsi.setOs(getOsName(clientOS));
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "windows"));
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }
        
        if (SystemInfo.isWindows(clientOS) || SystemInfo.isMac(clientOS) || SystemInfo.isLinuxRelated(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("Oracle Database Server");
            bsi.setOs(getOsName(clientOS));
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "windows"));
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }
        
        if (SystemInfo.isWindows(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("System State");
            bsi.setOs("windows");
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "windows"));
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }
        
        if (SystemInfo.isWindows(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("ShadowProtect Bare Metal");
            bsi.setOs("windows");
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "windows"));
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }

        if (SystemInfo.isWindows(clientOS))
        {
            bsi = new BackupSetItem("BackupSet");
            bsi.setType("Microsoft Windows System Backup");
            bsi.setOs("windows");
            bsi.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsi.getType(), "windows"));
            bm.assignBackupSetId(bsi, "OBM");
            freeBackupSets.add(bsi);
        }
	}
}
