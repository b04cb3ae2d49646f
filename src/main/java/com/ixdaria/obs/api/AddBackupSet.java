/*
 * Handles an API request that adds a backup set to an existing user and replies with the new set's
 * ID. execute opens a UTF-8 writer on the response and calls addBackupSet. It turns any Exception
 * into an <err> element holding the message, closes the writer in every case and returns null.
 * addBackupSet calls checkSysPwd first, then requires LoginName. While holding the per-user lock,
 * it loads the user, rejects users whose client type is ACB, adds the set, logs any collected
 * changes and writes a BackupSet element carrying the ID.
 */
package com.ixdaria.obs.api;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ServerLogger;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.RequestException;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddBackupSet extends ApiStructsAction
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
        addBackupSet(request, writer);
      }
      catch (Exception e)
      {
        // MessageFormat puts the message inside the tags; an exception with a null message yields
        // the text null.
        writer.write(MessageFormat.format("<err>{0}</err>", new Object[] { e.getMessage() }));
      }
      finally
      {
        writer.close();
      }
      // Returning null tells Struts the response is already written, so no forward is followed.
      return null;
    }
    catch (Throwable throwable)
    {
      // Failures from opening or closing the writer, or from writing the error reply, land here
      // and leave through rethrow with their original type.
      throw rethrow(throwable);
    }
  }

  private void addBackupSet(HttpServletRequest request, Writer writer) throws Exception
  {
    checkSysPwd(request);
    BackupSetManager userManager = ServerContext.getBackupSetManager();
    String loginName = request.getParameter("LoginName");
    // LoginName is checked before the try, so a request without it never calls lock or unlock.
    if ((loginName == null) || ("".equals(loginName))) {
      throw new RequestException("[Error] Parameter LoginName is null/empty!");
    }
    try
    {
      // If the lock is refused, the reply is an error. The unlock in the finally block still
      // runs, with the same four arguments.
      if (!ServerContext.getUserLockManager().lock(loginName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName())) {
        throw new RequestException("[Error] Cannot lock user " + loginName + ".");
      }
      ObsUser user = userManager.getUser(loginName, true);
      // A missing user ends the request with an error reply, and the unlock still runs.
      if (user == null) {
        throw new RequestException("[Error] no such user.");
      }

      if ("ACB".equals(user.getClientType()))
      {
        throw new RequestException("[Error] ACB backup user can only have one backup set.");
      }
      // addBackupSet fills this list; activity is logged only when at least one change was
      // recorded.
      ArrayList changes = new ArrayList();
      String backupSetId = userManager.addBackupSet(user, changes);
      if (changes.size() > 0)
      {
        ServerLogger serverLog = ServerContext.getLogger();
        serverLog.logActivity("AddObmBackupSet", loginName, request.getRemoteAddr(), changes);
      }
      // The element is built from three writes, with the ID attribute text coming from getAttrib.
      writer.write("<BackupSet");
      writer.write(getAttrib("ID", backupSetId));
      writer.write(" />");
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
    // The unchecked cast is erased, so the original throwable propagates unchanged; the
    // RuntimeException return type lets callers write throw rethrow(...) to satisfy the compiler.
    throw (T)throwable;
  }
}
