/*
 * Loads a user's storage statistics for one year-month into the Struts form and forwards to
 * "success". It first checks the session. An ordinary session needs a "user" attribute. The
 * session whose id equals the default-setting session id also needs a "system" attribute. If a
 * check fails, the last-visited cookie is cleared and the request goes to the matching logon page.
 * It then refuses a "username" parameter that names someone else, checks read rights from the
 * policy manager, and calls loadStorageStat; any exception is logged and sent to "failure".
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.LoginSession;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.PolicyControlManager;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.Util;
import com.ixdaria.obs.www.user.bean.ShowUserStorageStatForm;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <b>Struts Action class for displaying user storage statistics</b>
 */
public class ShowUserStorageStat extends StrutsAction
{
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {
        BackupSetManager bsm = null;
        HttpSession session = request.getSession();
        ObsUser user = (ObsUser)session.getAttribute("user");
        // Only the session whose id equals the default-setting session id takes the system branch;
        // every other session is handled as an end-user session.
        if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
        {
            if (user == null)
            {
                clearLastVisitedCookie(request, response);
                return forward(mapping, "user-logon", request, response);
            }
        }
        else
        {
            if (user == null || session.getAttribute("system") == null)
            {
                clearLastVisitedCookie(request, response);
                return forward(mapping, "system-logon", request, response);
            }
        }
        try
        {
            // Check the user query from parameters
            String userQueried = request.getParameter("username");
            // An absent or empty username means the logged-in user; for example, a session for
            // "alice" asking for username=bob is forwarded to "multiuser" instead.
            if (userQueried != null && userQueried.length() > 0)
            {
                if (!user.getLoginName().equals(userQueried))
                {
                    return forward(mapping, "multiuser", request, response);
                }
            }

            ShowUserStorageStatForm ssf = (ShowUserStorageStatForm)form;
            String month = ssf.getYearMonth();
            bsm = ServerContext.getBackupSetManager();
            ObsUser nuser = null;

            // The statistics are loaded for this record, which is fetched again from the
            // backup-set manager by login name, not for the session object.
            nuser = bsm.getUser(user.getLoginName(), true);

            PolicyControlManager pcm = ServerContext.getPolicyControlManager();
            if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
            {
                User policy = null;

                policy = pcm.getUser(nuser.getLoginName(), false);

                // An end-user session needs only the "OBS-US-10001" read right from the user's own
                // policy.
                if (!hasUserStorageAccess(request, policy))
                {
                    return forward(mapping, "userCannotAccess", request, response);
                }
            }
            else
            {
                LoginSession ls = (LoginSession)session.getAttribute("system");
                if (ls != null)
                {
                  User policy = null;
                  policy = pcm.getUser(ls.getLoginName(), true);
                  // A system login needs both the "OBS-MM-10003" read right and the user-storage
                  // read right, checked against the policy of the system login name.
                  if (!Util.canAccess(request, policy, "OBS-MM-10003", "read") || !hasUserStorageAccess(request, policy))
                  {
                      return forward(mapping, "systemCannotAccess", request, response);
                  }
                }
            }
            // Fills the form bean with the statistics for the month read from the same form.
            bsm.loadStorageStat(nuser, ssf, month);
        }
        catch (Exception e)
        {
          // The error is logged under the id resolved from the session user's login name and
          // owner. The exception message becomes a global Struts error for the failure page.
          ServerContext.getLogger().logError("[ShowUserStorageStat]", e, AccessController.resolveUserId(user.getLoginName(), user.getOwner()), "");
          ActionErrors errors = new ActionErrors();
          errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));
          saveErrors(request, errors);
          return forward(mapping, "failure",request, response);
        }
        return forward(mapping, "success", request, response);
    }

    // Clears the last visited cookie when the user is not logged in.
    private void clearLastVisitedCookie(HttpServletRequest req, HttpServletResponse res)
    {
      Cookie[] cookies = req.getCookies();
      // getCookies returns null when the request carries no cookies, so the loop condition guards
      // against that.
      for (int i = 0; cookies != null && i < cookies.length; i++)
      {
          Cookie cookie = cookies[i];
          if ("obsLastVisitedLink".equals(cookie.getName()))
          {
              // The matching cookie is sent back with an empty value and path "/", so the
              // browser's stored value is replaced.
              cookie.setValue("");
              cookie.setPath("/");
              res.addCookie(cookie);
          }
      }
    }

    private boolean hasUserStorageAccess(HttpServletRequest req, User p)
    {
        return Util.canAccess(req, p, "OBS-US-10001", "read");
    }
}
