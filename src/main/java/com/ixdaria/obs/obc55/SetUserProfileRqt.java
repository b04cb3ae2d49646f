package com.ixdaria.obs.obc55;

import com.ixdaria.afc.util.TextUtil;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.UsageCalculator;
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
	protected void updateProfile(HttpServletRequest paramHttpServletRequest, ObcRequest.Param paramParam) throws Exception
	{
		BackupSetManager svManager = ServerContext.getBackupSetManager();
		String sUser = paramParam.getUser();
		String sPassword = paramParam.getPassword();

		// get old profile
		String sUserKey = ServerContext.getErrorFormatter().getUserKey(paramHttpServletRequest.getServerName(), sUser);
		ObsUser obuser = svManager.getUserProfile(sUser, sPassword, sUserKey);
		ObsUser obuserOld = new ObsUser(new File(obuser.getProfilePath()));

		// read received profile
		String sXmlInfoProfile = paramParam.getProfile();
		XmlProfile55 p = new XmlProfile55(sXmlInfoProfile);

		// DisplayName
		obuser.setDisplayName(TextUtil.normalize(p.getDisplayName()));
		if (!obuser.isDescriptionAllowed())
		{
			obuser.setDescription("");
		}
		p.setUserKey(sUserKey);
		// User Info
		obuser.setEmail(p.getEmail());
		obuser.setLanguage(p.getLanguage());
		obuser.setTimeZone(p.getTimeZone());
		obuser.setContact(p.getContact());
		obuser.setNotes(p.getNotes());

		// OS Specific User Info - OS name is required so that we would
		// know how to read
		String sOs = getOsName(paramHttpServletRequest.getParameter("os"));

		saveOsInfo(sOs, p.getOsInfo(sOs, true));
		obuser.setOsSettings(p.getOsSettings(sOs), true, sOs);

		// Permission Setting
		obuser.setPermission(p.getPermission());

		// save profile
		obuser.save(false, true);

		if (paramParam.isCalculateUsage())
		{
			UsageCalculator.calculate(obuser.getUserHome());
		}

		ArrayList al = new ArrayList();
		obuser.collectChanges(obuserOld, al);
		if (al.size() > 0)
		{
			ServerContext.getLogger().logChanges("SetUserProfileRqt", sUser, Util.getRemoteAddr(paramHttpServletRequest), al, obuser.getOwner());
		}
	}
}
