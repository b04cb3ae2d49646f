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
            if (DebugSettings.debugUserLock)
            {
                ServerContext.getLogger().logInfo("[Debug:UserLock] GetFileListRqt. Thread=" + Thread.currentThread().getName(), "", "");
            }
            try
            {
                is = new BufferedInputStream(request.getInputStream());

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
                os = new GZIPOutputStream(response.getOutputStream());
                writer = new OutputStreamWriter(os, "UTF8");

                writeFileList(request, p, writer);
            }
            catch (Exception e)
            {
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
        boolean fullPath = includeFiles(request);

        boolean parentPath = includeFolders(request);

        boolean recursive = includeHidden(request);

        boolean follow = includeLinks(request);

        BackupSetManager bsm = ServerContext.getBackupSetManager();

        String name = p.getLoginName();
        String owner = p.getOwner();
        String server = resolveServerName(request, p);
        String serverName = AccessController.resolveUserId(name, server);

        ObsUser user = bsm.getUser(name, owner, serverName);

        String backupSetName = p.getBackupSet();

        String backupJob = p.getBackupJob();

        String serlvetName = baseServletName(request.getServletPath());

        String version = request.getParameter("ver");

        String clientVersion = serlvetName + "." + version;

        String client = Util.getRemoteAddr(request);

        boolean sysUserCall = !checkVersion(clientVersion, "6.0.0.0");

        try
        {
            String userName = user.getLoginName();

            BackupFileService bfs = ServerContext.getBackupFileService();

            bfs.listFiles(user, userName, backupSetName, backupJob, writer, fullPath, parentPath, recursive, follow, false, false, client, sysUserCall);
        }
        catch (BfsException h)
        {
            ServerContext.getLogger().logUserException(user, backupSetName, backupJob, h.getMessage(), clientVersion, client);

            throw h;
        }
        catch (Exception e)
        {
            ServerContext.getLogger().logUserException(user, backupSetName, backupJob, e.getMessage(), clientVersion, client);

            throw e;
        }
    }

    public abstract boolean includeFiles(HttpServletRequest paramHttpServletRequest);

    public abstract boolean includeFolders(HttpServletRequest paramHttpServletRequest);

    public abstract boolean includeHidden(HttpServletRequest paramHttpServletRequest);

    public abstract boolean includeLinks(HttpServletRequest paramHttpServletRequest);
}
