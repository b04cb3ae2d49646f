/*
 * Resets the password of the user named by the "u" query parameter and answers with an XML-style
 * reply. The request body is read through RequestBlock and the stream is closed before any reply
 * is started. The reset goes through the backup set manager, and then a reset notification is sent
 * for the resolved user key. GET is served exactly like POST.
 */
package com.ixdaria.obs.obc55;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.UserNotFoundException;
import com.ixdaria.obs.PasswordResetNotifier;
import com.ixdaria.obs.obc.ObcRequest;
import com.ixdaria.obs.obc.RequestBlock;
import com.ixdaria.obs.AccessController;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ResetPasswordRQT.java - Resets Online password
 */

public class ResetPasswordRqt extends ObcRequest
{
	/**
	 * doGet - GET method for HTTP Request
	 * 
	 * @param request
	 * @param response
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	{
		doPost(request, response);
	}

	/**
	 * doPost - POST method for HTTP Request
	 * 
	 * @param request
	 * @param response
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	{
		// The login comes from the query string, not from the parsed request body.
		String strUser = request.getParameter("u");

		try
		{
			InputStream in = null;
			try
			{
				in = new BufferedInputStream(request.getInputStream());
				new RequestBlock().readParam(in);
			}
			finally
			{
				if (in != null)
				{
					in.close();
				}
			}

			Writer writer = null;
			String strUserKey;
			try
			{

				// reply
				writer = new BufferedWriter(new OutputStreamWriter(response.getOutputStream()));

				strUserKey = AccessController.resolveUserId(strUser, request.getServerName());
				// The password is reset before the notification is sent, so a
				// UserNotFoundException thrown here skips the notification and produces the
				// NO_SUCH_USER reply.
				ServerContext.getBackupSetManager().resetPassword(strUser);

				ServerContext.getSystemUserManager();
				strUserKey = AccessController.resolveUserId(strUser, strUserKey);
				PasswordResetNotifier.send(strUserKey);

				writeSuccess(writer);
			}
			catch (UserNotFoundException ex)
			{
				writeReply(writer, "<Reply><NO_SUCH_USER/></Reply>");
			}
			catch (Exception ex)
			{
				// Other failures are logged under the login and returned to the client through
				// writeException.
				ServerContext.getLogger().logError("[ResetPassword] ", ex, strUser, "");
				writeException(writer, ex);
			}
			finally
			{
				if (writer != null)
				{
					writer.close();
				}
			}
		}
		catch (Exception ex)
		{
			// Reaching this outer catch means reading or closing a stream failed; the failure is
			// only logged, and no reply is written from here.
			ServerContext.getLogger().logError("[ResetPassword] ", ex, strUser, "");
		}
	}
}
