/*
 * Works out which profile to edit, checks logon and access, fills the form from one backup set and
 * forwards to the editor. The session's defaultUser flag swaps in a default settings user chosen
 * by form type. Whether the session is the default settings session decides which logon page a
 * missing login leads to. Any exception is logged with the user's id and forwards to failure.
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.Codec;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.Util;
import com.ixdaria.obs.www.user.bean.EditAcbBackupSetForm;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Opens the backup-set editor on the logged-on user's profile, or on the default settings user of
 * the form's client type (OBM, or ACB for EditAcbBackupSetForm) in the session that DefaultBackupSet
 * marked with defaultUser="true". The set shown is the form's backupSetID, else the first.
 */
public class EditBackupSet extends StrutsAction
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		// Only the exact string "true" counts; a missing or other value means the logged-on user's
		// own profile.
		boolean defaultUser = "true".equals(session.getAttribute("defaultUser"));
		EditBackupSetForm bsForm = (EditBackupSetForm) form;
		ObsUser user = (ObsUser) session.getAttribute("user");
		try
		{
			if (defaultUser)
			{
				user = ServerContext.getDefaultUser(form instanceof EditAcbBackupSetForm ? "ACB" : ServerContext.OBM_CLIENT);
			}
			// Any other session needs only a user. The default settings session also needs the
			// "system" attribute, else it goes to system logon.
			if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
			{
				if (user == null) return forward(mapping, "user-logon", request, response);
			}
			else if (user == null || session.getAttribute("system") == null)
			{
				return forward(mapping, "system-logon", request, response);
			}
			if (!defaultUser)
			{
				// Reloads the user with its backup sets; only own profiles must pass the read
				// check on OBS-BS-10001.
				user = ServerContext.getBackupSetManager().getUser(user.getLoginName(), true);
				User policy = ServerContext.getPolicyControlManager().getUser(user.getLoginName(), false);
				if (!Util.canAccess(request, policy, "OBS-BS-10001", "read"))
				{
					return forward(mapping, "userCannotAccess", request, response);
				}
			}
			if (form instanceof EditAcbBackupSetForm)
			{
				new EditAcbBackupSetHelper().setBean(bsForm.getBackupSetID(), user.getBackupSets(), (EditAcbBackupSetForm) form);
			}
			else
			{
				new EditBackupSetHelper().setBean(bsForm.getBackupSetID(), user.getBackupSets(), bsForm);
			}
			// getBytes("UTF-8") may throw a checked exception, which ends in the failure forward
			// below.
			bsForm.setUserName(Codec.encode(user.getLoginName().getBytes("UTF-8")));
			bsForm.setIsDefaultBSet(defaultUser);
			return forward(mapping, "success", request, response);
		}
		catch (Exception e)
		{
			// The null guard keeps logging from failing when no user was resolved.
			String logUserName = user == null ? "" : AccessController.resolveUserId(user.getLoginName(), user.getOwner());
			ServerContext.getLogger().logError("[EditBackupSet]", e, logUserName, "");
			return forward(mapping, "failure", request, response);
		}
	}
}
