/*
 * Posts backup-client requests to the .obc paths of several client generations through
 * TestServer.obc. It checks the XML replies, the profile.xml and log files left under the server
 * home, and in-memory state reached through ServerContext. The tests cover logon and profile
 * fetch, failure counting and locking, one-time session ids, profile upload, default backup sets
 * per operating system, reading a backup file store written directly through BackupFileSystem,
 * function areas and CDP job start. Users are added through the API with password pw- plus the
 * login, and logon sends the hash of that password as SESSION_ID.
 */
package com.ixdaria.obs.obc;

import static com.ixdaria.obs.TestServer.api;
import static com.ixdaria.obs.TestServer.obc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupFileSystem;
import com.ixdaria.afc.bfs.BackupSet;
import com.ixdaria.afc.cpf.FunctionArea;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.PolicyControlManagerTest;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The backup clients' requests, posted as a client posts them. */
class ObcRequestTest
{
	/**
	 * Three backup job ids in ascending order. The records helper shows characters 8 and 9 of
	 * each, which read 01, 02 and 03.
	 */
	static final String J1 = "2024-01-01-10-00-00", J2 = "2024-01-02-10-00-00", J3 = "2024-01-03-10-00-00";

	/**
	 * Same defaults as UsersApiTest.addUser, but the OK reply is asserted here, so a failed add
	 * stops the test at once.
	 */
	static void addUser(String login, String... more) throws Exception
	{
		assertEquals("<OK/>", api("AddUser", concat(new String[] {"LoginName", login, "Password", "pw-" + login, "UserHome", "",
				"Email", login + "@example.com"}, more)));
	}

	static String logon(String path, String login, String password) throws Exception
	{
		// Sends the hashed password as SESSION_ID with the USER_LOGIN action. The reply is either
		// the profile or a Reply element naming the failure.
		return obc(path, "LOGIN_NAME", login, "SESSION_ID", StringUtil.hashPwd(password), "ACTION", "USER_LOGIN");
	}

	static String profileFile(String login) throws Exception
	{
		return new String(Files.readAllBytes(new File(TestServer.HOME, "users/" + login + "/profile.xml").toPath()), "UTF-8");
	}

	static int count(String text, String part)
	{
		// The quote makes the part literal, and limit -1 keeps trailing empty pieces so that a
		// part at the very end is still counted. For text a<B>b<B> and part <B>, three pieces give
		// 2.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	void clientsLogOnAndFetchTheirProfile() throws Exception
	{
		addUser("obm1", "Alias", "Obm One");
		addUser("acb1", "ClientType", "acb");
		// The 5.2 and 5.5 paths, each at its minimum client version, must behave the same at
		// logon.
		for (String path : new String[] {"/obm52/GetUserProfileRqt.obc?ver=2.1", "/obm55/GetUserProfileRqt.obc?ver=7.4"})
		{
			String profile = logon(path, "obm1", "pw-obm1");
			assertTrue(profile.contains("<ROOT><USER ") && profile.contains(" LOGIN_NAME=\"obm1\"") && profile.contains(" ALIAS=\"Obm One\""), profile);
			// The profile carries the hashed password as SESSION_ID and never a PASSWORD
			// attribute.
			assertTrue(profile.contains(" SESSION_ID=\"" + StringUtil.hashPwd("pw-obm1") + "\"") && !profile.contains("PASSWORD"), profile);
			assertEquals("<Reply><LOGIN_FAILED/></Reply>", logon(path, "obm1", "wrong"));
			assertEquals("<Reply><NO_SUCH_USER/></Reply>", logon(path, "nobody", "pw"));
		}
		assertTrue(logon("/acb55/GetUserProfileRqt.obc?ver=7.4", "acb1", "pw-acb1").contains(" CLIENT_TYPE=\"ACB\""));
		// clients before 2.1 get the message
		assertEquals("<Reply><ERROR>[Error] Invalid login name or password.</ERROR></Reply>", logon("/obm52/GetUserProfileRqt.obc?ver=2.0", "obm1", "x"));
	}

	@Test
	void thePolicysEnforcedBackupSetsJoinTheProfileAtLogon() throws Exception
	{
		addUser("enf1");
		PolicyControlManagerTest.groups("<UserGroup id='enf-ug' name='E' type='backup-user' owner='system'><User loginName='enf1' owner='system'/></UserGroup>",
				"<PolicyGroup id='enf-pg' name='E' owner='system' type='backup-user'><UserGroup id='enf-ug'/><DefaultBackupSetPolicy id='enf-d' enabled='Y'>"
				+ "<EnforcementObmFileLinuxBackupSet id='2001' name='Home'/><EnforcementObmMsWindowsBackupSet id='2002' name='System'/></DefaultBackupSetPolicy></PolicyGroup>");
		String profile = logon("/obm55/GetUserProfileRqt.obc?ver=7.4", "enf1", "pw-enf1");
		// The policy's enforced sets appear as BackupSet elements of the profile at logon,
		// although the user never created them.
		assertTrue(profile.contains("<BackupSet ID=\"2001\" Name=\"Home\"") && profile.contains("<BackupSet ID=\"2002\" Name=\"System\""), profile);
	}

	@Test
	void failedLogonsLockTheAccountAndALogonClearsTheCount() throws Exception
	{
		addUser("lock1");
		String path = "/obm55/GetUserProfileRqt.obc?ver=7.4";
		// Four failures in a row are still answered LOGIN_FAILED, and a good logon then resets the
		// failure count to zero.
		for (int i = 0; i < 4; i++)
		{
			assertEquals("<Reply><LOGIN_FAILED/></Reply>", logon(path, "lock1", "wrong"));
		}
		assertTrue(logon(path, "lock1", "pw-lock1").contains("LOGON_FAILURES=\"0\""));
		for (int i = 0; i < 4; i++)
		{
			assertEquals("<Reply><LOGIN_FAILED/></Reply>", logon(path, "lock1", "wrong"));
		}
		// The fifth failure in a row locks the account. After that even the right password is
		// refused, and the stored profile says LOCKED.
		assertEquals("<Reply><ACCOUNT_DISABLED/></Reply>", logon(path, "lock1", "wrong"));
		assertEquals("<Reply><ACCOUNT_DISABLED/></Reply>", logon(path, "lock1", "pw-lock1"));
		assertTrue(profileFile("lock1").contains(" STATUS=\"LOCKED\""));
		api("ModifyUserStatus", "LoginName", "lock1", "Status", "SUSPENDED");
		// Setting SUSPENDED replaces LOCKED, and logon then reports the suspension instead.
		assertEquals("<Reply><ACCOUNT_SUSPENDED/></Reply>", logon(path, "lock1", "pw-lock1"));
	}

	@Test
	void aSessionIdTheServerKeepsIsTakenOverOnce() throws Exception
	{
		addUser("sess1");
		ObsUser user = ServerContext.getBackupSetManager().getUser("sess1");
		// A session id set on the user object and saved is accepted once when the client sends it
		// in plain form as SESSION_ID.
		user.setSessionId("s-123");
		user.save();
		String profile = obc("/obm52/GetUserProfileRqt.obc?ver=2.1", "LOGIN_NAME", "sess1", "SESSION_ID", "s-123");
		assertTrue(profile.contains(" SESSION_ID=\"s-123\""), profile);
		// After the takeover the stored SESSION_ID is emptied and its hash kept as SESSION_KEY, so
		// the same plain id fails the second time.
		assertTrue(profileFile("sess1").contains(" SESSION_ID=\"\"") && profileFile("sess1").contains(" SESSION_KEY=\"" + StringUtil.hashPwd("s-123") + "\""));
		assertEquals("<Reply><LOGIN_FAILED/></Reply>", obc("/obm52/GetUserProfileRqt.obc?ver=2.1", "LOGIN_NAME", "sess1", "SESSION_ID", "s-123"));
	}

	@Test
	void uploadedProfilesAreKept() throws Exception
	{
		addUser("up1", "Alias", "Old");
		// The uploaded profile is the fetched one with a padded alias, a contact and a Windows
		// file set added. The server stores the alias trimmed with its inner run of spaces
		// collapsed: New Name.
		String profile = logon("/obm55/GetUserProfileRqt.obc?ver=7.4", "up1", "pw-up1").replace("ALIAS=\"Old\"", "ALIAS=\"  New   Name \"")
				.replace("</USER>", "<CONTACT NAME=\"Boss\" EMAIL=\"boss@example.com\"/></USER><BackupSet ID=\"77\" Name=\"Docs\" Type=\"FILE\" OS=\"windows\"/>");
		// The os query parameter names the client's operating system, and that decides which
		// stored backup sets an upload replaces.
		String path = "/obm55/SetUserProfileRqt.obc?os=Windows%20XP";
		assertEquals("<Reply><SUCCESS/></Reply>", obc(path, "LOGIN_NAME", "up1", "PASSWORD", "pw-up1", "USER_PROFILE", profile, "CALCULATE_USAGE", "Y"));
		assertEquals("<Reply><LOGIN_FAILED/></Reply>", obc(path, "LOGIN_NAME", "up1", "PASSWORD", "bad", "USER_PROFILE", profile));
		// ListBackupSets leaves out the OS attribute that was uploaded.
		assertEquals("<BackupSets><BackupSet ID=\"77\" Name=\"Docs\" Type=\"FILE\" /></BackupSets>", api("ListBackupSets", "LoginName", "up1"));
		String kept = profileFile("up1");
		// The stored profile keeps the cleaned alias and the contact and carries a DATA_FILE usage
		// of zero for this new user.
		assertTrue(kept.contains(" ALIAS=\"New Name\"") && kept.contains("<CONTACT NAME=\"Boss\"") && kept.contains(" DATA_FILE=\"0\""), kept);
		assertTrue(new String(Files.readAllBytes(new File(TestServer.HOME, "logs/activity.log").toPath()), "UTF-8").contains("\tSetUserProfileRqt\tup1\t127.0.0.1\tALIAS: Old -> New Name"));

		// a 5.2 client, logged on by its session id: the sets of other OSes stay, those of its OS are replaced
		String old = logon("/obm52/GetUserProfileRqt.obc?ver=2.1", "up1", "pw-up1");
		String linux = old.replace(" ALIAS=\"New Name\"", " ALIAS=\"Five Two\"").replace("</ROOT>", "<BackupSet ID=\"88\" Name=\"Home\" Type=\"FILE\" OS=\"linux\"/></ROOT>");
		// The 5.2 path takes the hashed password as SESSION_ID instead of PASSWORD, and its Linux
		// upload leaves the Windows set 77 in place.
		assertEquals("<Reply><SUCCESS/></Reply>", obc("/obm52/SetUserProfileRqt.obc?os=Linux", "LOGIN_NAME", "up1", "SESSION_ID", StringUtil.hashPwd("pw-up1"), "USER_PROFILE", linux));
		kept = profileFile("up1");
		assertTrue(kept.contains(" ALIAS=\"Five Two\"") && kept.contains("ID=\"77\"") && kept.contains("ID=\"88\""), kept);
	}

	@Test
	void defaultBackupSetsFollowTheClientsOs() throws Exception
	{
		addUser("def1");
		// One logon array serves all the 5.5 requests; the 6 path further down takes a plain
		// PASSWORD instead.
		String[] logon = {"LOGIN_NAME", "def1", "SESSION_ID", StringUtil.hashPwd("pw-def1")};
		String windows = obc("/obm55/GetDefaultBackupSetRqt.obc?os=Windows%20XP", logon);
		// The number of default sets depends on the OS: 11 for Windows, 4 for Linux and 3 for Mac
		// on 5.5, and 13 for Linux on the 6 path.
		assertEquals(11, count(windows, "<BackupSet "), windows);
		// The sets are written under the server's default user name, not under def1.
		assertTrue(windows.contains("<USER LOGIN_NAME=\"" + ServerContext.DEFAULT_USER_NAME + "\"") && windows.contains(" Type=\"FILE\"") && windows.contains(" EnableInFileDelta=\"Y\"") && windows.contains(" EnableShadowCopy=\"Y\""), windows);
		String linux = obc("/obm55/GetDefaultBackupSetRqt.obc?os=Linux", logon);
		assertEquals(4, count(linux, "<BackupSet "), linux);
		assertTrue(linux.contains(" FollowSymbolicLink=\"Y\"") && linux.contains(" Type=\"MySQL\"") && linux.contains(" OS=\"linux\""), linux);
		assertEquals(3, count(obc("/obm55/GetDefaultBackupSetRqt.obc?os=Mac%20OS%20X", logon), "<BackupSet "));
		String six = obc("/obm6/GetDefaultBackupSetRqt.obc?os=Linux", "LOGIN_NAME", "def1", "PASSWORD", "pw-def1");
		assertEquals(13, count(six, "<BackupSet "), six);
		assertTrue(six.contains(" VERSION=\"6.0.0.0\"") && six.contains(" Port=\"3306\""), six);
		assertEquals("<Reply><ERROR>[Error] Invalid login name or password.</ERROR></Reply>", obc("/obm6/GetDefaultBackupSetRqt.obc?os=Linux", "LOGIN_NAME", "def1", "PASSWORD", "no"));
	}

	static void put(BackupSet set, String job, String path, String type, String... more) throws Exception
	{
		// Every record gets Current as IBJ, a size of 3 and an offset of 30, then the caller's
		// pairs, which may override them. The stored content is always the three bytes of abc.
		BackupFile file = new BackupFile(path, type).set("BKJ", job).set("IBJ", "Current").set("SIZ", "3").set("OFS", "30");
		// The condition i + 1 < more.length stops at the last full pair, so an odd trailing name
		// is ignored.
		for (int i = 0; i + 1 < more.length; i += 2)
		{
			file.set(more[i], more[i + 1]);
		}
		set.putFile(file, "abc".getBytes());
	}

	/** the NAM and BKJ of each record of a reply, in order */
	static String records(String reply)
	{
		StringBuilder list = new StringBuilder();
		// Matches D and F elements and captures the name, the one-letter type and the job. The
		// pattern needs TYP to come directly before BKJ.
		for (Matcher m = Pattern.compile("<[DF] .*?NAM=\"([^\"]*)\".*?TYP=\"(\\w)\" BKJ=\"([^\"]*)\"").matcher(reply); m.find();)
		{
			// Each record is written as name, type and the job's two characters at index 8 and 9,
			// then a semicolon. J1 therefore shows as 01.
			list.append(m.group(1)).append(' ').append(m.group(2)).append(' ').append(m.group(3).substring(8, 10)).append(';');
		}
		return list.toString();
	}

	@Test
	void clientsReadTheBackupFileStore() throws Exception
	{
		addUser("files1");
		BackupFileSystem bfs = new BackupFileSystem(null, false);
		// The store is written directly in the user's folder as set 2001, so the requests below
		// read what BackupFileSystem wrote.
		BackupSet set = bfs.openBackupSet(new File(TestServer.HOME, "users/files1").getPath(), "2001", "Docs", "rw", "files1");
		put(set, J1, "/", "T");
		put(set, J1, "/data", "T");
		put(set, J1, "/data/a.txt", "F");
		put(set, J1, "/data/.hidden", "F");
		put(set, J1, "/data/b.txt", "F");
		put(set, J2, "/data/b.txt", "I", "FBJ", J1);
		put(set, J3, "/data/b.txt", "I", "FBJ", J1);
		// c.txt is a D record of job J3 whose TAR points at b.txt, whose full file is in J1.
		put(set, J3, "/data/c.txt", "D", "FBJ", J1, "TAR", "/data/b.txt");
		bfs.closeBackupSet(set);
		String[] user = {"LOGIN_NAME", "files1", "BACKUP_SET", "2001"};

		String list = obc("/obm55/GetFileListRqt.obc?ver=7.4", user);
		assertTrue(list.startsWith("<ROOT><D NAM=\"/\"") && list.endsWith("</D></D></ROOT>"), list);
		assertEquals("/ T 01;data T 01;.hidden F 01;a.txt F 01;b.txt F 01;", records(list));

		String folder = obc("/acb55/GetFileTreeInfoRqt.obc", "LOGIN_NAME", "files1", "BACKUP_SET", "2001", "FULL_PATH", "/data");
		assertEquals(".hidden F 01;a.txt F 01;b.txt F 01;", records(folder));
		assertTrue(folder.startsWith("<ROOT><F ") && folder.endsWith("/></ROOT>"), folder);
		// Asking for FILE_TYPE T under /data returns nothing, since /data holds only files.
		assertEquals("<ROOT></ROOT>", obc("/obm6/GetFileTreeInfoRqt.obc", "LOGIN_NAME", "files1", "BACKUP_SET", "2001", "FULL_PATH", "/data", "FILE_TYPE", "T"));

		String[] file = {"LOGIN_NAME", "files1", "BACKUP_SET", "2001", "FULL_PATH", "/data/b.txt"};
		assertEquals("b.txt I 03;", records(obc("/obm55/GetFullBackupFileRqt.obc", concat(file, "FILE_TYPE", "I"))));
		assertEquals("b.txt I 02;", records(obc("/obm55/GetFullBackupFileRqt.obc", concat(file, "FILE_TYPE", "I", "BACKUP_JOB", J2))));
		// b.txt has no D record, so the reply is NO_FILE.
		assertEquals("<Reply><NO_FILE/></Reply>", obc("/obm55/GetFullBackupFileRqt.obc", concat(file, "FILE_TYPE", "D")));

		String chain = obc("/obm55/GetLinkDeltaBackupFilesRqt.obc", concat(file, "LINK_NAME", "/data/b.txt", "FILE_TYPE", "I", "BACKUP_JOB", J3));
		assertEquals("b.txt F 01;b.txt I 02;b.txt I 03;", records(chain));
		chain = obc("/obm55/GetLinkDeltaBackupFilesRqt.obc", "LOGIN_NAME", "files1", "BACKUP_SET", "2001", "FULL_PATH", "/data/c.txt",
				"LINK_NAME", "/data/b.txt", "FILE_TYPE", "D", "BACKUP_JOB", J3);
		assertEquals("b.txt F 01;c.txt D 03;", records(chain));
		assertEquals("<Reply><ERROR>The file type should be I or D</ERROR></Reply>", obc("/obm55/GetLinkDeltaBackupFilesRqt.obc", concat(file, "FILE_TYPE", "F")));
		assertTrue(obc("/obm55/GetLinkDeltaBackupFilesRqt.obc", concat(file, "LINK_NAME", "/x", "FILE_TYPE", "I", "BACKUP_JOB", J3))
				.startsWith("<Reply><ERROR>[BackupFileService] No delta I of /data/b.txt linked to /x"));
		// Reading the store adds an access log line with the login and the set id, separated by
		// tabs.
		assertTrue(profileFile("files1").length() > 0 && new String(Files.readAllBytes(new File(TestServer.HOME, "logs/access.log").toPath()), "UTF-8").contains("files1\t2001\t"));
	}

	/**
	 * Returns a new array holding a followed by b.
	 */
	static String[] concat(String[] a, String... b)
	{
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Test
	void clientsGetTheFunctionAreasOfTheirProduct() throws Exception
	{
		addUser("fa1");
		FunctionArea obm = new FunctionArea("OBM-T-1", "Restore", "", "OBM", "Client", "", 192, null);
		FunctionArea acb = new FunctionArea("ACB-T-1", "Backup", "", "ACB", "Client", "", 255, null);
		// TestServer.start runs before the areas are added to ServerContext's list. The finally
		// block removes them so that later tests see the list unchanged.
		TestServer.start();
		ServerContext.getFunctionAreaList().addKey(obm);
		ServerContext.getFunctionAreaList().addKey(acb);
		try
		{
			// The obm55 path returns only OBM areas, and with no policy, default repeats the
			// value.
			assertEquals("<setting><FunctionArea id=\"OBM-T-1\" name=\"Restore\" description=\"\" product=\"OBM\" group=\"Client\" value=\"192\" default=\"192\"/></setting>",
					obc("/obm55/GetFunctionAreaRqt.obc", "LOGIN_NAME", "fa1"));
			String acbAreas = obc("/acb55/GetFunctionAreaRqt.obc", "LOGIN_NAME", "fa1");
			assertTrue(acbAreas.contains("id=\"ACB-T-1\"") && !acbAreas.contains("OBM"), acbAreas);
			// a policy group's area: its own permission, the default that of the shipped list
			addUser("fa2");
			PolicyControlManagerTest.groups("<UserGroup id='fa-ug' name='F' type='backup-user' owner='system'><User loginName='fa2' owner='system'/></UserGroup>",
					"<PolicyGroup id='fa-pg' name='F' owner='system' type='backup-user'><UserGroup id='fa-ug'/>"
					+ "<FunctionArea id='OBM-T-1' name='Restore' description='' product='OBM' group='Client' permission='64'/></PolicyGroup>");
			// A policy group's area takes the group's permission, 64, as its value, while default
			// keeps 192 from the list.
			assertTrue(obc("/obm55/GetFunctionAreaRqt.obc", "LOGIN_NAME", "fa2").contains(" value=\"64\" default=\"192\""));
		}
		finally
		{
			ServerContext.getFunctionAreaList().removeKey(obm);
			ServerContext.getFunctionAreaList().removeKey(acb);
		}
	}

	@Test
	void theAdvertisingStandInHasNoAds() throws Exception
	{
		addUser("ad1");
		// Every path answers an empty advertisement id, even for an unknown login, and the server
		// status is not blocked afterwards.
		assertEquals("<Advertisement id=\"\" />", obc("/obm55/GetNextAdInfoRqt.obc", "LOGIN_NAME", "ad1", "ID", ""));
		assertEquals("<Advertisement id=\"\" />", TestServer.call("/obm6/GetNextAdInfoRqt.obc?u=ad1").text());
		assertEquals("<Advertisement id=\"\" />", obc("/acb55/GetNextAdInfoRqt.obc", "LOGIN_NAME", "nobody"));
		assertFalse(ServerContext.getServerStatus().isBlocked());
	}

	@Test
	void aCdpStartIsTheDaysCdpJob() throws Exception
	{
		addUser("cdp1");
		// The AddBackupSet reply carries the new set id, and removing every non-digit leaves only
		// that id.
		String set = api("AddBackupSet", "LoginName", "cdp1").replaceAll("\\D", "");
		String[] start = {"LOGIN_NAME", "cdp1", "SESSION_ID", StringUtil.hashPwd("pw-cdp1"), "BACKUP_SET", set};
		assertEquals("<Reply><SUCCESS/></Reply>", obc("/acb55/CdpStartBackupRqt.obc", start));
		// The expected job id is the current day as yyyy-MM-dd followed by a zero time.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertEquals("<BackupSets><BackupSet ID=\"" + set + "\" ><BackupJob ID=\"" + day + "-00-00-00\" /></BackupSet></BackupSets>",
				api("ListBackupJobs", "LoginName", "cdp1", "Cdp", "Y"));
		// Index 3 holds the SESSION_ID value, which is replaced by the hash of a wrong password.
		start[3] = StringUtil.hashPwd("wrong");
		assertTrue(obc("/acb55/CdpStartBackupRqt.obc", start).contains("Invalid login name or password."));
	}
}
