/*
 * Removes one schedule from an ACB backup set, chosen by the bSetID and schID request parameters.
 * The owner is the session user or the "ACB" default user. The request passes the logon check, the
 * username match, the per-user lock and the policy permission check, in that order, before
 * BackupSetManager.removeSchedule runs. Change messages it returns are written to the backup-set
 * activity log. Any exception is logged, resets server state and forwards to "failure".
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
import com.ixdaria.obs.www.user.bean.EditAcbScheduleForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class that implements the request for removing the existing
 * schedule for ACB backup set.
 */
public class RemoveAcbSchedule extends StrutsAction
{

	/**
	 * Removes an existing schedule for ACB backup set.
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
		
		ObsUser user = null;
		try
		{
			// The string "true" in the defaultUser attribute switches to the shared "ACB" default
			// user. Anything else uses the session's own user.
			if (null != defaultUser && "true".equals(defaultUser))
			{
				user = ServerContext.getDefaultUser("ACB");
			}
			else
			{
				user = (ObsUser) session.getAttribute("user");
			}

			// The default-setting session is reserved for administrators and needs a "system"
			// login as well as a user. Other sessions need only the user.
			if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
			{
				if (user == null)
				{ return forward(mapping, "user-logon", request, response); }
			}
			else
			{
				if (user == null || session.getAttribute("system") == null)
				{ return forward(mapping, "system-logon", request, response); }
			}

			EditAcbScheduleForm bsetForm = (EditAcbScheduleForm) form;
			String bsId = request.getParameter("bSetID");
			String schID = request.getParameter("schID");

			// A request without both ids fails here, before the lock is taken. The catch block
			// reports it as a failure.
			if (bsId == null || schID == null)
			{ throw new Exception("Either Backup Set ID or Schedule ID is null"); }

			BackupSetManager bsMgr = ServerContext.getBackupSetManager();

			String userName = request.getParameter("username");
			// The encoded username must decode to the acting login name. For example, if it
			// decodes to a name other than the session user's, the request forwards to
			// "multiuser".
			if (userName != null && !"".equals(userName))
			{
				try
				{
					// Errors while decoding are ignored, so the comparison uses the parameter as
					// it arrived.
					userName = new String(Codec.decode(userName), "UTF8");
				}
				catch (Exception e)
				{}
				if (!user.getLoginName().equals(userName))
				{ return forward(mapping, "multiuser", request, response); }
			}
			else
			{ userName = user.getLoginName(); }

            try
            {
                // Locks on the user name with the thread name as owner, so two requests for one
                // user do not edit schedules at once. If the lock is refused, the request forwards
                // to "failure".
                if (ServerContext.getUserLockManager().lock(userName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
                {
                    ObsUser bsetUser;
                    // A fresh owner is loaded only when the session has no defaultUser attribute.
                    // Otherwise the resolved login or default user is modified directly.
                    if(null == defaultUser)
                    {
                        bsetUser = bsMgr.getUser(userName, true);
                    }
                    else
                    {
                        bsetUser = user;
                    }

                    PolicyControlManager policyManager = ServerContext.getPolicyControlManager();
                    if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
                    {
                        // Ordinary users are checked against their own policy record, loaded with
                        // the false flag.
                        if(!hasScheduleAccess(request, policyManager.getUser(bsetUser.getLoginName(), false)))
                        {
                            return forward(mapping, "userCannotAccess", request, response);
                        }
                    }
                    else if (session.getAttribute("system") != null)
                    {
                        LoginSession adminLogin = (LoginSession) session.getAttribute("system");
                        User policyAdmin = policyManager.getUser(adminLogin.getLoginName(), true);
                        if (!"non_admin".equalsIgnoreCase(adminLogin.getRole()) && (Util.canAccess(request, policyAdmin, "OBS-MM-10003", "read"))
                                && (hasScheduleAccess(request, policyAdmin)))
                        {
                        }
                        else
                            { return forward(mapping, "systemCannotAccess", request, response); }
                    }

                    ArrayList msgs = new ArrayList();

                    // The manager records its changes in msgs.
                    bsMgr.removeSchedule(bsetUser, bsId, schID, msgs, true);
                    // The label for the log entry is built from the set id and owner after the
                    // schedule is removed.
                    String backupSetName = ActionLogFormatter.describeBackupSet(bsId, bsetUser);

                    // Nothing is logged when the manager reported no messages.
                    if (msgs.size() > 0)
                    {
                        ServerContext.getLogger().logBackupSetActivity("RemoveAcbSchedule",
                                user.getLoginName(), Util.getRemoteAddr(request), backupSetName, msgs);
                    }
                }
                else
                { return forward(mapping, "failure", request, response); }
            }
            finally
            {
                // Runs whether the try ends by success, by an access-denied forward or by an
                // exception, and passes lock's key and owner strings.
                ServerContext.getUserLockManager().unlock(userName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }

			return forward(mapping, "success", request, response);
		}
		catch (Exception e)
		{
			// After server state is reset, the error is logged with the resolved user id, or with
			// an empty id when no user was found.
			ServerContext.resetState();
			String logUserName = user == null ? "" : AccessController.resolveUserId(user.getLoginName(), user.getOwner());
			ServerContext.getLogger().logError("[RemoveAcbSchedule]", e, logUserName, "");
			return forward(mapping, "failure", request, response);
		}
	}

    /**
     * Requires read on OBS-BS-10001 plus read and write on OBS-BS-10014. The first denial ends the
     * check.
     */
    private boolean hasScheduleAccess(HttpServletRequest request, User op)
    {
        return (Util.canAccess(request, op, "OBS-BS-10001", "read"))
                && (Util.canAccess(request, op, "OBS-BS-10014", "read"))
                && (Util.canAccess(request, op, "OBS-BS-10014", "write"));
    }
}
