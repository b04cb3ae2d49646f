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

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts Action to remove a post command from a backup set.
 */
public class RemovePostCmd
    extends StrutsAction
{
    /**
     * Forwards to "user-logon" or "system-logon" when not logged on, and to "multiuser" for a
     * different username. Missing rights give a cannot-access forward, any exception or a refused
     * user lock gives "failure", and everything else gives "success".
     */
    public ActionForward execute(ActionMapping map, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        String tmpdefaultUser = (String) session.getAttribute("defaultUser");
        ObsUser user = null;
        try
        {
            // With defaultUser set to "true", the OBM user from the registry is the one changed.
            if (null != tmpdefaultUser && "true".equals(tmpdefaultUser))
            {
                user = ServerContext.getDefaultUser("OBM");
            }
            else
            {
                user = (ObsUser) session.getAttribute("user");
            }
            // Only the system session id marks an admin console session, which also needs the
            // "system" attribute.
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

            String backupSetId = request.getParameter("bsID");
            String cmdId = request.getParameter("cmdID");
            BackupSetManager manager = ServerContext.getBackupSetManager();
            String username = request.getParameter("username");
            // Skipped for a missing or empty username, which stands for the session user. If Codec
            // decoding throws, the raw value is compared.
            if (username != null && !"".equals(username))
            {
                try
                {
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
            else
            {
                username = user.getLoginName();
            }
            try
            {
                // Locked on the decoded username parameter, or the session user's login name.
                if (ServerContext.getUserLockManager().lock(username, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
                {
                    ObsUser usertemp;
                    // Reloaded through the manager only when defaultUser is absent. Any value of
                    // it reuses the user chosen above.
                    if (null == tmpdefaultUser)
                    {
                        usertemp = manager.getUser(username, true);
                    }
                    else
                    {
                        usertemp = user;
                    }
                    PolicyControlManager obsmngr = ServerContext.getPolicyControlManager();
                    if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
                    { // for user
                        User userPolicy = obsmngr.getUser(usertemp.getLoginName(), false);
                        if (!canManagePostCommand(request, userPolicy))
                        { 
                            return forward(map, "userCannotAccess", request, response);
                        }
                    }
                    else if (session.getAttribute("system") != null)
                    {
                        // Check whether login operator is admin, if so we can only proceed if the login operator has access to the page.
                        LoginSession loginSession = (LoginSession) session.getAttribute("system");
                        User loginPolicy = obsmngr.getUser(loginSession.getLoginName(), true);
                        // non_admin operators are refused regardless of letter case. Others need
                        // OBS-MM-10003 read and the post command rights.
                        if ("non_admin".equalsIgnoreCase(loginSession.getRole()) || !Util.canAccess(request, loginPolicy, "OBS-MM-10003", "read")
                            || !canManagePostCommand(request, loginPolicy))
                        {
                            return forward(map, "systemCannotAccess", request, response);
                        }
                    }
                    ArrayList log = new ArrayList();
                    manager.removePostCommand(usertemp, backupSetId, cmdId, log);
                    String backupSetName = ActionLogFormatter.describeBackupSet(backupSetId, usertemp);
                    // An entry is written only when the log is non-empty. It is filed under the
                    // session user's login name.
                    if (log.size() > 0)
                    {
                        ServerContext.getLogger()
                                .logBackupSetActivity("RemovePostCommand", user.getLoginName(), Util.getRemoteAddr(request), backupSetName, log);
                    }
                }
                else
                {
                    return forward(map, "failure", request, response);
                }
            }
            finally
            {
                // Same four arguments as lock. It runs on every exit from the block above.
                ServerContext.getUserLockManager().unlock(username, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }

            return forward(map, "success", request, response);
        }
        catch (Exception e)
        {
            ServerContext.resetState();

            String logUserName = user == null ? "" : AccessController.resolveUserId(user.getLoginName(), user.getOwner());
            ServerContext.getLogger().logError("[RemovePostCmd]", e, logUserName, "");
            return forward(map, "failure", request, response);
        }
    }

    /**
     * Requires read on OBS-BS-10001 and both read and write on OBS-BS-10027.
     */
    private boolean canManagePostCommand(HttpServletRequest request, User loginPolicy)
    {
        return Util.canAccess(request, loginPolicy, "OBS-BS-10001", "read") && Util.canAccess(request, loginPolicy, "OBS-BS-10027", "read")
            && Util.canAccess(request, loginPolicy, "OBS-BS-10027", "write");
    }
}
