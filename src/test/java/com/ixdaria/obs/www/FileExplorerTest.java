/*
 * Drives the web console's file explorer against a backup store written directly through
 * BackupFileSystem, then checks the listings, the four usage counters that GetUser reports, and
 * the activity log. store() builds the same set for each test user and recounts its usage. Each
 * test then logs on, shows a listing, and posts a delete or undelete. The selection indices in
 * that post refer to the entries of the listing just shown, and the session keeps the chosen set
 * and path. The @BeforeEach method drops all cookies, so no session carries from one test to the
 * next.
 */
package com.ixdaria.obs.www;

import static com.ixdaria.obs.TestServer.api;
import static com.ixdaria.obs.TestServer.call;
import static com.ixdaria.obs.www.WebConsoleTest.activity;
import static com.ixdaria.obs.www.WebConsoleTest.logon;
import static com.ixdaria.obs.www.WebConsoleTest.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupFileSystem;
import com.ixdaria.afc.bfs.BackupSet;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.TestServer;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The file explorer, its delete and undelete, and the installer download, on stores the tests make. */
class FileExplorerTest
{
	/**
	 * Job ids in the store's yyyy-MM-dd-HH-mm-ss form; J2 is a day after J1, and its a.txt
	 * replaces the one J1 backed up.
	 */
	static final String J1 = "2024-01-01-10-00-00", J2 = "2024-01-02-10-00-00";

	/**
	 * A user (password pw) whose set Docs holds in Current /data/sub/b.txt (2 bytes) and /data/c.txt
	 * (4) of J1 and /data/a.txt (3) of J2, and in retention the a.txt (5) of J1 that J2 replaced; its
	 * usage counted from the store. Returns the set's id.
	 */
	static String store(String login) throws Exception
	{
		String id = WebConsoleTest.user(login);
		BackupFileSystem bfs = new BackupFileSystem(null, false);
		BackupSet set = bfs.openBackupSet(new File(TestServer.HOME, "users/" + login).getPath(), id, "Docs", "rw", login);
		for (String path : new String[] {"/", "/data", "/data/sub"})
		{
			put(set, "Current", J1, path, "T", "");
		}
		put(set, "Current", J1, "/data/sub/b.txt", "F", "bb");
		put(set, "Current", J1, "/data/c.txt", "F", "cccc");
		put(set, "Current", J2, "/data/a.txt", "F", "new");
		// With environment J2 rather than Current, the 5-byte a.txt of J1 lands in retention as
		// the file J2 replaced.
		put(set, J2, J1, "/data/a.txt", "F", "old!!");
		bfs.closeBackupSet(set);
		// The set is closed before prepareUser recounts the user's usage from the store, and save
		// keeps those counts for GetUser.
		ObsUser user = ServerContext.getBackupSetManager().getUser(login, true);
		ServerContext.getBackupSetManager().prepareUser(user, login);
		user.save();
		return id;
	}

	static void put(BackupSet set, String environment, String job, String path, String type, String data) throws Exception
	{
		// BKJ carries the job and IBJ the environment. SIZ is the data length and OFS ten times
		// it, so "bb" gives SIZ 2 and OFS 20; the 9 bytes store()'s user reports sum SIZ (2+4+3),
		// not OFS.
		set.putFile(new BackupFile(path, type).set("BKJ", job).set("IBJ", environment).set("SIZ", "" + data.length())
			.set("OFS", "" + 10 * data.length()), data.getBytes());
	}

	/** the user's usage counters as GetUser shows them: files, size, retained files, retained size */
	static String usage(String login) throws Exception
	{
		String user = api("GetUser", "LoginName", login);
		StringBuilder usage = new StringBuilder();
		for (String counter : new String[] {"DataFile", "DataSize", "RetainFile", "RetainSize"})
		{
			// The leading space keeps the pattern on a whole attribute name; a missing counter
			// fails the test with the user XML as its message.
			Matcher m = Pattern.compile(" " + counter + "=\"(-?\\d+)\"").matcher(user);
			assertTrue(m.find(), user);
			// Values are joined by single spaces, for example "3 9 1 5".
			usage.append(usage.length() == 0 ? "" : " ").append(m.group(1));
		}
		return usage.toString();
	}

	@BeforeEach
	void logoff() throws Exception
	{
		// Clearing the default CookieManager's cookies ends any session a former test logged on;
		// the cast needs the default handler to be a CookieManager.
		TestServer.start();
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	@Test
	void aUserDeletesAFolderAndAFileAndUndeletesThemInTheJobView() throws Exception
	{
		String id = store("fx-ann");
		logon("user", "fx-ann", "pw");
		// 3 files of 2+4+3 = 9 bytes in Current and 1 retained file of 5 bytes; the three folders
		// add nothing.
		assertEquals("3 9 1 5", usage("fx-ann"));
		assertTrue(page("/user/showBackupFile.do").contains(">Docs</a>"));
		String data = page("/user/showBackupFile.do", "backupSetID", id, "path", "/data");
		assertTrue(data.contains(">sub</a>") && data.contains("<td>a.txt</td><td>3 bytes") && data.contains("<td>c.txt</td>"), data);

		// In the /data listing just shown, dirs[0] is sub and files[1] is c.txt, files[0] being
		// a.txt.
		String after = page("/user/deleteFile.do", "dirs[0].selected", "on", "files[1].selected", "on");
		assertTrue(!after.contains(">sub</a>") && !after.contains("c.txt") && after.contains("<td>a.txt</td>"), after);
		// Only a.txt's 1 file and 3 bytes stay, while retention stays at 1 and 5, so deleted
		// entries are not counted there.
		assertEquals("1 3 1 5", usage("fx-ann"));
		// Activity fields are tab-separated: action, login, address, set name, and the deleted
		// path.
		assertTrue(activity().contains("\tDeleteFile\tfx-ann\t127.0.0.1\tDocs\t/data/sub\n") && activity().contains("\tDocs\t/data/c.txt\n"));

		// J1's view: the a.txt that J2 replaced, then the deleted c.txt, and the deleted folder
		String job = page("/user/showBackupFile.do", "view", "3", "backupJob", J1);
		assertTrue(job.contains(">sub</a>") && job.matches("(?s).*<td>c.txt</td>.*<td>deleted</td>.*"), job);
		// The same indices in J1's view pick sub and c.txt again; undeleting them brings the
		// counters back to store()'s 3 9 1 5.
		after = page("/user/undeleteFile.do", "backupJob", J1, "dirs[0].selected", "on", "files[1].selected", "on");
		assertFalse(after.contains("<td>deleted</td>"), after);
		assertEquals("3 9 1 5", usage("fx-ann"));
		// Only view and path are sent, so the set comes from the session; b.txt is back inside its
		// undeleted folder.
		data = page("/user/showBackupFile.do", "view", "1", "path", "/data/sub");
		assertTrue(data.contains("<td>b.txt</td>"), data);

		api("ModifyUserStatus", "LoginName", "fx-ann", "Status", "SUSPENDED");
		// Once the account is suspended, the undelete page answers with that message instead of
		// acting.
		assertTrue(page("/user/undeleteFile.do", "view", "3").contains("Action restricted. The account is suspended."));
	}

	@Test
	void aRefusedUserLockFailsTheDelete() throws Exception
	{
		String id = store("fx-dan");
		logon("user", "fx-dan", "pw");
		page("/user/showBackupFile.do", "backupSetID", id, "path", "/data");
		// whileLocked holds the user's lock while the delete posts, so the page fails and the
		// counters stay at store()'s values.
		assertTrue(TestServer.whileLocked("fx-dan", () -> page("/user/deleteFile.do", "files[1].selected", "on")).contains("The request failed."));
		assertEquals("3 9 1 5", usage("fx-dan"));
	}

	@Test
	void anEmptyFileIsCountedOff() throws Exception
	{
		String id = store("fx-eve");
		BackupFileSystem bfs = new BackupFileSystem(null, false);
		BackupSet set = bfs.openBackupSet(new File(TestServer.HOME, "users/fx-eve").getPath(), id, "Docs", "rw", "fx-eve");
		// Empty data gives a zero-byte file, SIZ 0, added after store() and counted in by a fresh
		// prepareUser.
		put(set, "Current", J1, "/data/e.txt", "F", "");
		bfs.closeBackupSet(set);
		ObsUser user = ServerContext.getBackupSetManager().getUser("fx-eve", true);
		ServerContext.getBackupSetManager().prepareUser(user, "fx-eve");
		user.save();
		logon("user", "fx-eve", "pw");
		assertTrue(page("/user/showBackupFile.do", "backupSetID", id, "path", "/data").contains("<td>e.txt</td><td>0 bytes"));
		// e.txt sorts after a.txt and c.txt, so it is files[2]; after its delete the counters
		// equal those of a store without it.
		page("/user/deleteFile.do", "files[2].selected", "on");
		assertEquals("3 9 1 5", usage("fx-eve"));
	}

	@Test
	void eachViewDeletesAFolderAsItShowsIt() throws Exception
	{
		String id = store("fx-bob");
		logon("user", "fx-bob", "pw");
		String then = page("/user/showBackupFile.do", "backupSetID", id, "pointInTimeJob", J1, "path", "/data");
		// The point-in-time view at J1 shows the 5-byte a.txt that J2 later replaced, not J2's
		// 3-byte one.
		assertTrue(then.contains("<td>a.txt</td><td>5 bytes") && !then.contains("3 bytes"), then);

		// in J2's view the folder / holds only the a.txt that J2 backed up
		assertTrue(page("/user/showBackupFile.do", "view", "3", "backupJob", J2, "path", "").contains(">/</a>"));
		// Deleting / in J2's view removes only J2's a.txt: 3 files and 9 bytes become 2 files and
		// 6 bytes, with retention untouched.
		page("/user/deleteFile.do", "dirs[0].selected", "on");
		assertEquals("2 6 1 5", usage("fx-bob"));

		// Search view 2 with "DAT" finds the /data folder, so the match ignores case.
		String search = page("/user/showBackupFile.do", "view", "2", "path", "/", "search", "DAT");
		assertTrue(search.contains("/data (folder)"), search);
		assertTrue(page("/user/deleteFile.do", "searchDirDisplayList[0].selected", "on").contains("Folder: /"));
		// Deleting the found /data takes every remaining file, the retained one included, down to
		// 0 0 0 0, while the set's d-index file stays on disk.
		assertEquals("0 0 0 0", usage("fx-bob"));
		assertTrue(new File(TestServer.HOME, "users/fx-bob/files/" + id + "/d-index").isFile());
	}

	@Test
	void aJobAndThenTheSetAreDeleted() throws Exception
	{
		String id = store("fx-cat");
		logon("user", "fx-cat", "pw");
		page("/user/showBackupFile.do", "backupSetID", id, "view", "3", "backupJob", J2, "path", "/data");
		// BJobID deletes the whole job J2 from the job view just shown. Its 3-byte a.txt then
		// lists as deleted, and the counters drop by 1 file and 3 bytes to 2 6 1 5.
		assertTrue(page("/user/deleteFile.do?BJobID=" + J2).matches("(?s).*<td>a.txt</td><td>3 bytes.*<td>deleted</td>.*"));
		assertEquals("2 6 1 5", usage("fx-cat"));
		assertFalse(page("/user/showBackupFile.do", "view", "1", "path", "/data").contains("3 bytes"));

		// An empty backupSetID with backupSets[0] selected deletes the set Docs itself: the
		// counters go to zero and its files directory is removed.
		String sets = page("/user/deleteFile.do", "backupSetID", "", "backupSets[0].selected", "on");
		assertTrue(sets.contains(">Docs</a>"), sets);
		assertEquals("0 0 0 0", usage("fx-cat"));
		assertFalse(new File(TestServer.HOME, "users/fx-cat/files/" + id).exists());
		// A job deletion logs the job id in the path field; the set deletion logs no path field at
		// all.
		assertTrue(activity().contains("\tDeleteFile\tfx-cat\t127.0.0.1\tDocs\t" + J2 + "\n") && activity().contains("\tDeleteFile\tfx-cat\t127.0.0.1\tDocs\n"));
	}

	@Test
	void eachInstallerLinkSendsItsInstaller() throws Exception
	{
		File download = new File(TestServer.HOME, "download");
		download.mkdirs();
		// The logon page is fetched before any installer is written, so its links do not depend on
		// the files being there.
		String logon = page("/jsp/user/logon.jsp");
		for (String name : new String[] {"obm-win.exe", "acb-win.exe"})
		{
			Files.write(new File(download, name).toPath(), ("MZ " + name).getBytes());
			assertTrue(logon.contains("<a href=\"/obs/download/" + name + "\">"), logon);
			TestServer.Reply reply = call("/download/" + name);
			assertEquals("MZ " + name, reply.text());
			assertEquals("attachment; filename=\"" + name + "\"", reply.header("Content-Disposition"));
		}
	}
}
