/*
 * Handles a POST that asks for a listing of entries in a backup set. It reads the request
 * parameters from the body, then streams the listing as gzip-compressed UTF-8 text. Subclasses
 * decide, through four abstract predicates, whether files, folders, hidden entries and links are
 * included. writeFileList resolves the user from login name, owner and server, then hands the
 * flags to the backup file service. A failure while reading the body is only logged, with no body
 * written; a failure while listing is logged and then written into the compressed response through
 * writeException.
 */
package com.ixdaria.obs.obc;

import com.ixdaria.afc.bfs.BfsException;
import com.ixdaria.obs.BackupFileService;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.www.Util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

public abstract class GetFileListRqt
    extends ObcRequest
{
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        new ObcRequest.Result();
        try
        {
            ObcRequest.Param p = null;
            InputStream is = null;
            Writer writer = null;
            OutputStream os = null;
            // The extra thread-name log line is produced only while the user-lock debug flag is
            // on.
            if (DebugSettings.debugUserLock)
            {
                ServerContext.getLogger().logInfo("[Debug:UserLock] GetFileListRqt. Thread=" + Thread.currentThread().getName(), "", "");
            }
            try
            {
                is = new BufferedInputStream(request.getInputStream());

                // Parsing must finish before any output is opened; on failure the method returns
                // before the content type or any body is set.
                p = new RequestBlock().readParam(is);
            }
            catch (Exception e)
            {
                ServerContext.getLogger().logError("[GetFileListRqt]", e, "", "");
                if (is != null)
                {
                    is.close();
                }
                return;
            }
            finally
            {
                if (is != null)
                {
                    is.close();
                }
            }
            response.setContentType("application/octet-stream");
            try
            {
                // The writer wraps the gzip stream, and the finally block closes the writer first;
                // closing is what finishes the gzip trailer, so a response that skipped it would
                // reach the client truncated.
                os = new GZIPOutputStream(response.getOutputStream());
                writer = new OutputStreamWriter(os, "UTF8");

                writeFileList(request, p, writer);
            }
            catch (Exception e)
            {
                // p is set here, because a parse failure has already returned; the error text goes
                // into the same compressed stream as any partial listing.
                ServerContext.getLogger().logError("[GetFileListRqt]", e, p.getLoginName(), "");
                writeException(writer, e);
            }
            finally
            {
                if (writer != null)
                {
                    writer.close();
                }
                if (os != null)
                {
                    os.close();
                }
            }
        }
        catch (Exception e)
        {
            // Any exception or error escaping the inner blocks is logged at both info and error
            // level and swallowed, so nothing propagates out of doPost.
            ServerContext.getLogger().logInfo("[GetFileListRqt]", e, "", "");
            ServerContext.getLogger().logError("[GetFileListRqt]", e, "", "");
        }
        catch (Throwable e)
        {
            ServerContext.getLogger().logInfo("[GetFileListRqt]", e, "", "");
            ServerContext.getLogger().logError("[GetFileListRqt]", e, "", "");
        }
    }

    @SneakyThrows
    public void writeFileList(HttpServletRequest request, ObcRequest.Param p, Writer writer)
    {
        // Each flag is asked of the subclass per request, so a subclass may base it on request
        // parameters or return a constant.
        boolean files = includeFiles(request);

        boolean folders = includeFolders(request);

        boolean hidden = includeHidden(request);

        boolean links = includeLinks(request);

        BackupSetManager bsm = ServerContext.getBackupSetManager();

        String name = p.getLoginName();
        String owner = p.getOwner();
        String server = resolveServerName(request, p);
        // The login name and the resolved server name together give the key that getUser uses
        // along with the owner.
        String userKey = AccessController.resolveUserId(name, server);

        ObsUser user = bsm.getUser(name, owner, userKey);

        String backupSetId = p.getBackupSet();

        String backupJob = p.getBackupJob();

        String folderVersion = getFolderVersion(request.getServletPath());

        String version = request.getParameter("ver");

        String clientVersion = folderVersion + "." + version;

        String client = Util.getRemoteAddr(request);

        boolean sysUserCall = !checkVersion(clientVersion, "6.0.0.0");

        try
        {
            String userName = user.getLoginName();

            BackupFileService bfs = ServerContext.getBackupFileService();

            // The two false arguments are fixed for this request; only the four include flags vary
            // by subclass.
            bfs.listFiles(user, userName, backupSetId, backupJob, writer, files, folders, hidden, links, false, false, client, sysUserCall);
        }
        catch (BfsException h)
        {
            // Both catch branches log the message with the client version and address, then
            // rethrow; @SneakyThrows lets checked exceptions pass without a throws clause, and
            // doPost writes them to the client.
            ServerContext.getLogger().logUserException(user, backupSetId, backupJob, h.getMessage(), clientVersion, client);

            throw h;
        }
        catch (Exception e)
        {
            ServerContext.getLogger().logUserException(user, backupSetId, backupJob, e.getMessage(), clientVersion, client);

            throw e;
        }
    }

    /**
     * The four predicates below are the only parts a subclass must supply.
     */
    public abstract boolean includeFiles(HttpServletRequest request);

    public abstract boolean includeFolders(HttpServletRequest request);

    public abstract boolean includeHidden(HttpServletRequest request);

    public abstract boolean includeLinks(HttpServletRequest request);
}
