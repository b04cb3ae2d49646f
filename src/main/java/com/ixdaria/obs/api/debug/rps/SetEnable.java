/*
 * Handles a debug request that turns replication on or off from the enable parameter, replying
 * with an XML OK element, a Reply element naming an invalid value, or an exception message.
 */
package com.ixdaria.obs.api.debug.rps;

import com.ixdaria.obs.api.debug.DebugRequest;
import com.ixdaria.obs.ServerContext;

import java.io.BufferedOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Lombok;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SetEnable extends DebugRequest
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            response.setContentType("text/xml");

            String enable = request.getParameter("enable");

            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(response.getOutputStream(), 512);
            Writer writer = new OutputStreamWriter(bufferedOutputStream, "UTF8");

            try
            {
                // Y and N match in any case; anything else, including a missing parameter which
                // echoes as 'null', changes nothing and gets the invalid-parameter reply.
                if ("Y".equalsIgnoreCase(enable))
                {
                    ServerContext.enableReplication();
                    writer.write("<Reply><OK/></Reply>");
                }
                else if ("N".equalsIgnoreCase(enable))
                {
                    ServerContext.disableReplication();
                    writer.write("<Reply><OK/></Reply>");
                }
                else
                {
                    writeReply(writer, "Parameter enable '" + enable + "' is invalid");
                }
            }
            catch (Exception e)
            {
                // Failures from enabling or disabling arrive here, and their message is sent in
                // place of OK.
                writeReply(writer, "[api.debug.rps.Enable.doPost]" + e.getMessage());
                return null;
            }
            finally
            {
                if (writer != null)
                {
                    writer.close();
                }
            }
            // Valid and invalid values both end here after the writer is closed; Struts gets null
            // and does no forward.
            return null;
        }
        catch (Throwable e)
        {
            throw Lombok.sneakyThrow(e);
        }
    }
}
