/*
 * Overrides the base profile update step to apply an XML profile sent by the client onto the
 * stored user record. While holding the per-user lock, it loads the user and parses the submitted
 * profile. It then copies contacts, language, time zone, email, alias, name and the backup sets
 * for the client's OS onto the user. Finally it saves the user and, if the request asks for it,
 * recalculates storage usage.
 */
package com.ixdaria.obs.obc52;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.UsageCalculator;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.obc.ObcRequest;

import javax.servlet.http.HttpServletRequest;

public class SetUserProfileRqt extends com.ixdaria.obs.obc.SetUserProfileRqt
{
	@Override
	protected void updateProfile(HttpServletRequest req, ObcRequest.Param rqt)
	{
        BackupSetManager bm = ServerContext.getBackupSetManager();
        String userName = rqt.getLoginName();
        String sessionID = rqt.getSessionId();
        String userProfile = rqt.getUserProfile();
        String domainName = AccessController.resolveUserId(userName, req.getServerName());
        ObsUser obsUser;
        XmlProfile52 p;
        String ownerInfo = AccessController.resolveUserId(userName, domainName);

    	try
        {
            // If lock returns false, nothing is updated and the method returns without error. The
            // unlock in finally runs in both cases.
            if (ServerContext.getUserLockManager().lock(userName, Thread.currentThread().getName(), "[UserLock]", Thread.currentThread().getName()))
            {
	        	if (DebugSettings.debugUserLock)
	        	{
	        		ServerContext.getLogger().logInfo("[Debug:UserLock] obc52.SetUserProfileRqt. Thread=" + Thread.currentThread().getName(), ownerInfo, "");
	        	}
	        	
	        	obsUser = bm.loadUser(userName, sessionID, true, domainName);
	        	p = new XmlProfile52(userProfile);
	
	        	String profileSessionID = p.getSessionId();
	        	// The session key is hashed from the session id inside the submitted profile, not
	        	// from the one in the request parameters.
	        	obsUser.setSessionKey(StringUtil.hashPwd(profileSessionID));
	
	        	if (!obsUser.isConcurrentLogin())
	        		obsUser.setSessionId("");
	
	        	// The profile is given the resolved domain name as its user key before any field
	        	// is read from it.
	        	p.setUserKey(domainName);
	        	obsUser.setContacts(p.getContacts());
	        	obsUser.setLanguage(p.getLanguage());
	        	obsUser.setTimeZone(p.getTimeZone());
	        	obsUser.setEmail(p.getEmail());
	        	obsUser.setAlias(p.getAlias());
	        	// The normalized OS name selects which of the profile's backup sets are checked
	        	// and stored, so both calls see the same subset.
	        	String clientOS = getOsName(req.getParameter("os"));
	        	// If checkBackupSets throws, save is never reached, so the stored record keeps its
	        	// earlier state.
	        	checkBackupSets(clientOS, p.getBackupSets(clientOS));
	        	obsUser.setBackupSetList(p.getBackupSets(clientOS), true, clientOS);
	        	obsUser.setName(p.getName());
	        	obsUser.save();
	
	        	// Usage is recalculated only on request, and only after the new profile has been
	        	// saved.
	        	if (rqt.isCalculateUsage())
	        		UsageCalculator.calculate(obsUser.getUserHome());
            }
        }
    	finally
    	{
            ServerContext.getUserLockManager().unlock(userName, Thread.currentThread().getName(), "[UserLock]", Thread.currentThread().getName());
    	}		
	}
}
