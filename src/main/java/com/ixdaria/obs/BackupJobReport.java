package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A backup job's report: its totals, and for the full report its log lines and the lines of its
 * new, updated, permission-updated, deleted and moved files (ReportLine).
 */
public class BackupJobReport
{
	/** start time */
	public Date startTime;
	/** end time, the epoch while the job runs */
	public Date endTime;
	/** status */
	public String status;
	/** warnings, errors */
	public long warnCount, errorCount;
	/** new, updated, permission-updated, deleted, moved files: number and size */
	public long newFileCount, newFileSize, updateFileCount, updateFileSize, updatePmtFileCount, updatePmtFileSize, deleteFileCount, deleteFileSize, moveFileCount, moveFileSize;
	/** log lines; new, updated, permission-updated, deleted, moved files */
	public List logLines = new ArrayList(), newFiles = new ArrayList(), updatedFiles = new ArrayList(), permissionUpdatedFiles = new ArrayList(), deletedFiles = new ArrayList(), movedFiles = new ArrayList();

	BackupJobReport(FileStatistics s)
	{
		startTime = s.startTime;
		endTime = s.endTime == null ? new Date(0) : s.endTime;
		status = s.status;
		warnCount = s.warnCount;
		errorCount = s.errorCount;
		newFileCount = s.newFileCount;
		newFileSize = s.newFileSize;
		updateFileCount = s.updateFileCount;
		updateFileSize = s.updateFileSize;
		updatePmtFileCount = s.updatePmtFileCount;
		updatePmtFileSize = s.updatePmtFileSize;
		deleteFileCount = s.deleteFileCount;
		deleteFileSize = s.deleteFileSize;
		moveFileCount = s.moveFileCount;
		moveFileSize = s.moveFileSize;
	}
}
