/*
 * Answers an API request that checks a login name and password against stored users. execute
 * writes to a UTF-8 text response. It calls authUser and replaces any Exception with its message
 * inside <err>, closes the writer in every case and returns null. authUser calls checkSysPwd,
 * requires both parameters to be non-empty, and writes <OK/> only when findUser returns a user.
 */
package com.ixdaria.obs.api;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.RequestException;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AuthUser extends ApiStructsAction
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
        authUser(request, writer);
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

  private void authUser(HttpServletRequest request, Writer writer) throws Exception
  {
    checkSysPwd(request);
    BackupSetManager userManager = ServerContext.getBackupSetManager();
    String loginName = request.getParameter("LoginName");
    if ((loginName == null) || ("".equals(loginName))) {
      throw new RequestException("Parameter LoginName is null/empty!");
    }
    // The password is passed to findUser as received; no hash is computed in this class.
    String password = request.getParameter("Password");
    if ((password == null) || ("".equals(password))) {
      throw new RequestException("Parameter Password is null/empty!");
    }
    // Any null result from findUser is reported as "No such user".
    if (userManager.findUser(loginName, password, true) == null) {
      throw new RequestException("No such user");
    }
    writer.write("<OK/>");
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
  {
    // The erased cast passes the original throwable on unchanged.
    throw (T)throwable;
  }
}
