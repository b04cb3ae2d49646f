/*
 * Struts action that adds one source path to a user's backup set. It picks the acting user from
 * the session, or the server's default OBM user when default settings are being edited, and checks
 * the logon. It rejects a form whose encoded user name differs from the logged-on one and trims
 * the path's trailing separator. Holding the per-user lock, it then passes the path to
 * BackupSetManager.addSelectedSource. Changes reported back go to the backup set activity log, and
 * any exception is logged and sent to the "failure" forward.
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.afc.util.TextUtil;
import com.ixdaria.obs.Codec;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ActionLogFormatter;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.Util;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddSelectSrc extends StrutsAction 
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {          
        HttpSession session = request.getSession();        
        // DefaultBackupSet copies "defaultUser" from the request into the session, and only the
        // exact value "true" switches to the shared default user.
        String isDefaultSet = (String)session.getAttribute("defaultUser");
        ObsUser requester = null;
        try 
        { 
            if (null!=isDefaultSet && "true".equals(isDefaultSet))
            {
                requester = ServerContext.getDefaultUser("OBM");
            }
            else
            {            
                requester = (ObsUser) session.getAttribute("user");
            }
            
            // If this session is the one DefaultBackupSet registered for default settings, a
            // system logon (the "system" attribute) is needed as well as a user; otherwise a user
            // alone is enough.
            if (!ServerContext.getDefaultSettingSessionId().equals(session.getId()))
            {
                if (requester == null) return forward(mapping, "user-logon", request, response);
            }
            else
            {
                if (requester == null || session.getAttribute("system") == null)
                {
                    return forward(mapping, "system-logon", request, response);
                }                
            }                   
            EditBackupSetForm bsForm = (EditBackupSetForm) form;
            
            //for multi-user enabled checking
            String userName = bsForm.getUserName();
            // A null or empty name skips the multi-user check entirely.
            if (userName!=null && !userName.equals(""))
            {
                try{
                    // If decoding fails, the exception is swallowed and the still-encoded name is
                    // compared, so the check goes to "multiuser" unless that raw value equals the
                    // login name.
                    userName = new String(Codec.decode(userName),"UTF8");
                }catch(Exception e){}
                
                String loginName = requester.getLoginName();
                if (!loginName.equals(userName))
                {
                    return forward(mapping, "multiuser", request, response);
                }
            }                                                         
            String bsId = bsForm.getBackupSetID();
            String src = bsForm.getNewSelectedSrc().getSrc();
            // An empty source means there is nothing to add, so it counts as success without
            // taking the lock.
            if ("".equals(src)) return forward(mapping, "success", request, response);
                   
            BackupSetManager bsMgr = ServerContext.getBackupSetManager();
            
            // Drive roots keep their separator: "C:\data\" goes through rTrim but "C:\" does not,
            // and in the same way "/home/a/" is trimmed while "/" is left alone.
            if (src.endsWith("\\") && !src.endsWith(":\\")){
                src = TextUtil.rTrim(src,"\\");
            } 
            if (src.endsWith("/") && !src.equals("/")){
                src = TextUtil.rTrim(src,"/");
            } 
            
            String userLoginName = requester.getLoginName();
            try{
                // The lock is keyed by login name, so concurrent edits of one user's backup sets
                // run one at a time; if the lock is refused the action returns "failure".
                if (ServerContext.getUserLockManager().lock(userLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName())){
                    ObsUser user = null;
                    // With no defaultUser attribute the user is read again from the manager;
                    // otherwise the session's requester object is edited directly.
                    if (null==isDefaultSet)
                    {
                        user = bsMgr.getUser(userLoginName, true);
                    }
                    else
                    {
                        user = requester;
                    }
                    // addSelectedSource fills this list, and an activity entry is written only
                    // when it is non-empty.
                    ArrayList nf = new ArrayList();
                    bsMgr.addSelectedSource(user, bsId, src, nf);
                    String desc = ActionLogFormatter.describeBackupSet(bsId, user);
                    if (nf.size() > 0) {
                        ServerContext.getLogger().logBackupSetActivity("AddObmSelectedSource", requester.getLoginName(), Util.getRemoteAddr(request), desc, nf);
                    }    
                } else {
                    return forward(mapping, "failure", request, response);
                }
                }finally{
                // Unlocking in finally releases the lock even when addSelectedSource or the
                // logging throws.
                ServerContext.getUserLockManager().unlock(userLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }
                        
            return forward(mapping, "success", request, response);
        } 
        catch(Exception e)
        {     
            // requester can still be null here if getting the default user threw, so the log falls
            // back to an empty user id.
            String username = requester == null ? "" : AccessController.resolveUserId(requester.getLoginName(), requester.getOwner());
            ServerContext.getLogger().logError("[AddSelectSrc]", e, username, "");
            return forward(mapping, "failure", request, response);
        }
    }
}
