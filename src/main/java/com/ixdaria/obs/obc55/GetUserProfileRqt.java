package com.ixdaria.obs.obc55;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obs.AccountSuspendedException;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.PolicyControlManager;
import com.ixdaria.obs.PolicyDefaults;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ServiceBlockedException;
import com.ixdaria.obs.UserLockedException;
import com.ixdaria.obs.UserNotActiveException;
import com.ixdaria.obs.UserNotFoundException;
import com.ixdaria.obs.obc.ObcRequest;
import com.ixdaria.obs.obc.RequestBlock;
import com.ixdaria.obs.www.Util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Get User Information Request
 * 
 * For error code please refers to {@link ObcRequest}.
 */
public class GetUserProfileRqt extends ObcRequest
{
	public void doPost(HttpServletRequest req, HttpServletResponse rsp) throws IOException
	{
		Param rqt = null;
		rsp.setContentType("text/html");

		InputStream reqSt = null;
		try
		{
			reqSt = new BufferedInputStream(req.getInputStream());
			rqt = new RequestBlock().readParam(reqSt);
		}
		catch (Exception t)
		{
			ServerContext.getLogger().logError("[GetUserProfileRqt]", t, "", "");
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

		String userName = rqt.getLoginName(); // user login name
		String sessionID = rqt.getSessionId(); // the login id from client
	    
		String clientVersionString = "5.5." + req.getParameter("ver");
		boolean clientAtLeast5574 = checkVersion(clientVersionString,  "5.5.7.4");
		boolean writeLog = true;
		// Logging is turned off only for clients passing the version check whose action is not
		// "USER_LOGIN". The flag is also passed to lockBackupUser.
		if (clientAtLeast5574 && !"USER_LOGIN".equals(rqt.getAction()))
		{
		    writeLog = false;
		}
			    
		rsp.setContentType("text/html");
		ObsUser obsUser;
		XmlProfile55 profile;
		Writer wtr = null;
		String currentSessionID;

		String log;
		String requestURI = req.getRequestURI();
        String domainName = AccessController.resolveUserId(userName, req.getServerName());
        String ownerInfo = AccessController.resolveUserId(userName, domainName);

		try
		{
			wtr = new OutputStreamWriter(rsp.getOutputStream(), "UTF8");
			wtr = new BufferedWriter(wtr);

			if (ServerContext.getServerStatus().isBlocked())
			{
			    writeServerBlocked(wtr);
			    return;
			}

			BackupSetManager bm = ServerContext.getBackupSetManager();
	            
			try
			{
				bm.checkUser(userName, domainName);
			}
			catch (UserNotFoundException e) {}

			// "/acb" is tested before "/obm", so a path containing both is treated as ACB. This
			// first load passes false, while the reload below passes true.
			if (requestURI.indexOf("/acb") != -1) //for ACB
			{
				obsUser = bm.loadUser(userName, sessionID, false, domainName);
			}
			else if (requestURI.indexOf("/obm") != -1) //for OBM
			{
				obsUser = bm.loadUser(userName, sessionID, false, domainName);
			}
			else
			{
				obsUser = null;
			}
			// Backup sets are sorted with BACKUP_SET_COMPARATOR before they are prepared.
			Collections.sort(obsUser.getBackupSets(), PolicyDefaults.BACKUP_SET_COMPARATOR);

			if (requestURI.indexOf("/acb") != -1) //for ACB
			{
				bm.prepareBackupSets(obsUser, "ACB");
			}
			else if (requestURI.indexOf("/obm") != -1) //for OBM
			{
				bm.prepareBackupSets(obsUser, "OBM");
			}
			obsUser.applyCollection(PolicyControlManager.unsetCollection);
	            
			// The profile and the session updates work on this reloaded object, not on the one
			// prepared above.
			obsUser = bm.loadUser(userName, sessionID, true, domainName);
	            
			bm.prepareUser(obsUser, userName);
			profile = new XmlProfile55(obsUser);

			currentSessionID = obsUser.getSessionId();
	            
	        // Example: stored "abc", sent "abc" gives a session key of hashPwd("abc"), a cleared
	        // stored id unless concurrent login is on, and a profile id of "abc". Any other stored
	        // value gives the profile the sent id.
	        if (!"".equals(currentSessionID) && currentSessionID.equals(sessionID))
	        {
	                obsUser.setSessionKey(StringUtil.hashPwd(currentSessionID));
	                
	                if (!obsUser.isConcurrentLogin())
	                    obsUser.setSessionId("");
	
	                obsUser.save();
	                profile.setSessionId(currentSessionID);
	        }
	        else
	        {
	                profile.setSessionId(sessionID);
	        }
	        
	        // A concurrent-login user whose stored id is empty takes the id the client sent.
	        if (obsUser.isConcurrentLogin() && "".equals(obsUser.getSessionId()))
	                obsUser.setSessionId(sessionID);

	        // Log the successful login
	        if (writeLog)
	        {
	                log = MessageFormat.format("[GetUserProfileRqt] Login successful Login name = ''{0}''. IP = ''{1}''.",
	                        new Object[] { userName, req.getRemoteAddr() });
	                ServerContext.getLogger().logInfo(log, ownerInfo, "");
	
	                obsUser.setStatus("ENABLE");
	        }
	        
	        // This save runs whether or not writeLog is set, so session changes are kept even when
	        // the status is left alone.
	        obsUser.save();
	        profile.write(wtr);
		}
		catch (UserNotActiveException e)
		{
			// An inactive account is logged at info level and gets the account-disabled reply.
			ServerContext.getLogger().logInfo("[GetUserProfileRqt]" + e.getMessage(), ownerInfo, "");
			writeAccountDisabled(wtr);
			return;
		}
		catch (UserNotFoundException e)
		{
			ServerContext.getLogger().logInfo("[GetUserProfileRqt]" + e.getMessage(), ownerInfo, "");
			writeUserNotFound(wtr);
		}
		catch (UserLockedException e)
		{
	        // If the code from lockBackupUser means the account is disabled, that reply is sent.
	        // Otherwise the client gets the login-failed reply.
	        int errorCode = Util.lockBackupUser(req, userName, domainName, ownerInfo, writeLog, e.getMessage(), "OBC");
	        if (isAccountDisabled(errorCode))
	        {
	        	writeAccountDisabled(wtr);
	        	return;
	        }
			writeLoginFailed(wtr);
		}
		catch (AccountSuspendedException e)
		{
			ServerContext.getLogger().logInfo("[GetUserProfileRqt]" + e.getMessage(), ownerInfo, "");
			writeAccountSuspended(wtr);
		}
		catch (ServiceBlockedException e)
		{
			ServerContext.getLogger().logInfo("[GetUserProfileRqt]" + e.getMessage(), ownerInfo, "");
			writeServiceBlocked(wtr);
		}
		catch (Exception e)
		{
			ServerContext.getLogger().logError("[GetUserProfileRqt]", e, ownerInfo, "");
			writeException(wtr, e);
		}
		finally
		{
			// Closing the BufferedWriter flushes whichever reply was written above.
			if (wtr != null)
				wtr.close();
		}
	}
}
