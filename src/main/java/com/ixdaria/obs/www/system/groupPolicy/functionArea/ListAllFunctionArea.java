/*
 * Struts action that fills a form with the group list of a product and the function areas of one
 * group, for a logged-in system user. execute checks the "system" session attribute and two read
 * permissions, then calls prepareGroups. prepareGroups settles the product, builds the groups,
 * picks a group if needed, and calls buildFunctionAreas. buildFunctionAreas merges the system-wide
 * areas with the user's own settings. The result is sent to one of the forwards system-logon,
 * systemCannotAccess, failure or success.
 */
package com.ixdaria.obs.www.system.groupPolicy.functionArea;

import com.ixdaria.afc.cpf.FunctionArea;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.afc.util.TextUtil;
import com.ixdaria.obs.FunctionAreaList;
import com.ixdaria.obs.LoginSession;
import com.ixdaria.obs.PolicyControlManager;
import com.ixdaria.obs.ServerContext;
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

/*
 * Action to handle Function Areas
 */

public class ListAllFunctionArea extends StrutsAction {
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        // These two attributes are removed on every request, before the logon check, so they are
        // cleared even when the user is sent back to logon.
        session.removeAttribute("defaultUser");
        session.removeAttribute("acbClientType");

        // Session checking
        if (session.getAttribute("system") == null) {
            // Without a "system" LoginSession there is no logged-in system user, so no further
            // work is done.
            return forward(mapping, "system-logon", request, response);
        }

        ListAllFunctionAreaForm listForm = (ListAllFunctionAreaForm)actionForm;

        // Stays empty for the configured admin login with the matching admin password, so audit
        // entries carry no name for that account; otherwise it holds the login name.
        String loginName = "";
        try {
            LoginSession loginSession = (LoginSession)session.getAttribute("system");
            PolicyControlManager policyControlManager = ServerContext.getPolicyControlManager();
            User su = policyControlManager.getUser(loginSession.getLoginName(), true);
            // Read access is needed on both resources; failing either one denies the page.
            if (!Util.canAccess(request, su, "OBS-MM-10004", "read") || !Util.canAccess(request, su, "OBS-PC-10001", "read")) {
                return forward(mapping, "systemCannotAccess", request, response);
            }

            // for audit log message
            if (!loginSession.getLoginName().equals(ServerContext.getServerConfig().getAdminLoginName()) || !loginSession.getPassword().equals(ServerContext.getServerConfig().getAdminPassword()))
                loginName = loginSession.getLoginName();

            // For populating group list and function areas
            prepareGroups(request, listForm, loginSession.getLoginName() /*SystemUserID*/);
        } catch (Exception e) {
            e.printStackTrace();
            // Logs whatever loginName held when the exception occurred, which is still empty if
            // the failure came before it was set.
            ServerContext.getLogger().logError("[ListAllFunctionArea] Error listing all function areas !! ", e, "", loginName);
            return forward(mapping, "failure", request, response);
        }

        return forward(mapping, "success", request, response);
    }

    /*
     * Get the list of groups for the current product
     */
    private void prepareGroups(HttpServletRequest request, ListAllFunctionAreaForm form, String loginName) {
        String product = form.getProduct();
        // The default is written back to the form so that the later product comparisons and the
        // rendered page see OBS.
        if (product == null || "".equals(product)) { // default to OBS if none is given
            product = "OBS";
            form.setProduct(product);
        }

        Collection groups = new ArrayList();
        PolicyControlManager manager = ServerContext.getPolicyControlManager();
        // May be null; in that case no group or function area is filtered and system defaults are
        // shown.
        User currUser = manager.getUser(loginName, true);

        if ("OBS".equals(product)) { // OBS product
            for (int i = 0; i < FunctionArea.OBS_GROUPS.length; i++) {
                ListAllFunctionAreaForm.GroupBean groupBean = new ListAllFunctionAreaForm.GroupBean(FunctionArea.OBS_GROUPS[i], request);

                // Go through the policy group that he owned and find out whether the group is visible,
                // process only when the policy group is not hidden
                if (currUser != null) {
                    // An OBS group is shown only if at least one of the user's function areas
                    // belongs to it with showRead true. For example, with two areas in the group,
                    // one hidden and one readable, the group stays visible.
                    boolean isGroupHidden = true;
                    for (FunctionArea functionArea : (Collection<FunctionArea>)currUser.getFunctionAreas()) {
                        if (FunctionArea.OBS_GROUPS[i].equals(functionArea.getGroup()) && functionArea.getShowRead()) {
                            isGroupHidden = false;
                            break;
                        }
                    }
                    if (!isGroupHidden)
                        groups.add(groupBean);
                }
                else { // No user to filter against, show every group
                    groups.add(groupBean);
                }
            }
        }
        else if ("OBM".equals(product)) { // OBM product
            // OBM and ACB groups are listed without user filtering; any other product value leaves
            // the group list empty.
            for (int i = 0; i < FunctionArea.OBM_GROUPS.length; i++) {
                groups.add(new ListAllFunctionAreaForm.GroupBean(FunctionArea.OBM_GROUPS[i], request));
            }
        }
        else if ("ACB".equals(product)) { // ACB product
            for (int i = 0; i < FunctionArea.ACB_GROUPS.length; i++) {
                groups.add(new ListAllFunctionAreaForm.GroupBean(FunctionArea.ACB_GROUPS[i], request));
            }
        }

        form.setGroupList(groups);

        // default to the first group when the product is changed
        if ((request.getParameter("product") == null || "".equals(request.getParameter("product"))) || form.getChangeProduct()) {
            // Resets the selection to the first group when no product parameter was sent or the
            // product was just changed, so the group always belongs to the current product. This
            // assumes the list holds at least one group.
            form.setGroup(((ListAllFunctionAreaForm.GroupBean)form.getGroupList()[0]).getRawName());
        }

        buildFunctionAreas(request, manager, ServerContext.getFunctionAreaList(), form, currUser);
    }

    /*
     * Searches the system list of the functionAreas according to the product id and group and
     * add matched ones to the functionAreas array list
     */
    private void buildFunctionAreas(
        HttpServletRequest request, PolicyControlManager manager, FunctionAreaList functionAreaList, ListAllFunctionAreaForm form,
        User currUser)
    {
        Iterator listItr = null, userListItr = null;
        FunctionArea systemArea = null, userArea = null;

        Collection systemAreas = functionAreaList.getFunctionAreas();
        // The capacity is the total system count, an upper bound on the areas kept for one group.
        Collection functionAreas = new ArrayList(systemAreas.size());

        for (listItr = systemAreas.iterator(); listItr.hasNext(); ) {
            systemArea = (FunctionArea)listItr.next();
            // Only system areas matching both the form's product and its group are considered.
            // Output order follows the system list.
            if (systemArea.getProduct().equals(form.getProduct()) && systemArea.getGroup().equals(form.getGroup())) {
                userArea = null;
                if (currUser != null) {
                    for (userListItr = currUser.getFunctionAreas().iterator(); userListItr.hasNext(); ) {
                        FunctionArea userFunctionArea = (FunctionArea)userListItr.next();
                        // Matched by id; the first user area with that id wins.
                        if (systemArea.getId().equals(userFunctionArea.getId())) {
                            userArea = userFunctionArea;
                            break;
                        }
                    }
                }

                ListAllFunctionAreaForm.FunctionAreaBean functionAreaBean = null;
                // There are three cases: no user gives system defaults, a matching user area gives
                // the user's settings, and no match gives system defaults.
                if (currUser == null) { // The current system user does not have default user to operate on
                    functionAreaBean = new ListAllFunctionAreaForm.FunctionAreaBean(
                        request, systemArea.getId(), systemArea.getName(), systemArea.getDescription(), systemArea.getShowRead(),
                        systemArea.getValue(), systemArea.getValue(), systemArea.getResourceKey());
                }
                else if (userArea != null) {
                    // An area the user has hidden is left out of the list entirely, not shown as
                    // disabled.
                    if (!userArea.getShowRead()) { // Hidden function area
                        continue;
                    }
                    else { // Visible
                        // Id, name and description still come from the system area, while
                        // visibility, value (passed for both value arguments) and resource key
                        // come from the user's copy.
                        functionAreaBean = new ListAllFunctionAreaForm.FunctionAreaBean(
                            request, systemArea.getId(), systemArea.getName(), systemArea.getDescription(), userArea.getShowRead(),
                            userArea.getValue(), userArea.getValue(), userArea.getResourceKey());
                    }
                }
                else { // do not have such function area under the account, just display it
                    functionAreaBean = new ListAllFunctionAreaForm.FunctionAreaBean(
                        request, systemArea.getId(), systemArea.getName(), systemArea.getDescription(), systemArea.getShowRead(),
                        systemArea.getValue(), systemArea.getValue(), systemArea.getResourceKey());
                }

                if (functionAreaBean != null) {
                    functionAreas.add(functionAreaBean);
                }
            }
        }

        form.setFunctionAreas(functionAreas);
    }
}
