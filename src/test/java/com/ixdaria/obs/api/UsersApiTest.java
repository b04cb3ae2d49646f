package com.ixdaria.obs.api;

import static com.ixdaria.obs.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.obs.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class UsersApiTest
{
	/**
	 * Builds the AddUser parameters as name/value pairs, the four fixed pairs first and the
	 * caller's pairs appended unchanged. A name repeated in more therefore appears twice rather
	 * than replacing the default. For example, addUser("x", "Alias", "A") passes ten strings.
	 */
	static String addUser(String login, String... more) throws Exception
	{
		String[] params = new String[] {"LoginName", login, "Password", "pw-" + login, "UserHome", "", "Email", login + "@example.com"};
		String[] all = new String[params.length + more.length];
		System.arraycopy(params, 0, all, 0, params.length);
		System.arraycopy(more, 0, all, params.length, more.length);
		return api("AddUser", all);
	}

	/** The User element ListUsers writes for a login, or null. */
	static String listed(String login) throws Exception
	{
		// The lazy .*? stops at the first closing User tag, so only this user's element is
		// returned even when more users follow.
		Matcher m = Pattern.compile("<User LoginName=\"" + login + "\".*?</User>").matcher(api("ListUsers"));
		return m.find() ? m.group() : null;
	}

	@Test
	void addedUsersAreListedAndAuthenticate() throws Exception
	{
		assertEquals("<OK/>", addUser("ann", "Alias", "Ann A", "Type", "PAID", "Quota", "5000", "EnableMSSQL", "Y", "Contact1", "Boss", "Email1", "boss@example.com"));
		// ClientType is given in lower case but listed in upper case. For this ACB user the
		// listing shows MSSQL as N and a fixed quota, although Y was asked and no quota was given.
		assertEquals("<OK/>", addUser("acbuser", "ClientType", "acb", "EnableMSSQL", "Y"));
		String ann = listed("ann");
		assertTrue(ann.contains(" Alias=\"Ann A\" UserType=\"PAID\" ClientType=\"OBM\" Quota=\"5000\""), ann);
		assertTrue(ann.contains(" EnableMSSQL=\"Y\"") && ann.contains(" Status=\"ENABLE\""), ann);
		assertTrue(ann.contains("<Contact Name=\"Boss\" Email=\"boss@example.com\"/>"), ann);
		String acb = listed("acbuser");
		assertTrue(acb.contains(" ClientType=\"ACB\"") && acb.contains(" EnableMSSQL=\"N\"") && acb.contains(" Quota=\"1073741824\""), acb);
		// AddUser leaves a profile.xml in the user's own folder under the server home.
		assertTrue(new File(TestServer.HOME, "users/ann/profile.xml").isFile());

		assertEquals("<OK/>", api("AuthUser", "LoginName", "ann", "Password", "pw-ann"));
		assertEquals("<err>No such user</err>", api("AuthUser", "LoginName", "ann", "Password", "wrong"));
		assertEquals("<User ann=\"Found\" />", api("ValidateUser", "LoginName", "ann", "Password", "pw-ann"));
		assertEquals("<err>[Error] no such user.</err>", api("ValidateUser", "LoginName", "nobody", "Password", "x"));
		String activity = new String(Files.readAllBytes(new File(TestServer.HOME, "logs/activity.log").toPath()), "UTF-8");
		// Activity log lines are tab-separated: action, login and client address, then the change,
		// here the alias going from empty to its new value.
		assertTrue(activity.contains("\tAddUser\tann\t127.0.0.1\tALIAS:  -> Ann A"), activity);
	}

	@Test
	void aRefusedUserLockIsAnError() throws Exception
	{
		String refused = "<err>[Error] Cannot lock user held.</err>";
		// whileLocked runs the call while another holder has the lock on the login. The refused
		// AddUser must leave no user behind, as the next line checks.
		assertEquals(refused, TestServer.whileLocked("held", () -> addUser("held")));
		assertEquals(null, listed("held"));
		addUser("held");
		assertEquals(refused, TestServer.whileLocked("held", () -> api("ModifyUser", "LoginName", "held", "Alias", "New")));
		assertEquals(refused, TestServer.whileLocked("held", () -> api("ModifyUserStatus", "LoginName", "held", "Status", "SUSPENDED")));
		assertEquals(refused, TestServer.whileLocked("held", () -> api("RemoveUser", "LoginName", "held")));
		// After all three refusals the user still has the empty alias and ENABLE status that a
		// fresh AddUser gives.
		assertTrue(listed("held").contains(" Alias=\"\"") && listed("held").contains(" Status=\"ENABLE\""), listed("held"));
	}

	@Test
	void modifyUserAndStatusChangeTheProfile() throws Exception
	{
		addUser("mod", "Contact1", "First", "Email1", "first@example.com");
		// With AppendContact Y the new contact is added beside the existing one. The lower-case y
		// for EnableOracle is stored as Y.
		assertEquals("<OK/>", api("ModifyUser", "LoginName", "mod", "Alias", "New", "Quota", "77", "EnableOracle", "y",
				"AppendContact", "Y", "Contact1", "Second", "Email1", "second@example.com"));
		String user = listed("mod");
		assertTrue(user.contains(" Alias=\"New\"") && user.contains(" Quota=\"77\"") && user.contains(" EnableOracle=\"Y\""), user);
		assertTrue(user.contains("Name=\"First\"") && user.contains("Name=\"Second\""), user);
		// Without AppendContact the contacts given replace all earlier ones. The password changes
		// in the same call, as the AuthUser below shows.
		api("ModifyUser", "LoginName", "mod", "Contact1", "Only", "Email1", "only@example.com", "Password", "changed");
		user = listed("mod");
		assertTrue(user.contains("Name=\"Only\"") && !user.contains("Name=\"First\""), user);
		assertEquals("<OK/>", api("AuthUser", "LoginName", "mod", "Password", "changed"));
		// ModifyUserStatus changes only the status, and it reports an unknown login as no such
		// user.
		assertEquals("<OK/>", api("ModifyUserStatus", "LoginName", "mod", "Status", "SUSPENDED"));
		assertTrue(listed("mod").contains(" Status=\"SUSPENDED\""));
		assertEquals("<err>[Error] no such user.</err>", api("ModifyUserStatus", "LoginName", "ghost", "Status", "ENABLE"));
	}

	@Test
	void removeUserRemovesProfileAndFolder() throws Exception
	{
		addUser("gone");
		assertEquals("<OK/>", api("RemoveUser", "LoginName", "gone"));
		assertEquals(null, listed("gone"));
		// RemoveUser deletes the whole user folder, not only the profile.
		assertFalse(new File(TestServer.HOME, "users/gone").exists());
	}

	@Test
	void addUserRefusesWhatTheStoreRules() throws Exception
	{
		assertEquals("<err>CONTAIN_INVALID_CHARACTERS</err>", addUser("a*b"));
		// A path step such as ../ is refused by the same character rule as the asterisk.
		assertEquals("<err>CONTAIN_INVALID_CHARACTERS</err>", addUser("../up"));
		assertEquals("<err>ENDS_WITH_DOT</err>", addUser("dot."));
		// A quota of Long.MAX_VALUE fits no home, so the store reports that none is available.
		assertEquals("<err>NO_TRIAL_HOME_AVAILABLE</err>", addUser("huge", "Quota", Long.toString(Long.MAX_VALUE)));
		addUser("twice");
		assertEquals("<err>[Error] User 'twice' already exists</err>", addUser("twice"));
		// A UserHome that the configuration does not define is refused, while the empty UserHome
		// that addUser sends is accepted.
		assertEquals("<err>UserHome='/tmp' has not been defined!</err>", api("AddUser", "LoginName", "elsewhere", "Password", "x", "UserHome", "/tmp", "Email", "e@example.com"));
		assertEquals("<err>[Error] Parameter LoginName is null/empty!</err>", api("AddUser", "LoginName", ""));
		// Goes through call rather than api so the system password can be given wrong.
		assertEquals("<err>[Error] Invalid SysUser or SysPwd!</err>",
				TestServer.call("/api/ListUsers.do", "SysUser", "system", "SysPwd", "bad").text());
	}

	@Test
	void listUsersStorageGivesEachUsersUsage() throws Exception
	{
		addUser("store", "Quota", "900");
		// Only the user's opening tag is matched, since the usage attributes live there. A fresh
		// user has zero data and retained size and file counts.
		Matcher m = Pattern.compile("<User LoginName=\"store\"[^>]*>").matcher(api("ListUsersStorage"));
		assertTrue(m.find());
		assertTrue(m.group().contains(" Quota=\"900\"") && m.group().contains(" DataSize=\"0\" DataFile=\"0\" RetainSize=\"0\" RetainFile=\"0\""), m.group());
	}
}
