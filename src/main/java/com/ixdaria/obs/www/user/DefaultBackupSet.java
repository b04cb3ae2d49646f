/*
 * Struts action that opens the default or enforced backup-set settings pages for a system logon.
 * It checks four permission groups on the logged-on policy user and registers this session as the
 * server's default-setting session. It then copies the "defaultUser" request flag into the session
 * and forwards by client type and category. Any exception is logged and leads to "failure".
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.LoginSession;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.Util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DefaultBackupSet extends StrutsAction 
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        HttpSession session = request.getSession();     
        if (session.getAttribute("system") == null)
        {
            return forward(mapping, "system-logon", request, response);
        }         
        try
        {
            LoginSession loginSession = (LoginSession) session.getAttribute("system");
            // The LoginSession gives only the login name; Util.canAccess checks permissions
            // against the policy manager's user.
            User requester = ServerContext.getPolicyControlManager().getUser(loginSession.getLoginName(), true);
            // All four must hold: read on OBS-MM-10004; read on OBS-PG-10001; read on OBS-PG-10004
            // or the named enforcement entry; write on OBS-PG-10004 or OBS-PG-10005. Failing any
            // one sends the request to "systemCannotAccess".
            if (!Util.canAccess(request, requester, "OBS-MM-10004", "read") 
                ||
                !Util.canAccess(request, requester, "OBS-PG-10001", "read") 
                ||
                !(Util.canAccess(request, requester, "OBS-PG-10004", "read") || Util.canAccess(request, requester, "Manage Group Policy-Policy Group-Default Backup Setting-Enforcement Backup Set", "read"))
                ||
                !(Util.canAccess(request, requester, "OBS-PG-10004", "write") || Util.canAccess(request, requester, "OBS-PG-10005", "write")))
            {
                return forward(mapping, "systemCannotAccess", request, response);
            }
            // Other user actions compare their session id with this value to decide whether a
            // system logon is also required.
            ServerContext.setDefaultSettingSessionId(session.getId());
            // AddSelectSrc reads this attribute, and a value of "true" makes it edit the default
            // OBM user.
            if( null!=request.getParameter("defaultUser") )
            {
            	session.setAttribute("defaultUser",request.getParameter("defaultUser"));
            	session.removeAttribute("acbClientType");
            }
            String categoryCode = request.getParameter("category");
            // For example, client=OBM_CLIENT with category "E" goes to "obmEnforce", while any
            // other client with category "D" or none goes to "acbDefault".
            if( ServerContext.OBM_CLIENT.equals(request.getParameter("client")) )
            {
                if( "E".equals(categoryCode) ) return forward(mapping, "obmEnforce", request, response);
                else                             return forward(mapping, "obmDefault", request, response);
            }
            if( "E".equals(categoryCode) ) return forward(mapping, "acbEnforce", request, response);
            else                             return forward(mapping, "acbDefault", request, response);
        }
        catch(Exception ex)
        {
            ServerContext.getLogger().logError("[DefaultBackupSet]", ex, "", "");
            return forward(mapping, "failure", request, response);
        }
    }
}
