package com.ixdaria.obs.www;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obs.LoginSession;
import com.ixdaria.obs.ObsFirstSection;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.UserRecord;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Logs on to the web console with the request's loginName and password: a backup user (mapping
 * parameter "user") through the user store, put in the session as "user"; the system
 * administrator (parameter "system") as obs.xml names it, or another system user of obs.xml by its
 * password (kept hashed), put in the session as "system". A wrong password goes back to the logon
 * page with an error.
 */
public class Logon extends StrutsAction
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException
	{
		String loginName = request.getParameter("loginName");
		String password = request.getParameter("password");
		if (loginName != null && password != null)
		{
			if ("system".equals(mapping.getParameter()))
			{
				ObsFirstSection config = ServerContext.getServerConfig();
				UserRecord record = ServerContext.getSystemUserManager().findUserRecord(loginName, false);
				if (record != null && (config.getAdminLoginName().equals(loginName) && config.getAdminPassword().equals(password)
						|| StringUtil.hashPwd(password).equals(ServerContext.getSettingSection().getSystemUserPassword(loginName))))
				{
					request.getSession().setAttribute("system", new LoginSession(loginName, password, record.getRole()));
					return forward(mapping, "success", request, response);
				}
			}
			else
			{
				ObsUser user = ServerContext.getBackupSetManager().findUser(loginName, password, true);
				if (user != null)
				{
					request.getSession().setAttribute("user", user);
					return forward(mapping, "success", request, response);
				}
			}
		}
		ActionErrors errors = new ActionErrors();
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("logon.failed"));
		saveErrors(request, errors);
		return forward(mapping, mapping.getParameter() + "-logon", request, response);
	}
}
