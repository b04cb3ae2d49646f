/*
 * Turns a server-wide keep-sync flag on or off from a debug HTTP request and answers with a small
 * XML reply. The "enable" parameter picks the action. The reply goes through a UTF-8 writer over a
 * 512-byte buffered response stream, and that writer is closed at the end.
 */
package com.ixdaria.obs.api.debug.rps;

import com.ixdaria.obs.api.debug.DebugRequest;
import com.ixdaria.obs.ServerContext;

import java.io.BufferedOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Enable / Disable RPS should keep computing the sync information of a copy
 */
public class SetKeepSync
	extends DebugRequest
{
	@SneakyThrows
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
		HttpServletResponse response)
	{
		response.setContentType("text/xml");

		String sEnable = request.getParameter("enable");

		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(response.getOutputStream(), 512);
		Writer writer = new OutputStreamWriter(bufferedOutputStream, "UTF8");

		try
		{
			// "Y" and "N" match in any case, so "y" also enables. Any other value, including a
			// missing parameter, gets the error reply; a missing one reads "Parameter enable
			// 'null' is invalid".
			if ("Y".equalsIgnoreCase(sEnable))
			{
				ServerContext.enableKeepSync();
				writer.write("<Reply><OK/></Reply>");
			}
			else if ("N".equalsIgnoreCase(sEnable))
			{
				ServerContext.disableKeepSync();
				writer.write("<Reply><OK/></Reply>");
			}
			else
			{
				writeReply(writer, "Parameter enable '" + sEnable + "' is invalid");
			}
		}
		catch (Exception e)
		{
			writeReply(writer, "[api.debug.rps.Enable.doPost]" + e.getMessage());
		}
		finally
		{
			if (writer != null)
			{
				// Closing the writer flushes the encoder and the buffer, so the reply only reaches
				// the client here.
				writer.close();
			}
		}

		// A null forward stops Struts from forwarding, since the response already holds the reply.
		return null;
	}

}
