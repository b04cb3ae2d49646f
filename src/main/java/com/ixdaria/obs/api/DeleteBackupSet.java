package com.ixdaria.obs.api;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ServerLogger;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.RequestException;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteBackupSet extends ApiStructsAction
{
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  {
    response.setContentType("text/plain");
    OutputStreamWriter writer;
    try
    {
      writer = new OutputStreamWriter(response.getOutputStream(), "UTF8");
      try
      {
        deleteBackupSet(request, writer);
      }
      catch (Exception e)
      {
        writer.write(MessageFormat.format("<err>{0}</err>", new Object[] { e.getMessage() }));
      }
      finally
      {
        writer.close();
      }
      return null;
    }
    catch (Throwable throwable)
    {
      throw rethrow(throwable);
    }
  }

  private void deleteBackupSet(HttpServletRequest request, Writer writer) throws Exception
  {
    checkSysPwd(request);
    BackupSetManager userManager = ServerContext.getBackupSetManager();
    String loginName = request.getParameter("LoginName");
    if ((loginName == null) || ("".equals(loginName)))
    {
      throw new RequestException("[Error] Parameter LoginName is null/empty!");
    }

    // Both LoginName and BackupSetID are required before lock is called.
    String backupSetId = request.getParameter("BackupSetID");
    if ((backupSetId == null) || ("".equals(backupSetId)))
    {
      throw new RequestException("[Error] Parameter BackupSetID is null/empty!");
    }

    try
    {
      // If the lock is refused, the reply is an error. The unlock in finally still runs.
      if (!ServerContext.getUserLockManager().lock(loginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName())) {
        throw new RequestException("[Error] Cannot lock user " + loginName + ".");
      }
      ObsUser user = userManager.getUser(loginName, true);
      if (user == null)
      {
        throw new RequestException("[Error] no such user.");
      }
      // ACB users have exactly one backup set, so deleting one is refused.
      if ("ACB".equals(user.getClientType()))
      {
        throw new RequestException("[Error] ACB backup user can only have one backup set.");
      }

      // Copy of the user profile as stored on disk, used to report changes
      ObsUser storedUser = new ObsUser(new File(user.getUserHome()));

      // Removes only the first set whose getId() equals BackupSetID. It then calls save and setChanged(true)
      // and replies <OK/>.
      Iterator iterator = user.getBackupSets().iterator();
      while (iterator.hasNext())
      {
        if (((BackupSetItem)iterator.next()).getId().equals(backupSetId))
        {
    	    iterator.remove();

      	    user.save();
      	    user.setChanged(true);
      	    writer.write("<OK/>");

      	    // The loop ends at the match; the change logging below runs, and unlock in finally.
      	    break;
        }
      }


      // When no set matched, nothing is removed or logged and no <OK/> is written, so the body
      // stays empty.
      ArrayList changes = new ArrayList();

      user.collectChanges(storedUser, changes);

      if (changes.size() > 0)
      {
        ServerLogger serverLog = ServerContext.getLogger();
        serverLog.logActivity("RemoveObmBackupSet", loginName, request.getRemoteAddr(), changes);
      }
    }
    finally
    {
      ServerContext.getUserLockManager().unlock(loginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
    }
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
  {
    throw (T)throwable;
  }
}
