/*
 * Checks the backup-set API actions (add, list, get, update, delete and the debug add) on the
 * shared test server, with the activity log lines they leave and the rules that refuse an action.
 * Each test adds its own login so that sets from other tests do not show in its listings. Updates
 * are posted as XML to UPDATE with the login appended.
 */
package com.ixdaria.obs.api;

import static com.ixdaria.obs.TestServer.api;
import static com.ixdaria.obs.TestServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class BackupSetApiTest
{
	/**
	 * Credentials and LoginName go in the query string because post sends the set XML as the body;
	 * callers append the login.
	 */
	private static final String UPDATE = "/api/UpdateBackupSet.do?SysUser=system&SysPwd=system&LoginName=";
	private static final String LOGIN_EMPTY = "<err>[Error] Parameter LoginName is null/empty!</err>";
	private static final String ID_EMPTY = "<err>[Error] Parameter BackupSetID is null/empty!</err>";
	private static final String ACB_ONE = "<err>[Error] ACB backup user can only have one backup set.</err>";

	/**
	 * Fails the calling test unless the reply is exactly one BackupSet element with a numeric id,
	 * then returns that id.
	 */
	static String addSet(String login) throws Exception
	{
		Matcher m = Pattern.compile("<BackupSet ID=\"(\\d+)\" />").matcher(api("AddBackupSet", "LoginName", login));
		assertTrue(m.matches());
		return m.group(1);
	}

	/**
	 * Uses password pw; callers choose the set id and name, which need not be numeric.
	 */
	static String debugAdd(String user, String id, String name) throws Exception
	{
		return TestServer.call("/api/debug/dbs/AddBackupSet.do", "user", user, "pwd", "pw", "backupSetID", id, "backupSetName", name).text();
	}

	/**
	 * Reads the whole activity log; tests look for their own line with contains, as other tests
	 * write to the same file.
	 */
	static String activity() throws Exception
	{
		return new String(Files.readAllBytes(new File(TestServer.HOME, "logs/activity.log").toPath()), "UTF-8");
	}

	@Test
	void addUpdateGetListAndDeleteBackupSets() throws Exception
	{
		UsersApiTest.addUser("bsobm");
		String first = addSet("bsobm");
		String second = addSet("bsobm");
		// New sets are named BackupSet-1, BackupSet-2 in the order added, and listed with type
		// FILE.
		assertEquals("<BackupSets><BackupSet ID=\"" + first + "\" Name=\"BackupSet-1\" Type=\"FILE\" /><BackupSet ID=\"" + second
				+ "\" Name=\"BackupSet-2\" Type=\"FILE\" /></BackupSets>", api("ListBackupSets", "LoginName", "bsobm"));
		// Activity lines are tab-separated: action, login, client address, then the change as
		// before -> after.
		assertTrue(activity().contains("\tAddObmBackupSet\tbsobm\t127.0.0.1\tBACKUP_SET:  -> BackupSet-2 (" + second + ")"));

		// Each part must come back verbatim from GetBackupSet, so attribute order and escapes such
		// as a&amp;b are part of the check.
		String[] parts = {"<SelectedSource>/home/docs</SelectedSource>",
				"<DailySchedule ID=\"d1\" Name=\"Nightly\" Hour=\"23\" Minute=\"30\" Duration=\"60\" BackupType=\"ALL\"/>",
				"<WeeklySchedule ID=\"w1\" Name=\"Weekend\" Sun=\"Y\" Mon=\"N\" Tue=\"N\" Wed=\"N\" Thu=\"N\" Fri=\"N\" Sat=\"Y\" Hour=\"8\" Minute=\"0\" Duration=\"-1\" BackupType=\"ALL\"/>",
				"<MonthSchedule ID=\"m1\" Name=\"Monthly\" Occurrence=\"First\" Criteria=\"Sunday\" Date=\"0\" Hour=\"1\" Minute=\"5\" Duration=\"-1\" BackupType=\"ALL\"/>",
				"<CustomSchedule ID=\"c1\" Name=\"Once\" BackupType=\"ALL\" Date=\"2030-01-01\" Hour=\"2\" Minute=\"0\" Duration=\"-1\"/>",
				"<Filter ID=\"f1\" Name=\"Office\" Type=\"\" TopDir=\"/home\" Include=\"Y\" Only=\"N\" ApplyToDir=\"N\" ApplyToFile=\"Y\"><Pattern>*.doc</Pattern><Pattern>a&amp;b</Pattern></Filter>",
				"<RetentionPolicy Unit=\"DAY\" Period=\"7\"><RetentionSetting ID=\"r1\" Name=\"Weekly\" OverlapSensitive=\"N\"><Setting ID=\"s1\" Name=\"Sundays\" Type=\"WEEKLY\" "
						+ "NumOfCopiesToKeep=\"4\" DateType=\"\" Sun=\"Y\" Mon=\"N\" Tue=\"N\" Wed=\"N\" Thu=\"N\" Fri=\"N\" Sat=\"N\" Day=\"0\" Week=\"0\" Month=\"0\" Year=\"0\"/></RetentionSetting></RetentionPolicy>",
				"<PreBackupCommand ID=\"p1\" Name=\"Dump\" Path=\"dump.sh\" WorkingDir=\"/tmp\"/>",
				"<PostBackupCommand ID=\"p2\" Name=\"Mail\" Path=\"mail.sh\" WorkingDir=\"/tmp\"/>",
				"<AllowedIP ID=\"i1\" StartIP=\"192.0.2.1\" EndIP=\"192.0.2.9\"/>"};
		// Both passwords are sent scrambled; the admin one comes back scrambled in the XML, while
		// the stored set read through ObsUser gives both in plain text.
		String body = "<BackupSet ID=\"" + first + "\" Name=\"Docs\" Type=\"FILE\" AdminPassword=\"" + StringUtil.scramblePwd("dbpw") + "\" LanPassword=\""
				+ StringUtil.scramblePwd("secret") + "\">\n" + String.join("\n", parts) + "\n</BackupSet>\n";
		assertEquals("<OK/>", post(UPDATE + "bsobm", body));
		String shown = api("GetBackupSet", "LoginName", "bsobm", "BackupSetID", first);
		assertTrue(shown.startsWith("<BackupSet ID=\"" + first + "\" Name=\"Docs\" "), shown);
		for (String part : parts)
		{
			assertTrue(shown.contains(part), part + " in " + shown);
		}
		assertTrue(shown.contains(" AdminPassword=\"" + StringUtil.scramblePwd("dbpw") + "\""), shown);
		assertEquals("secret", new ObsUser(new File(TestServer.HOME, "users/bsobm")).getBackupSet(first).getLanPassword());
		assertEquals("dbpw", new ObsUser(new File(TestServer.HOME, "users/bsobm")).getBackupSet(first).getAdminPassword());
		// The rename from the default name is logged with the new name as subject.
		assertTrue(activity().contains("\tUpdateObmBackupSet\tbsobm\t127.0.0.1\tDocs\tName: BackupSet-1 -> Docs\n"));
		// sent back unchanged, the set stays the same
		assertEquals("<OK/>", post(UPDATE + "bsobm", shown));
		assertEquals(shown, api("GetBackupSet", "LoginName", "bsobm", "BackupSetID", first));

		// Deleting the second set leaves the first, and the log shows its name and id going to
		// nothing.
		assertEquals("<OK/>", api("DeleteBackupSet", "LoginName", "bsobm", "BackupSetID", second));
		assertEquals("<BackupSets><BackupSet ID=\"" + first + "\" Name=\"Docs\" Type=\"FILE\" /></BackupSets>", api("ListBackupSets", "LoginName", "bsobm"));
		assertTrue(activity().contains("\tRemoveObmBackupSet\tbsobm\t127.0.0.1\tBACKUP_SET: BackupSet-2 (" + second + ") -> \n"));
	}

	@Test
	void debugAddBackupSetCreatesTheUser() throws Exception
	{
		// The debug add creates bsdebug with password pw, which AuthUser then accepts.
		assertEquals("<Reply><OK/></Reply>", debugAdd("bsdebug", "42", "Debug"));
		assertEquals("<OK/>", api("AuthUser", "LoginName", "bsdebug", "Password", "pw"));
		// a set of the same name is replaced
		assertEquals("<Reply><OK/></Reply>", debugAdd("bsdebug", "43", "Debug"));
		// Set 42 is gone and 43 remains; debug-added sets have an empty type.
		assertEquals("<BackupSets><BackupSet ID=\"43\" Name=\"Debug\" Type=\"\" /></BackupSets>", api("ListBackupSets", "LoginName", "bsdebug"));
	}

	@Test
	void aRefusedUserLockIsAnError() throws Exception
	{
		UsersApiTest.addUser("bsheld");
		String id = addSet("bsheld");
		String refused = "<err>[Error] Cannot lock user bsheld.</err>";
		// With the lock held by the test, each writing action gets the refusal; the listing after
		// shows the set unchanged, so none of them wrote anything.
		assertEquals(refused, TestServer.whileLocked("bsheld", () -> api("AddBackupSet", "LoginName", "bsheld")));
		assertEquals(refused, TestServer.whileLocked("bsheld", () -> post(UPDATE + "bsheld", "<BackupSet ID=\"" + id + "\" Name=\"New\"/>")));
		assertEquals(refused, TestServer.whileLocked("bsheld", () -> api("DeleteBackupSet", "LoginName", "bsheld", "BackupSetID", id)));
		assertEquals("<BackupSets><BackupSet ID=\"" + id + "\" Name=\"BackupSet-1\" Type=\"FILE\" /></BackupSets>", api("ListBackupSets", "LoginName", "bsheld"));
	}

	@Test
	void backupSetRulesKeepTheirMessages() throws Exception
	{
		// A user of ACB type may hold only one set: once the debug add gives it a1, both adding
		// another and deleting a1 are refused.
		UsersApiTest.addUser("bsacb", "ClientType", "acb");
		assertEquals("<Reply><OK/></Reply>", debugAdd("bsacb", "a1", "Only"));
		assertEquals(ACB_ONE, api("AddBackupSet", "LoginName", "bsacb"));
		assertEquals(ACB_ONE, api("DeleteBackupSet", "LoginName", "bsacb", "BackupSetID", "a1"));
		assertEquals("<BackupSets><BackupSet ID=\"a1\" Name=\"Only\" Type=\"\" /></BackupSets>", api("ListBackupSets", "LoginName", "bsacb"));

		UsersApiTest.addUser("bsrules");
		// Two BackupSet elements in one update are refused.
		assertEquals("<err>Only 1 backup set can be updated at a time.</err>", post(UPDATE + "bsrules", "<BackupSet ID=\"1\"/><BackupSet ID=\"2\"/>"));
		assertEquals("<err>Backup Set for ID='nope' not found</err>", api("GetBackupSet", "LoginName", "bsrules", "BackupSetID", "nope"));
		// Deleting an unknown id answers with an empty body, not an error.
		assertEquals("", api("DeleteBackupSet", "LoginName", "bsrules", "BackupSetID", "nope"));
		// an update of an unknown id adds the set
		assertEquals("<OK/>", post(UPDATE + "bsrules", "<BackupSet ID=\"new\" Name=\"Added\"/>"));
		assertEquals("<BackupSets><BackupSet ID=\"new\" Name=\"Added\" Type=\"\" /></BackupSets>", api("ListBackupSets", "LoginName", "bsrules"));

		// An empty LoginName is treated like a missing one, and an empty BackupSetID likewise.
		assertEquals(LOGIN_EMPTY, api("AddBackupSet", "LoginName", ""));
		assertEquals(LOGIN_EMPTY, api("ListBackupSets"));
		assertEquals(LOGIN_EMPTY, post("/api/UpdateBackupSet.do?SysUser=system&SysPwd=system", "<BackupSet ID=\"1\"/>"));
		assertEquals(ID_EMPTY, api("DeleteBackupSet", "LoginName", "bsrules", "BackupSetID", ""));
		assertEquals(ID_EMPTY, api("GetBackupSet", "LoginName", "bsrules"));
	}
}
