/*
 * Struts action that adds a sharing entry to a backup set, using the directory and password from
 * the form's new-sharing bean. It applies the same logon rules as the other user actions. It then
 * reads the user again from BackupSetManager under the per-user lock and calls addSharing. A
 * refused lock or any exception leads to "failure".
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddShare extends StrutsAction 
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {          
        HttpSession session = request.getSession();             
        ObsUser requester = (ObsUser) session.getAttribute("user");
        // A session registered as the default-setting session also needs the "system" attribute.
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
        try
        {
            EditBackupSetForm bsForm = (EditBackupSetForm) form;
            String bsId = bsForm.getBackupSetID();
            EditBackupSetForm.SharingBean sharingBean = bsForm.getNewSharing();
            String userPass = sharingBean.getPassword();
            String sharingFolder = sharingBean.getDirectory();                
    
            BackupSetManager bsMgr = ServerContext.getBackupSetManager();
            
            // Once past the checks above, requester is non-null, and the catch block relies on
            // that when it resolves the user id.
            String userLoginName = requester.getLoginName();
            try{
                if (ServerContext.getUserLockManager().lock(userLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName())){
                    // The user is always read again inside the lock here, whereas AddSelectSrc may
                    // edit the default user instead.
                    ObsUser user = bsMgr.getUser(userLoginName, true);
                    bsMgr.addSharing(user, bsId, userPass, sharingFolder);
                } else {
                    return forward(mapping, "failure", request, response);
                }
            }finally{
                // Unlocking in finally keeps a throwing addSharing from leaving the user locked.
                ServerContext.getUserLockManager().unlock(userLoginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }
            return forward(mapping, "success", request, response);
        } 
        catch(Exception e)
        {     
            String username = AccessController.resolveUserId(requester.getLoginName(), requester.getOwner());
            ServerContext.getLogger().logError("[AddShare]", e, username, "");
            return forward(mapping, "failure", request, response);
        }
    }
}
