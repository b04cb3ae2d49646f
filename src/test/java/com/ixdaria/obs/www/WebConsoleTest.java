/*
 * Drives the web console's user and administrator pages over HTTP against the test server, and
 * checks both the HTML each action returns and what it leaves behind: the stored backup set, read
 * back through the api call, and logs/activity.log. Each test builds a fresh user with user(),
 * which stores two contacts and one item of each kind of backup-set part, so every remove action
 * has exactly one known target. logoff runs before every test to start the server and clear
 * cookies, so each test logs on from scratch. The page, logon and remove helpers all go through
 * the shared call helper, which carries the session cookie.
 */
package com.ixdaria.obs.www;

import static com.ixdaria.obs.TestServer.api;
import static com.ixdaria.obs.TestServer.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.obs.Codec;
import com.ixdaria.obs.PolicyControlManagerTest;
import com.ixdaria.obs.TestServer;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebConsoleTest
{
	/**
	 * Title text of the user logon page; a reply that contains it means the request was answered
	 * with the logon page instead of the page asked for.
	 */
	private static final String LOGON = "Backup user logon";

	/** A new user (password pw) with two contacts and a backup set "Docs" holding one of each part; returns the set's id. */
	static String user(String login) throws Exception
	{
		// Contact order matters: later tests remove contact id 0 and expect Boss to go and Aide to
		// stay, so contacts are addressed by position from 0.
		assertEquals("<OK/>", api("AddUser", "LoginName", login, "Password", "pw", "UserHome", "", "Email", login + "@example.com",
				"Contact1", "Boss", "Email1", "boss@example.com", "Contact2", "Aide", "Email2", "aide@example.com"));
		// The new set's id is the first ID="digits" attribute in the AddBackupSet reply;
		// assertTrue fails the test if the reply has none.
		Matcher m = Pattern.compile("ID=\"(\\d+)\"").matcher(api("AddBackupSet", "LoginName", login));
		assertTrue(m.find());
		// Posts the whole set in one update: name Docs, two selected, two deselected and one CDP
		// source, schedule d1, filters f1 and f2, CDP filter c1, command p2 and IP range i1. The
		// tests below remove these by exactly these ids and paths.
		assertEquals("<OK/>", TestServer.post("/api/UpdateBackupSet.do?SysUser=system&SysPwd=system&LoginName=" + login, "<BackupSet ID=\""
				+ m.group(1) + "\" Name=\"Docs\" Type=\"FILE\" CdpSourceChoice=\"custom-source\"><SelectedSource>/home/docs</SelectedSource>"
				+ "<SelectedSource>/home/old</SelectedSource><DeseletedSource>/home/docs/tmp</DeseletedSource><DeseletedSource>/home/docs/cache</DeseletedSource><CdpSelectedSource>/home/cdp</CdpSelectedSource>"
				+ "<DailySchedule ID=\"d1\" Name=\"Nightly\" Hour=\"23\" Minute=\"30\" Duration=\"60\" BackupType=\"ALL\"/>"
				+ "<Filter ID=\"f1\" Name=\"Office\" Type=\"\" TopDir=\"/home\" Include=\"Y\" Only=\"N\" ApplyToDir=\"N\" ApplyToFile=\"Y\"><Pattern>*.doc</Pattern></Filter>"
				+ "<Filter ID=\"f2\" Name=\"Music\" Type=\"\" TopDir=\"/home\" Include=\"N\" Only=\"N\" ApplyToDir=\"N\" ApplyToFile=\"Y\"><Pattern>*.mp3</Pattern></Filter>"
				+ "<CdpFilter ID=\"c1\" Name=\"Mail\" Type=\"\" TopDir=\"/home\" Include=\"Y\" Only=\"N\" ApplyToDir=\"N\" ApplyToFile=\"Y\"><Pattern>*.eml</Pattern></CdpFilter>"
				+ "<PostBackupCommand ID=\"p2\" Name=\"Mail\" Path=\"mail.sh\" WorkingDir=\"/tmp\"/><AllowedIP ID=\"i1\" StartIP=\"192.0.2.1\" EndIP=\"192.0.2.9\"/>"
				+ "</BackupSet>"));
		// m still holds the match found above, so group(1) is the id that was updated.
		return m.group(1);
	}

	/**
	 * kind picks the console, "user" or "system". A good logon answers 302, and the session cookie
	 * lands in the default cookie store that logoff clears.
	 */
	static TestServer.Reply logon(String kind, String login, String password) throws Exception
	{
		return call("/" + kind + "/logon.do", "loginName", login, "password", password);
	}

	static String page(String path, String... params) throws Exception
	{
		// Only the body text is kept; callers that need the status use call or logon directly.
		return call(path, params).text();
	}

	static String encoded(String login) throws Exception
	{
		// Login names travel in user-page parameters as Codec's encoding of their UTF-8 bytes, the
		// same form the menu links use for their content parameter.
		return Codec.encode(login.getBytes("UTF-8"));
	}

	static String activity() throws Exception
	{
		// Reads the whole log on every call. The log is not cleared between tests, so assertions
		// match on text that carries the test's own login.
		return new String(Files.readAllBytes(new File(TestServer.HOME, "logs/activity.log").toPath()), "UTF-8");
	}

	/** Each test starts a new browser session. */
	@BeforeEach
	void logoff() throws Exception
	{
		// The cast needs the default cookie handler to be a CookieManager. Emptying its store
		// drops any session left by an earlier test.
		TestServer.start();
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	@Test
	void aUserLogsOnAndSeesTheFramePage() throws Exception
	{
		user("web-ann");
		// With no session, the editor request is answered with the logon page.
		assertTrue(page("/user/editBackupSet.do").contains(LOGON));
		String refused = logon("user", "web-ann", "wrong").text();
		// A wrong password returns the logon page with the error and opens no session, so the next
		// editor request still lands on logon.
		assertTrue(refused.contains(LOGON) && refused.contains("Invalid login name or password."), refused);
		assertTrue(page("/user/editBackupSet.do").contains(LOGON));

		assertEquals(302, logon("user", "web-ann", "pw").status);
		String frames = page("/jsp/user/admin/index.jsp");
		assertTrue(frames.contains("<title>Backup Server - User</title>") && frames.contains("<meta name=\"copyright\" content=\"Backup Server, "), frames);
		assertTrue(frames.contains("src=\"/obs/jsp/user/admin/menu.jsp?content=userProfile\"") && frames.contains("src=\"/obs/user/editUserProfile.do\"")
				&& frames.contains("src=\"/obs/jsp/user/common/copyright.jsp\""), frames);
		// The content parameter is read through Codec: backupSet selects the backup set editor as
		// the content frame.
		assertTrue(page("/jsp/user/admin/index.jsp?content=" + encoded("backupSet")).contains("src=\"/obs/user/editBackupSet.do\""));
		// An arbitrary decoded value is URL-encoded when written back into the menu link, so a"<b>
		// becomes a%22%3Cb%3E and cannot break the attribute.
		assertTrue(page("/jsp/user/admin/index.jsp?content=" + encoded("a\"<b>")).contains("menu.jsp?content=a%22%3Cb%3E\""));
		String menu = page("/jsp/user/admin/menu.jsp?content=userProfile");
		// The menu shows the login, marks the current section in bold and links the other sections
		// through index.jsp with an encoded content value, targeting _top.
		assertTrue(menu.contains("web-ann:") && menu.contains("<b>User Profile</b>")
				&& menu.contains("<a href=\"/obs/jsp/user/admin/index.jsp?content=" + encoded("backupSet") + "\" target=\"_top\">Backup Set</a>"), menu);
		assertTrue(page("/jsp/user/common/copyright.jsp").contains("Copyright &copy; Backup Server"));
		assertTrue(page("/user/editUserProfile.do").contains("<td>Boss</td><td>boss@example.com</td>"));
	}

	@Test
	void theEditorShowsTheSetAndAddsASourceAndAShare() throws Exception
	{
		String id = user("web-bob");
		logon("user", "web-bob", "pw");
		String editor = page("/user/editBackupSet.do");
		// The editor lists each part with a label, such as src: for sources, id: for schedules and
		// topDir: for filters.
		assertTrue(editor.contains("<h3>Docs</h3>") && editor.contains("src: /home/docs") && editor.contains("id: d1") && editor.contains("topDir: /home"), editor);

		editor = page("/user/addSelectSrc.do", "backupSetID", id, "userName", encoded("web-bob"), "newSelectedSrc.src", "/home/new/");
		// The trailing slash is dropped before storing, so /home/new/ is shown as /home/new.
		assertTrue(editor.contains("src: /home/new</td>"), editor);
		// Activity lines are tab separated: action, login, client address, set name, then the
		// detail.
		assertTrue(activity().contains("\tAddObmSelectedSource\tweb-bob\t127.0.0.1\tDocs\tSelectedSource: "));

		// Adding a share requires the user's own password; a wrong one gives the generic failure
		// page.
		assertTrue(page("/user/addShare.do", "backupSetID", id, "newSharing.directory", "/home/shared", "newSharing.password", "wrong")
				.contains("The request failed."));
		editor = page("/user/addShare.do", "backupSetID", id, "newSharing.directory", "/home/shared", "newSharing.password", "pw");
		assertTrue(editor.contains("directory: /home/shared") && editor.contains("owner: web-bob"), editor);
	}

	/** Calls a remove action as the page's link does; returns the editor page it leads to. */
	static String remove(String action, String id, String login, String... params) throws Exception
	{
		// Builds username, encoded login, backupSetID and id, then appends the action's own pairs.
		// For example, two extra pairs give an 8-element array.
		String[] all = new String[params.length + 4];
		all[0] = "username";
		all[1] = encoded(login);
		all[2] = "backupSetID";
		all[3] = id;
		System.arraycopy(params, 0, all, 4, params.length);
		return page("/user/" + action + ".do", all);
	}

	@Test
	void sourcesAreRemoved() throws Exception
	{
		String id = user("web-cat");
		logon("user", "web-cat", "pw");
		// Besides backupSetID, each remove action takes the set id under its own name (bsID here,
		// bSetID for filters and schedules).
		remove("removeAcbSelectSrc", id, "web-cat", "bsID", id, "src", "/home/old");
		remove("removeDeselectSrc", id, "web-cat", "bsID", id, "src", "/home/docs/tmp");
		remove("removeAcbDeselectSrc", id, "web-cat", "bsID", id, "src", "/home/docs/cache");
		String editor = remove("removeCdpSelectSrc", id, "web-cat", "bsID", id, "src", "/home/cdp");
		// The returned editor page already reflects each removal: only /home/docs remains among
		// the sources.
		assertTrue(editor.contains("src: /home/docs</td>") && !editor.contains("/home/old") && !editor.contains("/home/docs/tmp") && !editor.contains("/home/cdp"), editor);
		String set = api("GetBackupSet", "LoginName", "web-cat", "BackupSetID", id);
		// The stored set lost the parts as well, not just the rendered page.
		assertFalse(set.contains("/home/old") || set.contains("DeseletedSource") || set.contains("CdpSelectedSource"), set);
		String log = activity();
		assertTrue(log.contains("\tRemoveAcbSelectedSource\tweb-cat\t127.0.0.1\tDocs\tSelectedSource: ") && log.contains("\tRemoveObmDeselectedSource\tweb-cat\t")
				&& log.contains("\tRemoveAcbDeselectedSource\tweb-cat\t")
				&& log.contains("\tRemoveAcbCdpSelectedSource\tweb-cat\t"), log);
	}

	@Test
	void filtersAreRemoved() throws Exception
	{
		String id = user("web-dan");
		logon("user", "web-dan", "pw");
		remove("removeFilter", id, "web-dan", "bSetID", id, "filID", "f1");
		remove("removeCdpFilter", id, "web-dan", "bSetID", id, "filID", "c1");
		String editor = remove("removeAcbFilter", id, "web-dan", "bSetID", id, "filID", "f2");
		// Filters are named in the editor, so their names and patterns disappearing shows that f1,
		// c1 and f2 are all gone.
		assertFalse(editor.contains("Office") || editor.contains("*.eml") || editor.contains("Music"), editor);
		String set = api("GetBackupSet", "LoginName", "web-dan", "BackupSetID", id);
		assertFalse(set.contains("<Filter") || set.contains("<CdpFilter"), set);
		assertTrue(activity().contains("\tRemoveObmFilter\tweb-dan\t127.0.0.1\tDocs\tFilter: <Filter ") && activity().contains("\tRemoveObmCdpFilter\tweb-dan\t")
				&& activity().contains("\tRemoveAcbFilter\tweb-dan\t"));
		// a filter id that is missing fails
		assertTrue(page("/user/removeAcbFilter.do", "username", encoded("web-dan"), "bSetID", id).contains("The request failed."));
	}

	@Test
	void aScheduleAnAllowedIpAndACommandAreRemoved() throws Exception
	{
		String id = user("web-eli");
		logon("user", "web-eli", "pw");
		// Schedules use bSetID and schID, while the IP range and the command use bsID with aipID
		// and cmdID.
		remove("removeAcbSchedule", id, "web-eli", "bSetID", id, "schID", "d1");
		remove("removeAllowedIP", id, "web-eli", "bsID", id, "aipID", "i1");
		String editor = remove("removePostCmd", id, "web-eli", "bsID", id, "cmdID", "p2");
		assertFalse(editor.contains("Nightly") || editor.contains("192.0.2.1") || editor.contains("mail.sh"), editor);
		String set = api("GetBackupSet", "LoginName", "web-eli", "BackupSetID", id);
		assertFalse(set.contains("<DailySchedule") || set.contains("<AllowedIP") || set.contains("<PostBackupCommand"), set);
		String log = activity();
		assertTrue(log.contains("\tRemoveAcbSchedule\tweb-eli\t127.0.0.1\tDocs\tDailySchedule: ") && log.contains("\tRemoveObmAllowedIP\tweb-eli\t")
				&& log.contains("\tRemovePostCommand\tweb-eli\t"), log);
	}

	@Test
	void aContactAndABackupSetAreRemoved() throws Exception
	{
		String id = user("web-fay");
		logon("user", "web-fay", "pw");
		// Contact id 0 is the first contact, Boss; the reply is the profile page.
		String profile = page("/user/removeContact.do", "username", encoded("web-fay"), "id", "0");
		assertTrue(!profile.contains("Boss") && profile.contains("<td>Aide</td>"), profile);
		// The log records the contact list before and after, separated by ->.
		assertTrue(activity().contains("\tRemoveContact\tweb-fay\t127.0.0.1\tCONTACTS: Boss <boss@example.com>, Aide <aide@example.com> -> Aide <aide@example.com>"));

		// Removing the only set leaves the editor showing "No backup set.", and ListBackupSets
		// returns an empty list.
		assertTrue(page("/user/removeBackupSet.do", "userName", encoded("web-fay"), "backupSetID", id).contains("No backup set."));
		assertEquals("<BackupSets></BackupSets>", api("ListBackupSets", "LoginName", "web-fay"));
		assertTrue(activity().contains("\tRemoveObmBackupSet\tweb-fay\t127.0.0.1\tBACKUP_SET: Docs (" + id + ") -> "));
	}

	@Test
	void withoutAUsernameTheActionsChangeTheSessionsUser() throws Exception
	{
		String id = user("web-hal");
		logon("user", "web-hal", "pw");
		// No username is sent from here on, so each action works on the user logged on in the
		// session.
		page("/user/removeCdpSelectSrc.do", "bsID", id, "src", "/home/cdp");
		page("/user/removeDeselectSrc.do", "bsID", id, "src", "/home/docs/tmp");
		page("/user/removeAcbDeselectSrc.do", "bsID", id, "src", "/home/docs/cache");
		page("/user/removeAcbSelectSrc.do", "bsID", id, "src", "/home/old");
		page("/user/removeAcbFilter.do", "bSetID", id, "filID", "f2");
		page("/user/removeAcbSchedule.do", "bSetID", id, "schID", "d1");
		page("/user/removeAllowedIP.do", "bsID", id, "aipID", "i1");
		page("/user/removePostCmd.do", "bsID", id, "cmdID", "p2");
		String set = api("GetBackupSet", "LoginName", "web-hal", "BackupSetID", id);
		assertFalse(set.contains("/home/old") || set.contains("DeseletedSource") || set.contains("CdpSelectedSource") || set.contains("Music")
				|| set.contains("<DailySchedule") || set.contains("<AllowedIP") || set.contains("<PostBackupCommand"), set);
		// The editor for this set no longer shows the CDP source removed above.
		assertFalse(page("/user/editBackupSet.do", "backupSetID", id).contains("/home/cdp"));
		assertTrue(page("/user/removeContact.do", "id", "0").contains("<td>Aide</td>"));
		assertTrue(page("/user/removeBackupSet.do", "backupSetID", id).contains("No backup set."));
	}

	@Test
	void aRefusedUserLockFailsTheChange() throws Exception
	{
		String id = user("web-ivy");
		logon("user", "web-ivy", "pw");
		String set = api("GetBackupSet", "LoginName", "web-ivy", "BackupSetID", id);
		String[][] calls = {{"addSelectSrc", "newSelectedSrc.src", "/home/new"}, {"addShare", "newSharing.directory", "/home/s", "newSharing.password", "pw"},
				{"removeCdpSelectSrc", "src", "/home/cdp"}, {"removeDeselectSrc", "src", "/home/docs/tmp"}, {"removeAcbDeselectSrc", "src", "/home/docs/cache"},
				{"removeAcbFilter", "filID", "f2"}, {"removeFilter", "filID", "f1"}, {"removeCdpFilter", "filID", "c1"},
				{"removeAllowedIP", "aipID", "i1"}, {"removePostCmd", "cmdID", "p2"}, {"removeContact", "id", "0"},
				{"removeBackupSet"}};
		for (String[] c : calls)
		{
			// All three set-id names are sent because actions differ in which one they read.
			// copyOf pads to 6 plus the action's extra values: addShare has 5 entries, so 10
			// slots, and its 4 values are copied in after the ids; removeBackupSet gets just the
			// 6.
			String[] params = Arrays.copyOf(new String[] {"backupSetID", id, "bsID", id, "bSetID", id}, 6 + c.length - 1);
			System.arraycopy(c, 1, params, 6, c.length - 1);
			// whileLocked holds the user's lock while the request runs, and every change must fail
			// with the generic failure page.
			String reply = TestServer.whileLocked("web-ivy", () -> page("/user/" + c[0] + ".do", params));
			assertTrue(reply.contains("The request failed."), c[0] + ": " + reply);
		}
		// The stored set is compared as whole XML before and after, so any partial change made by
		// a refused call would show up here.
		assertEquals(set, api("GetBackupSet", "LoginName", "web-ivy", "BackupSetID", id));
		// The refused removeContact left Boss in place.
		assertTrue(page("/user/editUserProfile.do").contains("<td>Boss</td>"));
	}

	@Test
	void anotherUsersPageAndAMissingFunctionAreaAreRefused() throws Exception
	{
		String id = user("web-gus");
		// Puts web-gus alone in a policy group listing three function areas with the permission
		// values given. The checks below expect filter removal and set deletion to be refused, and
		// the User Profile area to be left out of the menu.
		PolicyControlManagerTest.groups("<UserGroup id='w-g' name='Web' type='backup-user' owner='system'><User loginName='web-gus' owner='system'/></UserGroup>",
				"<PolicyGroup id='w-p' name='WebP' owner='system' type='backup-user'><UserGroup id='w-g'/>"
				+ "<FunctionArea id='OBS-BS-10001' name='Backup Set' product='OBS' group='Backup Set' permission='252'/>"
				+ "<FunctionArea id='OBS-BS-10023' name='Filter' product='OBS' group='Backup Set' permission='64'/>"
				+ "<FunctionArea id='OBS-UUP-10001' name='User Profile' product='OBS' group='User Profile' permission='0'/></PolicyGroup>");
		try
		{
			logon("user", "web-gus", "pw");
			// A username naming another user is refused as another backup user's page.
			assertTrue(remove("removeFilter", id, "web-ann", "bSetID", id, "filID", "f1").contains("another backup user"));
			assertTrue(remove("removeFilter", id, "web-gus", "bSetID", id, "filID", "f1").contains("You may not use this function."));
			// no delete right on the backup set
			assertTrue(page("/user/removeBackupSet.do", "userName", encoded("web-gus"), "backupSetID", id).contains("You may not use this function."));
			// After the refusals, filter f1 is still stored.
			assertTrue(api("GetBackupSet", "LoginName", "web-gus", "BackupSetID", id).contains("<Filter ID=\"f1\""));
			String menu = page("/jsp/user/admin/menu.jsp");
			assertTrue(menu.contains(">Backup Set</a>") && !menu.contains("User Profile"), menu);
		}
		finally
		{
			// Empties the groups so later tests run with no policy in place.
			PolicyControlManagerTest.groups("", "");
		}
	}

	@Test
	void theAdministratorOpensTheDefaultEditors() throws Exception
	{
		// The default editors need an administrator session; without one the reply is the
		// administrator logon page.
		assertTrue(page("/user/defaultBackupSet.do", "client", "OBM").contains("Administrator logon"));
		assertTrue(logon("system", "system", "wrong").text().contains("Invalid login name or password."));
		assertEquals(302, logon("system", "system", "system").status);
		// The default OBM editor (category D) shows its first set and offers an add-source link.
		String obm = page("/user/defaultBackupSet.do", "client", "OBM", "category", "D", "defaultUser", "true");
		assertTrue(obm.contains("<h3>BackupSet-1</h3>") && obm.contains("/obs/user/addSelectSrc.do"), obm);
		// The default set's id comes from the first BackupSet ID in defaultUsers/OBM/profile.xml.
		String set = new String(Files.readAllBytes(new File(TestServer.HOME, "defaultUsers/OBM/profile.xml").toPath()), "UTF-8");
		Matcher m = Pattern.compile("<BackupSet ID=\"(\\d+)\"").matcher(set);
		assertTrue(m.find());
		// A Windows path keeps its backslashes except the trailing one, so C:\Users\ becomes
		// C:\Users.
		assertTrue(page("/user/addSelectSrc.do", "backupSetID", m.group(1), "newSelectedSrc.src", "C:\\Users\\").contains("src: C:\\Users</td>"));
		String acb = page("/user/defaultBackupSet.do", "client", "ACB", "category", "E");
		// The ACB default editor has no add-source link and does not show the source added to the
		// OBM default.
		assertTrue(acb.contains("<h3>BackupSet-1</h3>") && !acb.contains("/obs/user/addSelectSrc.do") && !acb.contains("C:\\Users"), acb);
	}
}
