package com.ixdaria.obs.api;

import com.ixdaria.obs.ci;
import com.ixdaria.obs.od;
import com.ixdaria.obs.sf;
import com.ixdaria.obs.vm;
import com.ixdaria.obs.wd;
import com.ixdaria.obs.xm;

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
    vm userManager = ci.JP();
    String loginName = request.getParameter("LoginName");
    if ((loginName == null) || ("".equals(loginName)))
    {
      throw new xm("[Error] Parameter LoginName is null/empty!");
    }

    // Both LoginName and BackupSetID are required before iqd is called.
    String backupSetId = request.getParameter("BackupSetID");
    if ((backupSetId == null) || ("".equals(backupSetId)))
    {
      throw new xm("[Error] Parameter BackupSetID is null/empty!");
    }

    try
    {
      // If iqd returns false, the reply is empty. bqd in finally still runs.
      if (!ci.QP().iqd(loginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName())) {
        return;
      }
      wd user = userManager.Sid(loginName, true);
      if (user == null)
      {
        throw new xm("[Error] no such user.");
      }
      // ACB users have exactly one backup set, so deleting one is refused.
      if ("ACB".equals(user.Ui()))
      {
        throw new xm("[Error] ACB backup user can only have one backup set.");
      }

      // Copy of the user profile as stored on disk, used to report changes
      wd storedUser = new wd(new File(user.wn()));

      // Removes only the first set whose Jf() equals BackupSetID. It then calls ae and Ll(true)
      // and replies <OK/>.
      Iterator iterator = user.ji().iterator();
      while (iterator.hasNext())
      {
        if (((od)iterator.next()).Jf().equals(backupSetId))
        {
    	    iterator.remove();

      	    user.ae();
      	    user.Ll(true);
      	    writer.write("<OK/>");

      	    // Returning here skips the change logging below, but bqd still runs in finally.
      	    return;
        }
      }


      // Reached only when no set matched. No <OK/> is written, so the body stays empty.
      ArrayList changes = new ArrayList();

      user.Tl(storedUser, changes);

      if (changes.size() > 0)
      {
        sf serverLog = ci.YP();
        ci.JP();
        serverLog.sT("RemoveObmBackupSet", loginName, request.getRemoteAddr(), changes);
      }
    }
    finally
    {
      ci.QP().bqd(loginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
    }
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
  {
    throw (T)throwable;
  }
}
