/*
 * Applies a client-submitted XML profile to a user's account. The user is authenticated, and a
 * copy of the stored profile is loaded from the user's home directory as a baseline. Display name,
 * contact details, permission and the backup sets for the client's OS are taken from the
 * XmlProfile55 parse and saved. Usage may then be recalculated, and any differences from the
 * baseline are written to the activity log.
 */
package com.ixdaria.obs.obc55;

import com.ixdaria.afc.util.TextUtil;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.UsageCalculator;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.obc.ObcRequest;
import com.ixdaria.obs.www.Util;

import java.io.File;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class SetUserProfileRqt extends com.ixdaria.obs.obc.SetUserProfileRqt
{
	@Override
	protected void updateProfile(HttpServletRequest request, ObcRequest.Param param) throws Exception
	{
		BackupSetManager svManager = ServerContext.getBackupSetManager();
		String sUser = param.getLoginName();
		String sPassword = param.getPassword();

		// get old profile
		String sUserKey = AccessController.resolveUserId(sUser, request.getServerName());
		ObsUser obuser = svManager.authenticate(sUser, sPassword, sUserKey);
		// The baseline is read from disk before any setter runs, so collectChanges at the end
		// compares against the stored state.
		ObsUser obuserOld = new ObsUser(new File(obuser.getUserHome()));

		// read received profile
		String sXmlInfoProfile = param.getUserProfile();
		XmlProfile55 p = new XmlProfile55(sXmlInfoProfile);

		// DisplayName
		obuser.setAlias(TextUtil.normalize(p.getAlias()));
		// The description is cleared whenever this user is not allowed one.
		if (!obuser.isDescriptionAllowed())
		{
			obuser.setDescription("");
		}
		p.setUserKey(sUserKey);
		// User Info
		obuser.setEmail(p.getEmail());
		obuser.setLanguage(p.getLanguage());
		obuser.setTimeZone(p.getTimeZone());
		obuser.setContacts(p.getContacts());
		obuser.setNotes(p.getNotes());

		// OS Specific User Info - OS name is required so that we would
		// know how to read
		String sOs = getOsName(request.getParameter("os"));

		// Only the backup sets for the client's OS, taken from the "os" parameter, are checked and
		// then stored.
		checkBackupSets(sOs, p.getBackupSets(sOs));
		obuser.setBackupSetList(p.getBackupSets(sOs), true, sOs);

		// Permission Setting
		obuser.setPermission(p.getPermission());

		// save profile
		obuser.save();

		if (param.isCalculateUsage())
		{
			UsageCalculator.calculate(obuser.getUserHome());
		}

		ArrayList al = new ArrayList();
		obuser.collectChanges(obuserOld, al);
		// The activity log is written only when collectChanges found at least one difference.
		if (al.size() > 0)
		{
			ServerContext.getLogger().logActivity("SetUserProfileRqt", sUser, Util.getRemoteAddr(request), al);
		}
	}
}
