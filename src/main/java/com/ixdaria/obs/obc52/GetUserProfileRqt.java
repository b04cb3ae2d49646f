/*
 * Serves a client's login request by loading the user named in the request body and writing that
 * user's profile as XML to the response. The user is loaded twice: the first object is used to
 * prepare backup sets for "OBM" and apply the unset policy collection, and a fresh reload is then
 * prepared and turned into the profile. When the stored session id matches the one the client
 * sent, the session key is replaced under the per-user lock. Each known failure gets its own reply
 * for clients reporting version 2.1 or above, and a generic error otherwise.
 */
package com.ixdaria.obs.obc52;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obs.AccountSuspendedException;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.PolicyControlManager;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.ServiceBlockedException;
import com.ixdaria.obs.UserLockedException;
import com.ixdaria.obs.UserNotFoundException;
import com.ixdaria.obs.obc.ObcRequest;
import com.ixdaria.obs.obc.RequestBlock;
import com.ixdaria.obs.www.Util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Get User Information Request
 * 
 * For error code please refers to {@link ObcRequest}.
 */
public class GetUserProfileRqt extends ObcRequest
{
    /**
     * Parsing the body comes first. If it fails, the error is logged and written straight to rsp,
     * and the method returns before any user lookup.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse rsp) throws IOException
    {
        Param rqt = null;
        rsp.setContentType("text/html");

        InputStream reqSt = null;

        if (DebugSettings.debugUserLock)
        {
            ServerContext.getLogger().logInfo("[Debug:UserLock] obs52.GetUserProfileRqt. Thread=" + Thread.currentThread().getName(), "", "");
        }
        
        try
        {
            reqSt = new BufferedInputStream(req.getInputStream());
            // RequestBlock turns the raw body into a Param, which supplies the login name and
            // session id used below.
            rqt = new RequestBlock().readParam(reqSt);
        }
        catch (Exception t)
        {
            ServerContext.getLogger().logError("[GetUserProfileRqt]", t, "", "");
            if (reqSt != null)
                reqSt.close();
            writeErrorResponse(rsp, t);
            return;
        }
        finally
        {
            if (reqSt != null)
                reqSt.close();
        }
        
        String userName = rqt.getLoginName();
        String sessionID = rqt.getSessionId();

        rsp.setContentType("text/html");
        ObsUser obsUser;
        XmlProfile52 profile;
        Writer wtr = null;
        
        // Clients at 2.1 or above get a specific reply per failure; older clients, and those that
        // send no version, get the generic error or message text.
        float clientFloatVersion = req.getParameter("ver") == null ? 0f : Float.parseFloat(req.getParameter("ver"));
        // The domain name comes from the login name and the host the request was addressed to, and
        // it is passed to every user lookup below.
        String domainName = AccessController.resolveUserId(userName, req.getServerName());
        String ownerInfo = AccessController.resolveUserId(userName, domainName);

        try
        {
            wtr = new OutputStreamWriter(rsp.getOutputStream(), "UTF8");
            wtr = new BufferedWriter(wtr);

            // A blocked server gets its own reply and returns early. The finally block still
            // closes the writer, which flushes the buffered reply.
            if (ServerContext.getServerStatus().isBlocked())
            {
                writeServerBlocked(wtr);
                return;
            }

            BackupSetManager bm = ServerContext.getBackupSetManager();

            try
            {
                // A UserNotFoundException from this check is ignored so the request goes on to
                // loadUser. Any other exception from it reaches the handlers below.
                bm.checkUser(userName, domainName);
            }
            catch (UserNotFoundException e) {}

            obsUser = bm.loadUser(userName, sessionID, true, domainName);
            
            bm.prepareBackupSets(obsUser, "OBM");
            obsUser.applyCollection(PolicyControlManager.unsetCollection);
            
            // The profile, the session handling and both saves work on this second loaded object,
            // not on the one prepared above.
            obsUser = bm.loadUser(userName, sessionID, true, domainName);
            bm.prepareUser(obsUser, userName);

            profile = new XmlProfile52(obsUser);

            String currentSessionID = obsUser.getSessionId();

            // Example: stored "abc", sent "abc" gives a session key of hashPwd("abc") and a
            // profile id of "abc". Stored "" or "xyz" skips the lock and gives the profile the
            // sent id as is.
            if (!"".equals(currentSessionID) && currentSessionID.equals(sessionID))
            {
                try
                {
                    // Changes are applied only if lock returns true; otherwise the profile keeps
                    // no session id from this branch. The unlock in finally runs either way.
                    if (ServerContext.getUserLockManager().lock(userName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName()))
                    {
                        if (DebugSettings.debugUserLock)
                        {
                            ServerContext.getLogger().logInfo("[Debug:UserLock] obc52.GetUserProfileRqt. Thread=" + Thread.currentThread().getName(), ownerInfo, "");
                        }
                        
                        obsUser.setSessionKey(StringUtil.hashPwd(currentSessionID));
        
                        // Without concurrent login, the stored id is cleared once its hash is kept
                        // as the session key.
                        if (!obsUser.isConcurrentLogin())
                            obsUser.setSessionId("");
        
                        obsUser.save();
                        profile.setSessionId(currentSessionID);
                    }
                }
                finally
                {
                    ServerContext.getUserLockManager().unlock(userName, Thread.currentThread().getName(), "[Debug:UserLock]", Thread.currentThread().getName());
                }
            }
            else
                profile.setSessionId(sessionID);

            // A concurrent-login user whose stored id is empty takes the id the client sent.
            if (obsUser.isConcurrentLogin() && "".equals(obsUser.getSessionId()))
                obsUser.setSessionId(sessionID);

            obsUser.setStatus("ENABLE");
            
            // The profile is written only after this save succeeds. If the save throws, the
            // matching handler replies instead.
            obsUser.save();
            profile.write(wtr);
        }
        catch (UserNotFoundException e)
        {
            ServerContext.getLogger().logError("[GetUserProfileRqt]", e, ownerInfo, "");
            if (clientFloatVersion >= 2.1f)
                writeUserNotFound(wtr);
            else
                writeError(wtr, e);
        }
        catch (UserLockedException e)
        {
            // lockBackupUser returns a code. If that code means the account is disabled, the
            // disabled reply is sent whatever the client version.
            int errorCode = Util.lockBackupUser(req, userName, domainName, ownerInfo, true, e.getMessage(), "OBC");
            if (isAccountDisabled(errorCode))
            {
            	writeAccountDisabled(wtr);
            	return;
            }
            if (clientFloatVersion >= 2.1f)
                writeLoginFailed(wtr);
            else
                writeError(wtr, e.getMessage());
        }
        catch (ServiceBlockedException e)
        {
            ServerContext.getLogger().logError("[GetUserProfileRqt]", e, ownerInfo, "");
            if (clientFloatVersion >= 2.1f)
                writeServiceBlocked(wtr);
            else
                writeError(wtr, e);
        }
        catch (AccountSuspendedException e)
        {
            ServerContext.getLogger().logError("[GetUserProfileRqt]", e, ownerInfo, "");
            if (clientFloatVersion >= 2.1f)
                writeAccountSuspended(wtr);
            else
                writeError(wtr, e);
        }
        catch (Exception e)
        {
            ServerContext.getLogger().logError("[GetUserProfileRqt]", e, ownerInfo, "");
            if (clientFloatVersion >= 2.1f)
                writeException(wtr, e);
            else
                writeError(wtr, e);
        }
        finally
        {
            // Closing the BufferedWriter flushes any reply written by the branches above.
            if (wtr != null)
                wtr.close();
        }
    }
}
