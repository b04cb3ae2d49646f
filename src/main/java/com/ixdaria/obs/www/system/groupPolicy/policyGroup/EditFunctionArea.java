/*
 * Builds the function-area editing form of one policy group for a single product and group.
 * execute checks the logon, applies rights that depend on the "product" parameter, and passes the
 * session's login name on to populateForm. populateForm loads the policy group named by the "id"
 * parameter and hands over to collectFunctionAreas. That method walks the server-wide area list,
 * and for each area of the requested product and group addMatchingAreas picks the policy group's
 * own copy if it has one. addAreaBeanForUser then narrows that area's shown rights by the
 * logged-in user's copy of the same area before a bean is added.
 */
package com.ixdaria.obs.www.system.groupPolicy.policyGroup;

import com.ixdaria.afc.cpf.FunctionArea;
import com.ixdaria.afc.cpf.PolicyGroup;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.afc.util.TextUtil;
import com.ixdaria.obs.FunctionAreaList;
import com.ixdaria.obs.LoginSession;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.PolicyControlManager;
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

public class EditFunctionArea extends  StrutsAction{
    /**
     * Forwards to "system-logon" without a "system" session attribute, to "systemCannotAccess"
     * when a check fails, to "failure" on any exception, and otherwise to "success".
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {
        HttpSession lSession = request.getSession();
        //Direct user to logon page
        if ( null == lSession.getAttribute("system") )
            return( forward( mapping, "system-logon", request, response ) );   

        EditFunctionAreaForm lForm = (EditFunctionAreaForm) form;
        // The request is stored on the form before population; every FunctionAreaBean built later
        // also receives it.
        lForm.setHttpServletRequest( request );
        
        String lResourceLoginName = "";
        try {
            LoginSession lLoginSession = (LoginSession) lSession.getAttribute("system");

            PolicyControlManager lPCManager = ServerContext.getPolicyControlManager();
            User lResourceOwner = lPCManager.getUser(lLoginSession.getLoginName(), true);               

            // Two read checks always apply. The "product" parameter adds read and write on one
            // more key: product=OBM, for example, also needs both rights on OBS-PG-10007. A value
            // other than OBS, OBM or ACB adds no further check.
            if(   !Util.canAccess(request, lResourceOwner, "OBS-MM-10004", "read") 
               || !Util.canAccess(request, lResourceOwner, "OBS-PG-10001", "read")      
               || ("OBS".equals( request.getParameter( "product" )) && (!Util.canAccess(request,lResourceOwner,"OBS-PG-10006","read") 
                   || !Util.canAccess(request,lResourceOwner,"OBS-PG-10006", "write")))
               || ("OBM".equals( request.getParameter( "product" )) && (!Util.canAccess(request,lResourceOwner,"OBS-PG-10007","read")
                   || !Util.canAccess(request,lResourceOwner,"OBS-PG-10007", "write")))
               || ("ACB".equals( request.getParameter( "product" )) && (!Util.canAccess(request,lResourceOwner,"OBS-PG-10008","read")
                   || !Util.canAccess(request,lResourceOwner,"OBS-PG-10008", "write")))
              ) {
                return( forward( mapping, "systemCannotAccess", request, response ) );
            }
            
            // lResourceLoginName serves only the error log. It stays empty when the session's
            // login name and password both equal the configured admin credentials.
            if( !lLoginSession.getLoginName().equals( ServerContext.getServerConfig().getAdminLoginName() ) ||
                !lLoginSession.getPassword().equals( ServerContext.getServerConfig().getAdminPassword()) ) {
                lResourceLoginName = lLoginSession.getLoginName();
            }

            // The login name passed here is what addAreaBeanForUser later uses to look up the
            // user's own function areas.
            populateForm(lPCManager, ServerContext.getFunctionAreaList(), lForm, request, lLoginSession.getLoginName());
        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace is printed and the error logged with the resource login name, which
            // may still be empty.
            ServerContext.getLogger().logError("[EditFunctionArea] Error editing function area !! ", e, "", lResourceLoginName);
            return( forward( mapping, "failure", request, response ) );
        }

        return( forward( mapping, "success", request, response ) );
    }

    private void populateForm(PolicyControlManager aPCManager,
        FunctionAreaList aFunctionAreaList, EditFunctionAreaForm aForm,
        HttpServletRequest aRequest, String aLoginName) {

        // Every value is taken straight from the request and echoed into the form so the page can
        // submit it again; "id" also selects the policy group whose name is shown.
        String lPolicyId   = aRequest.getParameter("id");
        String lProduct    = aRequest.getParameter("product");
        String lGroup      = aRequest.getParameter("group");
        String lUserType   = aRequest.getParameter("userType");
        String lOwner      = aRequest.getParameter("owner");

        PolicyGroup lPolicyGroup = aPCManager.getPolicyGroup(lPolicyId);

        aForm.setPolicyId(lPolicyId);
        aForm.setPolicyName(lPolicyGroup.getName());
        aForm.setProduct(lProduct);
        aForm.setGroup(lGroup);
        aForm.setUserType(lUserType);
        aForm.setOwner(lOwner);

        collectFunctionAreas( aRequest, aPCManager, aFunctionAreaList, aForm,
                lPolicyGroup, lProduct, lGroup, aLoginName);
    }

    private void collectFunctionAreas(HttpServletRequest aRequest,
        PolicyControlManager aPCManager, FunctionAreaList aFunctionAreaList,
        EditFunctionAreaForm aForm, PolicyGroup aPolicyGroup, String aProduct,
        String aGroup, String aLoginName) {

        // Beans are collected in the server list's order.
        ArrayList lAreas = new ArrayList();
        String lFunctionAreaId = "";

        Collection lFuncAreas = aFunctionAreaList.getFunctionAreas();
        for (Iterator iter = lFuncAreas.iterator(); iter.hasNext();) {
            FunctionArea lArea = (FunctionArea) iter.next();

            // Only areas whose product and group equal the request parameters are used; both
            // parameters must be non-null because equals is called on them. Each matching area
            // yields at most one bean.
            if (aProduct.equals(lArea.getProduct())
                    && aGroup.equals(lArea.getGroup())) {
                //get the function id (the area found in FunctionAreaList)
                lFunctionAreaId = lArea.getId();

                addMatchingAreas( aRequest, aPolicyGroup, aProduct, aGroup,
                        lFunctionAreaId, lArea, lAreas, aLoginName);
            }
         
        }
        aForm.setFunctionAreas(lAreas);
    }

    private void addMatchingAreas(HttpServletRequest aRequest,
        PolicyGroup aPolicyGroup, String aProduct, String aGroup,
        String aFunctionAreaId, FunctionArea aFunctionArea, ArrayList aAreas,
        String aLoginName) {
        // Looks in the policy group for an area with the same ID, product and group. If one is
        // found, the group's copy, with its own show and enable flags, is used and marked matched.
        // Otherwise the server area is used and marked unmatched.
        boolean lMatchFound = false;

        Collection lFuncAreas = aPolicyGroup.getFunctionAreas();
        for (Iterator iter = lFuncAreas.iterator(); iter.hasNext();) {
            FunctionArea lArea = (FunctionArea) iter.next();

            if (aProduct.equals(lArea.getProduct()) && aGroup.equals(lArea.getGroup()) &&
                lArea.getId().equals(aFunctionAreaId)) {
                lMatchFound = true;
                //if  the group account, get the user function areas check box attributes
                addAreaBeanForUser( aRequest, lArea, lMatchFound, aAreas, aLoginName );
                // Only the first match is used, so addAreaBeanForUser runs exactly once per call
                // either way.
                break;
            }
        }

        if (!lMatchFound)
            addAreaBeanForUser( aRequest, aFunctionArea, lMatchFound, aAreas, aLoginName );
    }

    //adds a bean with the permissions of the area itself
    private void addAreaBean(HttpServletRequest aRequest, FunctionArea aArea,
        boolean aMatchFound, ArrayList aAreas) {
        // All eight show and enable flags are copied from the area unchanged.
        EditFunctionAreaForm.FunctionAreaBean lFuncBean = new EditFunctionAreaForm.FunctionAreaBean(
                aRequest, aArea.getId(), aArea.getName(), aArea
                        .getProduct(), aArea.getGroup(), aArea.getResourceKey(),
                aMatchFound, aArea.getShowRead(), aArea.getEnableRead(),
                aArea.getShowWrite(), aArea.getEnableWrite(),
                aArea.getShowExecute(), aArea.getEnableExecute(), aArea
                        .getShowDelete(), aArea.getEnableDelete());
        aAreas.add(lFuncBean);
    }
    
    //adds a bean with the given read flags, each write flag is limited by its read flag
    private void addAreaBeanWithFlags(HttpServletRequest aRequest, FunctionArea aArea,
        boolean aMatchFound, ArrayList aAreas, boolean showRead, boolean showWrite, 
        boolean showExecute, boolean showDelete) {
        // Each enable flag becomes the given show flag AND the area's enable flag. So
        // showWrite=false means write is neither shown nor enabled, whatever the area says.
        EditFunctionAreaForm.FunctionAreaBean lFuncBean = new EditFunctionAreaForm.FunctionAreaBean(
                aRequest, aArea.getId(), aArea.getName(), aArea
                        .getProduct(), aArea.getGroup(), aArea.getResourceKey(),
                aMatchFound, showRead, showRead && aArea.getEnableRead(),
                showWrite, showWrite && aArea.getEnableWrite(),
                showExecute, showExecute && aArea.getEnableExecute(), showDelete,
                showDelete && aArea.getEnableDelete());
        aAreas.add(lFuncBean);
    }

    private void addAreaBeanForUser(HttpServletRequest aRequest, FunctionArea aArea,
        boolean aMatchFound, ArrayList aAreas, String aLoginName) {
        //check the permission if the user is a group account
        PolicyControlManager lPCManager = ServerContext.getPolicyControlManager();
        // Rights are re-checked against the session user's own function areas. With no such user,
        // or no user area with this ID, the area's own flags are used unchanged.
        User lResourceOwner = lPCManager.getUser(aLoginName, true);   
        FunctionArea lArea = null;
        if(lResourceOwner != null){
            Collection lAreaList = lResourceOwner.getFunctionAreas();
            //get the matching one from the function area list
            Iterator iterator = lAreaList.iterator();
            while( iterator.hasNext() ){
                FunctionArea lUserArea = (FunctionArea) iterator.next();
                if(aArea.getId().equals(lUserArea.getId())){
                    lArea = lUserArea;
                    break;
                }
            }
            
            // Starts from the area's show flags and clears each right that the user's copy does
            // not both show and enable.
            boolean showRead          = aArea.getShowRead();
            boolean showWrite      = aArea.getShowWrite();
            boolean showExecute = aArea.getShowExecute();
            boolean showDelete    = aArea.getShowDelete();
            if(lArea != null){
                //each permission also needs the user's read and write permission
                if( !lArea.getShowRead() || !lArea.getEnableRead() ){
                    // When the user's copy shows read but does not enable it, write is cleared
                    // too. For example, user read shown but disabled hides both read and write,
                    // even if the user's write is enabled.
                    showRead = false;
                    //a readable but not writable function area also hides write
                    if(lArea.getShowRead()) showWrite = false;
                }
                
                if( !lArea.getShowWrite() || !lArea.getEnableWrite() )
                    showWrite = false;
                
                if( !lArea.getShowExecute() || !lArea.getEnableExecute() )
                    showExecute = false;
                
                //the delete right is checked against the user's function area delete (other) permission
                if( !lArea.getShowDelete() || !lArea.getEnableDelete() )
                    showDelete = false;
                        
                // When all four rights end up cleared, no bean is added, so the area drops out of
                // the page.
                if(showRead || showWrite || showExecute || showDelete )
                    addAreaBeanWithFlags( aRequest, aArea, aMatchFound, aAreas, showRead, showWrite, showExecute, showDelete);
            }else
                addAreaBean(aRequest, aArea, aMatchFound, aAreas);
                
        }else
            addAreaBean(aRequest, aArea, aMatchFound, aAreas);
    }
}
