package com.ixdaria.obs.obc52;

import com.ixdaria.afc.util.TextUtil;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.ErrorFormatter;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ProfileUtil;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.obc.ObcRequest;

import javax.servlet.http.HttpServletRequest;

public class SetUserProfileRqt extends com.ixdaria.obs.obc.SetUserProfileRqt
{
	/**
	 * Applies the client's uploaded profile XML to the stored user while holding the user lock. If
	 * the lock is refused, nothing changes. Unlock runs in the finally either way.
	 */
	@Override
	protected void updateProfile(HttpServletRequest req, ObcRequest.Param rqt)
	{
        BackupSetManager bm = ServerContext.getBackupSetManager();
        String userName = rqt.getLoginName();
        String sessionID = rqt.getSessionId();
        String userProfile = rqt.getUserProfile();
        String domainName = ServerContext.getErrorFormatter().getDomainName(req.getServerName(), userName);
        ObsUser obsUser;
        XmlProfile52 p;
        String ownerInfo = ErrorFormatter.getOwnerInfo(userName, domainName);

    	try
        {
            if (ServerContext.getUserLockManager().lock(userName, Thread.currentThread().getName(), "[UserLock]", Thread.currentThread().getName()))
            {
	        	if (DebugSettings.enabled)
	        	{
	        		ServerContext.getLogger().logInfo("[Debug:UserLock] obc52.SetUserProfileRqt. Thread=" + Thread.currentThread().getName(), ownerInfo, "");
	        	}
	        	
	        	obsUser = bm.openUser(userName, sessionID, true, domainName);
	        	p = new XmlProfile52(userProfile);
	
	        	String profileSessionID = p.getSessionId();
	        	// The session key comes from the session id inside the uploaded profile, not from
	        	// the request's session id.
	        	obsUser.setSessionKey(TextUtil.encode(profileSessionID));
	
	        	// Without concurrent login, the stored session id is cleared, so the old id no
	        	// longer matches on the next profile request.
	        	if (!obsUser.isConcurrentLogin())
	        		obsUser.setSessionId("");
	
	        	p.setDomainName(domainName);
	        	obsUser.setContacts(p.getContacts());
	        	obsUser.setLanguage(p.getLanguage());
	        	obsUser.setTimeZone(p.getTimeZone());
	        	obsUser.setNotifySettings(p.getNotifySettings());
	        	obsUser.setAlias(p.getAlias());
	        	String clientOS = getOsName(req.getParameter("os"));
	        	// Only the backup sets for the client's OS are checked and replaced.
	        	checkBackupSets(clientOS, p.getBackupSetsForOs(clientOS, true));
	        	obsUser.setBackupSetList(p.getBackupSetList(clientOS), true, clientOS);
	        	obsUser.setName(p.getName());
	        	// The commit happens before the optional refresh, so the refresh reads the user
	        	// home after the new values are written.
	        	obsUser.commit(false, true);
	
	        	if (rqt.isRefreshRequired())
	        		ProfileUtil.refresh(obsUser.getUserHome());
            }
        }
    	finally
    	{
            ServerContext.getUserLockManager().unlock(userName, Thread.currentThread().getName(), "[UserLock]", Thread.currentThread().getName());
    	}		
	}
}
