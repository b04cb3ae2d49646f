package com.ixdaria.obs.api;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.UserMailer;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.RequestException;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles the SendForgotPwdEmail API call. On success it replies "<Reply><Success/></Reply>"
 * rather than the "<OK/>" used by the other actions.
 */
public class SendForgotPwdEmail extends ApiStructsAction
{
	/**
	 * Send Forget Password emails to a user via API.
	 *
	 * @param arMapping ActionMapping used to select this instance
	 * @param aForm ActionForm bean (if any) for this request
	 * @param arRequest HTTP request we are processing
	 * @param arResponse HTTP response we are creating
	 *
	 * @return always null; the reply is written to the response directly
	 */
	@SneakyThrows
	public ActionForward execute(ActionMapping arMapping, ActionForm aForm, HttpServletRequest arRequest,
			HttpServletResponse arResponse)
	{
		arResponse.setContentType("text/plain");
		Writer wOut = new OutputStreamWriter(arResponse.getOutputStream(), "UTF8");
		
		try {
			// On success the reply is written by the helper through wOut, so this method writes
			// only the error reply.
			sendForgotPwdEmail(arRequest, wOut);
		}
		catch (Exception e)
		{
			// Failures here are returned to the caller but are not logged.
			String lsErrXml = MessageFormat.format("<err>{0}</err>", new Object[]{e.getMessage()});
			wOut.write(lsErrXml);
			return null;
		}
		finally
		{
			wOut.close();
		}

		return null;
	}
	
	/**
	 * Send Forget Password emails to a user via API.
	 * @param arRequest HTTP request.
	 * @param awOut The output writer/xml response.
	 */
	@SneakyThrows
	private void sendForgotPwdEmail(HttpServletRequest arRequest, Writer awOut)
	{
		String lsReply;
        
		checkSysPwd(arRequest);		// Throws an exception if authentication check fails

        String lsLoginName = arRequest.getParameter("LoginName");
        if (lsLoginName == null || "".equals(lsLoginName))
			throw new RequestException("[Error] Parameter LoginName is null/empty!");
        
		BackupSetManager oMgr = ServerContext.getBackupSetManager();
		// If this call throws, the next call is skipped and the caller receives <err>.
		oMgr.getUser(lsLoginName);
		
		UserMailer.sendForgotPasswordMail(lsLoginName);
		
		// The success reply is written only after both calls have returned.
		lsReply = "<Reply><Success/></Reply>";
		awOut.write(lsReply);
	}
}
