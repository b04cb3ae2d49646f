package com.ixdaria.obs.api;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.RequestException;
import com.ixdaria.obs.BackupFileService;
import com.ixdaria.afc.bfs.BackupFile;

import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListBackupFiles extends ApiStructsAction
{
    
    /**
     * Process the specified HTTP request, and create the corresponding HTTP response (or forward to another web component that will create it). Return an ActionForward instance describing where and how control should be forwarded, or null if the response has already been completed.
     * 
     * @param mapping The ActionMapping used to select this instance
     * @param form The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return the action forward
     * 
     * @throws Exception the exception
     */
    public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {

        // The body is XML-like text, but it is sent as text/plain, encoded as UTF-8 by the writer
        // below.
        response.setContentType( "text/plain");
        Writer writer = new java.io.OutputStreamWriter( response.getOutputStream(), "UTF8");
        try
        {
            // Any exception from the listing, including a failed checkSysPwd, becomes a single
            // <err>message</err> body. The listing writes only once, at its end, so a failure
            // never leaves a partial <Files> list before the error.
            listBackupFile( request, writer);
        }
        catch (Exception e)
        {
            // MessageFormat prints a null message as the text "null".
            writer.write( MessageFormat.format( "<err>{0}</err>", e.getMessage()));
        }
        finally
        {
            // Closing the writer also closes the response output stream, so nothing more can be
            // written after this.
            writer.close();
        }
        // Returning null tells Struts the response is already complete.
        return null; // No forward to another page
    } // End of execute()

    /**
     * List backup file.
     * 
     * @param request the request
     * @param writer the writer
     * @throws Exception the exception
     */
    private void listBackupFile( HttpServletRequest request, Writer writer) throws Exception
    {
        // This runs before any parameter is read or any lookup is made.
        checkSysPwd( request);
        BackupFileService fileService = ServerContext.getBackupFileService();
        String loginName = request.getParameter( "LoginName");
        
        // All four parameters are required, and an empty value is rejected the same way as a
        // missing one. They are checked in this order, so only the first missing one is reported.
        if( loginName == null || "".equals( loginName))
        {
            throw new RequestException( "[Error] Parameter LoginName is null/empty!");
        }
        
        String bsId = request.getParameter( "BackupSetID");
        if( bsId == null || "".equals( bsId))
        {
            throw new RequestException( "[Error] Parameter BackupSetID is null/empty!");
        }
        
        String jobId = request.getParameter( "BackupJobID");
        
        if( jobId == null || "".equals( jobId))
        {
            throw new RequestException( "[Error] Parameter BackupJobID is null/empty!");
        }
        
        String path = request.getParameter( "Path");
        if( path == null || "".equals( path))
        {
            throw new RequestException( "[Error] Parameter Path is null/empty!");
        }
    
        java.util.Collection c = fileService.listEntries( loginName, bsId, jobId, path);

        // The whole list is built in memory and written in one call at the end.
        StringBuffer strbData = new StringBuffer( "");
        strbData.append( "<Files>");
        
        for( java.util.Iterator i = c.iterator(); i.hasNext();)
        {
            write( (BackupFile)i.next(), writer, strbData);
        }
        strbData.append( "</Files>");
                
        writer.write( strbData.toString());
    }
    
    /**
     * Write.
     * 
     * @param f the f
     * @param writer the writer
     * @param strbData the strb data
     */
    private void write( BackupFile f, Writer writer, StringBuffer strbData)
    {
        strbData.append( "<File");
        // isFolder() true gives Type "D", otherwise "F".
        strbData.append( getAttrib( "Type", (f.isFolder())?"D":"F"));
        strbData.append( getAttrib( "Name", f.getName()));
        strbData.append( getAttrib( "OriginalFileSize", f.getOriginalFileSize()));
        strbData.append( getAttrib( "FileSize", f.getFileSize()));
        strbData.append( getAttrib( "BackupedByJob", f.getBackupByJob()));
        strbData.append( getAttrib( "InBackupJob", f.getInBackupJob()));
        strbData.append( getAttrib( "LastModified", f.getLastModified()));
        
        // Each entry is a self-closing File element with no children.
        strbData.append( "/>");
    }
    
}
