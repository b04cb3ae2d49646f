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
 * Struts Action to remove a deselected source path from a backup set.
 */
public class RemoveDeselectSrc
    extends StrutsAction
{

    /**
     * Forwards to "user-logon" or "system-logon" when not logged on, and to "multiuser" for
     * another user's name. Missing rights give a cannot-access forward, any exception or a refused
     * user lock gives "failure", and everything else gives "success".
     */
    public ActionForward execute(ActionMapping map, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        String tmpdefaultUser = (String) session.getAttribute("defaultUser");
        ObsUser user = null;
        try
        {
            // When defaultUser is "true", the OBM user from the registry is edited instead of the
            // session user.
            if (null != tmpdefaultUser && "true".equals(tmpdefaultUser))
            {
                user = ServerContext.getDefaultUser("OBM");
            }
            else
            {
                user = (ObsUser) session.getAttribute("user");
            }
            // Only the system session id marks an admin console session, and it must also have the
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
            String src = request.getParameter("src");

            BackupSetManager manager = ServerContext.getBackupSetManager();
            String username = request.getParameter("username");
            // No username, or an empty one, skips the check and stands for the session user. If
            // Codec decoding throws, the raw parameter is compared with the login name.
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
                // The lock key is the decoded username parameter, or the session user's login name.
                if (ServerContext.getUserLockManager().lock(username, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
                {
                    ObsUser usertemp;
                    // Without any defaultUser attribute the user is reloaded through the manager.
                    // Any value at all reuses the user chosen above.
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
                        if (!canDeselectSource(request, userPolicy))
                        {
                            return forward(map, "userCannotAccess", request, response);
                        }
                    }
                    else if (session.getAttribute("system") != null)
                    {
                        // Check whether login operator is admin, if so we can only proceed if the login operator has access to the page.
                        LoginSession loginSession = (LoginSession) session.getAttribute("system");
                        User loginPolicy = obsmngr.getUser(loginSession.getLoginName(), true);
                        // non_admin is refused regardless of letter case. Other operators need
                        // OBS-MM-10003 read plus the deselect rights.
                        if ("non_admin".equalsIgnoreCase(loginSession.getRole()) || !Util.canAccess(request, loginPolicy, "OBS-MM-10003", "read")
                            || !canDeselectSource(request, loginPolicy))
                        {
                            return forward(map, "systemCannotAccess", request, response);
                        }
                    }
                    ArrayList log = new ArrayList();
                    manager.removeDeselectedSources(usertemp, backupSetId, src, log);
                    String backupSetName = ActionLogFormatter.describeBackupSet(backupSetId, usertemp);
                    // An empty log writes no action entry. A non-empty one is filed under
                    // usertemp's login name.
                    if (log.size() > 0)
                    {
                        ServerContext.getLogger()
                                .logBackupSetActivity("RemoveObmDeselectedSource", usertemp.getLoginName(), Util.getRemoteAddr(request),
                                            backupSetName, log);
                    }
                }
                else
                {
                    return forward(map, "failure", request, response);
                }
            }
            finally
            {
                // Matches the lock arguments. It runs after the cannot-access returns too.
                ServerContext.getUserLockManager().unlock(username, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }

            return forward(map, "success", request, response);
        }
        catch (Exception e)
        {
            ServerContext.resetState();

            String logUserName = user == null ? "" : AccessController.resolveUserId(user.getLoginName(), user.getOwner());
            ServerContext.getLogger().logError("[RemoveDeselectSrc]", e, logUserName, "");
            return forward(map, "failure", request, response);
        }
    }

    /**
     * Read on OBS-BS-10001 and both read and write on OBS-BS-10013 are all required.
     */
    private boolean canDeselectSource(HttpServletRequest request, User loginPolicy)
    {
        return Util.canAccess(request, loginPolicy, "OBS-BS-10001", "read") && Util.canAccess(request, loginPolicy, "OBS-BS-10013", "read")
            && Util.canAccess(request, loginPolicy, "OBS-BS-10013", "write");
    }
}
