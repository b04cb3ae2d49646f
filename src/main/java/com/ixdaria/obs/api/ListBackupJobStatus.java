package com.ixdaria.obs.api;

import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.LogEntry;
import com.ixdaria.obs.RequestException;

import java.io.Writer;
import java.text.MessageFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListBackupJobStatus extends ApiStructsAction
{
    
    /**
     * Instantiates a new list backup job status action.
     */
    public ListBackupJobStatus()
    {
        // Any exception from jbInit is printed and swallowed, so construction never fails because
        // of it.
        try
        {
            jbInit();
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }
    }
    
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
        
        // The body is XML-like text sent as text/plain in UTF-8. Any exception from the listing is
        // sent instead as <err>message</err>, and a null message prints as "null".
        response.setContentType( "text/plain");
        Writer writer = new java.io.OutputStreamWriter( response.getOutputStream(), "UTF8");
        try
        {
            listBackupJobStatus( request, writer);
        }
        catch (Exception e)
        {
            writer.write( MessageFormat.format( "<err>{0}</err>", e.getMessage()));
        }
        finally
        {
            // Closing the writer closes the response stream. The null return tells Struts the
            // response is done.
            writer.close();
        }
        return null; // No forward to another page
    } // End of execute()
    
    /**
     * List backup job status.
     * 
     * @param request the request
     * @param writer the writer
     * @throws Exception the exception
     */
    private void listBackupJobStatus( HttpServletRequest request, Writer writer) throws Exception
    {
        // This runs before any parameter is read.
        checkSysPwd( request);
        String loginName = request.getParameter( "LoginName");
        
        // A missing LoginName becomes "", and the filter below treats "" as matching every job.
        if( loginName == null)
        {
            loginName = new String( "");
        }
        
        String backupDate = request.getParameter( "BackupDate");
        if( backupDate != null && !"".equals( backupDate))
        {
            // The limit of 3 keeps any further dashes in the last part. For example, "2-3-4-5"
            // splits to ["2","3","4-5"], and parseInt then rejects "4-5". Fewer than three parts
            // is rejected here.
            String[] arr = backupDate.split( "-", 3);
            if( arr.length < 3)                    
            {
                throw new RequestException( "[Error] Parameter BackupDate is not in correct format!");
            }
            
            int y, m, d;
            // Non-numeric parts, including ones with spaces, end in the same format error as a bad
            // split.
            try
            {
                y = Integer.parseInt( arr[0]);
                m = Integer.parseInt( arr[1]);
                d = Integer.parseInt( arr[2]);
            }
            catch( Exception e)
            {
                throw new RequestException( "[Error] Parameter BackupDate is not in correct format!");
            }
            
            // check date format
            if( !DateUtil.isValidDate( y, m, d))
            {
                throw new RequestException( "[Error] Parameter BackupDate is not in correct format!");
            }
            
            // Only "Y" or "y" turns this on; a missing Cdp means false.
            boolean cdp = "Y".equalsIgnoreCase( request.getParameter( "Cdp"));
            

            // The date is passed on exactly as sent, not rebuilt from y, m and d. The same string
            // is echoed in the BackupDate attribute.
            LogEntry[] backupJob = ServerContext.getBackupSetManager().listJobs( backupDate, cdp);
            
            StringBuffer strbData = new StringBuffer( "");
            strbData.append( "<BackupJobs BackupDate=\"" + backupDate + "\" >");
            
            // A null array is reported as no jobs on that day. Null entries inside the array are
            // skipped one by one.
            if( backupJob == null)
            {
                throw new RequestException( "[Error] No Backup Job on that day");
            }
            else
            {
                for( int i=0; i<backupJob.length; i++)
                {
                    if( backupJob[i] == null)
                    {
                        continue;
                    }
                    String[] jobInfoArray = backupJob[i].getFields();
                                        
                    // Field positions used here: [0] login name, [1] backup set ID, [2] job ID,
                    // [3] and [4] start and end times in epoch milliseconds, [14] status.
                    if( loginName.equals( jobInfoArray[0]) || loginName.equals(""))
                    {
                        strbData.append( "<BackupJob" );
                        strbData.append( this.getAttrib( "ID", jobInfoArray[2]));
                        strbData.append( this.getAttrib( "LoginName", jobInfoArray[0]));
                        // A non-numeric time makes parseLong throw, which replaces the whole
                        // response with <err>.
                        strbData.append( this.getAttrib( "StartTime", DateUtil.DateToString( new Date( Long.parseLong( jobInfoArray[3])), "yyyy-MM-dd HH:mm:ss")));
                        strbData.append( this.getAttrib( "EndTime", DateUtil.DateToString( new Date( Long.parseLong( jobInfoArray[4])), "yyyy-MM-dd HH:mm:ss")));
                        strbData.append( this.getAttrib( "BackupJobStatus", jobInfoArray[14]));
                        strbData.append( this.getAttrib( "BackupSetID", jobInfoArray[1]));
                        strbData.append( "/>");
                    }
                }
            }
            strbData.append( "</BackupJobs>");
            writer.write( strbData.toString());
        }
        else
        {
            // A missing or empty BackupDate reaches this branch only after checkSysPwd has run.
            throw new RequestException( "[Error] Parameter BackupDate is null!");
        }
    }
    
    /**
     * Jb init.
     */
    private void jbInit()
    {
    }
    
}
