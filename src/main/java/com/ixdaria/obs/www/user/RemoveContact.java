package com.ixdaria.obs.www.user;

import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.Codec;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.LoginSession;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.PolicyControlManager;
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
 * Struts action that sets the contact id given by the "id" parameter on the user, saves the user,
 * and logs the outcome of collectChanges.
 */
public class RemoveContact
    extends StrutsAction
{

    /**
     * Forwards to "user-logon" or "system-logon" when not logged on, and to "multiuser" for a
     * mismatched username. Missing rights give a cannot-access forward, any exception or a refused
     * user lock gives "failure", and everything else gives "success".
     */
    public ActionForward execute(ActionMapping map, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();
        // Only the session user is used here; this action has no defaultUser branch.
        ObsUser user = (ObsUser) session.getAttribute("user");
        // These logon checks sit outside the try, so user is never null when the catch block reads
        // it.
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
        try
        {
            String username = request.getParameter("username");
            // An absent or empty username skips the comparison and stands for the session user. A
            // value that fails Codec decoding is compared as sent.
            if (username != null && !username.equals(""))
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
                if (ServerContext.getUserLockManager().lock(username, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
                {
                    if (DebugSettings.debugUserLock)
                    {
                        ServerContext.getLogger().logInfo("[Debug:UserLock] RemoveContact. Thread=" + Thread.currentThread().getName());
                    }
                    // The user is always reloaded through the backup set manager by that login
                    // name.
                    ObsUser editedUser = ServerContext.getBackupSetManager().getUser(username, true);
                    PolicyControlManager obsmngr = ServerContext.getPolicyControlManager();
                    if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
                    { // for user  
                        User userPolicy = obsmngr.getUser(editedUser.getLoginName(), false);
                        // A user session needs OBS-UUP-10001 read and OBS-UUP-10006 read and
                        // write.
                        if (!Util.canAccess(request, userPolicy, "OBS-UUP-10001", "read") || !Util.canAccess(request, userPolicy, "OBS-UUP-10006", "read")
                            || !Util.canAccess(request, userPolicy, "OBS-UUP-10006", "write"))
                        {
                            return forward(map, "userCannotAccess", request, response);
                        }
                    }
                    else if (session.getAttribute("system") != null)
                    {
                        // Check whether login operator is admin, if so we can only proceed if the login operator has access to the page.
                        LoginSession loginSession = (LoginSession) session.getAttribute("system");
                        User loginPolicy = obsmngr.getUser(loginSession.getLoginName(), true);
                        // An admin session is refused for the non_admin role. Otherwise it needs
                        // OBS-MM-10003 read, OBS-AUP-10001 read, and OBS-AUP-10016 read and write.
                        if ("non_admin".equalsIgnoreCase(loginSession.getRole()) || !Util.canAccess(request, loginPolicy, "OBS-MM-10003", "read")
                            || !Util.canAccess(request, loginPolicy, "OBS-AUP-10001", "read") || !Util.canAccess(request, loginPolicy, "OBS-AUP-10016", "read")
                            || !Util.canAccess(request, loginPolicy, "OBS-AUP-10016", "write"))
                        {
                            return forward(map, "systemCannotAccess", request, response);
                        }
                    }
                    // Created from the user file before editedUser.save() runs, then handed to
                    // collectChanges with the log list.
                    ObsUser oldUser = new ObsUser(new java.io.File(user.getUserHome()));
                    editedUser.removeContact(request.getParameter("id"));
                    editedUser.save();
                    ArrayList log = new ArrayList();
                    editedUser.collectChanges(oldUser, log);
                    // Written even when the log is empty, and with no policy key.
                    ServerContext.getLogger().logActivity("RemoveContact", editedUser.getLoginName(), Util.getRemoteAddr(request), log);
                }
                else
                {
                    return forward(map, "failure", request, response);
                }
            }
            finally
            {
                // Same arguments as lock. It runs on every exit from the block above, including
                // the cannot-access returns.
                ServerContext.getUserLockManager().unlock(username, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }

            return forward(map, "success", request, response);
        }
        catch (Exception e)
        {
            ServerContext.resetState();

            String logUserName = AccessController.resolveUserId(user.getLoginName(), user.getOwner());
            ServerContext.getLogger().logError("[RemoveContact]", e, logUserName, "");
            return forward(map, "failure", request, response);
        }
    }
}
