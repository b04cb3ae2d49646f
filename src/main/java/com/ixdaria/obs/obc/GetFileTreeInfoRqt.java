/*
 * Handles a POST requesting the tree of entries under a path in a backup set, written as
 * compressed UTF-8 text between a start tag and an end tag. doPost parses the body, opens a
 * buffered gzip writer and calls writeTreeInfo. writeTreeInfo resolves the user, answers with a
 * blocked notice while the server is blocked, and otherwise passes path and type to the backup
 * file service. Failures after the start tag become error messages inside the tags. A
 * UserNotFoundException that reaches doPost is answered with writeUserNotFound.
 */
package com.ixdaria.obs.obc;

import com.ixdaria.afc.bfs.BfsException;
import com.ixdaria.obs.AccessDeniedException;
import com.ixdaria.obs.BackupFileService;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.PolicyControlManager;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.UserNotFoundException;
import com.ixdaria.obs.www.restore.AbstractRestore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

public abstract class GetFileTreeInfoRqt
    extends ObcRequest
{
    @SneakyThrows
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        ObcRequest.Param param = null;
        Writer out = null;
        try
        {
            InputStream in = null;
            try
            {
                in = new BufferedInputStream(request.getInputStream());

                param = new RequestBlock().readParam(in);
            }
            catch (Exception e)
            {
                // On a parse failure out is still null, so the method returns with nothing written
                // and the outer finally has nothing to close.
                ServerContext.getLogger().logError("[GetFileTreeInfoRqt]", e, "", "");

                if (in != null)
                {
                    in.close();
                }
                return;
            }
            finally
            {
                if (in != null)
                {
                    in.close();
                }
            }
            response.setContentType("application/octet-stream");
            // Both the response buffer and the gzip buffer use 4096 bytes; closing out in the
            // finally block flushes through both and completes the gzip stream.
            OutputStream buf = new BufferedOutputStream(response.getOutputStream(), 4096);

            OutputStream gzip = new GZIPOutputStream(buf, 4096);

            out = new OutputStreamWriter(gzip, "UTF8");

            writeTreeInfo(param, out, request);
        }
        catch (UserNotFoundException e)
        {
            // param and out are both set here, since parse failures return earlier and the
            // exception can only come out of writeTreeInfo.
            ServerContext.getLogger().logInfo("[GetFileTreeInfoRqt] No such user, " + param.getLoginName(), param.getLoginName(), "");
            writeUserNotFound(out);
            return;
        }
        catch (Throwable e)
        {
            // Any other failure is logged and printed, but no error text is added to the response.
            ServerContext.getLogger().logInfo("[GetFileTreeInfoRqt]", e, param.getLoginName(), "");
            ServerContext.getLogger().logError("[GetFileTreeInfoRqt]", e, param.getLoginName(), "");
            e.printStackTrace();
        }
        finally
        {
            if (out != null)
            {
                out.close();
            }
        }
    }

    public void writeTreeInfo(ObcRequest.Param param, Writer out, HttpServletRequest request)
    {
        BackupSetManager bsm = ServerContext.getBackupSetManager();

        String name = param.getLoginName();
        String owner = param.getOwner();
        String server = resolveServerName(request, param);
        String userKey = AccessController.resolveUserId(name, server);

        // userName is used only as the user field of the log lines in the catch blocks.
        String userName = AccessController.resolveUserId(param.getLoginName(), userKey);

        // This lookup runs before the start tag is written, so a failure here leaves the response
        // without tags and goes straight to doPost.
        ObsUser user = bsm.getUser(name, owner, userKey);

        String backupSetId = param.getBackupSet();

        String backupJob = param.getBackupJob();

        String parentPath = param.getFullPath();

        String modeParam = param.getFileType();

        // The start tag is written before the try, so the end tag in the finally block always
        // pairs with it, whether the server is blocked, an error occurs or the tree is written.
        AbstractRestore.writeStartTag(out);
        try
        {
            if (ServerContext.getServerStatus().isBlocked())
            {
                writeServerBlocked(out);
                return;
            }
            // After applyCollection the user is fetched again, and that second object is the one
            // checked and used for the tree.
            user.applyCollection(PolicyControlManager.unsetCollection);

            user = bsm.getUser(name, owner, userKey);

            bsm.checkUser(name, userKey);

            String uid = user.getLoginName();

            BackupFileService bfs = ServerContext.getBackupFileService();

            // The record call takes the current time in milliseconds, as a decimal string.
            ServerContext.getLogger().record(user, backupSetId, Long.toString(System.currentTimeMillis()), param.getBackupJob());

            bfs.writeTree(user, uid, backupSetId, parentPath, backupJob, modeParam, out);
        }
        catch (AccessDeniedException e)
        {
            ServerContext.getLogger().logError("[GetFileTreeInfoRqt]", e, userName, "");
            writeAccessDenied(out);
        }
        catch (BfsException e)
        {
            // Unlike the other branches, a BfsException is written to the client without being
            // logged.
            AbstractRestore.writeErrMsg(out, "", e.getMessage());
        }
        catch (IOException e)
        {
            ServerContext.getLogger().logError("[GetFileTreeInfoRqt] ", e, userName, "");
            AbstractRestore.writeErrMsg(out, "", e.getMessage());
        }
        catch (Exception e)
        {
            ServerContext.getLogger().logInfo("[GetFileTreeInfoRqt]", e, userName, "");
            ServerContext.getLogger().logError("[GetFileTreeInfoRqt]", e, userName, "");
            AbstractRestore.writeErrMsg(out, "", e.getMessage());
        }
        finally
        {
            AbstractRestore.writeEndTag(out);
        }
    }
}
