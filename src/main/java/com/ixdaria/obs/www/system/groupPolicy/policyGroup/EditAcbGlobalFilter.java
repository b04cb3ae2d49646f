/*
 * Loads one global filter of the default ACB user's first backup set into the edit form. execute
 * checks the logon state and the access rights, and then calls populateForm. populateForm gets the
 * filters this login may see from buildFilterList and settles on a filter ID, using isListed to
 * check it. It then copies that filter's fields into the form, or resets them to a blank filter
 * when no filter matches. The form carries the selected ID in from the request and back out to the
 * page.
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * A struts action handler that performs the editing of global filters in the backup set of an ACB policy.
 */

public class EditAcbGlobalFilter extends StrutsAction {

    /**
     * Forwards to "user-logon" or "system-logon" when the default user or the "system" session
     * attribute is missing, to "systemCannotAccess" when any permission check fails, to "failure"
     * on any exception, and otherwise to "success" once the form is filled.
     */
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
        HttpSession session = request.getSession();
        ObsUser obsUser = null;

        // The logon page depends on whether this session is the one recorded as the
        // default-setting session: a match goes to system logon and any other session goes to user
        // logon.
        try {
            // Get current user
            obsUser = ServerContext.getDefaultUser("ACB");
            // Check the credential of the user for security measure
            if (!ServerContext.getDefaultSettingSessionId().equals(session.getId())) {
                // Direct user to logon page
                if (obsUser == null || session.getAttribute("system") == null) {
                    return (forward(mapping, "user-logon", request, response));
                }

            } else {
                // Check the credential of the user for security measure
                if (obsUser == null || session.getAttribute("system") == null) {
                    // Direct user to logon page
                    return (forward(mapping, "system-logon", request, response));
                }
            }

            // The checks above return early without the "system" attribute, so loginSession is
            // present from here on.
            LoginSession loginSession = (LoginSession) session.getAttribute("system");

            // check the resource owner's access to the backup sets
            User resourceOwner = ServerContext.getPolicyControlManager().getUser(loginSession.getLoginName(), true);

            // Access needs read on three resource keys plus write on the last one; failing any one
            // of the four checks denies the request.
            if (!Util.canAccess(request, resourceOwner, "OBS-MM-10004", "read")
                || !Util.canAccess(request, resourceOwner, "OBS-PG-10001", "read")
                || !Util.canAccess(request, resourceOwner, "OBS-PG-10012", "read")
                || !Util.canAccess(request, resourceOwner, "OBS-PG-10012", "write")) {
                // Direct user to the access denied page
                return (forward(mapping, "systemCannotAccess", request, response));
            }

            // Get the backup set ID associated with the policy group from the current user
            EditAcbGlobalFilterForm lForm = (EditAcbGlobalFilterForm) form; //get the form
            String lBackupSetId = "";

            // only the first backupset of the policy is used to display the global filter
            ArrayList lBackupSets = obsUser.getBackupSets();
            if (lBackupSets != null) {
                ArrayList backupsets = obsUser.getBackupSets();
                BackupSetItem lFirstBackupSet = (BackupSetItem) backupsets.get(0);
                lBackupSetId = lFirstBackupSet.getId();
            }

            // The filter ID comes from the submitted form; a null ID is thrown as an exception and
            // so ends on the "failure" forward.
            String lFilterId = lForm.getFilterID();
            if (lBackupSetId == null || lFilterId == null) {
                throw new Exception("Either Backup Set ID or Filter ID is null");
            }

            // The filter is taken from the first backupset of the policy group
            BackupSetItem lBackupSet = (BackupSetItem) obsUser.getBackupSets().get(0);

            if (lBackupSetId == null || lFilterId == null) {
                throw new Exception("Either Backup Set ID or Filter ID is null");
            }

            // populateForm may replace the submitted filter ID, so the page shows the ID that was
            // actually resolved.
            populateForm(lForm, lBackupSet, session);
            return (forward(mapping, "success", request, response));
        } catch (Exception e) {
            // The error is logged under the default user's login name before the failure forward.
            ServerContext.getLogger().logError("[EditAcbGlobalFilter]", e, obsUser.getLoginName(), "");
            return (forward(mapping, "failure", request, response));
        }
    }

    /**
     * Populates the form for display.
     */
    private void populateForm(
            EditAcbGlobalFilterForm aForm, BackupSetItem aBackupSet,
            HttpSession aSession) {

        // Only a non-empty list is set here and clears the no-filter flag; an empty list leaves
        // that flag as it was.
        Collection lFiltersList = buildFilterList(aBackupSet, aSession);

        if (lFiltersList != null && lFiltersList.size() > 0) {
            aForm.setGlobalFilterList(lFiltersList);
            aForm.setNoFilter(false);
        }

        // Get the selected filter ID
        String lFilterID = aForm.getFilterID();
        // Right after a filter is created, the form's own id names the filter to show. The flag is
        // then cleared so the next request goes back to using the selected filter ID.
        if (aForm.getNewGlobalFilter()) {
            lFilterID = aForm.getId();
            aForm.setNewGlobalFilter(false);
        }
        // With no selected ID the first visible filter is chosen, e.g. visible [A, B] gives A.
        // With nothing listed the method returns early and leaves the other form fields unchanged.
        if (lFilterID == null || ("".equals(lFilterID))) {
            if (aForm.getGlobalFilterList().length == 0) {
                return;
            } else {
                EditAcbGlobalFilterForm.FilterListBean lFilterListBean = (EditAcbGlobalFilterForm.FilterListBean) aForm.getGlobalFilterList()[0];
                lFilterID = lFilterListBean.getId();
                aForm.setFilterID(lFilterID);
            }
        } else {
            // An ID that the backup set lacks or that this login cannot see is replaced by the
            // first visible filter, or by "" when none is visible. For example, ID "X" with
            // visible [A] becomes A.
            if (aBackupSet.getGlobalFilter(lFilterID) == null || !isListed(lFiltersList, lFilterID)) {
                if (aForm.getGlobalFilterList().length > 0) {
                    EditAcbGlobalFilterForm.FilterListBean lFilterListBean = (EditAcbGlobalFilterForm.FilterListBean) aForm.getGlobalFilterList()[0];
                    lFilterID = lFilterListBean.getId();
                } else {
                    lFilterID = "";
                }
                aForm.setFilterID(lFilterID);
            }
        }
        // The list is set unconditionally here, even when it is empty, so the page lists exactly
        // what this login may see.
        aForm.setGlobalFilterList(lFiltersList);

        if (aBackupSet == null) {
            return;
        }

        GlobalFilter lFilter = aBackupSet.getGlobalFilter(lFilterID);

        // No matching filter: the form is reset to a blank filter whose id and filter ID are both
        // "-1", keeping only the backup set ID.
        if (lFilter == null) {
            aForm.setBackupSetId(aBackupSet.getId());
            aForm.setId("-1");
            aForm.setFilterID("-1");
            aForm.setName("");
            aForm.setApply2Dir(false);
            aForm.setApply2File(false);
            aForm.setInclude(false);
            aForm.setOnly(false);
            aForm.setTopDir("");
            aForm.setType("");
            aForm.setFilterOS("");
            aForm.setPatterns(new ArrayList());
            aForm.setOwner("");
        } else {
            aForm.setBackupSetId(aBackupSet.getId());
            aForm.setId(lFilter.getId());
            aForm.setFilterID(lFilter.getId());
            aForm.setName(lFilter.getName());
            aForm.setApply2Dir(lFilter.isApplyToDir());
            aForm.setApply2File(lFilter.isApplyToFile());
            aForm.setInclude(lFilter.isInclude());
            aForm.setOnly(lFilter.isOnly());
            aForm.setTopDir(lFilter.getTopDir());
            aForm.setType(lFilter.getType());
            aForm.setOwner(lFilter.getOwner());
            // The OS is derived from the filter ID; only windows and mac are recognised here, and
            // for any other ID filterOS is not set.
            if (GlobalFilterPolicy.isWindowsFilter(lFilter.getId())) {
                aForm.setFilterOS("windows");
            } else if (GlobalFilterPolicy.isMacFilter(lFilter.getId())) {
                aForm.setFilterOS("mac");
            }

            // Each stored pattern becomes a PatternBean, and one empty bean is appended last, so a
            // filter with two patterns yields three beans.
            ArrayList lPatterns = lFilter.getPatterns();
            ArrayList lPatternList = new ArrayList();
            for (int i = 0; lPatterns != null && i < lPatterns.size(); i++) {
                String lPatternString = ((String) lPatterns.get(i));
                EditAcbGlobalFilterForm.PatternBean lPatternBean = new EditAcbGlobalFilterForm.PatternBean(lPatternString);
                lPatternList.add(lPatternBean);
            }
            EditAcbGlobalFilterForm.PatternBean lEmptyPatternBean = new EditAcbGlobalFilterForm.PatternBean("");
            lPatternList.add(lEmptyPatternBean);
            aForm.setPatterns(lPatternList);
        }
    }

    /**
     * Linear search of the visible list by ID; a null list counts as not listed. aFilterID must be
     * non-null because equals is called on it.
     */
    private boolean isListed(Collection aFiltersList, String aFilterID) {
        if (aFiltersList == null) {
            return false;
        }
        for (Object lItem : aFiltersList) {
            if (aFilterID.equals(((EditAcbGlobalFilterForm.FilterListBean) lItem).getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The login named "admin" sees every filter. Any other login sees a filter only when the
     * access controller reports it as a system admin or as able to access the filter's owner.
     * Entries keep the backup set's order and carry only the ID and name.
     */
    private Collection buildFilterList(BackupSetItem aBackupSet, HttpSession aSession) {
        AccessController lAccessController = ServerContext.getAccessController();
        LoginSession lLoginSession = (LoginSession) aSession.getAttribute("system");

        Collection<EditAcbGlobalFilterForm.FilterListBean> lList = new ArrayList<EditAcbGlobalFilterForm.FilterListBean>();

        ArrayList<GlobalFilter> lFilters = aBackupSet.getGlobalFilters();
        for (GlobalFilter lFilter : lFilters) {
            // filter the list of user filters associated with the group account that the resource owner can access
            if (!"admin".equals(lLoginSession.getLoginName())) {
                // Not super admin, lets find out how much the user can access
                if (lAccessController.isSystemAdmin(lLoginSession.getLoginName()) ||
                     lAccessController.canAccessOwner(lLoginSession, lFilter.getOwner())) {
                    lList.add(new EditAcbGlobalFilterForm.FilterListBean(lFilter.getId(), lFilter.getName()));
                }
            } else {
                // Must be super admin, let them go
                lList.add(new EditAcbGlobalFilterForm.FilterListBean(lFilter.getId(), lFilter.getName()));
            }
        }

        return (lList);
    }

}
