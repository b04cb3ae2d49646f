/*
 * Returns a user's function-area settings to the client, filtered by product according to the
 * request URI. When the policy control manager knows the user, the user's own areas are sent: only
 * OBM areas under a path containing "/obm", only ACB areas under "/acb", and all areas on other
 * paths. When the policy manager returns null, the server's list for that product is sent instead,
 * or an empty list on other paths. The chosen areas are collected into a FunctionAreaSettingObc
 * and written straight to the response output stream.
 */
package com.ixdaria.obs.obc;

import com.ixdaria.afc.cpf.FunctionArea;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.FunctionAreaList;
import com.ixdaria.obs.PolicyControlManager;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obx.cxp.FunctionAreaObc;
import com.ixdaria.obx.cxp.FunctionAreaSettingObc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

public abstract class GetFunctionAreaRqt
    extends ObcRequest
{
    @SneakyThrows
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        Writer writer = null;
        InputStream is = null;
        if (DebugSettings.debugUserLock)
        {
            ServerContext.getLogger().logInfo("[Debug:UserLock] GetFunctionAreaRqt. Thread=" + Thread.currentThread().getName(), "", "");
        }
        ObcRequest.Param param = null;
        try
        {
            is = new BufferedInputStream(request.getInputStream());

            param = new RequestBlock().readParam(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (is != null)
            {
                is.close();
            }
            ServerContext.getLogger().logError("[GetFunctionAreaRqt]", e, "", "");

            // A parse failure is answered through writeErrorResponse before the content type is
            // set.
            writeErrorResponse(response, e);
            return;
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }
        }
        response.setContentType("text/plain");

        // Despite its name, owner holds the resolved server name here, not the owner from the
        // request.
        String owner = resolveServerName(request, param);
        String fullName = AccessController.resolveUserId(param.getLoginName(), owner);
        try
        {
            writeFunctionAreas(param, request, response);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String userName = AccessController.resolveUserId(param.getLoginName(), fullName);

            ServerContext.getLogger().logError("[GetFunctionAreaRqt]", e, userName, "");

            // writer is never assigned before this point, so it is created here over the same
            // response output stream that writeFunctionAreas writes to.
            if (writer == null)
            {
                writer = new OutputStreamWriter(response.getOutputStream(), "UTF8");
            }
            writeException(writer, e);
        }
        finally
        {
            if (writer != null)
            {
                writer.close();
            }
        }
    }

    private void writeFunctionAreas(ObcRequest.Param param, HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        String name = param.getLoginName();
        String owner = param.getOwner();
        String server = resolveServerName(request, param);
        String userKey = AccessController.resolveUserId(name, server);

        BackupSetManager bsm = ServerContext.getBackupSetManager();

        // The returned user is not kept, but anything this lookup throws ends writeFunctionAreas
        // before any output is written.
        bsm.getUser(name, owner, userKey);

        String requestUri = request.getRequestURI();

        PolicyControlManager pm = ServerContext.getPolicyControlManager();

        FunctionAreaList fal = ServerContext.getFunctionAreaList();
        Collection list;
        FunctionAreaSettingObc settingObj = new FunctionAreaSettingObc();
        // The policy lookup key is resolved from the login name and userKey; a null result selects
        // the default-list branch.
        User u = pm.getUser(AccessController.resolveUserId(name, userKey), false);
        if (u == null)
        {
            list = new ArrayList();
            // "/obm" is tested before "/acb", so a URI containing both is treated as OBM; for
            // example "/obs/obm7/x" selects "OBM".
            if (requestUri.indexOf("/obm") != -1)
            {
                list = fal.getFunctionAreas("OBM");
            }
            else if (requestUri.indexOf("/acb") != -1)
            {
                list = fal.getFunctionAreas("ACB");
            }
            // The raw collection is cast element by element to FunctionArea while copying each
            // area's fields into a FunctionAreaObc.
            for (FunctionArea a : (Collection<FunctionArea>) list)
            {
                settingObj.addFunctionArea(new FunctionAreaObc(a.getId(), a.getName(), a.getDescription(), a.getProduct(), a.getGroup(), a.getValue(), a.getDefaultValue()));
            }
        }
        else
        {
            Collection<FunctionArea> areas = u.getFunctionAreas();
            for (FunctionArea a : areas)
            {
                // only areas of the requesting product are sent; other paths get all of them
                if (requestUri.indexOf("/obm") != -1)
                {
                    if (!"OBM".equals(a.getProduct()))
                    {
                        continue;
                    }
                }
                else if ((requestUri.indexOf("/acb") != -1) && (!"ACB".equals(a.getProduct())))
                {
                    continue;
                }
                settingObj.addFunctionArea(new FunctionAreaObc(a.getId(), a.getName(), a.getDescription(), a.getProduct(), a.getGroup(), a.getValue(), a.getDefaultValue()));
            }
        }
        // The settings are written to the raw response stream rather than through a writer.
        settingObj.write(response.getOutputStream());
    }
}
