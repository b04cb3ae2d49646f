/*
 * Handles a debug request that sets the replication duration for a mode taken from the request. A
 * valid non-negative duration is passed to the unsync or sync setter, while mode DISABLED sets
 * both durations to -1 and ignores the given value. Replies are OK, a Reply element naming the bad
 * parameter, or an exception message.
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

public class SetDuration extends DebugRequest
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            response.setContentType("text/xml");

            String mode = request.getParameter("mode");
            String duration = request.getParameter("duration");

            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(response.getOutputStream(), 512);
            Writer writer = new OutputStreamWriter(bufferedOutputStream, "UTF8");

            try
            {
                int d = 0;
                // Short-circuit order matters: d is parsed only for a non-empty value, so '30'
                // gives d=30, '-5' is rejected as invalid, and 'abc' throws NumberFormatException,
                // answered by the catch below.
                if (duration == null || duration.length() == 0 || (d = Integer.parseInt(duration)) < 0)
                {
                    writeReply(writer, "Parameter duration '" + duration + "' is invalid");
                    return null;
                }

                // The duration is checked before the mode, so even DISABLED needs a valid
                // duration.
                if ("UNSYNC".equalsIgnoreCase(mode))
                {
                    ServerContext.setUnsyncDuration(d);
                    writer.write("<Reply><OK/></Reply>");
                }
                else if ("SYNC".equalsIgnoreCase(mode))
                {
                    ServerContext.setSyncDuration(d);
                    writer.write("<Reply><OK/></Reply>");
                }
                else if ("DISABLED".equalsIgnoreCase(mode))
                {
                    ServerContext.setUnsyncDuration(-1);
                    ServerContext.setSyncDuration(-1);
                    writer.write("<Reply><OK/></Reply>");
                }
                else
                {
                    // Mode matching ignores case; a missing mode echoes as 'null' in the text.
                    writeReply(writer, "Parameter mode '" + mode + "' is invalid");
                }
            }
            catch (Exception e)
            {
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
            // The normal path returns here after the finally block has closed the writer.
            return null;
        }
        catch (Throwable e)
        {
            throw Lombok.sneakyThrow(e);
        }
    }
}
