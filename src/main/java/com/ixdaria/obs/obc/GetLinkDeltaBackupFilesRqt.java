/*
 * Serves, for a GET or POST, the backup file reached through a link together with related files,
 * as gzip-compressed UTF-8 text. After parsing, the file type must be "I" or "D"; any other value
 * produces an error text instead. writeLinkDeltaFiles looks up the linked file and puts its
 * previous file, when there is one, and then the file itself into a list. That list goes to the
 * backup file service's delta collection, and whatever it holds afterwards is written out.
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
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

public class GetLinkDeltaBackupFilesRqt
    extends ObcRequest
{
    public GetLinkDeltaBackupFilesRqt()
    {
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        doPost(request, response);
    }

    @SneakyThrows
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        InputStream is = null;
        OutputStream os = null;
        Writer writer = null;
        if (DebugSettings.debugUserLock)
        {
            ServerContext.getLogger().logInfo("[Debug:UserLock] GetLinkDeltaBackupFilesRqt. Thread=" + Thread.currentThread().getName(), "", "");
        }
        ObcRequest.Param param = null;
        try
        {
            is = new BufferedInputStream(request.getInputStream());

            // The content type is set before parsing, so it is already in place when a parse
            // failure is answered with the error message.
            response.setContentType("application/octet-stream");

            param = new RequestBlock().readParam(is);
        }
        catch (Exception e)
        {
            if (is != null)
            {
                is.close();
            }
            writeErrorResponse(response, e.getMessage());
            return;
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }
        }
        BackupSetManager bsm = ServerContext.getBackupSetManager();

        String name = param.getLoginName();
        String owner = param.getOwner();
        String server = resolveServerName(request, param);
        String userKey = AccessController.resolveUserId(name, server);

        String backupSetId = param.getBackupSet();

        String backupJob = param.getBackupJob();

        String targetPath = param.getLinkName();

        String modeParam = param.getFileType();

        String sourcePath = param.getFullPath();
        try
        {
            os = new GZIPOutputStream(response.getOutputStream());
            writer = new OutputStreamWriter(os, "UTF8");

            // For example, a type of "F" writes the error text, while "I" or "D" goes on to the
            // user lookup.
            if (!("I".equals(modeParam)) && (!("D".equals(modeParam))))
            {
                writeError(writer, "The file type should be I or D");
            }
            else
            {
                // The user is looked up only after the type check and inside the try, so a lookup
                // failure is written to the client as an error text.
                ObsUser user = bsm.getUser(name, owner, userKey);

                writeLinkDeltaFiles(user, backupSetId, backupJob, targetPath, modeParam, sourcePath, writer);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String userName = AccessController.resolveUserId(name, userKey);

            ServerContext.getLogger().logError("[GetLinkDeltaBackupFilesRqt]", e, userName, "");
            String msg = e.getMessage();
            // When the exception has no message, the class name is sent instead, so the client
            // always receives some text.
            if (msg == null)
            {
                msg = e.getClass().getName();
                writeError(writer, msg);
            }
            else
            {
                writeError(writer, msg);
            }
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

    private void writeLinkDeltaFiles(ObsUser user, String backupSetId, String backupJob, String targetPath, String modeParam, String sourcePath, Writer writer)
        throws IOException
    {
        BackupFileService bfs = ServerContext.getBackupFileService();

        BackupFile bf = bfs.getLinkedBackupFile(user.getLoginName(), backupSetId, targetPath, sourcePath, modeParam, backupJob);

        // 50 is only the initial capacity; the list grows as collectDeltaFiles needs.
        ArrayList parents = new ArrayList(50);

        // The previous file, when present, is added before the linked file, so it comes first in
        // the list that is written.
        BackupFile previousbf = bfs.getPreviousBackupFile(user.getLoginName(), backupSetId, bf);
        if (previousbf != null)
        {
            parents.add(previousbf);
        }
        parents.add(bf);

        // The linked file's full backup job is passed along with the source path; parents is
        // handed in so the service can extend it before writing.
        bfs.collectDeltaFiles(user.getLoginName(), backupSetId, parents, bf, sourcePath, bf.getFullBackupJob(), true);

        bfs.writeBackupFiles(writer, user, backupSetId, parents);
    }
}
