/*
 * Answers a request for one backup job's totals with a plain-text body holding a single empty
 * <BackupJob> element. execute opens a UTF-8 writer and passes it to getBackupJobReportSummary.
 * That method runs checkSysPwd first, then checks LoginName, BackupSetID, BackupJobID and the user
 * lookup in that order before asking a FileStatisticsCalculator for the summary.
 * writeBackupJobReport then formats that summary. An exception at any step replaces the output
 * with one <err> element, and the writer is closed in every case.
 */
package com.ixdaria.obs.api;

import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.obs.BackupJobReport;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.FileStatisticsCalculator;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.RequestException;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Same request checks and error output as GetBackupJobReport, but the report comes from getReportSummary instead
 * of getReport. It writes only the <BackupJob> totals, with no file or log children.
 */
public class GetBackupJobReportSummary extends ApiStructsAction {
    /**
     * Returns null so Struts forwards nowhere. The body written here is the whole response, errors
     * included, and no error status is set.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            response.setContentType("text/plain");
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(response.getOutputStream(), "UTF8");

            try {
                this.getBackupJobReportSummary(request, outputstreamwriter);
            } catch (Exception exception) {
                // MessageFormat renders a null exception message as the text null.
                outputstreamwriter.write(MessageFormat.format("<err>{0}</err>", exception.getMessage()));
            } finally {
                outputstreamwriter.close();
            }

            return null;
        } catch (Throwable throwable) {
            // Checked failures from getOutputStream or close are rethrown unchanged through a
            // method that declares none.
            throw sneakyThrow(throwable);
        }
    }

    private void getBackupJobReportSummary(HttpServletRequest request, Writer writer) throws Exception {
        checkSysPwd(request);
        BackupSetManager userManager = ServerContext.getBackupSetManager();
        String loginName = request.getParameter("LoginName");
        // The nested else chain means only the first missing parameter is reported. Later
        // parameters are not even read until the earlier ones pass.
        if (loginName == null || "".equals(loginName)) {
            throw new RequestException("[Error] Parameter LoginName is null/empty!");
        } else {
            String backupSetId = request.getParameter("BackupSetID");
            if (backupSetId == null || "".equals(backupSetId)) {
                throw new RequestException("[Error] Parameter BackupSetID is null/empty!");
            } else {
                String backupJobId = request.getParameter("BackupJobID");
                if (backupJobId == null || "".equals(backupJobId)) {
                    throw new RequestException("[Error] Parameter BackupJobID is null/empty!");
                } else {
                    ObsUser user = userManager.getUser(loginName, true);
                    if (user == null) {
                        throw new RequestException("[Error] no such user.");
                    } else {
                        // Only Y in either case enables Cdp, and an absent parameter gives false.
                        boolean cdp = "Y".equalsIgnoreCase(request.getParameter("Cdp"));
                        BackupJobReport report = new FileStatisticsCalculator().getReportSummary(user, backupSetId, backupJobId, cdp);
                        this.writeBackupJobReport(writer, report, backupSetId, backupJobId);
                    }
                }
            }
        }
    }

    /**
     * Builds the element in a buffer and writes it in one call. Its attributes match the full
     * report's header, except that permission totals come last and their size attribute is named
     * TotalUpdatedPermissionFilesSize. Clients reading both responses must match these exact
     * names.
     */
    private void writeBackupJobReport(Writer writer, BackupJobReport report, String backupSetId, String backupJobId) throws IOException {
        StringBuffer stringbuffer = new StringBuffer("");
        stringbuffer.append("<BackupJob");
        stringbuffer.append(getAttrib("ID", backupJobId));
        stringbuffer.append(getAttrib("StartTime", DateUtil.DateToString(report.startTime, "yyyy-MM-dd HH:mm:ss")));
        stringbuffer.append(getAttrib("EndTime", DateUtil.DateToString(report.endTime, "yyyy-MM-dd HH:mm:ss")));
        stringbuffer.append(getAttrib("BackupJobStatus", report.status));
        stringbuffer.append(getAttrib("NumOfWarnEntries", report.warnCount));
        stringbuffer.append(getAttrib("NumOfErrorEntries", report.errorCount));
        stringbuffer.append(getAttrib("NumOfNewFiles", report.newFileCount));
        stringbuffer.append(getAttrib("TotalNewFilesSize", report.newFileSize));
        stringbuffer.append(getAttrib("NumOfUpdatedFiles", report.updateFileCount));
        stringbuffer.append(getAttrib("TotalUpdatedFilesSize", report.updateFileSize));
        stringbuffer.append(getAttrib("NumOfDeletedFiles", report.deleteFileCount));
        stringbuffer.append(getAttrib("TotalDeletedFilesSize", report.deleteFileSize));
        stringbuffer.append(getAttrib("NumOfMovedFiles", report.moveFileCount));
        stringbuffer.append(getAttrib("TotalMovedFilesSize", report.moveFileSize));
        stringbuffer.append(getAttrib("NumOfUpdatedPermissionFiles", report.updatePmtFileCount));
        stringbuffer.append(getAttrib("TotalUpdatedPermissionFilesSize", report.updatePmtFileSize));
        stringbuffer.append(">");
        // The element is opened and closed with nothing between, giving <BackupJob
        // ...></BackupJob> rather than a self-closing tag.
        stringbuffer.append("</BackupJob>");
        writer.write(stringbuffer.toString());
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call in execute, so the compiler sees no
        // checked exception while the original Throwable is thrown unchanged.
        throw (T) thrown;
    }
}
