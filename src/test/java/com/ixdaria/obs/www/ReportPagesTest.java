/*
 * Checks the backup report and storage statistics pages on data written straight into a user's
 * store. job() puts a log entry per job and one report line per new file, and storage-stat.txt
 * lines feed the statistics. The report page keeps its chosen set, day and job in the session. The
 * updateBackupSet and updateYearMonthDay flags decide whether a newly chosen set or day resets
 * that choice. Each test makes its own user and logs on after @BeforeEach drops all cookies.
 */
package com.ixdaria.obs.www;

import static com.ixdaria.obs.TestServer.api;
import static com.ixdaria.obs.www.WebConsoleTest.logon;
import static com.ixdaria.obs.www.WebConsoleTest.page;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.LogEntry;
import com.ixdaria.obs.LogReader;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.TestServer;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The backup report and storage statistics pages, on jobs and statistics made through the store (times in GMT, the zone of a user without one). */
class ReportPagesTest
{
	@BeforeEach
	void logoff() throws Exception
	{
		TestServer.start();
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	/** Leaves a job with its report lines (new files of the sizes) behind as a backup job does; start and end as yyyy-MM-dd-HH-mm-ss, end null while it runs. */
	static void job(String login, String set, String id, boolean cdp, String start, String end, String status, long... newFiles) throws Exception
	{
		// Parsing in GMT keeps the hours as written: a start of 2024-05-01-09-30-00 shows as 09:30
		// for a user without a zone.
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		BackupSetManager manager = ServerContext.getBackupSetManager();
		LogReader reader = manager.openLogReader(manager.getUser(login, true), set, true);
		// A running job's end becomes 0; the start is passed again as the entry's third time.
		reader.put(new LogEntry(login, set, id, cdp, gmt.parse(start).getTime(), end == null ? 0 : gmt.parse(end).getTime(), gmt.parse(start).getTime(), status));
		reader.close();
		for (long size : newFiles)
		{
			// Report lines sit under log/<set>/<LogEntry.key>/report.txt, the key taking the CDP
			// flag along with the id. Sizes 100 and 50 give two new files totalling 150B.
			TestServer.addLine(login, "log/" + set + "/" + LogEntry.key(id, cdp) + "/report.txt", "new", 0, size, "/docs/f" + size, "");
		}
	}

	@Test
	void theReportPageSwitchesSetAndDayAndShowsTheChosenJob() throws Exception
	{
		String docs = WebConsoleTest.user("rep-ann");
		// AddBackupSet gives the user a second set, and the first ID attribute of its reply is
		// taken as that set's id.
		Matcher m = Pattern.compile("ID=\"(\\d+)\"").matcher(api("AddBackupSet", "LoginName", "rep-ann"));
		assertTrue(m.find());
		String other = m.group(1);
		job("rep-ann", docs, "2024-05-01-09-30-00", false, "2024-05-01-09-30-00", "2024-05-01-09-45-00", "OK", 100, 50);
		// The 11:00 job is written before the 10:00 one of the same day, yet the page treats 10:00
		// as that day's first job.
		job("rep-ann", docs, "2024-05-02-11-00-00", false, "2024-05-02-11-00-00", "2024-05-02-11-05-00", "Error");
		job("rep-ann", docs, "2024-05-02-10-00-00", false, "2024-05-02-10-00-00", "2024-05-02-10-05-00", "OK", 7);
		job("rep-ann", other, "2024-05-03-08-00-00", false, "2024-05-03-08-00-00", "2024-05-03-08-01-00", "OK");
		// A CDP job whose id is midnight, started at 07:00 and still running, so its end is null.
		job("rep-ann", other, "2024-05-03-00-00-00", true, "2024-05-03-07-00-00", null, "Running", 9);
		TestServer.addLine("rep-ann", "storage-stat.txt", "2024-04-30", 0, 0, 0, 0, 2048, 2);
		TestServer.addLine("rep-ann", "storage-stat.txt", "2024-05-01", 0, 0, 0, 0, 1024, 1);
		assertTrue(page("/user/showBackupReport.do").contains("Backup user logon"));
		logon("user", "rep-ann", "pw");
		// Asking for another user's report is refused.
		assertTrue(page("/user/showBackupReport.do", "username", "someone").contains("Another user"));

		// the first set by name (BackupSet-... before Docs), its first day and that day's first job, the running CDP job
		String report = page("/user/showBackupReport.do");
		assertTrue(report.contains("<b>2024-05-03</b>") && report.contains("<b>CDP</b>") && report.contains(">08:00:00</a>")
				&& report.contains("<td>2024-05-03-00-00-00-cdp (CDP, running)</td>") && report.contains("<td>New files</td><td>1</td><td>9B</td>"), report);

		// updateBackupSet switches to Docs and resets to its first day, 2024-05-01, and that day's
		// first job; 100 + 50 bytes give 2 new files of 150B.
		report = page("/user/showBackupReport.do", "backupSetID", docs, "updateBackupSet", "true");
		assertTrue(report.contains("<b>Docs</b>") && report.contains(">2024-05-02</a>") && report.contains("<b>09:30:00</b>"), report);
		assertTrue(report.contains("<td>Start time</td><td>2024-05-01 09:30</td>") && report.contains("<td>End time</td><td>2024-05-01 09:45 (")
				&& report.contains("<td>New files</td><td>2</td><td>150B</td>") && report.contains("<td>Total upload</td><td>3kB</td>"), report);

		// updateYearMonthDay picks 2024-05-02 and its earliest job, 10:00, with its single 7-byte
		// file.
		report = page("/user/showBackupReport.do", "backupSetID", docs, "backupJobYearMonthDay", "2024-05-02", "updateYearMonthDay", "true");
		assertTrue(report.contains("<b>10:00:00</b>") && report.contains(">11:00:00</a>") && report.contains("<td>New files</td><td>1</td><td>7B</td>"), report);
		// backupJobHourMinuteSecond picks the 11:00 job out of the same day.
		report = page("/user/showBackupReport.do", "backupSetID", docs, "backupJobYearMonthDay", "2024-05-02", "backupJobHourMinuteSecond", "11-00-00");
		assertTrue(report.contains("<td>Status</td><td>Error</td>"), report);
		assertTrue(page("/user/showBackupReport.do").contains("<td>Status</td><td>Error</td>"), "the session keeps the chosen job");

		// a set chosen without its flag keeps the day, which it has no job on: the page switches to the set's first day and job
		report = page("/user/showBackupReport.do", "backupSetID", other);
		assertTrue(report.contains("<b>2024-05-03</b>") && report.contains("<td>2024-05-03-00-00-00-cdp (CDP, running)</td>"), report);
	}

	@Test
	void theStoragePageGivesTheMonthsRowsAndAverages() throws Exception
	{
		WebConsoleTest.user("rep-bob");
		// A later line for 2024-05-02 follows this one, and the row and averages use that later
		// line.
		TestServer.addLine("rep-bob", "storage-stat.txt", "2024-05-02", 1, 1, 1, 1, 1, 1);
		TestServer.addLine("rep-bob", "storage-stat.txt", "2024-05-01", 1 << 20, 10, 2 << 20, 2, 1024, 1);
		TestServer.addLine("rep-bob", "storage-stat.txt", "2024-05-02", 3 << 20, 30, 4 << 20, 4, 3072, 3);
		TestServer.addLine("rep-bob", "storage-stat.txt", "2024-06-01", 9, 9, 9, 9, 9, 9);
		logon("user", "rep-bob", "pw");
		String stat = page("/user/showUserStorageStat.do", "yearMonth", "2024-05");
		// The last two columns add the two sizes and counts: 1MB + 2MB = 3MB and 10 + 2 = 12.
		assertTrue(stat.contains("<tr><td>2024-05-01</td><td>1MB (1048576)</td><td>10</td><td>2MB (2097152)</td><td>2</td><td>1kB (1024)</td><td>1</td><td>3MB (3145728)</td><td>12</td></tr>")
				&& stat.contains("<tr><td>2024-05-02</td><td>3MB (3145728)</td><td>30</td>"), stat);
		// Each average halves the two days' sums: (1MB + 3MB) / 2 = 2MB, (10 + 30) / 2 = 20 and
		// (1024 + 3072) / 2 = 2048. The totals then add again, 2MB + 3MB = 5MB, and the June line
		// is left out.
		assertTrue(stat.contains("Average of the month</th></tr><tr><td>2024-05</td><td>2MB (2097152)</td><td>20</td><td>3MB (3145728)</td><td>3</td><td>2kB (2048)</td><td>2</td><td>5MB (5242880)</td><td>23</td></tr>"), stat);
		// A month with no lines gives the no statistics message.
		assertTrue(page("/user/showUserStorageStat.do", "yearMonth", "2024-07").contains("No statistics."));
	}
}
