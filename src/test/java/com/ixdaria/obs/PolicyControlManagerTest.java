/*
 * Drives PolicyControlManager against the shared test server. Each test writes the user-group and
 * policy-group files through groups and reloads them, then checks which function areas and
 * policies a user ends up with. Function areas are compared as mask strings built by masks, so
 * their order and all eight flags of each show in one assertion. All tests share one server and
 * home, so group ids carry a per-test prefix, and a test that changes in-memory settings restarts
 * the server and empties both files before it ends.
 */
package com.ixdaria.obs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.afc.cpf.FunctionArea;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.afc.cpf.UserGroup;
import com.ixdaria.obs.www.system.groupPolicy.policyGroup.EditFunctionAreaForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

public class PolicyControlManagerTest
{
	/** Writes the user-group and policy-group settings files of the test server's home and loads them. */
	public static void groups(String userGroups, String policyGroups) throws Exception
	{
		// start must come first because it creates the home and its conf folder; once the server
		// is up, calling it again returns at once.
		TestServer.start();
		write("userGroups.xml", userGroups);
		write("policyGroups.xml", policyGroups);
		// Both files are written before either reload, so each reload reads this call's contents.
		ServerContext.reloadUserGroups();
		ServerContext.reloadPolicyGroups();
	}

	private static void write(String name, String keys) throws Exception
	{
		// Overwrites the file, so each call drops every group of the previous call; the keys are
		// wrapped in one setting root, and an empty string leaves just that root.
		OutputStream out = new FileOutputStream(new File(TestServer.HOME, "conf/" + name));
		out.write(("<setting>" + keys + "</setting>").getBytes("UTF-8"));
		out.close();
	}

	/** the masks of the user's function areas, "id=mask" in the order getFunctionAreas gives them */
	private static List<String> masks(User user)
	{
		List<String> masks = new ArrayList<String>();
		for (Iterator i = user.getFunctionAreas().iterator(); i.hasNext();)
		{
			FunctionArea a = (FunctionArea) i.next();
			// The mask digits follow this order: show and enable for read, write, execute and
			// delete, so 255 in the file comes out as 11111111.
			boolean[] bits = {a.getShowRead(), a.getEnableRead(), a.getShowWrite(), a.getEnableWrite(), a.getShowExecute(),
					a.getEnableExecute(), a.getShowDelete(), a.getEnableDelete()};
			StringBuilder mask = new StringBuilder(a.getId() + "=");
			for (boolean bit : bits)
			{
				mask.append(bit ? '1' : '0');
			}
			masks.add(mask.toString());
		}
		return masks;
	}

	/**
	 * The id doubles as the area's name, in product OBS and group Backup Set; f must hold at least
	 * eight flags, which fill the bean's last eight arguments in order, or f[7] throws.
	 */
	private static EditFunctionAreaForm.FunctionAreaBean area(String id, boolean selected, boolean... f)
	{
		return new EditFunctionAreaForm.FunctionAreaBean(null, id, id, "OBS", "Backup Set", "", selected, f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
	}

	@Test
	void effectiveFunctionAreasFollowGroupOrderAndTheFormsMask() throws Exception
	{
		// fa-ann is a member of both user groups; fa-p2 covers fa-2 and fa-p1 covers fa-1, listed
		// in the opposite order to the user groups.
		groups("<UserGroup id='fa-1' name='First' type='backup-user' owner='system'><User loginName='fa-ann' owner='system'/></UserGroup>"
				+ "<UserGroup id='fa-2' name='Second' type='backup-user' owner='system'><User loginName='fa-ann' owner='system'/></UserGroup>",
				"<PolicyGroup id='fa-p2' name='P2' owner='system' type='backup-user'><UserGroup id='fa-2'/>"
				+ "<FunctionArea id='OBS-BS-10023' name='Filter' product='OBS' group='Backup Set' permission='255'/>"
				+ "<FunctionArea id='OBS-FE-10001' name='Files' product='OBS' group='File Explorer' permission='0'/></PolicyGroup>"
				+ "<PolicyGroup id='fa-p1' name='P1' owner='system' type='backup-user'><UserGroup id='fa-1'/>"
				+ "<FunctionArea id='OBS-BS-10023' name='Filter' product='OBS' group='Backup Set' permission='211'/></PolicyGroup>");
		PolicyControlManager manager = ServerContext.getPolicyControlManager();
		// the user's groups in file order: fa-1 first, so its 211 comes before fa-2's 255
		assertEquals("[OBS-BS-10023=11100011, OBS-BS-10023=11111111, OBS-FE-10001=00000000]", masks(manager.getUser("fa-ann", false)).toString());

		// Worked case: 10013's flags read 11100111, but its fifth is clear, so its sixth digit
		// drops and it comes out 11100011; 10028's 01111100 loses its second digit to the clear
		// first and becomes 00111100; 10014 is not selected.
		final Object[] areas = {area("OBS-BS-10013", true, true, true, true, false, false, true, true, true),
				area("OBS-BS-10014", false, true, true, true, true, true, true, true, true),
				area("OBS-BS-10028", true, false, true, true, true, true, true, false, false)};
		// The anonymous form overrides only the product, raw group and area getters; the update
		// goes to fa-p1, fa-1's policy group, so fa-2's areas from fa-p2 stay as they were.
		manager.updateFunctionAreas("fa-p1", new EditFunctionAreaForm()
		{
			public String getProduct() { return "OBS"; }
			public String getRawGroup() { return "Backup Set"; }
			public Object[] getFunctionAreas() { return areas; }
		});
		// the group's old Backup Set area is replaced; an enable flag counts only where shown; unselected areas stay out
		assertEquals("[OBS-BS-10013=11100011, OBS-BS-10028=00111100, OBS-BS-10023=11111111, OBS-FE-10001=00000000]",
				masks(manager.getUser("fa-ann", false)).toString());
	}

	@Test
	void conflictingPoliciesAreRefusedAndAUserInNoGroupHasNone() throws Exception
	{
		// c-ann sits in c-a, whose PA shares quota q1 and sets file size filter f1; c-b is empty
		// and gets quota q2 from PB; c-bob sits in c-c, which no policy group covers; PC covers no
		// group and holds filter f2.
		groups("<UserGroup id='c-a' name='A' type='backup-user' owner='system'><User loginName='c-ann' owner='system'/></UserGroup>"
				+ "<UserGroup id='c-b' name='B' type='backup-user' owner='system'/>"
				+ "<UserGroup id='c-c' name='C' type='backup-user' owner='system'><User loginName='c-bob' owner='system'/></UserGroup>",
				"<PolicyGroup id='c-pa' name='PA' owner='system' type='backup-user'><UserGroup id='c-a'/>"
				+ "<SharedQuotaPolicy id='q1' enabled='Y' sharedSize='100' maxPercentage='50'/><FileSizeFilterPolicy id='f1' enabled='Y' fileSizeLimit='10'/></PolicyGroup>"
				+ "<PolicyGroup id='c-pb' name='PB' owner='system' type='backup-user'><UserGroup id='c-b'/>"
				+ "<SharedQuotaPolicy id='q2' enabled='Y' sharedSize='200' maxPercentage='50'/></PolicyGroup>"
				+ "<PolicyGroup id='c-pc' name='PC' owner='system' type='backup-user'><FileSizeFilterPolicy id='f2' enabled='Y' fileSizeLimit='20'/></PolicyGroup>");
		final PolicyControlManager manager = ServerContext.getPolicyControlManager();

		// Adding c-ann to c-b would give her quotas q1 and q2 at once, so addUserToGroup throws
		// instead of adding her.
		UserQuotaConflictException member = assertThrows(UserQuotaConflictException.class,
				() -> manager.addUserToGroup("c-ann", manager.getUserGroup("c-b"), "system", null));
		assertEquals("[Error] User c-ann of system already shares another quota through user group A", member.getMessage());
		// The same clashes seen from the group side: PB's quota onto c-a, which already has PA's,
		// then PC's file size filter onto c-a, which already has PA's f1.
		GroupQuotaConflictException quota = assertThrows(GroupQuotaConflictException.class, () -> manager.assignPolicyGroupToUser("c-pb", "c-a", null));
		assertEquals("[Error] User group A already shares another quota through policy group PA", quota.getMessage());
		GroupConflictException size = assertThrows(GroupConflictException.class, () -> manager.assignPolicyGroupToUser("c-pc", "c-a", null));
		assertEquals("[Error] User group A already has another file size filter policy through policy group PA", size.getMessage());
		// The refused assignment left no trace: PB still covers only c-b.
		assertEquals("[c-b]", manager.getPolicyGroup("c-pb").getUserGroupIds().toString());

		assertNull(manager.getUser("c-bob", false).getSharedQuotaPolicy());
		// c-c had no policies, so PA goes on without conflict and c-bob now shares q1.
		manager.assignPolicyGroupToUser("c-pa", "c-c", null);
		assertEquals("q1", manager.getUser("c-bob", false).getSharedQuotaPolicy().getKeyId());
		// c-dan is in no group of the files and has no quota, so adding him to c-b succeeds.
		assertTrue(manager.addUserToGroup("c-dan", manager.getUserGroup("c-b"), "system", null));
		UserGroup b = manager.getUserGroup("c-b");
		// Unlike addUserToGroup above, assignUserToGroup puts c-ann into c-b without throwing,
		// though PB on c-b shares a different quota.
		manager.assignUserToGroup("c-ann", b);
		assertNotNull(b.findMember("c-ann"));

		// A login in no group and the admin login system both give null instead of a user.
		assertNull(manager.getUser("c-nobody", false));
		assertNull(manager.getUser("system", false));
	}

	@Test
	void aMemberWithoutARecordInAnotherSharedBackupGroupIsNoConflict() throws Exception
	{
		// sb-a and sb-b share one SharedBackupUserPolicy; sb-b's only member, sb-gone, has no
		// system-user record in the settings.
		groups("<UserGroup id='sb-a' name='A' type='system-user' owner='system'/>"
				+ "<UserGroup id='sb-b' name='B' type='system-user' owner='system'><User loginName='sb-gone' owner='system'/></UserGroup>",
				"<PolicyGroup id='sb-p' name='P' owner='system' type='system-user'><UserGroup id='sb-a'/><UserGroup id='sb-b'/>"
				+ "<SharedBackupUserPolicy id='s1' enabled='Y'/></PolicyGroup>");
		// a system user with a policy name, in the server's settings until the restart below
		ServerContext.getSettingSection().load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
				"<settings><systemUser login='sb-ann' role='operator' owner='system' alias='' policy='P1' password=''/></settings>"))).getDocumentElement());
		try
		{
			PolicyControlManager manager = ServerContext.getPolicyControlManager();
			// sb-ann has a record and sb-gone has none, and the add still succeeds.
			assertTrue(manager.addUserToGroup("sb-ann", manager.getUserGroup("sb-a"), "system", null));
		}
		finally
		{
			// The restart rereads obs.xml, dropping the system user loaded above, and groups("",
			// "") empties both files, so later tests on the shared server see none of these
			// groups.
			TestServer.restart();
			groups("", "");
		}
	}
}
