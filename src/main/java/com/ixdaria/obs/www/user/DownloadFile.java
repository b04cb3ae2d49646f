/*
 * Servlet that streams a client installer from the server's download directory as an attachment.
 * It chooses the file by which installer name appears in the servlet path, and GET requests are
 * handled exactly like POST.
 */
package com.ixdaria.obs.www.user;

import com.ixdaria.obs.DownloadOutputStream;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.www.Util;

import java.io.File;
import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class DownloadFile extends HttpServlet
{  
    private static final File downloadDir = new File(ServerContext.SERVER_HOME, "download");
    private static final File clientInstaller = new File(downloadDir,"obc-win.exe");
	public void doPost(HttpServletRequest request, HttpServletResponse response)
    {            
        
       try 
       {            
           //download the entire client
           String sTempFile = "";
           String sServlet = request.getServletPath();
           // For example, a servlet path containing "obm-win.exe" serves download/obm-win.exe;
           // "acb-win.exe" is checked only when the first name is absent.
           if (sServlet.indexOf("obm-win.exe") != -1)
           {
               sTempFile = "obm-win.exe";
           }   
           else
           if (sServlet.indexOf("acb-win.exe") != -1)
           {
               sTempFile = "acb-win.exe";
           }
           File file = new File(downloadDir,sTempFile);
           File absFile = file.getAbsoluteFile();
           response.setContentType("application/octet-stream");
           // The length is read from the file on disk, so the response declares its size before
           // the body is written.
           response.setContentLength((int)absFile.length());
           // The quoted file name tells the browser to save the attachment under the installer's
           // name.
           response.setHeader("Content-Disposition","attachment; filename=\"" + sTempFile + "\"");
           OutputStream os = null;
           
           try {
               os = new DownloadOutputStream(response.getOutputStream());
               Util.downloadFile(absFile,os);
           } finally {
               // Closing in finally releases the stream whether or not the copy succeeds.
               if (os != null) { os.close();}            
           }            
       }
       catch(Exception e)
       {
           // Errors are only printed, and nothing further is written to the response here.
           e.printStackTrace();
           ActionErrors errors = new ActionErrors();
           errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(e.getMessage()));
       }   
    }
    
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        doPost(request, response);            
    }
}
