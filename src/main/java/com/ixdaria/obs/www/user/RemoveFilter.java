/*
 * Handles a web request that removes one filter, chosen by bSetID and filID, from a backup set. It
 * works either for the logged-on user or for a system operator in the default-setting session.
 * After the logon and username checks, it takes a lock keyed on the session user's login name and
 * picks the user object to edit. It then checks rights for the user or the operator, lets
 * BackupSetManager remove the filter while filling a change list, and writes any changes to the
 * backup-set activity log. The finally block always releases the lock once it has been requested.
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.Codec;
import com.ixdaria.obs.LoginSession;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.PolicyControlManager;
import com.ixdaria.obs.ActionLogFormatter;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.Util;
import com.ixdaria.obs.www.user.bean.EditFilterForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts Action to remove a filter from a backup set.
 */
public class RemoveFilter
    extends StrutsAction
{
    /**
     * Forwards to "user-logon" or "system-logon" when not logged on, and to "multiuser" when
     * username names another user. Missing rights give a cannot-access forward, any exception or a
     * refused user lock gives "failure", and everything else gives "success".
     */
    public ActionForward execute(ActionMapping map, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        String tmpdefaultUser = (String) session.getAttribute("defaultUser");
        ObsUser user = null;
        try
        {
            // The default OBM user is used only when the attribute is exactly "true"; otherwise
            // the session's "user" object is read.
            if (null != tmpdefaultUser && "true".equals(tmpdefaultUser))
            {
                user = ServerContext.getDefaultUser("OBM");
            }
            else
            {
                user = (ObsUser) session.getAttribute("user");
            }
            // In the default-setting session, the operator's "system" attribute must be present as
            // well as a user; elsewhere only a user is needed.
            if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
            {
                if (user == null)
                {
                    return forward(map, "user-logon", request, response);
                }
            }
            else
            {
                if (user == null || session.getAttribute("system") == null)
                {
                    return forward(map, "system-logon", request, response);
                }
            }
            // A form of another type throws ClassCastException here, which the catch below turns
            // into "failure".
            EditFilterForm editFilterForm = (EditFilterForm) form;
            String username = request.getParameter("username");
            if (username != null && !"".equals(username))
            {
                try
                {
                    // Decoding failures leave the raw text, which is then compared with the login
                    // name as sent.
                    username = new String(Codec.decode(username), "UTF8");
                }
                catch (Exception e)
                {
                    // keep the raw value if it cannot be decoded
                }
                if (!user.getLoginName().equals(username))
                {
                    return forward(map, "multiuser", request, response);
                }
            }
            String backupSetId = request.getParameter("bSetID");
            String filterId = request.getParameter("filID");
            
            // Checked before locking: a missing id throws, skips the lock entirely, and ends in
            // the "failure" forward with the error logged.
            if (backupSetId == null || filterId == null)
            {
                throw new Exception("Either Backup Set ID or Filter ID is null");
            }
            
            BackupSetManager manager = ServerContext.getBackupSetManager();
            // The lock and the reload both use this name, so the username parameter never selects
            // whose data is edited.
            String userName = user.getLoginName();
            try
            {
                if (ServerContext.getUserLockManager().lock(userName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
                {
                    ObsUser usertemp;
                    // A null defaultUser attribute reloads the user from the manager; any other
                    // value, including "false", reuses the session's object.
                    if (null == tmpdefaultUser)
                    {
                        usertemp = manager.getUser(userName, true);
                    }
                    else
                    {
                        usertemp = user;
                    }
                    PolicyControlManager obsmngr = ServerContext.getPolicyControlManager();
                    if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
                    { // for user
                        // Rights come from the edited user's own policy when this is not the
                        // default-setting session.
                        User userPolicy = obsmngr.getUser(usertemp.getLoginName(), false);
                        if (!canManageFilter(request, userPolicy))
                        {
                            return forward(map, "userCannotAccess", request, response);
                        }
                    }
                    else if (session.getAttribute("system") != null)
                    {
                        // Check whether login operator is admin, if so we can only proceed if the login operator has access to the page.
                        LoginSession loginSession = (LoginSession) session.getAttribute("system");
                        User loginPolicy = obsmngr.getUser(loginSession.getLoginName(), true);
                        // A role equal to "non_admin", ignoring case, is refused before any rights
                        // are read. Otherwise read on OBS-MM-10003 and all filter rights are
                        // needed.
                        if ("non_admin".equalsIgnoreCase(loginSession.getRole()) || !Util.canAccess(request, loginPolicy, "OBS-MM-10003", "read")
                            || !canManageFilter(request, loginPolicy))
                        {
                            return forward(map, "systemCannotAccess", request, response);
                        }
                    }
                    ArrayList log = new ArrayList();
                    // The manager receives the form, user, both ids and the empty list, which it
                    // fills with the change entries logged below.
                    manager.removeFilter(editFilterForm, usertemp, backupSetId, filterId, log);
                    String backupSetName = ActionLogFormatter.describeBackupSet(backupSetId, usertemp);
                    // Nothing is logged when the log stays empty. The entry is filed under the
                    // session user's login name.
                    if (log.size() > 0)
                    {
                        ServerContext.getLogger()
                                .logBackupSetActivity("RemoveObmFilter", user.getLoginName(), Util.getRemoteAddr(request), backupSetName, log);
                    }
                }
                else
                {
                    return forward(map, "failure", request, response);
                }
            }
            finally
            {
                // Same arguments as lock. It runs on every exit, including the cannot-access
                // returns.
                ServerContext.getUserLockManager().unlock(userName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }

            return forward(map, "success", request, response);
        }
        catch (Exception e)
        {
            // Reached for any exception in this method, including a missing id or a refused cast,
            // before the error is recorded.
            ServerContext.resetState();

            // The error is filed under the id that AccessController builds from the user's login
            // name and owner.
            String logUserName = AccessController.resolveUserId(user.getLoginName(), user.getOwner());
            ServerContext.getLogger().logError("[RemoveFilter]", e, logUserName, "");
            return forward(map, "failure", request, response);
        }
    }

    /**
     * True only when the policy grants read on OBS-BS-10001 and both read and write on
     * OBS-BS-10023; for example, read-only access to OBS-BS-10023 is refused.
     */
    private boolean canManageFilter(HttpServletRequest request, User loginPolicy)
    {
        return Util.canAccess(request, loginPolicy, "OBS-BS-10001", "read") && Util.canAccess(request, loginPolicy, "OBS-BS-10023", "read")
            && Util.canAccess(request, loginPolicy, "OBS-BS-10023", "write");
    }

}
