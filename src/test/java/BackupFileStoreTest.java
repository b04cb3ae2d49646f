/*
 * Builds a small backup store on disk through BackupFileSystem in a temporary folder, with an
 * obs.xml whose only user home is that folder's users directory. It then runs ListBackupFile,
 * ListBackupFileIndex and ExtractBackupFileHeaders through their main methods, captures what they
 * print, and checks BackupFileService against the same store. The last three tests go through
 * TestServer's API for adding users, listing a folder, counting mailbox entries and purging sets.
 * makeStore rebuilds the store before each test; the TestServer tests each use their own login
 * name under TestServer.HOME.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupFileNotFoundException;
import com.ixdaria.afc.bfs.BackupFileSystem;
import com.ixdaria.afc.bfs.BackupSet;
import com.ixdaria.afc.bfs.DeleteResult;
import com.ixdaria.afc.bfs.DeleteSummary;
import com.ixdaria.obs.BackupFileService;
import com.ixdaria.obs.ObsUserHomeSection;
import com.ixdaria.obs.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** The three tools and the store service on a store made through the store's own classes. */
class BackupFileStoreTest
{
	/**
	 * These are two backup job ids. Entries put with J2 as their environment sit under J2;
	 * makeStore writes retention.xml into files/1001/J2/J1.
	 */
	static final String J1 = "2024-01-01-10-00-00", J2 = "2024-01-02-10-00-00";

	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so no test sees another's
	 * store.
	 */
	@TempDir
	File dir;
	File users;
	String obsXml;

	@BeforeEach
	void makeStore() throws Exception
	{
		users = new File(dir, "users");
		// The tools check the file name. Given conf.xml, a tool prints that it is not obs.xml
		// rather than that the file is missing.
		obsXml = new File(dir, "obs.xml").getPath();
		Files.write(new File(obsXml).toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<obs><server adminLogin=\"system\"/>"
			+ "<userHomes><home path=\"" + users + "\"/></userHomes><userDefaults/><settings/></obs>").getBytes("UTF-8"));
		BackupFileSystem bfs = new BackupFileSystem(null, false);
		// Opens backup set 1001, named Docs, in the test user's home under users, and writes its
		// entries there.
		BackupSet set = bfs.openBackupSet(new File(users, "alice").getPath(), "1001", "Docs", "rw", "alice");
		// The Current tree holds the root, /data, /data/sub and two files. a.txt is backed up by
		// J2 with 3 bytes, and b.txt by J1 with 2 bytes.
		put(set, "Current", J1, "/", "T", "");
		put(set, "Current", J1, "/data", "T", "");
		put(set, "Current", J1, "/data/sub", "T", "");
		put(set, "Current", J2, "/data/a.txt", "F", "new");
		put(set, "Current", J1, "/data/sub/b.txt", "F", "bb");
		// The J2 entries hold a 4-byte version of a.txt backed up by J1, plus its two parent
		// folders.
		put(set, J2, J1, "/", "T", "");
		put(set, J2, J1, "/data", "T", "");
		put(set, J2, J1, "/data/a.txt", "F", "old!");
		bfs.closeBackupSet(set);
		// Files.write creates no folders, so this only succeeds because putting the J2 entries
		// created files/1001/J2/J1.
		Files.write(new File(users, "alice/files/1001/" + J2 + "/" + J1 + "/retention.xml").toPath(), "<retention/>".getBytes());
	}

	/**
	 * BKJ takes the job and IBJ the environment. SIZ is the data length and OFS ten times it, so
	 * "new" gives SIZ 3 and OFS 30, and a folder's empty data gives 0 and 0.
	 */
	static void put(BackupSet set, String environment, String job, String path, String type, String data) throws Exception
	{
		set.putFile(new BackupFile(path, type).set("BKJ", job).set("IBJ", environment).set("SIZ", "" + data.length())
			.set("OFS", "" + 10 * data.length()), data.getBytes());
	}

	/** What the tool prints, from its ROOT element on, without the HAS values. */
	static String run(Executable tool) throws Throwable
	{
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is shared by the whole JVM. The finally block restores it even when the tool
		// throws, so later output does not land in this buffer.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try
		{
			tool.execute();
		}
		finally
		{
			System.setOut(out);
		}
		// Drops HAS attributes of 32 hex digits, so the expected text need not carry them.
		String text = printed.toString("UTF-8").replaceAll(" HAS=\"[0-9a-f]{32}\"", "");
		// Output with a ROOT element is cut from there on. An error message without one is
		// returned whole, as the refusal test expects.
		return text.contains("<ROOT>") ? text.substring(text.indexOf("<ROOT>")) : text;
	}

	@Test
	void listBackupFileAndListBackupFileIndexPrintTheCurrentTree() throws Throwable
	{
		String tree = "<ROOT>\n"
			+ "<D NAM=\"/\" TYP=\"T\" BKJ=\"" + J1 + "\" SIZ=\"0\" OFS=\"0\" IBJ=\"Current\">\n"
			+ "  <D CLP=\"/\" NAM=\"data\" TYP=\"T\" BKJ=\"" + J1 + "\" SIZ=\"0\" OFS=\"0\" IBJ=\"Current\">\n"
			+ "    <D CLP=\"/data\" NAM=\"sub\" TYP=\"T\" BKJ=\"" + J1 + "\" SIZ=\"0\" OFS=\"0\" IBJ=\"Current\">\n"
			+ "      <F CLP=\"/data/sub\" NAM=\"b.txt\" TYP=\"F\" BKJ=\"" + J1 + "\" SIZ=\"2\" OFS=\"20\" IBJ=\"Current\"/>\n"
			+ "    </D>\n"
			+ "    <F CLP=\"/data\" NAM=\"a.txt\" TYP=\"F\" BKJ=\"" + J2 + "\" SIZ=\"3\" OFS=\"30\" IBJ=\"Current\"/>\n"
			+ "  </D>\n"
			+ "</D>\n"
			+ "</ROOT>\n";
		// With job Current, an empty path and level -1, both tools print the tree to its full
		// depth, three folder levels. Within a folder the subfolder comes before the file.
		assertEquals(tree, run(() -> ListBackupFile.main(new String[] {obsXml, "alice", "1001", "Current", "", "N", "-1"})));
		assertEquals(tree, run(() -> ListBackupFileIndex.main(new String[] {obsXml, "alice", "1001", "Current", "", "N", "-1"})));
	}

	@Test
	void listBackupFileIndexStopsAtTheLevelInARetentionJob() throws Throwable
	{
		// For job J2, level 1 prints the root and one level below it, so /data appears without
		// a.txt. IBJ reports J2 rather than Current.
		assertEquals("<ROOT>\n"
			+ "<D NAM=\"/\" TYP=\"T\" BKJ=\"" + J1 + "\" SIZ=\"0\" OFS=\"0\" IBJ=\"" + J2 + "\">\n"
			+ "  <D CLP=\"/\" NAM=\"data\" TYP=\"T\" BKJ=\"" + J1 + "\" SIZ=\"0\" OFS=\"0\" IBJ=\"" + J2 + "\">\n"
			+ "  </D>\n"
			+ "</D>\n"
			+ "</ROOT>\n", run(() -> ListBackupFileIndex.main(new String[] {obsXml, "alice", "1001", J2, "", "N", "1"})));
	}

	@Test
	void extractBackupFileHeadersPrintsEveryKeyOfEachDataFileOfTheJob() throws Throwable
	{
		// Reads the data files of J1 kept under J2 with the Y option.
		List<String> lines = Arrays.asList(run(() -> ExtractBackupFileHeaders.main(new String[] {obsXml, "alice", "1001", J2, J1, "Y"})).split("\n"));
		assertEquals(5, lines.size());
		assertEquals("</ROOT>", lines.get(4));
		// The a.txt line lists every key in a fixed order, empty where unset. SIZ 4 and OFS 40
		// come from the retained "old!" data.
		assertTrue(lines.contains("<F CLP=\"/data\" NAM=\"a.txt\" TYP=\"F\" BKJ=\"" + J1 + "\" LAM=\"\" CRC=\"\" CPT=\"\" CPD=\"\" VER=\"\""
			+ " SIZ=\"4\" OFS=\"40\" NDM=\"\" DBS=\"\" FBJ=\"\" MID=\"\" MFM=\"\" MTO=\"\" MSJ=\"\" MRD=\"\" MSD=\"\" PMN=\"\" EXT=\"\""
			+ " AOS=\"\" ECK=\"\" LFC=\"\" LIC=\"\" BST=\"\" IBJ=\"" + J2 + "\" CDP=\"\" LCC=\"\" TAR=\"\" RL=\"\" EA=\"\" NBJ=\"\"/>"), lines.toString());
		// The two folder lines are self-closed here, unlike the nested D elements of the listing
		// tools.
		assertEquals(2, lines.stream().filter(line -> line.startsWith("<D CLP=") && line.endsWith("/>")).count(), lines.toString());
	}

	@Test
	void toolsRefuseAWrongConfigurationOrLevel() throws Throwable
	{
		String other = new File(dir, "conf.xml").getPath();
		// The file is named obs.xml but its folder does not exist, so it passes the name check and
		// fails the existence check.
		String missing = new File(new File(dir, "none"), "obs.xml").getPath();
		assertEquals(other + " is not obs.xml\n", run(() -> ExtractBackupFileHeaders.main(new String[] {other})));
		assertEquals("File " + missing + " does not exist.\n", run(() -> ListBackupFile.main(new String[] {missing})));
		assertEquals("File " + missing + " does not exist.\n", run(() -> ListBackupFileIndex.main(new String[] {missing})));
		// The level must be a whole number: "x" and "2.5" are both refused with the same message.
		assertEquals("Invalid level\n", run(() -> ListBackupFile.main(new String[] {obsXml, "alice", "1001", "Current", "", "N", "x"})));
		assertEquals("Invalid level\n", run(() -> ListBackupFileIndex.main(new String[] {obsXml, "alice", "1001", "Current", "", "N", "2.5"})));
		// A user without a home folder is reported inside an XML comment, with the home's absolute
		// path.
		assertEquals("<!-- User home " + new File(users, "bob").getAbsolutePath() + " does not exist. -->\n",
			run(() -> ListBackupFileIndex.main(new String[] {obsXml, "bob", "1001", "Current", "", "N", "0"})));
	}

	@Test
	void serviceListsAFolderOfAJobAndPurgesSets() throws Exception
	{
		ObsUserHomeSection homes = new ObsUserHomeSection();
		// Two home roots, the temporary folder and users. Neither holds a folder for this login,
		// so listing its set throws BackupFileNotFoundException.
		homes.load(DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(("<userHomes><home path=\"" + dir + "\"/><home path=\"" + users + "\"/></userHomes>").getBytes("UTF-8"))).getDocumentElement());
		BackupFileService service = new BackupFileService(homes);
		assertThrows(BackupFileNotFoundException.class, () -> service.listEntries("bob", "1001", "Current", "/data"));
		String home = new File(users, "alice").getPath();
		// iterateFiles takes the home path directly. Set 2002 has no data, so the result is an
		// empty iterator rather than an exception.
		assertFalse(service.iterateFiles(home, "2002", "Current", "").hasNext());

		DeleteResult result = new DeleteResult();
		service.deleteBackupSet(home, "1001", result);
		DeleteSummary summary = result.getSummary();
		// Deleting set 1001 reports negative changes. Data is 2 files, 3+2=5 bytes and 30+20=50
		// original; retention is 1 file, 4 bytes and 40 original. Folders add nothing to the
		// counts.
		assertEquals(Arrays.asList(-2L, -5L, -50L, -1L, -4L, -40L), Arrays.asList(summary.dataCount, summary.dataSize,
			summary.dataOriginalSize, summary.retentionCount, summary.retentionSize, summary.retentionOriginalSize));
		assertFalse(new File(home, "files/1001").exists());
	}

	@Test
	void listBackupFilesApiListsAFolderOfAJob() throws Exception
	{
		// The store below is written to TestServer.HOME/users/lister, and the later listing only
		// finds it there after AddUser is given an empty UserHome.
		TestServer.api("AddUser", "LoginName", "lister", "Password", "p", "UserHome", "", "Email", "l@example.com");
		BackupFileSystem bfs = new BackupFileSystem(null, false);
		BackupSet set = bfs.openBackupSet(new File(TestServer.HOME, "users/lister").getPath(), "1001", "Docs", "rw", "lister");
		put(set, "Current", J1, "/data", "T", "");
		put(set, "Current", J1, "/data/sub", "T", "");
		put(set, "Current", J2, "/data/a.txt", "F", "new");
		bfs.closeBackupSet(set);
		// Only the direct children of /data are listed: sub as D, then a.txt as F.
		// OriginalFileSize comes from OFS (30) and FileSize from SIZ (3).
		assertEquals("<Files><File Type=\"D\" Name=\"sub\" OriginalFileSize=\"0\" FileSize=\"0\" BackupedByJob=\"" + J1
			+ "\" InBackupJob=\"Current\" LastModified=\"0\"/><File Type=\"F\" Name=\"a.txt\" OriginalFileSize=\"30\" FileSize=\"3\" BackupedByJob=\""
			+ J2 + "\" InBackupJob=\"Current\" LastModified=\"0\"/></Files>",
			TestServer.api("ListBackupFiles", "LoginName", "lister", "BackupSetID", "1001", "BackupJobID", "Current", "Path", "/data"));
		// Leaving out Path gives an err reply instead of a listing.
		assertEquals("<err>[Error] Parameter Path is null/empty!</err>",
			TestServer.api("ListBackupFiles", "LoginName", "lister", "BackupSetID", "1001", "BackupJobID", "Current"));
	}

	@Test
	void getUserShowsTheUserAndCountsMailboxEntries() throws Exception
	{
		TestServer.api("AddUser", "LoginName", "mailer", "Password", "p", "UserHome", "", "Email", "m@example.com", "Alias", "Mo", "EnableExchangeMailbox", "Y");
		String user = TestServer.api("GetUser", "LoginName", "mailer");
		assertTrue(user.startsWith("<User LoginName=\"mailer\" Alias=\"Mo\" UserType=\"TRIAL\" ClientType=\"OBM\" Status=\"ENABLE\""), user);
		assertTrue(user.contains(" EnableExchangeMailbox=\"Y\"") && user.contains(" MailboxUsage=\"0\""), user);
		// Stripping every non-digit from the AddBackupSet reply leaves the new set's id.
		String set = TestServer.api("AddBackupSet", "LoginName", "mailer").replaceAll("\\D", "");
		// The set's XML is fetched, its type changed to the mail type, and posted back to
		// UpdateBackupSet as the system user.
		String xml = TestServer.api("GetBackupSet", "LoginName", "mailer", "BackupSetID", set).replaceFirst(" Type=\"FILE\"", " Type=\"Microsoft Exchange Mail (MAPI)\"");
		assertEquals("<OK/>", TestServer.post("/api/UpdateBackupSet.do?SysUser=system&SysPwd=system&LoginName=mailer", xml));
		BackupFileSystem bfs = new BackupFileSystem(null, false);
		BackupSet store = bfs.openBackupSet(new File(TestServer.HOME, "users/mailer").getPath(), set, "Mail", "rw", "mailer");
		put(store, "Current", J1, "/", "T", "");
		put(store, "Current", J1, "/Inbox", "T", "");
		put(store, "Current", J1, "/Inbox/1.eml", "F", "a");
		put(store, "Current", J1, "/Inbox/2.eml", "F", "b");
		bfs.closeBackupSet(store);
		// MailboxUsage counts the two .eml files only, not the root or Inbox folders, so it is 2.
		assertTrue(TestServer.api("GetUser", "LoginName", "mailer").contains(" MailboxUsage=\"2\""));
		assertEquals("<err>[Error] no such user.</err>", TestServer.api("GetUser", "LoginName", "nobody"));
	}

	@Test
	void purgeRemovesASetsDataByIdByNameOrAll() throws Exception
	{
		File home = new File(TestServer.HOME, "users/purger");
		BackupFileSystem bfs = new BackupFileSystem(null, false);
		for (String id : new String[] {"11", "12", "13"})
		{
			// Each debug call adds set 11, 12 or 13 to the profile, and each set then gets one
			// file /a on disk.
			TestServer.call("/api/debug/dbs/AddBackupSet.do", "user", "purger", "pwd", "p", "backupSetID", id, "backupSetName", "Set" + id);
			BackupSet store = bfs.openBackupSet(home.getPath(), id, "Set" + id, "rw", "purger");
			put(store, "Current", J1, "/a", "F", "x");
			bfs.closeBackupSet(store);
		}
		String ok = "<Reply><OK/></Reply>";
		// Purging by id removes only files/11. The profile keeps the set, and it then reports
		// LastBackupCompleted Y.
		assertEquals(ok, TestServer.call("/api/debug/bfs/Purge.do", "user", "purger", "backupSetID", "11").text());
		assertFalse(new File(home, "files/11").exists());
		assertTrue(new File(home, "files/12").exists());
		assertTrue(TestServer.api("GetBackupSet", "LoginName", "purger", "BackupSetID", "11").contains(" LastBackupCompleted=\"Y\""));
		// The set can also be chosen by its name, here Set12.
		assertEquals(ok, TestServer.call("/api/debug/bfs/Purge.do", "user", "purger", "backupSetName", "Set12").text());
		assertFalse(new File(home, "files/12").exists());
		// a set folder that the profile does not list is purged as well
		assertTrue(new File(home, "files/stray").mkdirs());
		// With no set given, every set folder is purged.
		assertEquals(ok, TestServer.call("/api/debug/bfs/Purge.do", "user", "purger").text());
		assertFalse(new File(home, "files/13").exists() || new File(home, "files/stray").exists());
	}
}
