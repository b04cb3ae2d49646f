/*
 * Serves one backup file's full entry for a GET or POST. It parses parameters from the body, looks
 * the file up by user, backup set, path, job and type, and writes it as gzip-compressed UTF-8
 * text. When the lookup returns null, a no-file marker is written instead. doGet delegates to
 * doPost, so both verbs behave the same. Parse failures go to writeErrorResponse; failures while
 * writing are logged, written into the compressed stream and, when the debug flag is set, logged
 * in more detail.
 */
package com.ixdaria.obs.obc;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.obs.BackupFileService;
import com.ixdaria.obs.AccessController;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

public abstract class GetFullBackupFileRqt
    extends ObcRequest
{
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        doPost(request, response);
    }

    @SneakyThrows
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        Writer writer = null;
        OutputStream os = null;
        ObcRequest.Param p = null;
        InputStream is = null;
        if (DebugSettings.debugUserLock)
        {
            ServerContext.getLogger().logInfo("[Debug:UserLock] GetFullBackupFileRqt. Thread=" + Thread.currentThread().getName(), "", "");
        }
        try
        {
            is = new BufferedInputStream(request.getInputStream());

            p = new RequestBlock().readParam(is);
        }
        catch (Exception e)
        {
            if (is != null)
            {
                is.close();
            }
            // The error response is written straight to the servlet response, before any content
            // type or gzip stream is set up.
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
        response.setContentType("application/octet-stream");
        // These two calls run outside the try, so anything they throw is not caught by this
        // method's handlers.
        String server = resolveServerName(request, p);
        String uniqueUserName = AccessController.resolveUserId(p.getLoginName(), server);
        try
        {
            os = new GZIPOutputStream(response.getOutputStream());
            writer = new OutputStreamWriter(os, "UTF8");
            writeFullBackupFile(p, writer, request);
            // finishWriting is reached only when writing succeeded; on failure writeException
            // takes its place in the stream.
            finishWriting(writer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The log key is built from the login name and the already resolved uniqueUserName.
            String userKey = AccessController.resolveUserId(p.getLoginName(), uniqueUserName);
            ServerContext.getLogger().logError("[GetFullBackupFileRqt]", e, userKey, "");
            writeException(writer, e);

            if (DebugSettings.logExceptionDetails)
            {
                ServerContext.getLogger().logInfo("Exception: " + e.getMessage(), userKey, "");
                if (p != null)
                {
                    ServerContext.getLogger().logInfo("username = " + p.getLoginName(), userKey, "");
                }
            }
        }
        finally
        {
            // The writer is closed before the gzip stream so buffered characters are flushed and
            // the gzip trailer is completed.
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

    private void writeFullBackupFile(ObcRequest.Param p, Writer writer, HttpServletRequest request)
        throws IOException
    {
        BackupSetManager bsm = ServerContext.getBackupSetManager();

        String name = p.getLoginName();
        String owner = p.getOwner();
        String server = resolveServerName(request, p);
        String userKey = AccessController.resolveUserId(name, server);
        ObsUser user = bsm.getUser(name, owner, userKey);

        String backupSetId = p.getBackupSet();

        String backupJob = p.getBackupJob();

        String fileFullPath = p.getFullPath();

        String modeParam = p.getFileType();
        try
        {
            BackupFileService bfs = ServerContext.getBackupFileService();
            if (DebugSettings.logBackupDetails)
            {
                // The full request details are logged only while logBackupDetails is on.
                ServerContext.getLogger().logInfo("[GetFullBackupFileRqt]" + " user = " + name + ", backup set = " + backupSetId + ", backup by job = " + backupJob + ", full path = " + fileFullPath + ", type = " + modeParam, user.getUserHome(), "");
            }
            // The lookup uses the login name held by the user object rather than the name sent in
            // the request.
            BackupFile bf = bfs.getBackupFile(user.getLoginName(), backupSetId, fileFullPath, backupJob, modeParam);
            if (bf == null)
            {
                writeNoFile(writer);
            }
            else
            {
                // All four boolean options are fixed to true for this request.
                bfs.writeBackupFile(user.getLoginName(), backupSetId, bf, writer, true, true, true, true);
            }
        }
        catch (Exception e)
        {
            // The exception is rethrown unchanged, so doPost does the logging and error output.
            throw e;
        }
    }
}
