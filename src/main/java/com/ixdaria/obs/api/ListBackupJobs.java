package com.ixdaria.obs.api;

import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.BackupSetLister;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.RequestException;

import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListBackupJobs extends ApiStructsAction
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
        // The output is XML-like text sent as text/plain in UTF-8. Any exception, including from
        // checkSysPwd, is sent instead as <err>message</err>.
        Writer writer = new java.io.OutputStreamWriter( response.getOutputStream(), "UTF8");
        try
        {
            listBackupJob(request, writer);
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
     * List backup job.
     * 
     * @param request the request
     * @param writer the writer
     * @throws Exception the exception
     */
    private void listBackupJob(HttpServletRequest request, Writer writer) throws Exception
    {
        // This runs before LoginName is read or any user is looked up.
        checkSysPwd( request);
        
        BackupSetManager userManager = ServerContext.getBackupSetManager();
        String loginName = request.getParameter( "LoginName");
        
        // A missing or empty LoginName is rejected before any lookup.
        if( loginName == null || "".equals( loginName))
        {
            throw new RequestException( "[Error] Parameter LoginName is null/empty!");
        }
        
        // get user
        ObsUser user = userManager.getUser( loginName, true);
        // An unknown login name stops here with an error, before any output is built.
        if( user == null)
        {
            throw new RequestException( "[Error] no such user.");
        }
        
        // Only "Y" or "y" turns this on. The flag is passed to listJobIds and selects which job IDs are
        // listed.
        boolean cdp = "Y".equalsIgnoreCase( request.getParameter( "Cdp"));

        DateUtil.getTimeZoneFromLabel( user.getTimeZone());
        
        // get backupset id list from user
        BackupSetLister bjs = new BackupSetLister();
        // The backup set IDs for this user. Both null and an empty array take the "Not Found"
        // branch below.
        String[] ids = bjs.listBackupSets(user);
        
        StringBuffer strbData = new StringBuffer( "");
        strbData.append( "<BackupSets>");
        
        if( ids != null && ids.length > 0)
        {
            for( int i=0; ids != null && i<ids.length; i++)
            {
                String bsId = ids[i];
                // Every backup set gets its own BackupSet element, even when it has no jobs. A
                // null job array leaves the element empty.
                strbData.append( "<BackupSet ID=\"" + bsId + "\" >");
                
                // get job id list from a backupset 
                String[] job = bjs.listJobIds(user, bsId, cdp);
                for( int j=0; job != null && j<job.length; j++)
                {
                    strbData.append( "<BackupJob");
                    
                    strbData.append( this.getAttrib( "ID", job[j]));
                    
                    strbData.append( " />");
                }             
                strbData.append( "</BackupSet>");
            }
        }
        else
        {
            // With no backup sets, a "Not Found" marker is written in place of any BackupSet
            // element.
            strbData.append( "<BackupSet" + this.getAttrib( "ID", "Not Found") + " />");
        }
        
        strbData.append( "</BackupSets>");
                
        writer.write( strbData.toString());
    }
}
