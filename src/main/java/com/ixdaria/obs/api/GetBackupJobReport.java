/*
 * Serves one backup job's report as XML-style text in a plain-text HTTP response through a Struts
 * action. execute opens a UTF-8 writer on the response and passes it to getBackupJobReport. That
 * method runs checkSysPwd, checks the parameters, looks up the user and gets the full report from
 * a FileStatisticsCalculator. writeBackupJobReport then builds the whole document in one
 * StringBuffer: header totals become attributes, and write adds one child element per entry for
 * each section. Any exception along the way is written as a single <err> element in place of the
 * report, and the writer is closed in every case.
 */
package com.ixdaria.obs.api;

import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.obs.BackupJobReport;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.FileStatisticsCalculator;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ReportLine;
import com.ixdaria.obs.RequestException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetBackupJobReport extends ApiStructsAction
{
    /**
     * Writes the body directly and returns null, so Struts forwards to no page. Errors reach the
     * client as ordinary output, since no error status is set.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            response.setContentType("text/plain");
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(response.getOutputStream(), "UTF8");

            try
            {
                this.getBackupJobReport(request, outputstreamwriter);
            }
            catch(Exception exception)
            {
                // MessageFormat inserts the message as plain text, and a message-less exception
                // gives <err>null</err>. The report is written in one call, so a failure while
                // building it leaves only this element in the body.
                outputstreamwriter.write(MessageFormat.format("<err>{0}</err>", new Object[] { exception.getMessage() }));
            }
            finally
            {
                // Closing flushes any buffered characters to the response stream. An IOException
                // raised here escapes to the outer catch.
                outputstreamwriter.close();
            }

            return null;
        }
        catch(Throwable throwable)
        {
            // Checked failures, such as an IOException from getOutputStream or close, are rethrown
            // unchanged even though execute declares none.
            throw sneakyThrow(throwable);
        }
    }

    private void getBackupJobReport(HttpServletRequest request, Writer writer) throws Exception
    {
        // Runs before any parameter is read, so a request that fails checkSysPwd gets that
        // exception's message as the <err> text.
        checkSysPwd(request);
        BackupSetManager userManager = ServerContext.getBackupSetManager();

        // LoginName, BackupSetID and BackupJobID are all required. A null or empty value throws a
        // RequestException, and its message becomes the <err> text.
        String loginName = request.getParameter("LoginName");

        if(loginName == null || "".equals(loginName)) throw new RequestException("[Error] Parameter LoginName is null/empty!");

        String backupSetId = request.getParameter("BackupSetID");
        if(backupSetId == null || "".equals(backupSetId)) throw new RequestException("[Error] Parameter BackupSetID is null/empty!");

        String backupJobId = request.getParameter("BackupJobID");
        if(backupJobId == null || "".equals(backupJobId)) throw new RequestException("[Error] Parameter BackupJobID is null/empty!");

        ObsUser user = userManager.getUser(loginName, true);
        if(user == null) throw new RequestException("[Error] no such user.");

        // Cdp is optional: only Y in either case turns it on, and a missing parameter gives false.
        boolean cdp = "Y".equalsIgnoreCase(request.getParameter("Cdp"));
        BackupJobReport report = new FileStatisticsCalculator().getReport(user, backupSetId, backupJobId, cdp);

        writeBackupJobReport(writer, report, backupSetId, backupJobId);
    }

    private void writeBackupJobReport(Writer writer, BackupJobReport report, String backupSetId, String backupJobId) throws IOException
    {
        // Everything is appended here first, so the writer receives either the complete element or
        // nothing from this method.
        StringBuffer stringbuffer = new StringBuffer("");

        stringbuffer.append("<BackupJob");
        stringbuffer.append(getAttrib("ID", backupJobId));
        stringbuffer.append(getAttrib("StartTime", DateUtil.DateToString(report.startTime, "yyyy-MM-dd HH:mm:ss")));
        stringbuffer.append(getAttrib("EndTime", DateUtil.DateToString(report.endTime, "yyyy-MM-dd HH:mm:ss")));
        stringbuffer.append(getAttrib("BackupJobStatus", report.status));
        // Counts and sizes are copied from report fields, not from the sizes of the lists written
        // below, so the two are not cross-checked here.
        stringbuffer.append(getAttrib("NumOfWarnEntries", report.warnCount));
        stringbuffer.append(getAttrib("NumOfErrorEntries", report.errorCount));
        stringbuffer.append(getAttrib("NumOfNewFiles", report.newFileCount));
        stringbuffer.append(getAttrib("TotalNewFilesSize", report.newFileSize));
        stringbuffer.append(getAttrib("NumOfUpdatedFiles", report.updateFileCount));
        stringbuffer.append(getAttrib("TotalUpdatedFilesSize", report.updateFileSize));
        stringbuffer.append(getAttrib("NumOfUpdatedPermissionFiles", report.updatePmtFileCount));
        stringbuffer.append(getAttrib("TotalUpdatedPermissionFileSize", report.updatePmtFileSize));
        stringbuffer.append(getAttrib("NumOfDeletedFiles", report.deleteFileCount));
        stringbuffer.append(getAttrib("TotalDeletedFilesSize", report.deleteFileSize));
        stringbuffer.append(getAttrib("NumOfMovedFiles", report.moveFileCount));
        stringbuffer.append(getAttrib("TotalMovedFilesSize", report.moveFileSize));
        stringbuffer.append(">");

        // Sections go out in this fixed order inside the one <BackupJob> element. The last
        // argument picks the element type in write, and an empty list adds nothing.
        write(report.logLines, writer, stringbuffer, "info");
        write(report.newFiles, writer, stringbuffer, "new");
        write(report.updatedFiles, writer, stringbuffer, "upd");
        write(report.permissionUpdatedFiles, writer, stringbuffer, "pmt");
        write(report.deletedFiles, writer, stringbuffer, "del");
        write(report.movedFiles, writer, stringbuffer, "mov");

        stringbuffer.append("</BackupJob>");

        writer.write(stringbuffer.toString());
    }

    /**
     * Appends one self-closing element per ReportLine, with the tag and attributes chosen by
     * section. Each branch opens its element, then continue jumps to the for update, which appends
     * that entry's />. For example, two new files give <NewFile .../><NewFile .../>.
     */
    private void write(List list, Writer writer, StringBuffer stringbuffer, String section) {
        Iterator iterator = list.iterator();

        for(; iterator.hasNext(); stringbuffer.append("/>"))
        {
            ReportLine entry = (ReportLine) iterator.next();

            if("new".equals(section))
            {
                stringbuffer.append("<NewFile");
                stringbuffer.append(getAttrib("LastModified", DateUtil.DateToString(entry.time, "yyyy-MM-dd HH:mm:ss")));
                stringbuffer.append(getAttrib("Name", entry.name));
                stringbuffer.append(getAttrib("FileSize", entry.size));
                continue;
            }

            if("upd".equals(section))
            {
                stringbuffer.append("<UpdatedFile");
                stringbuffer.append(getAttrib("LastModified", DateUtil.DateToString(entry.time, "yyyy-MM-dd HH:mm:ss")));
                stringbuffer.append(getAttrib("Name", entry.name));
                stringbuffer.append(getAttrib("FileSize", entry.size));
                continue;
            }

            if("pmt".equals(section))
            {
                stringbuffer.append("<UpdatedPermission");
                // A time of 0 ms since the epoch is written as an empty LastModified. entry.time
                // must still be non-null here, because getTime is called on it.
                if(entry.time.getTime() != 0L)
                {
                    stringbuffer.append(getAttrib("LastModified", DateUtil.DateToString(entry.time, "yyyy-MM-dd HH:mm:ss")));
                }
                else {
                    stringbuffer.append(getAttrib("LastModified", ""));
                }
                stringbuffer.append(getAttrib("Name", entry.name));
                stringbuffer.append(getAttrib("FileSize", entry.size));
                continue;
            }

            if("del".equals(section))
            {
                stringbuffer.append("<DeletedFile");
                stringbuffer.append(getAttrib("LastModified", DateUtil.DateToString(entry.time, "yyyy-MM-dd HH:mm:ss")));
                stringbuffer.append(getAttrib("Name", entry.name));
                stringbuffer.append(getAttrib("FileSize", entry.size));
                continue;
            }

            if("mov".equals(section))
            {
                stringbuffer.append("<MovedFile");
                stringbuffer.append(getAttrib("LastModified", DateUtil.DateToString(entry.time, "yyyy-MM-dd HH:mm:ss")));
                // For moves, name is the source path and text the destination.
                stringbuffer.append(getAttrib("FromFile", entry.name));
                stringbuffer.append(getAttrib("ToFile", entry.text));
                stringbuffer.append(getAttrib("FileSize", entry.size));
                continue;
            }

            // unknown section: nothing is written for any entry
            if(!"info".equals(section))
            {
                // Returning skips the for update, so no stray /> is added. This happens on the
                // first entry, before anything is appended for it.
                return;
            }

            // Info entries are split by kind: "info" and "warn" get their own elements, and any other
            // value, null included, is written as Error.
            String level = entry.kind;

            if("info".equals(level))
            {
                stringbuffer.append("<Info");
                stringbuffer.append(getAttrib("Timestamp", DateUtil.DateToString(entry.time, "yyyy-MM-dd HH:mm:ss")));
                stringbuffer.append(getAttrib("Message", entry.text));
                continue;
            }

            if("warn".equals(level))
            {
                stringbuffer.append("<Warn");
                stringbuffer.append(getAttrib("Timestamp", DateUtil.DateToString(entry.time, "yyyy-MM-dd HH:mm:ss")));
                stringbuffer.append(getAttrib("Message", entry.text));
                continue;
            }

            // Anything other than info or warn lands here, and the loop update closes this element
            // too.
            stringbuffer.append("<Error");
            stringbuffer.append(getAttrib("Timestamp", DateUtil.DateToString(entry.time, "yyyy-MM-dd HH:mm:ss")));
            stringbuffer.append(getAttrib("Message", entry.text));
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call in execute, so the compiler sees no
        // checked exception while the original Throwable is thrown unchanged. The RuntimeException
        // return type lets callers write throw sneakyThrow(...), which compiles without a return
        // after it.
        throw (T) thrown;
    }
}
