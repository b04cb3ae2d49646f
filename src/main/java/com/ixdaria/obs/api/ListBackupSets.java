package com.ixdaria.obs.api;

import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.RequestException;

import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListBackupSets extends ApiStructsAction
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

        response.setContentType( "text/plain");
        // The output is XML-like text sent as text/plain in UTF-8. Any exception is sent instead
        // as <err>message</err>, and a null message prints as "null".
        Writer writer = new java.io.OutputStreamWriter( response.getOutputStream(), "UTF8");
        try
        {
            listBackupSets(request, writer);
        }
        catch (Exception e)
        {
            writer.write( MessageFormat.format( "<err>{0}</err>", e.getMessage()));
        }
        finally
        {
            // Closing the writer ends the response stream. The null return tells Struts not to
            // forward.
            writer.close();
        }
        return null; // No forward to another page
    } // End of execute()

    /**
     * List backup sets.
     * 
     * @param request the request
     * @param writer the writer
     * @throws Exception the exception
     */
    private void listBackupSets(HttpServletRequest request, Writer writer) throws Exception
    {
        // This runs before LoginName is read.
        checkSysPwd( request);
        BackupSetManager userManager = ServerContext.getBackupSetManager();
        String loginName = request.getParameter( "LoginName");

        // A missing or empty LoginName is rejected before the user lookup.
        if( loginName == null || "".equals( loginName))
        {
            throw new RequestException( "[Error] Parameter LoginName is null/empty!");
        }
        
        // The user's backup sets are taken straight from the getUser result.
        java.util.Collection c = userManager.getUser( loginName, true).getBackupSets();

        StringBuffer strbData = new StringBuffer( "");
        // When the collection is empty, the output is just an empty <BackupSets></BackupSets>.
        strbData.append( "<BackupSets>");
        
        for( java.util.Iterator i = c.iterator(); i.hasNext();)
        {
            // Every element of the collection must be a BackupSetItem, or the cast throws and the whole
            // response becomes <err>.
            BackupSetItem bs = (BackupSetItem)i.next();
            strbData.append( "<BackupSet");
            // Each set gives ID, Name and Type, always in this order.
            strbData.append( getAttrib( "ID", bs.getId()));
            strbData.append( getAttrib( "Name", bs.getName()));
            strbData.append( getAttrib( "Type", bs.getType()));
            strbData.append( " />");
        }
        strbData.append( "</BackupSets>");
                
        writer.write( strbData.toString());
    }
}
