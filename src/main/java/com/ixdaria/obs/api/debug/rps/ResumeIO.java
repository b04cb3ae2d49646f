/*
 * Handles a debug request that resumes replication through ServerContext and replies with an XML
 * OK element, or with the exception message when resuming fails.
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

public class ResumeIO extends DebugRequest
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            response.setContentType("text/xml");

            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(response.getOutputStream(), 512);
            Writer writer = new OutputStreamWriter(bufferedOutputStream, "UTF8");

            try
            {
                ServerContext.resumeReplication();

                // OK is written only after resumeReplication returns without throwing.
                writer.write("<Reply><OK/></Reply>");
                return null;
            }
            catch (Exception e)
            {
                // The prefix tags the message with this request, e.g.
                // <Reply>[api.debug.rps.ResumeIO.doPost]text</Reply>.
                writeReply(writer, "[api.debug.rps.ResumeIO.doPost]" + e.getMessage());
                return null;
            }
            finally
            {
                if (writer != null)
                {
                    // Closing flushes the encoder and the 512-byte buffer into the response.
                    writer.close();
                }
            }
        }
        catch (Throwable e)
        {
            // Stream errors are rethrown unchecked through Lombok.
            throw Lombok.sneakyThrow(e);
        }
    }
}
