/*
 * Handles a web request that removes one CDP filter from a backup set, either for the logged-on
 * user or, in the default-setting session, for a system operator acting on that user. The user
 * comes from the session or is the default OBM user. The optional username parameter is checked
 * against that user, and the backup set and filter ids are read from bSetID and filID. The work
 * runs under a per-user lock: the user is loaded, rights are checked through the policy manager,
 * BackupSetManager removes the filter and fills a change list, and a non-empty list goes to the
 * activity log.
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.Codec;
import com.ixdaria.obs.LoginSession;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.PolicyControlManager;
import com.ixdaria.obs.ActionLogFormatter;
import com.ixdaria.obs.AccessController;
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

public class RemoveCdpFilter
    extends StrutsAction
{
    /**
     * Forwards to "user-logon" or "system-logon" when not logged on, and to "multiuser" when the
     * username parameter names another user. Missing rights give "userCannotAccess" or
     * "systemCannotAccess", any exception or a refused user lock gives "failure", and everything
     * else gives "success".
     */
    public ActionForward execute(ActionMapping map, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        String tmpdefaultUser = (String) session.getAttribute("defaultUser");
        ObsUser user = null;
        try
        {
            // Only the exact string "true" selects the default OBM user; any other value,
            // including null, reads the "user" session attribute instead.
            if (null != tmpdefaultUser && "true".equals(tmpdefaultUser))
            {
                user = ServerContext.getDefaultUser("OBM");
            }
            else
            {
                user = (ObsUser) session.getAttribute("user");
            }
            // Outside the default-setting session a session user is enough. Inside it, a "system"
            // operator attribute is also required, and the same session-id test later decides
            // which rights are checked.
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
            EditFilterForm editFilterForm = (EditFilterForm) form;
            String username = request.getParameter("username");
            if (username != null && !"".equals(username))
            {
                try
                {
                    // The parameter is Codec-decoded and read as UTF-8 bytes. A missing or empty
                    // parameter skips the comparison entirely.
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
            
            // Both ids are required. A missing one throws before the lock is taken, so the catch
            // block logs it and forwards to "failure" with no unlock; for example, bSetID=1 with
            // no filID ends in "failure".
            if (backupSetId == null || filterId == null)
            {
                throw new Exception("Either Backup Set ID or Filter ID is null");
            }
            
            BackupSetManager manager = ServerContext.getBackupSetManager();
            // The lock key is always the session user's login name, never the decoded username
            // parameter.
            String userName = user.getLoginName();
            try
            {
                if (ServerContext.getUserLockManager().lock(userName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
                {
                    ObsUser usertemp;
                    // Only a null defaultUser attribute reloads the user through the manager; any
                    // non-null value, even "false", keeps the session's object.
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
                        // A user-session request is checked against that user's own policy.
                        User userPolicy = obsmngr.getUser(usertemp.getLoginName(), false);
                        if (!canManageCdpFilter(request, userPolicy))
                        {
                            return forward(map, "userCannotAccess", request, response);
                        }
                    }
                    else if (session.getAttribute("system") != null)
                    {
                        // Check whether login operator is admin, if so we can only proceed if the login operator has access to the page.
                        LoginSession loginSession = (LoginSession) session.getAttribute("system");
                        User loginPolicy = obsmngr.getUser(loginSession.getLoginName(), true);
                        // An operator is refused when the role is "non_admin" in any letter case,
                        // or when read on OBS-MM-10003 or any of the filter rights is missing. The
                        // checks stop at the first refusal.
                        if ("non_admin".equalsIgnoreCase(loginSession.getRole()) || !Util.canAccess(request, loginPolicy, "OBS-MM-10003", "read")
                            || !canManageCdpFilter(request, loginPolicy))
                        {
                            return forward(map, "systemCannotAccess", request, response);
                        }
                    }
                    ArrayList log = new ArrayList();
                    manager.removeCdpFilter(editFilterForm, usertemp, backupSetId, filterId, log);
                    // The backup set name is built from the id and user whether or not the log is
                    // written.
                    String backupSetName = ActionLogFormatter.describeBackupSet(backupSetId, usertemp);
                    // Nothing is logged when the removal added no entries. The entry is filed
                    // under the session user's login name, not usertemp's.
                    if (log.size() > 0)
                    {
                        ServerContext.getLogger()
                                .logBackupSetActivity("RemoveObmCdpFilter", user.getLoginName(), Util.getRemoteAddr(request), backupSetName,
                                            log);
                    }
                }
                else
                {
                    return forward(map, "failure", request, response);
                }
            }
            finally
            {
                // Mirrors the lock arguments and runs on every exit from the block above,
                // including the cannot-access returns.
                ServerContext.getUserLockManager().unlock(userName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }

            return forward(map, "success", request, response);
        }
        catch (Exception e)
        {
            // Runs for every exception in this method, including the missing-id case, before the
            // error is logged.
            ServerContext.resetState();

            String logUserName = AccessController.resolveUserId(user.getLoginName(), user.getOwner());
            ServerContext.getLogger().logError("[RemoveCdpFilter]", e, logUserName, "");
            return forward(map, "failure", request, response);
        }
    }

    /**
     * All three rights must hold: read on OBS-BS-10001, plus read and write on OBS-BS-10029. The
     * && chain stops at the first false, so a policy with read but no write on OBS-BS-10029 is
     * refused.
     */
    private boolean canManageCdpFilter(HttpServletRequest request, User loginPolicy)
    {
        return Util.canAccess(request, loginPolicy, "OBS-BS-10001", "read") && Util.canAccess(request, loginPolicy, "OBS-BS-10029", "read")
            && Util.canAccess(request, loginPolicy, "OBS-BS-10029", "write");
    }
}
