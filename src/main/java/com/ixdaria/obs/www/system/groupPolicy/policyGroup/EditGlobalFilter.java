/*
 * Loads one global filter of the default OBM user into the edit form. The filter may sit in any of
 * that user's backup sets, and the form's filter mode picks "normal" or "cdp" filters. execute
 * checks the logon state and the mode-dependent rights, copies a valid filterMode parameter into
 * the form and calls populateForm. populateForm gets the visible filters of all backup sets from
 * buildFilterList and resolves the selected ID with isListed. findBackupSetByFilter then finds the
 * backup set holding that ID, and the filter's fields, or blank values, are copied into the form.
 * Every helper reads the mode from the form, so a mode other than normal or cdp lists no filters.
 */
package com.ixdaria.obs.www.system.groupPolicy.policyGroup;

import com.ixdaria.afc.cpf.GlobalFilterPolicy;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.GlobalFilter;
import com.ixdaria.obs.LoginSession;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.www.StrutsAction;
import com.ixdaria.obs.www.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * A struts action handler that performs the editing of global filters in a Policy.
 */

public class EditGlobalFilter extends StrutsAction
{
    /**
     * Forwards to "user-logon" or "system-logon" when the default user or the "system" session
     * attribute is missing, to "systemCannotAccess" when a check fails, to "failure" on any
     * exception, and otherwise to "success".
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {        
        HttpSession lSession = request.getSession();
        ObsUser  lObsUser    = null;
        
        try
        {
            // Get current user
            lObsUser = ServerContext.getDefaultUser( "OBM" );
            // Check the credential of the user for security measure
            if (!ServerContext.getDefaultSettingSessionId().equals(lSession.getId()))
            {
                // Direct user to logon page
                if ((lObsUser == null) || (lSession.getAttribute("system") == null))
                    return (forward(mapping, "user-logon", request, response));

            }
            else
            {
                // Check the credential of the user for security measure
                if ((lObsUser == null) || (lSession.getAttribute("system") == null))
                    // Direct user to logon page
                    return (forward(mapping, "system-logon", request, response));
            }
                    
            // Reached only with the "system" attribute present, as both logon checks above return
            // without it.
            LoginSession lLoginSession = (LoginSession)lSession.getAttribute( "system" );    
            
     // check the resource owner's access to the backup sets
            User lResourceOwner = ServerContext.getPolicyControlManager().getUser( lLoginSession.getLoginName(), true );                
        
            // Two read checks always apply. filterMode=normal adds read and write on OBS-PG-10010,
            // and filterMode=cdp adds them on OBS-PG-10011. Any other value adds no further check.
            if(  !Util.canAccess( request, lResourceOwner, "OBS-MM-10004", "read" ) 
                || !Util.canAccess( request, lResourceOwner, "OBS-PG-10001", "read" )
                || ("normal".equals( request.getParameter( "filterMode" ) ) && (!Util.canAccess( request, lResourceOwner, "OBS-PG-10010", "read" )
                    || !Util.canAccess( request, lResourceOwner, "OBS-PG-10010", "write" )) ) 
                || ("cdp".equals( request.getParameter( "filterMode" ) ) && (!Util.canAccess( request, lResourceOwner, "OBS-PG-10011", "read" )
                    || !Util.canAccess( request, lResourceOwner, "OBS-PG-10011", "write" )) )
              )                            
            {
                // Direct user to the access denied page
                return( forward( mapping, "systemCannotAccess", request, response ) );
            }
        
            
            // Apply the filter mode from the request
            EditGlobalFilterForm lForm   = (EditGlobalFilterForm)form;//get the form
            String lFilterMode = request.getParameter( "filterMode" );
            // Only "normal" or "cdp" change the form's mode, and isCdpFilter becomes true only for
            // cdp. Any other value leaves the mode the form already holds.
            if( lFilterMode != null && ("normal".equals( lFilterMode ) || "cdp".equals( lFilterMode )) )
            {
                lForm.setFilterMode( lFilterMode );
                lForm.setIsCdpFilter( "cdp".equals(lFilterMode) );
            }
            
            // A null filter ID is thrown as an exception and so ends on the "failure" forward.
            String lFilterId = lForm.getFilterID();
            if(   lFilterId == null )
                throw new Exception( "Filter ID is null" );
            
            populateForm( lForm, lObsUser, lSession );
        }
        catch(Exception e)
        {
            // The error is logged under the default user's login name.
            ServerContext.getLogger().logError( "[EditGlobalFilter]", e, lObsUser.getLoginName(), "" );
            return (forward(mapping, "failure", request, response) );
        }

        return( forward( mapping, "success", request, response ) );
    }

    /**
     * Populates the form for display.
     */
    private void populateForm(
        EditGlobalFilterForm aForm, ObsUser aObsUser, HttpSession aSession)
    {
        BackupSetItem lBackupSet = null;
        ArrayList lBackupSetList = aObsUser.getBackupSets();

        // The list spans every backup set in list order, so its first entry comes from the
        // earliest backup set that has a visible filter in this mode.
        Collection lFiltersList = buildFilterList( lBackupSetList, aForm.getFilterMode(), aSession );

        if( lFiltersList != null && lFiltersList.size() > 0 )
        {
            // Only a non-empty list is set here and clears the no-filter flag; an empty list
            // leaves that flag as it was.
            aForm.setGlobalFilterList( lFiltersList );
            aForm.setNoFilter( false );
        }

        // Get the selected filter ID
        String lFilterID = aForm.getFilterID();
        // Right after a filter is created, the form's own id names the filter to show, and the
        // flag is cleared so later requests use the selected ID again.
        if( aForm.getNewGlobalFilter() )
        {
            lFilterID = aForm.getId();
            aForm.setNewGlobalFilter(false);
        }
        // With no selected ID the first visible filter is chosen. With nothing listed the method
        // returns and leaves the other form fields unchanged.
        if(   lFilterID == null 
           || "".equals(lFilterID) )
        {
            if( aForm.getGlobalFilterList().length == 0 )
            {
                return;
            }
            else
            {
                EditGlobalFilterForm.FilterListBean lFilterListBean = (EditGlobalFilterForm.FilterListBean)aForm.getGlobalFilterList()[0];
                lFilterID            = lFilterListBean.getId();
                aForm.setFilterID(    lFilterID );
            }
        }
        else
        {
            // An explicit ID is kept only if a backup set is found for it, this login can see it,
            // and that backup set holds it in the current mode. An ID held by no backup set is
            // also absent from the visible list, so it is replaced by the first visible filter, or
            // by "" when none is visible.
            lBackupSet = findBackupSetByFilter( lFilterID, lBackupSetList, aForm );
            
            if(    lBackupSet == null
                || !isListed( lFiltersList, lFilterID )
                || ( "normal".equals( aForm.getFilterMode() ) && lBackupSet.getGlobalFilter( lFilterID ) == null )
                || ( "cdp".equals( aForm.getFilterMode() ) && lBackupSet.getCdpGlobalFilter( lFilterID ) == null ) )
            {
                if( aForm.getGlobalFilterList().length > 0 )
                {
                    EditGlobalFilterForm.FilterListBean lFilterListBean = (EditGlobalFilterForm.FilterListBean)aForm.getGlobalFilterList()[0];
                    lFilterID = lFilterListBean.getId();
                }
                else
                    lFilterID = "";
                aForm.setFilterID( lFilterID );
            }
        }
        // The list is set unconditionally, even when it is empty.
        aForm.setGlobalFilterList( lFiltersList );
        
        // The backup set is looked up again because the ID may have changed above. It is null only
        // when the user has no backup sets, and then the method returns.
        lBackupSet = findBackupSetByFilter( lFilterID, lBackupSetList, aForm );   

        if( lBackupSet == null ) 
            return;
            
        GlobalFilter lFilter = null;
        
                    
        // The mode picks the filter collection; any other mode leaves lFilter null, which gives
        // the blank form.
        if( "normal".equals( aForm.getFilterMode() ) )
            lFilter = lBackupSet.getGlobalFilter(lFilterID);
        else if( "cdp".equals( aForm.getFilterMode() ) )
            lFilter = lBackupSet.getCdpGlobalFilter(lFilterID);            
                    
        // No matching filter: the form shows a blank filter with id and filter ID "-1", but still
        // takes the backup set's ID and type.
        if( lFilter == null )
        {
            aForm.setBackupSetId( lBackupSet.getId() );
            aForm.setId( "-1" );
            aForm.setFilterID( "-1" );
            aForm.setName( "" );
            aForm.setApply2Dir( false );
            aForm.setApply2File( false );
            aForm.setInclude( false );
            aForm.setOnly( false );
            aForm.setTopDir( "" );
            aForm.setType( "" );
            aForm.setBackupSetType( lBackupSet.getType() );
            aForm.setFilterOS( "" );
            aForm.setPatterns( new ArrayList() );
            aForm.setOwner( "" );
        }
        else
        {
            aForm.setBackupSetId( lBackupSet.getId() );
            aForm.setId( lFilter.getId() );
            aForm.setFilterID( lFilter.getId() );
            aForm.setName( lFilter.getName() );
            aForm.setApply2Dir( lFilter.isApplyToDir() );
            aForm.setApply2File( lFilter.isApplyToFile() );
            aForm.setInclude( lFilter.isInclude() );
            aForm.setOnly( lFilter.isOnly() );
        
            aForm.setTopDir( lFilter.getTopDir() );
            aForm.setType( lFilter.getType() );
            aForm.setBackupSetType( lBackupSet.getType() );
            aForm.setOwner( lFilter.getOwner() );
            // Windows, mac, linux and netware are recognised from the filter ID; for any other ID
            // filterOS is not set.
            if( GlobalFilterPolicy.isWindowsFilter(lFilter.getId()) )
            {
                aForm.setFilterOS( "windows" );
            }
            else if( GlobalFilterPolicy.isMacFilter(lFilter.getId()) )
            {
                aForm.setFilterOS( "mac" );
            }
            else if( GlobalFilterPolicy.isLinuxFilter(lFilter.getId()) )
            {
                aForm.setFilterOS( "linux" );
            }
            else if( GlobalFilterPolicy.isNetwareFilter(lFilter.getId()) )
            {
                aForm.setFilterOS( "netware" );
            }
        
            // Each stored pattern becomes a bean, and one empty bean is appended last, so a filter
            // with two patterns yields three beans.
            ArrayList lPatterns = lFilter.getPatterns();
            ArrayList lPatternList = new ArrayList();
            for( int i = 0; lPatterns != null && i < lPatterns.size(); i++ )
            {
                String lPatternString = (String)lPatterns.get(i);
                EditGlobalFilterForm.PatternBean lPatternBean = new EditGlobalFilterForm.PatternBean(lPatternString);
                lPatternList.add( lPatternBean );
            }
            EditGlobalFilterForm.PatternBean lEmptyPatternBean = new EditGlobalFilterForm.PatternBean("");
            lPatternList.add( lEmptyPatternBean );
            aForm.setPatterns( lPatternList );
        }
    }

    /**
     * Linear search of the visible list by ID; a null list counts as not listed. aFilterID must be
     * non-null because equals is called on it.
     */
    private boolean isListed( Collection aFiltersList, String aFilterID )
    {
        if( aFiltersList == null )
            return false;
        for( Iterator iterator = aFiltersList.iterator(); iterator.hasNext(); )
        {
            EditGlobalFilterForm.FilterListBean lBean = (EditGlobalFilterForm.FilterListBean)iterator.next();
            if( aFilterID.equals( lBean.getId() ) )
                return true;
        }
        return false;
    }

    /**
     * The login named "admin" sees every filter. Any other login sees a filter only when the
     * access controller reports it as a system admin or as able to access the filter's owner.
     * Entries carry only the ID and name.
     */
    private Collection buildFilterList( ArrayList aBackupSetList, String aFilterMode, HttpSession aSession )
    {
        AccessController lAccessController = ServerContext.getAccessController();
        LoginSession lLoginSession = (LoginSession)aSession.getAttribute( "system" );
        
        Collection<EditGlobalFilterForm.FilterListBean> lList = new ArrayList<EditGlobalFilterForm.FilterListBean>();

        for( Iterator iterator = aBackupSetList.iterator(); iterator.hasNext(); )
        {
            // The empty list stands in for any mode other than normal or cdp, so such a backup set
            // adds nothing.
            ArrayList<GlobalFilter> lFilters = new ArrayList<GlobalFilter>();            
            BackupSetItem lBackupSet = (BackupSetItem)iterator.next();
            
            if( "normal".equals( aFilterMode ) )
                lFilters = lBackupSet.getGlobalFilters();
            else if( "cdp".equals( aFilterMode ) )
                lFilters = lBackupSet.getCdpGlobalFilters();
            
            for( Iterator filterIterator = lFilters.iterator(); filterIterator.hasNext(); )
            {
                GlobalFilter lFilter = (GlobalFilter)filterIterator.next();
                
                // filter the list of user filters associated with the group account that the resource owner can access
                if (!"admin".equals(lLoginSession.getLoginName())) {
                    // Not super admin, lets find out how much the user can access
                    if ( lAccessController.isSystemAdmin(lLoginSession.getLoginName()) || 
                            lAccessController.canAccessOwner(lLoginSession, lFilter.getOwner()) ) { 
                        lList.add( new EditGlobalFilterForm.FilterListBean( lFilter.getId(), lFilter.getName() ) );
                    }
                } else {
                    // Must be super admin, let them go
                    lList.add( new EditGlobalFilterForm.FilterListBean( lFilter.getId(), lFilter.getName() ) );
                }
            }
        }
                        
        return( lList );
    }
    
    /**
     * Returns the first backup set whose filters in the form's mode include the ID. If none does,
     * it returns the first backup set, or null when the list is empty. With sets [S1, S2], an ID
     * held only by S2 gives S2, and an ID held by neither gives S1.
     */
    private BackupSetItem findBackupSetByFilter( String aFilterId, ArrayList aBackupSetList, EditGlobalFilterForm aForm  )
    {
        BackupSetItem lDefaultBackupSet = null;
        if( !aBackupSetList.isEmpty() )
            lDefaultBackupSet = (BackupSetItem)aBackupSetList.get(0);
        
        for( Iterator iterator = aBackupSetList.iterator(); iterator.hasNext(); )
        {
            BackupSetItem lBackupSet = (BackupSetItem)iterator.next();
            ArrayList<GlobalFilter> lFilters = new ArrayList(); 
            
            if( "normal".equals( aForm.getFilterMode() ) )
                lFilters = lBackupSet.getGlobalFilters();
            else if( "cdp".equals( aForm.getFilterMode() ) )
                lFilters = lBackupSet.getCdpGlobalFilters();            
                
            for( Iterator filterIterator = lFilters.iterator(); filterIterator.hasNext(); )
            {
                GlobalFilter lFilter = (GlobalFilter)filterIterator.next();
                // A null aFilterId simply never matches, because it is passed as the argument to
                // equals.
                if( lFilter.getId().equals( aFilterId ) )
                    return( lBackupSet );
            }
        }
        return( lDefaultBackupSet );
    }
}
