/*
 * Builds backup-job history for two users directly in their home folders, once before all tests,
 * then checks the XML of the job-listing, job-status, job-report and storage-statistics API
 * actions against it. Jobs are written the way a backup job leaves them: an entry through the
 * BackupSetManager's log reader, then tab-separated log and report lines appended with
 * TestServer.addLine. Every expected count, size and escape is worked out from those lines, so
 * changing a line in jobs means updating the report test too.
 */
package com.ixdaria.obs.api;

import static com.ixdaria.obs.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.LogEntry;
import com.ixdaria.obs.LogReader;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.TestServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs on two days in two sets of "jobs" (one a CDP job), one job of "jobs2", a month of daily storage. */
class BackupJobApiTest
{
	/**
	 * Ids of the two backup sets of jobs, returned by AddBackupSet in jobs().
	 */
	private static String a, b;

	/**
	 * Parses in the JVM's default time zone, and the expected XML gives the same wall-clock text
	 * back.
	 */
	private static Date time(String text) throws Exception
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
	}

	/** Leaves a job behind as a backup job does: its entry, then its log (info, warn, error) and report lines. */
	private static void job(String login, String set, String id, boolean cdp, String start, String end, String status, Object[]... lines) throws Exception
	{
		// A null end, as for a job still running, is stored as 0; the reader is closed before any
		// line is appended.
		BackupSetManager manager = ServerContext.getBackupSetManager();
		LogReader reader = manager.openLogReader(manager.getUser(login, true), set, true);
		reader.put(new LogEntry(login, set, id, cdp, time(start).getTime(), end == null ? 0 : time(end).getTime(), time(start).getTime(), status));
		reader.close();
		for (Object[] line : lines)
		{
			// A kind that occurs inside "info warn error" goes to log.txt, any other to
			// report.txt, in the folder LogEntry.key names for the id and CDP flag; the whole
			// array, kind first, becomes the tab-separated line.
			TestServer.addLine(login, "log/" + set + "/" + LogEntry.key(id, cdp) + ("info warn error".contains((String) line[0]) ? "/log.txt" : "/report.txt"), line);
		}
	}

	private static Object[] line(String kind, String time, String name, long size, String text) throws Exception
	{
		// Field order is kind, time in milliseconds (0 when null), size, name, text; e.g. the mov
		// line below has name /docs/g.txt and text /old/g.txt, which the report shows as FromFile
		// and ToFile.
		return new Object[] {kind, time == null ? 0 : time(time).getTime(), size, name, text};
	}

	@BeforeAll
	static void jobs() throws Exception
	{
		// Set a gets two normal jobs on 1 and 2 May; set b gets a failed normal job and a CDP job
		// still running on 2 May; jobs2 gets one job on 2 May.
		UsersApiTest.addUser("jobs");
		UsersApiTest.addUser("jobs2");
		a = BackupSetApiTest.addSet("jobs");
		b = BackupSetApiTest.addSet("jobs");
		// These lines give the report totals: one warn, one error, two new files of 100 + 50 = 150
		// bytes, one update of 20, one permission change with no time, one delete of 7 and one
		// move of 3; the cpy line appears nowhere in the expected report.
		job("jobs", a, "2024-05-01-09-30-00", false, "2024-05-01 09:30:00", "2024-05-01 09:45:00", "OK",
				line("info", "2024-05-01 09:30:00", "", 0, "Start"), line("warn", "2024-05-01 09:31:00", "", 0, "File busy"),
				line("error", "2024-05-01 09:32:00", "", 0, "Cannot open <x>"),
				line("new", "2024-04-30 12:00:00", "/docs/a&b.txt", 100, ""), line("new", "2024-04-30 12:01:00", "/docs/c.txt", 50, ""),
				line("upd", "2024-04-30 13:00:00", "/docs/d.txt", 20, ""), line("pmt", null, "/docs/e.txt", 0, ""),
				line("del", "2024-04-29 08:00:00", "/docs/f.txt", 7, ""), line("mov", "2024-04-29 09:00:00", "/docs/g.txt", 3, "/old/g.txt"),
				line("cpy", "2024-04-29 10:00:00", "/docs/h.txt", 5, ""));
		job("jobs", a, "2024-05-02-10-00-00", false, "2024-05-02 10:00:00", "2024-05-02 10:05:00", "OK");
		job("jobs", b, "2024-05-02-08-00-00", false, "2024-05-02 08:00:00", "2024-05-02 08:01:00", "Error");
		// The id names midnight though the job started at 07:00; with Cdp=Y the status listing
		// still shows StartTime 07:00, so listings take times from the entry rather than the id.
		job("jobs", b, "2024-05-02-00-00-00", true, "2024-05-02 07:00:00", null, "Running", line("new", "2024-05-02 07:10:00", "/cdp/x", 9, ""));
		String x = BackupSetApiTest.addSet("jobs2");
		job("jobs2", x, "2024-05-02-12-00-00", false, "2024-05-02 12:00:00", "2024-05-02 12:30:00", "OK");
	}

	@Test
	void listBackupJobsListsEachSetsJobs() throws Exception
	{
		// Without Cdp only normal jobs are listed, a's two in time order and b's failed one; with
		// Cdp=Y set a still appears, empty.
		assertEquals("<BackupSets><BackupSet ID=\"" + a + "\" ><BackupJob ID=\"2024-05-01-09-30-00\" /><BackupJob ID=\"2024-05-02-10-00-00\" /></BackupSet>"
				+ "<BackupSet ID=\"" + b + "\" ><BackupJob ID=\"2024-05-02-08-00-00\" /></BackupSet></BackupSets>", api("ListBackupJobs", "LoginName", "jobs"));
		assertEquals("<BackupSets><BackupSet ID=\"" + a + "\" ></BackupSet><BackupSet ID=\"" + b + "\" ><BackupJob ID=\"2024-05-02-00-00-00\" /></BackupSet></BackupSets>",
				api("ListBackupJobs", "LoginName", "jobs", "Cdp", "Y"));
		assertEquals("<err>[Error] no such user.</err>", api("ListBackupJobs", "LoginName", "nobody"));
	}

	@Test
	void listBackupJobStatusListsADaysJobs() throws Exception
	{
		String ours = "<BackupJob ID=\"2024-05-02-10-00-00\" LoginName=\"jobs\" StartTime=\"2024-05-02 10:00:00\" EndTime=\"2024-05-02 10:05:00\" BackupJobStatus=\"OK\" BackupSetID=\"" + a + "\"/>"
				+ "<BackupJob ID=\"2024-05-02-08-00-00\" LoginName=\"jobs\" StartTime=\"2024-05-02 08:00:00\" EndTime=\"2024-05-02 08:01:00\" BackupJobStatus=\"Error\" BackupSetID=\"" + b + "\"/>";
		// Within jobs, a's 10:00 job comes before b's 08:00 one, so the day's jobs are grouped by
		// set, not sorted by time; only the start is checked, since jobs2's job follows.
		String all = api("ListBackupJobStatus", "BackupDate", "2024-05-02");
		assertTrue(all.startsWith("<BackupJobs BackupDate=\"2024-05-02\" >" + ours + "<BackupJob ID=\"2024-05-02-12-00-00\" LoginName=\"jobs2\" "), all);
		assertEquals("<BackupJobs BackupDate=\"2024-05-02\" >" + ours + "</BackupJobs>", api("ListBackupJobStatus", "BackupDate", "2024-05-02", "LoginName", "jobs"));
		// The running CDP job's other attributes are left to [^>]*, so only its id, login, start
		// time and status are fixed.
		assertTrue(api("ListBackupJobStatus", "BackupDate", "2024-05-02", "LoginName", "jobs", "Cdp", "Y").matches(
				"<BackupJobs BackupDate=\"2024-05-02\" ><BackupJob ID=\"2024-05-02-00-00-00\" LoginName=\"jobs\" StartTime=\"2024-05-02 07:00:00\" [^>]* BackupJobStatus=\"Running\" [^>]*/></BackupJobs>"));
	}

	@Test
	void listBackupJobStatusChecksTheDate() throws Exception
	{
		// Each value fails the format check: too few parts, a non-number, 30 February, month 13,
		// or four parts.
		for (String date : new String[] {"2024-05", "2024-5-x", "2024-02-30", "2024-13-01", "2-3-4-5"})
		{
			assertEquals("<err>[Error] Parameter BackupDate is not in correct format!</err>", api("ListBackupJobStatus", "BackupDate", date), date);
		}
		assertEquals("<err>[Error] Parameter BackupDate is null!</err>", api("ListBackupJobStatus", "LoginName", "jobs"));
		// 2024 is a leap year, so 29 February passes the format check and reaches the lookup,
		// which finds no job.
		assertEquals("<err>[Error] No Backup Job on that day</err>", api("ListBackupJobStatus", "BackupDate", "2024-02-29"));
	}

	@Test
	void reportAndSummaryGiveTheCountsAndSizesOfTheLog() throws Exception
	{
		// Totals shared by report and summary, taken from the first job's lines, e.g.
		// NumOfNewFiles 2 and TotalNewFilesSize 150 from its two new lines.
		String totals = "<BackupJob ID=\"2024-05-01-09-30-00\" StartTime=\"2024-05-01 09:30:00\" EndTime=\"2024-05-01 09:45:00\" BackupJobStatus=\"OK\""
				+ " NumOfWarnEntries=\"1\" NumOfErrorEntries=\"1\" NumOfNewFiles=\"2\" TotalNewFilesSize=\"150\" NumOfUpdatedFiles=\"1\" TotalUpdatedFilesSize=\"20\"";
		// The report escapes text: <x> in the error line becomes &lt;x&gt; and the & in a&b.txt
		// becomes &amp;; the permission line written with time 0 shows an empty LastModified.
		assertEquals(totals + " NumOfUpdatedPermissionFiles=\"1\" TotalUpdatedPermissionFileSize=\"0\" NumOfDeletedFiles=\"1\" TotalDeletedFilesSize=\"7\""
				+ " NumOfMovedFiles=\"1\" TotalMovedFilesSize=\"3\">"
				+ "<Info Timestamp=\"2024-05-01 09:30:00\" Message=\"Start\"/><Warn Timestamp=\"2024-05-01 09:31:00\" Message=\"File busy\"/>"
				+ "<Error Timestamp=\"2024-05-01 09:32:00\" Message=\"Cannot open &lt;x&gt;\"/>"
				+ "<NewFile LastModified=\"2024-04-30 12:00:00\" Name=\"/docs/a&amp;b.txt\" FileSize=\"100\"/><NewFile LastModified=\"2024-04-30 12:01:00\" Name=\"/docs/c.txt\" FileSize=\"50\"/>"
				+ "<UpdatedFile LastModified=\"2024-04-30 13:00:00\" Name=\"/docs/d.txt\" FileSize=\"20\"/><UpdatedPermission LastModified=\"\" Name=\"/docs/e.txt\" FileSize=\"0\"/>"
				+ "<DeletedFile LastModified=\"2024-04-29 08:00:00\" Name=\"/docs/f.txt\" FileSize=\"7\"/>"
				+ "<MovedFile LastModified=\"2024-04-29 09:00:00\" FromFile=\"/docs/g.txt\" ToFile=\"/old/g.txt\" FileSize=\"3\"/></BackupJob>",
				api("GetBackupJobReport", "LoginName", "jobs", "BackupSetID", a, "BackupJobID", "2024-05-01-09-30-00"));
		// The summary carries the same totals with the delete, move and permission attributes in
		// another order, the permission size named TotalUpdatedPermissionFilesSize, and no
		// entries.
		assertEquals(totals + " NumOfDeletedFiles=\"1\" TotalDeletedFilesSize=\"7\" NumOfMovedFiles=\"1\" TotalMovedFilesSize=\"3\""
				+ " NumOfUpdatedPermissionFiles=\"1\" TotalUpdatedPermissionFilesSize=\"0\"></BackupJob>",
				api("GetBackupJobReportSummary", "LoginName", "jobs", "BackupSetID", a, "BackupJobID", "2024-05-01-09-30-00"));

		// The CDP job is found only with Cdp=Y; asked for without it, the same id is no such
		// backup job.
		String cdp = api("GetBackupJobReportSummary", "LoginName", "jobs", "BackupSetID", b, "BackupJobID", "2024-05-02-00-00-00", "Cdp", "Y");
		assertTrue(cdp.contains(" BackupJobStatus=\"Running\" ") && cdp.contains(" NumOfNewFiles=\"1\" TotalNewFilesSize=\"9\" "), cdp);
		assertEquals("<err>[Error] no such backup job.</err>", api("GetBackupJobReport", "LoginName", "jobs", "BackupSetID", b, "BackupJobID", "2024-05-02-00-00-00"));
		// a job in the list whose folder is gone is no job
		job("jobs", b, "2024-05-03-08-00-00", false, "2024-05-03 08:00:00", "2024-05-03 08:01:00", "OK");
		// Only the job's folder is removed; its entry written by job stays.
		FileUtil.deleteTree(new File(TestServer.HOME, "users/jobs/log/" + b + "/2024-05-03-08-00-00").getPath());
		assertEquals("<err>[Error] no such backup job.</err>", api("GetBackupJobReportSummary", "LoginName", "jobs", "BackupSetID", b, "BackupJobID", "2024-05-03-08-00-00"));
		// Each missing parameter has its own message, checked with the other parameters present;
		// an unknown login gives no such user.
		assertEquals("<err>[Error] Parameter BackupJobID is null/empty!</err>", api("GetBackupJobReport", "LoginName", "jobs", "BackupSetID", b));
		assertEquals("<err>[Error] Parameter BackupSetID is null/empty!</err>", api("GetBackupJobReportSummary", "LoginName", "jobs", "BackupJobID", "x"));
		assertEquals("<err>[Error] no such user.</err>", api("GetBackupJobReportSummary", "LoginName", "nobody", "BackupSetID", b, "BackupJobID", "x"));
	}

	@Test
	void getUserStorageStatGivesTheMonthsRowsAndAverages() throws Exception
	{
		// An extra 31 May line of ones before the month and a 1 June line after it: the result has
		// 31 rows and day 31's own values, so the later 31 May line is used and 1 June is left
		// out.
		TestServer.addLine("jobs", "storage-stat.txt", "2024-05-31", 1, 1, 1, 1, 1, 1);
		for (int day = 1; day <= 31; day++)
		{
			// Day d writes data size d MiB (d << 20), d*10 data files, retain size 2d MiB, d
			// retained files, upload d KiB and one upload; the mean of d over 1..31 is 16, hence
			// 16MB = 16777216, 160, 32MB, 16, 16kB and 1.
			TestServer.addLine("jobs", "storage-stat.txt", String.format("2024-05-%02d", day), day << 20, day * 10, day << 21, day, day << 10, 1);
		}
		TestServer.addLine("jobs", "storage-stat.txt", "2024-06-01", 1, 1, 1, 1, 1, 1);
		String stat = api("GetUserStorageStat", "LoginName", "jobs", "YearMonth", "2024-05");
		// Totals add data and retain but not upload: 16 + 32 = 48MB = 50331648 and 160 + 16 = 176;
		// day 1's row gives 3MB and 11 the same way.
		assertTrue(stat.startsWith("<Statistics YearMonth=\"2024-05\" AvgDataSize=\"16MB\" AvgDataRawSize=\"16777216\" AvgDataNo=\"160\""
				+ " AvgRetainSize=\"32MB\" AvgRetainRawSize=\"33554432\" AvgRetainNo=\"16\" AvgUploadSize=\"16kB\" AvgUploadRawSize=\"16384\" AvgUploadNo=\"1\""
				+ " AvgTotalStorageSize=\"48MB\" AvgTotalStorageRawSize=\"50331648\" AvgTotalStorageNo=\"176\">"
				+ "<Storage Date=\"2024-05-01\" DataSize=\"1MB\" DataRawSize=\"1048576\" DataNo=\"10\" RetainSize=\"2MB\" RetainRawSize=\"2097152\" RetainNo=\"1\""
				+ " UploadSize=\"1kB\" UploadRawSize=\"1024\" UploadNo=\"1\" TotalStorageSize=\"3MB\" TotalStorageRawSize=\"3145728\" TotalStorageNo=\"11\" />"), stat);
		assertEquals(31, stat.split("<Storage ").length - 1);
		// Day 31: 31 << 20 = 32505856, and 93MB = 97517568 is 31 + 62 MB.
		assertTrue(stat.endsWith("<Storage Date=\"2024-05-31\" DataSize=\"31MB\" DataRawSize=\"32505856\" DataNo=\"310\" RetainSize=\"62MB\" RetainRawSize=\"65011712\" RetainNo=\"31\""
				+ " UploadSize=\"31kB\" UploadRawSize=\"31744\" UploadNo=\"1\" TotalStorageSize=\"93MB\" TotalStorageRawSize=\"97517568\" TotalStorageNo=\"341\" /></Statistics>"), stat);
		// A month with no rows gives an empty Statistics element.
		assertEquals("<Statistics />", api("GetUserStorageStat", "LoginName", "jobs", "YearMonth", "2024-07"));
		assertEquals("<err>[Error] Parameter YearMonth is null/empty!</err>", api("GetUserStorageStat", "LoginName", "jobs"));
	}
}
