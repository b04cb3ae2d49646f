/*
 * Checks the administrator's function area and global filter pages, then how a system user's
 * policy narrows them to the groups, areas and filters it may see. groups() from
 * PolicyControlManagerTest installs user groups and policy groups as XML. Each test that sets them
 * clears them again in finally, so later tests start without them. globalFilters() gives the OBM
 * and ACB default settings users their filters through the profile classes, only while the first
 * set has none. The last test also writes two operator system users into obs.xml and restarts the
 * server before logging on as them.
 */
package com.ixdaria.obs.www;

import static com.ixdaria.obs.PolicyControlManagerTest.groups;
import static com.ixdaria.obs.www.WebConsoleTest.logon;
import static com.ixdaria.obs.www.WebConsoleTest.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.TestServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GroupPolicyPagesTest
{
	/**
	 * The listing, the function area editor, and the two global filter pages: one for OBM in
	 * normal or CDP mode and one for ACB.
	 */
	private static final String LIST = "/system/groupPolicy/functionArea/listAllFunctionArea.do";
	private static final String EDIT = "/system/groupPolicy/policyGroup/editFunctionArea.do";
	private static final String FILTER = "/system/groupPolicy/policyGroup/editGlobalFilter.do";
	private static final String ACB = "/system/groupPolicy/policyGroup/editAcbGlobalFilter.do";
	/**
	 * The text of a page that a system user's policy refuses.
	 */
	private static final String REFUSED = "You may not use this function.";

	@BeforeEach
	void logoff() throws Exception
	{
		TestServer.start();
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	private static String filter(String tag, String id, String name, String owner, String pattern)
	{
		// The tag picks a normal or CDP filter. The pages show the part of the id before the dash
		// as the platform, so windows-1 shows windows.
		return "<" + tag + " ID='" + id + "' Name='" + name + "' Type='' TopDir='/' Include='N' Only='N' ApplyToDir='N' ApplyToFile='Y' Owner='"
				+ owner + "'><Pattern>" + pattern + "</Pattern></" + tag + ">";
	}

	/** Gives the first backup set of the default settings user of the client the global filters (XML), through the profile classes. */
	private static void globalFilters(String client, String filters) throws Exception
	{
		BackupSetItem set = (BackupSetItem) ServerContext.getDefaultUser(client).getBackupSets().get(0);
		// The guard keeps repeated calls, across tests and after a restart, from adding the same
		// filters twice.
		if (set.getGlobalFilters().isEmpty())
		{
			ObsUser parsed = new ObsUser();
			// Wrapping the elements as the one backup set of a profile lets ObsUser.parse read
			// them; both filter lists of that parsed set are then copied over.
			parsed.parse(new ByteArrayInputStream(("<ROOT><USER/><BackupSet>" + filters + "</BackupSet></ROOT>").getBytes("UTF-8")));
			set.getGlobalFilters().addAll(((BackupSetItem) parsed.getBackupSets().get(0)).getGlobalFilters());
			set.getCdpGlobalFilters().addAll(((BackupSetItem) parsed.getBackupSets().get(0)).getCdpGlobalFilters());
			ServerContext.getDefaultUser(client).save();
		}
	}

	private static void globalFilters() throws Exception
	{
		// OBM gets two normal filters, one owned by system and one by gp-sub, plus one CDP filter;
		// ACB gets one normal filter.
		globalFilters("OBM", filter("GlobalFilter", "windows-1", "No temp", "system", "*.tmp") + filter("GlobalFilter", "linux-2", "Own", "gp-sub", "*.o")
				+ filter("CdpGlobalFilter", "mac-3", "No cache", "system", "Caches"));
		globalFilters("ACB", filter("GlobalFilter", "windows-4", "No music", "system", "*.mp3"));
	}

	@Test
	void theAdministratorListsAndEditsFunctionAreas() throws Exception
	{
		// The first argument holds user groups and the second policy groups; gp-p names
		// OBS-BS-10023 with permission 211 for backup users.
		groups("", "<PolicyGroup id='gp-p' name='Sales policy' owner='system' type='backup-user'>"
				+ "<FunctionArea id='OBS-BS-10023' name='Backup Set-Backup Filter' product='OBS' group='Backup Set' permission='211'/></PolicyGroup>");
		try
		{
			// Before logon, the page shows the administrator logon form.
			assertTrue(page(LIST).contains("Administrator logon"));
			logon("system", "system", "system");
			// a first open shows the first OBS group
			String list = page(LIST);
			assertTrue(list.contains("<tr><td>OBS-MM-10003</td><td>Main Menu-Manage Backup User</td><td></td><td>true</td><td>255</td><td>255</td></tr>")
					&& !list.contains("OBS-PC-10001"), list);
			assertTrue(page(LIST, "product", "OBS", "group", "Policy Control").contains("<td>OBS-PC-10001</td>"));
			// With changeProduct the list switches to OBM, selects its Backup Set group, and shows
			// no OBS rows.
			String obm = page(LIST, "product", "OBM", "changeProduct", "true");
			assertTrue(obm.contains("<option value=\"Backup Set\" selected=\"selected\">") && !obm.contains("<td>OBS-"), obm);

			String index = page("/jsp/system/index.jsp");
			// The index links each policy group to its edit page, with the query separators
			// escaped as &amp; and the group's space written as +.
			assertTrue(index.contains("editFunctionArea.do?id=gp-p&amp;userType=backup-user&amp;owner=system&amp;product=OBS&amp;group=Main+Menu"), index);
			String edit = page(EDIT, "id", "gp-p", "product", "OBS", "group", "Backup Set", "userType", "backup-user", "owner", "system");
			// Editing gp-p's Backup Set group shows true in the third cell for OBS-BS-10023, which
			// gp-p names with 211, and false there for OBS-BS-10001, which gp-p does not name.
			assertTrue(edit.contains("Policy group Sales policy: OBS function areas") && edit.contains("<td>OBS-BS-10023</td><td>Backup Set-Backup Filter</td><td>true</td>\n"
					+ "<td>true/true</td><td>true/false</td>\n<td>false/false</td><td>true/true</td>")
					&& edit.contains("<td>OBS-BS-10001</td><td>Backup Set</td><td>false</td>\n<td>true/true</td>"), edit);
			// a policy group that does not exist fails
			assertTrue(page(EDIT, "id", "gp-nothing", "product", "OBS", "group", "Backup Set").contains("The request failed."));
		}
		finally
		{
			// Clearing both kinds of group leaves later tests without gp-p.
			groups("", "");
		}
	}

	@Test
	void theAdministratorSeesTheGlobalFilters() throws Exception
	{
		globalFilters();
		logon("system", "system", "system");
		// An empty filterID shows the first OBM filter, No temp. Both normal filters appear as
		// options, and the CDP one is absent.
		String normal = page(FILTER, "filterMode", "normal", "filterID", "");
		assertTrue(normal.contains(">No temp</option>") && normal.contains(">Own</option>") && normal.contains("<tr><th>Name</th><td>No temp</td></tr>")
				&& normal.contains("<tr><th>Platform</th><td>windows</td></tr>") && normal.contains("*.tmp<br>") && !normal.contains("No cache"), normal);
		// Choosing linux-2 shows the platform taken from its id.
		assertTrue(page(FILTER, "filterMode", "normal", "filterID", "linux-2").contains("<tr><th>Platform</th><td>linux</td></tr>"));
		// CDP mode lists only the CDP filter, with mac as its platform.
		String cdp = page(FILTER, "filterMode", "cdp", "filterID", "");
		assertTrue(cdp.contains("<tr><th>Name</th><td>No cache</td></tr>") && cdp.contains("<td>mac</td>") && !cdp.contains("No temp"), cdp);
		// The ACB page reads the ACB default user's filter.
		String acb = page(ACB, "filterID", "");
		assertTrue(acb.contains("<tr><th>Name</th><td>No music</td></tr>") && acb.contains("*.mp3<br>"), acb);

		// without a filter id the pages fail
		assertTrue(page(FILTER, "filterMode", "normal").contains("The request failed."));
		assertTrue(page(ACB).contains("The request failed."));
		// Each failure is also logged to error.log as tab-separated fields: the bracketed action,
		// DefaultUser, an empty field and the exception.
		String errors = new String(Files.readAllBytes(new File(TestServer.HOME, "logs/error.log").toPath()), "UTF-8");
		assertTrue(errors.contains("[EditGlobalFilter]\tDefaultUser\t\tjava.lang.Exception: Filter ID is null")
				&& errors.contains("[EditAcbGlobalFilter]\tDefaultUser\t\tjava.lang.Exception: Either Backup Set ID or Filter ID is null"), errors);
	}

	private static String area(String id, int permission)
	{
		// A function area of the Manage Group Policy group whose name is its id.
		return "<FunctionArea id='" + id + "' name='" + id + "' product='OBS' group='Manage Group Policy' permission='" + permission + "'/>";
	}

	@Test
	void aSystemUserSeesWhatItsPolicyAllows() throws Exception
	{
		File obsXml = new File(TestServer.HOME, "conf/obs.xml");
		// An operator template with a %s login and the hashed password pw, filled once for gp-sub
		// and once for gp-none.
		String user = "<systemUser login=\"%s\" role=\"operator\" owner=\"system\" alias=\"\" policy=\"\" password=\"" + StringUtil.hashPwd("pw") + "\"/>";
		String conf = new String(Files.readAllBytes(obsXml.toPath()), "UTF-8");
		// The replace only takes effect if obs.xml holds an empty settings element; the restart
		// makes the server read the new users.
		Files.write(obsXml.toPath(), conf.replace("<settings/>", "<settings>" + String.format(user, "gp-sub") + String.format(user, "gp-none") + "</settings>")
				.getBytes("UTF-8"));
		TestServer.restart();
		// Called again after the restart; the guard keeps it from adding the filters twice.
		globalFilters();
		// gp-s holds gp-sub and is bound to policy gp-ps; gp-n holds gp-none and is bound to
		// gp-pn, which names only OBS-PC-10001 at 0.
		groups("<UserGroup id='gp-s' name='Operators' type='system-user' owner='system'><User loginName='gp-sub' owner='system'/></UserGroup>"
				+ "<UserGroup id='gp-n' name='Others' type='system-user' owner='system'><User loginName='gp-none' owner='system'/></UserGroup>",
				"<PolicyGroup id='gp-ps' name='Narrow' owner='system' type='system-user'><UserGroup id='gp-s'/>" + area("OBS-PG-10007", 192)
				+ area("OBS-PG-10011", 0) + area("OBS-PG-10012", 64) + "<FunctionArea id='OBS-BS-10023' name='' product='OBS' group='Backup Set' permission='0'/>"
				+ "<FunctionArea id='OBS-BS-10013' name='' product='OBS' group='Backup Set' permission='3'/>"
				+ "</PolicyGroup><PolicyGroup id='gp-pn' name='None' owner='system' type='system-user'><UserGroup id='gp-n'/>"
				+ "<FunctionArea id='OBS-PC-10001' name='' product='OBS' group='Policy Control' permission='0'/></PolicyGroup>");
		try
		{
			assertTrue(logon("system", "gp-sub", "wrong").text().contains("Invalid login name or password."));
			// A good logon answers with a 302 redirect.
			assertEquals(302, logon("system", "gp-sub", "pw").status);
			// only the groups and areas its own policy shows
			String list = page(LIST);
			// The listing offers only Manage Group Policy. It shows OBS-PG-10007 at 192 and
			// OBS-PG-10006, which gp-ps does not name, but hides OBS-PG-10011, which gp-ps sets to
			// 0.
			assertTrue(list.contains("<option value=\"Manage Group Policy\" selected=\"selected\">") && !list.contains("<option value=\"Backup Set\"")
					&& list.contains("<td>OBS-PG-10007</td><td>Manage Group Policy-Policy Group-Function Area-OBM</td><td></td><td>true</td><td>192</td>")
					&& list.contains("<td>OBS-PG-10006</td>") && !list.contains("OBS-PG-10011"), list);
			// No userType or owner is sent here. OBS-BS-10023, set to 0 by gp-ps, is left out of
			// the page.
			String edit = page(EDIT, "id", "gp-ps", "product", "OBS", "group", "Backup Set");
			// an area it may only delete in ('other') is offered with that right alone
			assertTrue(edit.contains("<td>OBS-BS-10001</td>") && !edit.contains("OBS-BS-10023") && edit.contains("<td>OBS-BS-10013</td><td></td><td>true</td>\n"
					+ "<td>false/false</td><td>false/false</td>\n<td>false/false</td><td>true/true</td>"), edit);
			// only the global filters it owns
			String normal = page(FILTER, "filterMode", "normal", "filterID", "");
			// Only the filter gp-sub owns shows, not system's No temp.
			assertTrue(normal.contains("<tr><th>Name</th><td>Own</td></tr>") && !normal.contains("No temp"), normal);
			// OBM areas, CDP filters and ACB filters are all refused under this policy.
			assertTrue(page(EDIT, "id", "gp-ps", "product", "OBM", "group", "Backup Set").contains(REFUSED));
			assertTrue(page(FILTER, "filterMode", "cdp", "filterID", "").contains(REFUSED));
			assertTrue(page(ACB, "filterID", "").contains(REFUSED));

			logon("system", "gp-none", "pw");
			// gp-none, whose policy names only OBS-PC-10001 at 0, is refused the listing itself.
			assertTrue(page(LIST).contains(REFUSED));
		}
		finally
		{
			groups("", "");
		}
	}
}
