package com.ixdaria.obs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads a backup job's report from its backup set's job log: the totals of its log and report
 * lines, and for the full report the lines themselves. An unknown job throws FileNotFoundException.
 */
public class FileStatisticsCalculator
{
	/** The job's totals. */
	public FileStatistics calculate(ObsUser user, String backupSetId, String jobId, boolean cdp) throws IOException
	{
		return read(user, backupSetId, jobId, cdp, new ArrayList(), new ArrayList());
	}

	/** The job's report, its totals only. */
	public BackupJobReport getReportSummary(ObsUser user, String backupSetId, String jobId, boolean cdp) throws IOException
	{
		return new BackupJobReport(calculate(user, backupSetId, jobId, cdp));
	}

	/** The job's full report: its totals, its log lines and its files by kind (copies are only counted). */
	public BackupJobReport getReport(ObsUser user, String backupSetId, String jobId, boolean cdp) throws IOException
	{
		List log = new ArrayList();
		List files = new ArrayList();
		BackupJobReport report = new BackupJobReport(read(user, backupSetId, jobId, cdp, log, files));
		report.logLines = log;
		for (Object o : files)
		{
			ReportLine line = (ReportLine) o;
			List list = "new".equals(line.kind) ? report.newFiles : "upd".equals(line.kind) ? report.updatedFiles : "pmt".equals(line.kind) ? report.permissionUpdatedFiles
					: "del".equals(line.kind) ? report.deletedFiles : "mov".equals(line.kind) ? report.movedFiles : null;
			if (list != null)
			{
				list.add(line);
			}
		}
		return report;
	}

	/** Reads the job's log and report lines into the lists and counts them. */
	private FileStatistics read(ObsUser user, String backupSetId, String jobId, boolean cdp, List log, List files) throws IOException
	{
		LogReader reader = new LogReader(user, backupSetId, false);
		try
		{
			LogEntry job = reader.get(jobId, cdp);
			if (job == null)
			{
				throw new FileNotFoundException("[Error] no such backup job.");
			}
			log.addAll(reader.readLog(job));
			files.addAll(reader.readReport(job));
			FileStatistics s = new FileStatistics();
			s.startTime = new Date(job.getStartTime());
			s.endTime = job.getEndTime() == 0 ? null : new Date(job.getEndTime());
			s.lastUpdateTime = new Date(job.getLastUpdateTime());
			s.status = job.getStatus();
			for (Object o : log)
			{
				String level = ((ReportLine) o).kind;
				if ("warn".equals(level))
				{
					s.warnCount++;
				}
				else if (!"info".equals(level))
				{
					s.errorCount++;
				}
			}
			for (Object o : files)
			{
				ReportLine line = (ReportLine) o;
				if ("new".equals(line.kind))
				{
					s.newFileCount++;
					s.newFileSize += line.size;
				}
				else if ("upd".equals(line.kind))
				{
					s.updateFileCount++;
					s.updateFileSize += line.size;
				}
				else if ("pmt".equals(line.kind))
				{
					s.updatePmtFileCount++;
					s.updatePmtFileSize += line.size;
				}
				else if ("del".equals(line.kind))
				{
					s.deleteFileCount++;
					s.deleteFileSize += line.size;
				}
				else if ("mov".equals(line.kind))
				{
					s.moveFileCount++;
					s.moveFileSize += line.size;
				}
				else if ("cpy".equals(line.kind))
				{
					s.copyFileCount++;
					s.copyFileSize += line.size;
				}
			}
			return s;
		}
		finally
		{
			reader.close();
		}
	}
}
