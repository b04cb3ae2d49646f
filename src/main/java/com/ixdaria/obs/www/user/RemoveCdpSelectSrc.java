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
 * Struts Action to remove a selected source from the CDP settings of a backup set.
 */
public class RemoveCdpSelectSrc
    extends StrutsAction
{

    /**
     * Forwards to "user-logon" or "system-logon" when not logged on, and to "multiuser" when the
     * username parameter names another user. Missing rights give one of the cannot-access
     * forwards, any exception or a refused user lock gives "failure", and everything else gives
     * "success".
     */
    public ActionForward execute(ActionMapping map, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        String tmpdefaultUser = (String) session.getAttribute("defaultUser");
        ObsUser user = null;
        try
        {
            // defaultUser="true" switches the action to the OBM user held by the registry.
            if (null != tmpdefaultUser && "true".equals(tmpdefaultUser))
            {
                user = ServerContext.getDefaultUser("OBM");
            }
            else
            {
                user = (ObsUser) session.getAttribute("user");
            }
            // An admin console session is recognised only by the system session id, and it must
            // also carry the "system" login attribute.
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
            // The check is skipped when username is missing or empty, and the session user's login
            // name is used. If Codec decoding fails, the undecoded value is compared with the login
            // name.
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
                // The lock is keyed on the decoded username parameter, or the session user's login
                // name.
                if (ServerContext.getUserLockManager().lock(username, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
                {
                    ObsUser usertemp;

                    // Reloaded through the manager only when no defaultUser attribute exists.
                    // Otherwise the user chosen above is reused.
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
                        if (!canSelectCdpSource(request, userPolicy))
                        {
                            return forward(map, "userCannotAccess", request, response);
                        }
                    }
                    else if (session.getAttribute("system") != null)
                    {
                        // Check whether login operator is admin, if so we can only proceed if the login operator has access to the page.
                        LoginSession loginSession = (LoginSession) session.getAttribute("system");
                        User loginPolicy = obsmngr.getUser(loginSession.getLoginName(), true);
                        // The non_admin role is rejected first, case-insensitively. Other
                        // operators need OBS-MM-10003 read as well as the CDP source rights.
                        if ("non_admin".equalsIgnoreCase(loginSession.getRole()) || !Util.canAccess(request, loginPolicy, "OBS-MM-10003", "read")
                            || !canSelectCdpSource(request, loginPolicy))
                        {
                            return forward(map, "systemCannotAccess", request, response);
                        }
                    }
                    ArrayList log = new ArrayList();
                    manager.removeCdpSelectedSource(usertemp, backupSetId, src, log);
                    String backupSetName = ActionLogFormatter.describeBackupSet(backupSetId, usertemp);
                    // Only a non-empty log produces an action entry. It is filed under usertemp's
                    // login name.
                    if (log.size() > 0)
                    {
                        ServerContext.getLogger()
                                .logBackupSetActivity("RemoveAcbCdpSelectedSource", usertemp.getLoginName(), Util.getRemoteAddr(request),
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
                // Uses the same arguments as lock. Because it sits in finally, it also runs
                // after the cannot-access returns.
                ServerContext.getUserLockManager().unlock(username, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }

            return forward(map, "success", request, response);
        }
        catch (Exception e)
        {
            ServerContext.resetState();

            String logUserName = user == null ? "" : AccessController.resolveUserId(user.getLoginName(), user.getOwner());
            ServerContext.getLogger().logError("[RemoveCdpSelectSrc]", e, logUserName, "");
            return forward(map, "failure", request, response);
        }
    }

    /**
     * Requires read on OBS-BS-10001 and both read and write on OBS-BS-10029, the same set the CDP
     * filter removal checks.
     */
    private boolean canSelectCdpSource(HttpServletRequest request, User loginPolicy)
    {
        return Util.canAccess(request, loginPolicy, "OBS-BS-10001", "read") && Util.canAccess(request, loginPolicy, "OBS-BS-10029", "read")
            && Util.canAccess(request, loginPolicy, "OBS-BS-10029", "write");
    }
}
