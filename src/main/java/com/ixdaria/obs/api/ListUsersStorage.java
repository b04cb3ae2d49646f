package com.ixdaria.obs.api;
import com.ixdaria.obs.Contact;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.BackupSetManager;

import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The Class ListUsersStorage.
 */
public class ListUsersStorage extends ApiStructsAction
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
            listUserStorage( request, writer);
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
     * List user storage.
     * 
     * @param request the request
     * @param writer the writer
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void listUserStorage( HttpServletRequest request, Writer writer) throws IOException
    {
        // This runs before any user data is read.
        checkSysPwd( request);
        
        BackupSetManager userManager = ServerContext.getBackupSetManager();
        
        // Every element must be a String login name, because each one is cast before the lookup.
        java.util.Collection c = userManager.getLoginNames();

        // let's build the xml format data
        StringBuffer strbData = new StringBuffer( "");

        strbData.append( "<Users>");
        
        // Every user is buffered before the single write at the end. A failure on any user
        // discards the whole list, and only <err> is sent.
        for( java.util.Iterator i = c.iterator(); i.hasNext();)
        {
            String loginName = (String)i.next();
            // Users are looked up through getUser(loginName) here, not getUser(loginName, true) as
            // ListUsers does.
            ObsUser user = userManager.getUser( loginName);
            
            // This is a storage-focused subset of the ListUsers attributes, in a different order;
            // DataSize comes before DataFile, for example. It has no UserType, Timezone,
            // Bandwidth, Notes or RegistrationDate.
            strbData.append( "<User");
            
            strbData.append( getAttrib( "LoginName", loginName));
            strbData.append( getAttrib( "Alias", user.getAlias()));
            strbData.append( getAttrib( "Quota", user.getQuota()));
            strbData.append( getAttrib( "EnableMSSQL", user.isMsSqlEnabled()));
            strbData.append( getAttrib( "EnableMSExchange", user.isMsExchangeEnabled()));
            strbData.append( getAttrib( "EnableOracle", user.isOracleEnabled()));
            strbData.append( getAttrib( "EnableLotusNotes", user.isLotusNotesEnabled()));
            strbData.append( getAttrib( "EnableLotusDomino", user.isLotusDominoEnabled()));
            strbData.append( getAttrib( "EnableMySQL", user.isMySqlEnabled()));
            strbData.append( getAttrib( "EnableInFileDelta", user.isInFileDeltaEnabled()));
            strbData.append( getAttrib( "EnableShadowCopy", user.isShadowCopyEnabled()));
            strbData.append( getAttrib( "EnableExchangeMailbox", user.isExchangeMailboxEnabled()));
            strbData.append( getAttrib( "ExchangeMailboxQuota", user.getExchangeMailboxQuota()));   
            strbData.append( getAttrib( "DataSize", user.getDataSize()));
            strbData.append( getAttrib( "DataFile", user.getDataFileCount()));
            strbData.append( getAttrib( "RetainSize", user.getRetainSize()));
            strbData.append( getAttrib( "RetainFile", user.getRetainFileCount()));
            strbData.append( getAttrib( "Status", user.getStatus())); 
            strbData.append( getAttrib( "ClientType", user.getClientType())); 
            strbData.append( getAttrib( "Language", user.getLanguage()));
 
            // The element is closed with ">" so Contact children can nest inside it. A user with
            // no contacts still gets an explicit </User>.
            strbData.append( ">");
            
            for( java.util.Iterator k = user.getContacts().iterator(); k.hasNext();)
            {
                // Every element of getContacts() must be a Contact, or the cast throws.
                Contact contact = (Contact)k.next();
                strbData.append("<Contact");
                
                strbData.append( getAttrib( "Name", contact.getName()));
                strbData.append( getAttrib( "Email", contact.getEmail()));
                
                strbData.append("/>");
            }
            
            strbData.append( "</User>");
        }
        strbData.append( "</Users>");
        
        writer.write( strbData.toString());
    }
    
}
