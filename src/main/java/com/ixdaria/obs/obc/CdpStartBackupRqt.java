/*
 * Handles a client's notice that a continuous backup starts. doPost reads the body into a Param
 * first and closes the input before it opens any writer. A body that cannot be read gets the plain
 * error reply and nothing more. Otherwise it loads the user with the login name and session id,
 * checks that the backup set exists, and writes the day's job entry to the set's log. It then
 * replies SUCCESS, or EXCEPTION with the message.
 */
package com.ixdaria.obs.obc;

import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.LogEntry;
import com.ixdaria.obs.LogReader;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.RequestException;
import com.ixdaria.obs.ServerContext;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

/**
 * A client tells the server that a continuous (CDP) backup of a backup set starts: the start is
 * recorded in the set's job log as the day's CDP job, and the reply is SUCCESS.
 */
public abstract class CdpStartBackupRqt
    extends ObcRequest
{
    @SneakyThrows
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        ObcRequest.Param param;
        InputStream is = new BufferedInputStream(request.getInputStream());
        try
        {
            param = new RequestBlock().readParam(is);
        }
        catch (Exception e)
        {
            ServerContext.getLogger().logError("[CdpStartBackupRqt]", e, "", "");
            // No writer is open yet, so the error reply goes out through its own writer on the
            // response.
            writeErrorResponse(response, e);
            return;
        }
        finally
        {
            is.close();
        }
        response.setContentType("text/plain");
        Writer writer = new OutputStreamWriter(response.getOutputStream(), "UTF8");
        try
        {
            BackupSetManager bsm = ServerContext.getBackupSetManager();
            ObsUser user = bsm.loadUser(param.getLoginName(), param.getSessionId(), true, resolveServerName(request, param));
            String backupSetId = param.getBackupSet();
            if (user.getBackupSet(backupSetId) == null)
            {
                throw new RequestException("Backup Set for ID='" + backupSetId + "' not found");
            }
            // The job id is the day's date at midnight, so every CDP start on one day writes to
            // the same log entry.
            String jobId = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "-00-00-00";
            long now = System.currentTimeMillis();
            LogReader log = bsm.openLogReader(user, backupSetId, true);
            try
            {
                LogEntry job = log.get(jobId, true);
                // An entry already there keeps its first start time, and only a new entry starts
                // now. Each later start that day rewrites it as RUNNING.
                log.put(new LogEntry(user.getLoginName(), backupSetId, jobId, true, job == null ? now : job.getStartTime(), 0, now, "RUNNING"));
            }
            finally
            {
                // The log reader is closed even when get or put fails.
                log.close();
            }
            writeSuccess(writer);
        }
        catch (Exception e)
        {
            ServerContext.getLogger().logError("[CdpStartBackupRqt]", e, param.getLoginName(), "");
            writeException(writer, e);
        }
        finally
        {
            writer.close();
        }
    }
}
