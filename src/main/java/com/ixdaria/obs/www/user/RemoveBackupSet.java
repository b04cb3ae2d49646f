package com.ixdaria.obs.www.user;

import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.Codec;
import com.ixdaria.obs.ErrorFormatter;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.Util;
import com.ixdaria.obs.www.user.bean.EditBackupSetForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class that implements the request for removing an existing backup set.
 */
public class RemoveBackupSet extends StrutsAction
{

	/**
	 * Removes an existing backup set.
	 * 
	 * @param mapping
	 *        <code>ActionMapping</code> object.
	 * @param form
	 *        <code>ActionForm</code> object.
	 * @param request
	 *        <code>HttpServletRequest</code> object.
	 * @param response
	 *        <code>HttpServletResponse</code> object.
	 * 
	 * @return Forward object for <code>ActionForward</code> object.
	 */
	public ActionForward 
		execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		
		String defaultUser = (String) session.getAttribute("defaultUser");
		
		ObsUser user = null;
		try
		{
			if (null != defaultUser && "true".equals(defaultUser))
			{
				user = ServerContext.getDefaultUser("OBM");
			}
			else
			{
				user = (ObsUser) session.getAttribute("user");
			}
			
			if (!ServerContext.getAdminSessionId().equals(session.getId()))
			{
				if (user == null)
				{ return findForward(mapping, "user-logon", request, response); }
			}
			else
			{
				if (user == null || session.getAttribute("system") == null)
				{ return findForward(mapping, "system-logon", request, response); }
			}

			EditBackupSetForm bsForm = (EditBackupSetForm) form;
			BackupSetManager bsMgr = ServerContext.getBackupSetManager();
			String userName = bsForm.getUserName();
			if (userName != null && !"".equals(userName))
			{
				try
				{
					userName = new String(Codec.decode(userName), "UTF8");
				}
				catch (Exception e)
				{}
				if (!user.getUserName().equals(userName))
				{ return findForward(mapping, "multiuser", request, response); }
			}

            try
            {
                if (ServerContext.getUserLockManager().lock(userName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
                {
                    ObsUser bsetUser;
                    if(null == defaultUser)
                    {
                        bsetUser = bsMgr.loadUser(userName, true, user.getLocale());
                    }
                    else
                    {
                        bsetUser = user;
                    }

                    String bsID = bsForm.getBackupSetID();
                    ArrayList msgs = new ArrayList();
                    boolean isDefaultBackupSet = bsForm.getIsDefaultBSet();
                    bsMgr.removeBackupSet(bsetUser, bsID, msgs, isDefaultBackupSet);
                    if (msgs.size() > 0)
                    {
                        ServerContext.getLogger().logAction("RemoveObmBackupSet",
                                bsetUser.getUserName(), Util.getRemoteAddr(request), msgs, bsetUser.getLocale());
                    }

                    // Clear the backup set ID after deletion
                    bsForm.setBackupSetID("");
                }
            }
            finally
            {
                ServerContext.getUserLockManager().unlock(userName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
            }

			return findForward(mapping, "success", request, response);
		}
		catch (Exception e)
		{
			ServerContext.reset();
			String logUserName = ErrorFormatter.describe(user.getUserName(), user.getLocale());
			ServerContext.getLogger().logError(e, logUserName, "");
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));
			saveErrors(request, errors);
			return findForward(mapping, "failure", request, response);
		}
	}
}
