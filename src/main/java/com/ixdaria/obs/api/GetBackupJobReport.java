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

/**
 * Struts action that writes one backup job's full report as an XML-like <BackupJob> element in a
 * text/plain UTF-8 body.
 */
public class GetBackupJobReport extends ApiStructsAction
{
    /**
     * Returns null so Struts forwards nowhere, because the body is complete by then. Any Exception
     * from the lookup is sent as a single <err> element instead of a report. The writer is closed
     * on every path.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            response.setContentType("text/plain");
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(response.getOutputStream(), "UTF8");

            try
            {
                this.getBackupJobStatus(request, outputstreamwriter);
            }
            catch(Exception exception)
            {
                // MessageFormat renders a null message as "null", and the message goes in without
                // escaping.
                outputstreamwriter.write(MessageFormat.format("<err>{0}</err>", new Object[] { exception.getMessage() }));
            }
            finally
            {
                outputstreamwriter.close();
            }

            return null;
        }
        catch(Throwable throwable)
        {
            // Checked exceptions from writing or closing the stream leave here undeclared through
            // sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The system password check comes before any parameter is read or any user looked up.
     */
    private void getBackupJobStatus(HttpServletRequest request, Writer writer) throws Exception
    {
        checkSysPwd(request);
        BackupSetManager userManager = ServerContext.getBackupSetManager();

        // LoginName, BackupSetID and BackupJobID are all required. A null or empty value throws an
        // xm, and its message becomes the <err> text.
        String loginName = request.getParameter("LoginName");

        if(loginName == null || "".equals(loginName)) throw new RequestException("[Error] Parameter LoginName is null/empty!");

        String backupSetId = request.getParameter("BackupSetID");
        if(backupSetId == null || "".equals(backupSetId)) throw new RequestException("[Error] Parameter BackupSetID is null/empty!");

        String backupJobId = request.getParameter("BackupJobID");
        if(backupJobId == null || "".equals(backupJobId)) throw new RequestException("[Error] Parameter BackupJobID is null/empty!");

        ObsUser user = userManager.getUser(loginName, true);
        if(user == null) throw new RequestException("[Error] no such user.");

        // Only "Y" or "y" turns CDP on, so a missing parameter means false.
        boolean cdp = "Y".equalsIgnoreCase(request.getParameter("Cdp"));
        BackupJobReport report = new FileStatisticsCalculator().getReport(user, backupSetId, backupJobId, cdp);

        writeBackupJobReport(writer, report, backupSetId, backupJobId);
    }

    /**
     * The whole element is built in memory and written in one call. A failure while building
     * therefore leaves no partial report, only the <err> written by execute.
     */
    private void writeBackupJobReport(Writer writer, BackupJobReport report, String backupSetId, String backupJobId) throws IOException
    {
        String empty = "";
        StringBuffer stringbuffer = new StringBuffer(empty);

        // Attributes appear in the order they are appended here, which is the order clients
        // receive.
        stringbuffer.append("<BackupJob");
        stringbuffer.append(getAttrib("ID", backupJobId));
        stringbuffer.append(getAttrib("StartTime", DateUtil.DateToString(report.p, "yyyy-MM-dd HH:mm:ss")));
        stringbuffer.append(getAttrib("EndTime", DateUtil.DateToString(report.d, "yyyy-MM-dd HH:mm:ss")));
        stringbuffer.append(getAttrib("BackupJobStatus", report.i));
        stringbuffer.append(getAttrib("NumOfWarnEntries", report.b));
        stringbuffer.append(getAttrib("NumOfErrorEntries", report.l));
        stringbuffer.append(getAttrib("NumOfNewFiles", report.c));
        stringbuffer.append(getAttrib("TotalNewFilesSize", report.e));
        stringbuffer.append(getAttrib("NumOfUpdatedFiles", report.f));
        stringbuffer.append(getAttrib("TotalUpdatedFilesSize", report.g));
        stringbuffer.append(getAttrib("NumOfUpdatedPermissionFiles", report.h));
        stringbuffer.append(getAttrib("TotalUpdatedPermissionFileSize", report.j));
        stringbuffer.append(getAttrib("NumOfDeletedFiles", report.k));
        stringbuffer.append(getAttrib("TotalDeletedFilesSize", report.m));
        stringbuffer.append(getAttrib("NumOfMovedFiles", report.o));
        stringbuffer.append(getAttrib("TotalMovedFilesSize", report.q));
        stringbuffer.append(">");

        // Child sections always follow in this order, and an empty list adds nothing.
        write(report.z, writer, stringbuffer, "info");
        write(report.P, writer, stringbuffer, "new");
        write(report.D, writer, stringbuffer, "upd");
        write(report.A, writer, stringbuffer, "pmt");
        write(report.N, writer, stringbuffer, "del");
        write(report.V, writer, stringbuffer, "mov");

        stringbuffer.append("</BackupJob>");

        writer.write(stringbuffer.toString());
    }

    /**
     * The loop's update step appends "/>" after every entry, so each branch only opens an element,
     * adds attributes and continues. Two entries in "new" give <NewFile .../><NewFile .../>.
     */
    private void write(List list, Writer writer, StringBuffer stringbuffer, String section) {
        Iterator iterator = list.iterator();

        for(; iterator.hasNext(); stringbuffer.append("/>"))
        {
            ReportLine entry = (ReportLine) iterator.next();

            if("new".equals(section))
            {
                stringbuffer.append("<NewFile");
                stringbuffer.append(getAttrib("LastModified", DateUtil.DateToString(entry.n, "yyyy-MM-dd HH:mm:ss")));
                stringbuffer.append(getAttrib("Name", entry.p));
                stringbuffer.append(getAttrib("FileSize", entry.a));
                continue;
            }

            if("upd".equals(section))
            {
                stringbuffer.append("<UpdatedFile");
                stringbuffer.append(getAttrib("LastModified", DateUtil.DateToString(entry.n, "yyyy-MM-dd HH:mm:ss")));
                stringbuffer.append(getAttrib("Name", entry.p));
                stringbuffer.append(getAttrib("FileSize", entry.a));
                continue;
            }

            if("pmt".equals(section))
            {
                stringbuffer.append("<UpdatedPermission");
                // A time of 0 means no permission timestamp, so LastModified is written empty
                // rather than as the epoch.
                if(entry.n.getTime() != 0L)
                {
                    stringbuffer.append(getAttrib("LastModified", DateUtil.DateToString(entry.n, "yyyy-MM-dd HH:mm:ss")));
                }
                else {
                    stringbuffer.append(getAttrib("LastModified", ""));
                }
                stringbuffer.append(getAttrib("Name", entry.p));
                stringbuffer.append(getAttrib("FileSize", entry.a));
                continue;
            }

            if("del".equals(section))
            {
                stringbuffer.append("<DeletedFile");
                stringbuffer.append(getAttrib("LastModified", DateUtil.DateToString(entry.n, "yyyy-MM-dd HH:mm:ss")));
                stringbuffer.append(getAttrib("Name", entry.p));
                stringbuffer.append(getAttrib("FileSize", entry.a));
                continue;
            }

            if("mov".equals(section))
            {
                stringbuffer.append("<MovedFile");
                stringbuffer.append(getAttrib("LastModified", DateUtil.DateToString(entry.n, "yyyy-MM-dd HH:mm:ss")));
                // For moves, p is the source path and v the destination.
                stringbuffer.append(getAttrib("FromFile", entry.p));
                stringbuffer.append(getAttrib("ToFile", entry.v));
                stringbuffer.append(getAttrib("FileSize", entry.a));
                continue;
            }

            // unknown section: nothing is written for any entry
            if(!"info".equals(section))
            {
                // No element was opened, so leaving before the loop's "/>" writes nothing at all.
                return;
            }

            // Info entries are split by d: "info" and "warn" get their own elements, and any other
            // value, null included, is written as Error.
            String level = entry.d;

            if("info".equals(level))
            {
                stringbuffer.append("<Info");
                stringbuffer.append(getAttrib("Timestamp", DateUtil.DateToString(entry.n, "yyyy-MM-dd HH:mm:ss")));
                stringbuffer.append(getAttrib("Message", entry.v));
                continue;
            }

            if("warn".equals(level))
            {
                stringbuffer.append("<Warn");
                stringbuffer.append(getAttrib("Timestamp", DateUtil.DateToString(entry.n, "yyyy-MM-dd HH:mm:ss")));
                stringbuffer.append(getAttrib("Message", entry.v));
                continue;
            }

            stringbuffer.append("<Error");
            stringbuffer.append(getAttrib("Timestamp", DateUtil.DateToString(entry.n, "yyyy-MM-dd HH:mm:ss")));
            stringbuffer.append(getAttrib("Message", entry.v));
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
