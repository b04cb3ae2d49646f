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
		report.z = log;
		for (Object o : files)
		{
			ReportLine line = (ReportLine) o;
			List list = "new".equals(line.d) ? report.P : "upd".equals(line.d) ? report.D : "pmt".equals(line.d) ? report.A
					: "del".equals(line.d) ? report.N : "mov".equals(line.d) ? report.V : null;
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
				String level = ((ReportLine) o).d;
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
				if ("new".equals(line.d))
				{
					s.newFileCount++;
					s.newFileSize += line.a;
				}
				else if ("upd".equals(line.d))
				{
					s.updateFileCount++;
					s.updateFileSize += line.a;
				}
				else if ("pmt".equals(line.d))
				{
					s.updatePmtFileCount++;
					s.updatePmtFileSize += line.a;
				}
				else if ("del".equals(line.d))
				{
					s.deleteFileCount++;
					s.deleteFileSize += line.a;
				}
				else if ("mov".equals(line.d))
				{
					s.moveFileCount++;
					s.moveFileSize += line.a;
				}
				else if ("cpy".equals(line.d))
				{
					s.copyFileCount++;
					s.copyFileSize += line.a;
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
