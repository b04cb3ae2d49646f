package com.ixdaria.obs;

import java.util.Date;

/**
 * A backup job's totals: its times and status, the number and size of the files of each kind in
 * its report, and the number of warnings and errors in its log.
 */
public class FileStatistics
{
	public Date startTime;
	/** null while the job runs */
	public Date endTime;
	public Date lastUpdateTime;
	public String status;
	public long warnCount;
	public long errorCount;
	public long newFileCount;
	public long newFileSize;
	public long updateFileCount;
	public long updateFileSize;
	public long updatePmtFileCount;
	public long updatePmtFileSize;
	public long deleteFileCount;
	public long deleteFileSize;
	public long moveFileCount;
	public long moveFileSize;
	public long copyFileCount;
	public long copyFileSize;
}
