/*
 * Removes a selected source from an ACB backup set, using the bsID and src request parameters. The
 * set belongs to the session user or the "ACB" default user. The flow resolves the acting user and
 * checks logon, then matches the optional username. Under the per-user lock it checks permissions
 * and calls BackupSetManager.removeSelectedSources. Returned messages go to the backup-set
 * activity log under the login user's name. Exceptions are logged, reset server state and forward
 * to "failure".
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.ActionLogFormatter;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.Codec;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.LoginSession;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.PolicyControlManager;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.Util;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class that implements the request for removing ACB Selected Source.
 */
public class RemoveAcbSelectSrc extends StrutsAction
{

	/**
	 * Removes the ACB Selected Source.
	 * 
	 * @param mapping
	 *        <code>ActionMapping</code> object.
	 * @param form
	 *        <code>ActionForm</code> object.
	 * @param request
	 *        <code>HttpServletRequest</code> object.
	 * @param response
	 *        <code>HttpServletResponse</code> object.
	 * 
	 * @return Forward object for <code>ActionForward</code> object.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		
		String defaultUser = (String) session.getAttribute("defaultUser");
		
		ObsUser loginUser = null;
		try
		{
			// Only the exact string "true" in defaultUser selects the "ACB" default user. The
			// session's "user" attribute is used otherwise.
			if (null != defaultUser && "true".equals(defaultUser))
			{
				loginUser = ServerContext.getDefaultUser("ACB");
			}
			else
			{
				loginUser = (ObsUser) session.getAttribute("user");
			}

			// Sessions matching the default-setting session id must also carry a "system" login.
			// Other sessions need only a user, or they go to "user-logon".
			if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
			{
				if (loginUser == null)
				{ return forward(mapping, "user-logon", request, response); }
			}
			else
			{
				if (loginUser == null || session.getAttribute("system") == null)
				{
					return forward(mapping, "system-logon", request, response);
				}
			}
			String bsId = request.getParameter("bsID");
			String src = request.getParameter("src");
			
			String username = request.getParameter("username");

			// A given username is decoded and compared with the login name. A difference forwards
			// to "multiuser", and an empty or absent value means the login user.
			if (username != null && !"".equals(username))
			{
				try
				{
					// A failed decode leaves the raw parameter in place for the comparison.
					username = new String(Codec.decode(username), "UTF8");
				}
				catch (Exception e)
				{}
				if (!loginUser.getLoginName().equals(username))
				{ return forward(mapping, "multiuser", request, response); }
			}
			else
			{ username = loginUser.getLoginName(); }

			BackupSetManager backupSetManager = ServerContext.getBackupSetManager();

            try
            {
                // Locks on the user name with the thread name as owner, keeping concurrent edits
                // for one user apart. No lock means "failure".
                if (ServerContext.getUserLockManager().lock(username, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
                {
                    ObsUser user;
                    // The backup set manager supplies the owner only when no defaultUser attribute
                    // exists. Otherwise the login user object itself is changed.
                    if(null == defaultUser)
                    {
                        user = backupSetManager.getUser(username, true);
                    }
                    else
                    {
                        user = loginUser;
                    }

                    PolicyControlManager policyManager = ServerContext.getPolicyControlManager();
                    if (! ServerContext.getDefaultSettingSessionId().equals(session.getId()))
                    {
                        // Ordinary sessions are checked against the owner's policy record.
                        if (! hasSelectSourceAccess(request, policyManager.getUser(user.getLoginName(), false)))
                        { return forward(mapping, "userCannotAccess", request, response); }
                    }
                    else if (session.getAttribute("system") != null)
                    {
                        LoginSession adminLogin = (LoginSession) session.getAttribute("system");
                        User policyAdmin = policyManager.getUser(adminLogin.getLoginName(), true);
                        // The nested tests give the same result as one combined condition. The
                        // admin needs a role other than "non_admin", read on OBS-MM-10003, and
                        // then the source permissions; failing either level forwards to
                        // "systemCannotAccess".
                        if (! "non_admin".equalsIgnoreCase(adminLogin.getRole()) &&
                                (Util.canAccess(request, policyAdmin, "OBS-MM-10003", "read")))
                        {
                            if (hasSelectSourceAccess(request, policyAdmin))
                            {
                            }
                            else
                                { return forward(mapping, "systemCannotAccess", request, response); }
                        }
                        else
                        { return forward(mapping, "systemCannotAccess", request, response); }
                    }

                    ArrayList msgs = new ArrayList();
                    // Removal reports its changes by appending to msgs.
                    backupSetManager.removeSelectedSources(user, bsId, src, msgs);

                    String backupSetName = ActionLogFormatter.describeBackupSet(bsId, user);

                    // The log entry names the login user rather than the reloaded owner, and is
                    // written only when the manager reported something.
                    if (msgs.size() > 0)
                    {
                        ServerContext.getLogger().logBackupSetActivity("RemoveAcbSelectedSource",
                                loginUser.getLoginName(), Util.getRemoteAddr(request), backupSetName, msgs);
                    }
                }
                else
                { return forward(mapping, "failure", request, response); }
            }
            finally
            {
                // Releases the lock on every exit from the try, including the early forwards.
                ServerContext.getUserLockManager().unlock(username, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }

			return forward(mapping, "success", request, response);
		}
		catch (Exception e)
		{
			// The log user id is resolved from the login user, or left empty when none was found
			// before the failure.
			ServerContext.resetState();
			String logUserName = loginUser == null ? "" : AccessController.resolveUserId(loginUser.getLoginName(),
					loginUser.getOwner());
			ServerContext.getLogger().logError("[RemoveAcbSelectSrc]", e, logUserName, "");
			return forward(mapping, "failure", request, response);
		}
	}

    /**
     * Checks the same permission ids as the deselected-source action: read on OBS-BS-10001 plus
     * read and write on OBS-BS-10013.
     */
    private boolean hasSelectSourceAccess(HttpServletRequest request, User op)
    {
        return (Util.canAccess(request, op, "OBS-BS-10001", "read"))
                && (Util.canAccess(request, op, "OBS-BS-10013", "read"))
                && (Util.canAccess(request, op, "OBS-BS-10013", "write"));
    }
}
