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
	public Date p;
	/** end time, the epoch while the job runs */
	public Date d;
	/** status */
	public String i;
	/** warnings, errors */
	public long b, l;
	/** new, updated, permission-updated, deleted, moved files: number and size */
	public long c, e, f, g, h, j, k, m, o, q;
	/** log lines; new, updated, permission-updated, deleted, moved files */
	public List z = new ArrayList(), P = new ArrayList(), D = new ArrayList(), A = new ArrayList(), N = new ArrayList(), V = new ArrayList();

	BackupJobReport(FileStatistics s)
	{
		p = s.startTime;
		d = s.endTime == null ? new Date(0) : s.endTime;
		i = s.status;
		b = s.warnCount;
		l = s.errorCount;
		c = s.newFileCount;
		e = s.newFileSize;
		f = s.updateFileCount;
		g = s.updateFileSize;
		h = s.updatePmtFileCount;
		j = s.updatePmtFileSize;
		k = s.deleteFileCount;
		m = s.deleteFileSize;
		o = s.moveFileCount;
		q = s.moveFileSize;
	}
}
