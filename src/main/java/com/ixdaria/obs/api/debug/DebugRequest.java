/*
 * Base class for the debug Struts actions, supplying one helper that wraps a message in Reply tags
 * on the caller's writer.
 */
package com.ixdaria.obs.api.debug;

import java.io.Writer;

import lombok.Lombok;

import org.apache.struts.action.Action;

/**
 * helper methods for debug http requests
 */
public abstract class DebugRequest extends Action
{
    protected void writeReply(Writer writer, String message)
    {
        try
        {
            if (message == null)
            {
                message = "null";
            }
            writer.write("<Reply>");
            writer.write(message);
            writer.write("</Reply>");
        }
        catch (Throwable e)
        {
            // Rethrows write failures unchecked through Lombok.
            throw Lombok.sneakyThrow(e);
        }
    }

}
