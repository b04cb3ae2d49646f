/*
 * Answers an HTTP request with one Replication XML element giving the mode reported by
 * ServerContext.getReplication() and, when set, its log file. After checkSysPwd, the element is
 * built in a StringBuffer and written in one call. Any Exception inside becomes an err element,
 * and failures around the stream are rethrown through sneakyThrow.
 */
package com.ixdaria.obs.api;

import com.ixdaria.obs.ReplicationState;
import com.ixdaria.obs.ServerContext;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetReplicationMode extends ApiStructsAction
{
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			response.setContentType("text/xml");
			// Output passes through a 512-byte buffer. The close in the finally flushes it, so
			// without close a short response could be lost.
			OutputStream os = new BufferedOutputStream(response.getOutputStream(), 512);
			Writer out = new OutputStreamWriter(os, "UTF8");
			try
			{
				// authentication
				checkSysPwd(request);

				StringBuffer sb = new StringBuffer("");
				sb.append("<Replication");
	    		ReplicationState replication = ServerContext.getReplication(); // Replication GI
	    		// A disabled state wins over any mode value and never writes a File attribute.
	    		if(!replication.isEnabled())
	    		{
	    			sb.append(getAttrib("Mode", "DISABLED"));
	    		}
	    		else
	    		{
	    			// Mode 1 maps to SYNC, 2 to LOGGING, and every other value, such as 0 or a
	    			// negative, to UNSYNC. In each of the three cases File is added only when the
	    			// log file name is non-null and non-empty.
	    			if(replication.getMode() == 1)
	    			{
	    			    sb.append(getAttrib("Mode", "SYNC"));
	    				if(replication.getLogFile() != null && !"".equals(replication.getLogFile()))
	    				{
	    					sb.append(getAttrib("File", replication.getLogFile()));
		    			}
	    			}
	    			else if(replication.getMode() == 2)
	    			{
	    				sb.append(getAttrib("Mode", "LOGGING"));
	    				if(replication.getLogFile() != null && !"".equals(replication.getLogFile()))
	    				{
	    					sb.append(getAttrib("File", replication.getLogFile()));
	    				}
	    			}
	    			else
	    			{
	    				sb.append(getAttrib("Mode", "UNSYNC"));
	    				if(replication.getLogFile() != null && !"".equals(replication.getLogFile()))
	    				{
	    					sb.append(getAttrib("File", replication.getLogFile()));
	    				}
	    			}
	    		}
	    		
	    		sb.append("/>");
				out.write(sb.toString());
			}
			catch(Exception e)
			{
				// checkSysPwd runs inside this try, so any Exception it throws also ends up here
				// as an err element.
				out.write(MessageFormat.format("<err>{0}</err>", new Object[] {e.getMessage()}));
			}
			finally
			{
				if(out != null)
					out.close();
			}
			return null;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
		throws T
	{
		// The erased cast rethrows t with its real type; the declared return value exists only for
		// the throw expression in execute.
		throw (T) t;
	}
}
