/*
 * Tests the groupPolicy/ListPolicyGroups API. PolicyControlManagerTest.groups installs a user
 * group holding one backup user and a policy group bound to it. The test checks how each policy of
 * that group appears in the reply: set values come through unchanged, and every backup set or
 * filter slot the policy does not name appears with empty ID and Name. A function area's
 * permission number becomes Show and Enable flags. A second test checks the errors for wrong or
 * missing parameters and credentials.
 */
package com.ixdaria.obs.api.groupPolicy;

import static com.ixdaria.obs.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaria.obs.PolicyControlManagerTest;
import com.ixdaria.obs.TestServer;

import org.junit.jupiter.api.Test;

class ListPolicyGroupsTest
{
	@Test
	void listsTheUsersPolicyGroupsWithTheirSettings() throws Exception
	{
		// The size filter is disabled but still carries its limit, and the network-share policy is
		// enabled. Both appear with those values at the end of the full reply.
		PolicyControlManagerTest.groups("<UserGroup id='lpg-ug' name='Sales' type='backup-user' owner='system'><User loginName='lpg-ann' owner='system'/></UserGroup>",
				"<PolicyGroup id='lpg-pg' name='Standard' owner='system' type='backup-user'><UserGroup id='lpg-ug'/>"
				+ "<SharedQuotaPolicy id='q1' enabled='Y' sharedSize='10737418240' maxPercentage='80'/>"
				+ "<DefaultBackupSetPolicy id='d1' enabled='Y'><DefaultObmFileWindowsBackupSet id='1001' name='Documents'/>"
				+ "<EnforcementObmMSVirtualizationWindowsBackupSet id='1002' name='Hyper-V'/></DefaultBackupSetPolicy>"
				+ "<GlobalFilterPolicy id='g1' enabled='Y'><ObmFileWindowsCdpFilter id='windows-1' name='No temp files'/></GlobalFilterPolicy>"
				+ "<FileSizeFilterPolicy id='f1' enabled='N' fileSizeLimit='1048576'/><ExcludeNetworkSharePolicy id='n1' enabled='Y'/>"
				+ "<FunctionArea id='OBS-BS-10023' name='Backup Set-Backup Filter' product='OBS' group='Backup Set' permission='211'/></PolicyGroup>");

		String full = api("groupPolicy/ListPolicyGroups", "LoginName", "lpg-ann", "Type", "backup-user", "PolicyGroupNameOnly", "N");
		// Named default sets keep their ID and Name, and slots the policy lacks, such as the Mac
		// file set here, follow with empty attributes.
		assertTrue(full.startsWith("<PolicyGroups><PolicyGroup PolicyGroupID=\"lpg-pg\" PolicyGroupName=\"Standard\">"
				+ "<SharedQuota Enabled=\"Y\" SharedSize=\"10737418240\" MaxPercentage=\"80\"/>"
				+ "<DefaultBackupSets><DefaultObmFileWindowsBackupSet ID=\"1001\" Name=\"Documents\"/><DefaultObmFileMacBackupSet ID=\"\" Name=\"\"/>"), full);
		assertTrue(full.contains("<EnforcementObmVMwareWindowsBackupSet ID=\"\" Name=\"\"/>"
				+ "<EnforcementObmMSVirtualizationWindowsBackupSet ID=\"1002\" Name=\"Hyper-V\"/>"), full);
		// The function area's permission number is expanded into four Show and four Enable flags.
		// This expected set is the one that permission 211 must give.
		assertTrue(full.contains("<PolicyControls><PolicyControl ID=\"OBS-BS-10023\" Name=\"Backup Set-Backup Filter\" ShowRead=\"Y\" ShowWrite=\"Y\""
				+ " ShowExecute=\"N\" ShowDelete=\"Y\" EnableRead=\"Y\" EnableWrite=\"N\" EnableExecute=\"N\" EnableDelete=\"Y\"/></PolicyControls>"), full);
		// Global filters follow the same rule: the named CDP filter keeps its values and unnamed
		// slots stay empty.
		assertTrue(full.contains("<ObmFileWindowsNormalFilter ID=\"\" Name=\"\"/>") && full.contains("<ObmFileWindowsCdpFilter ID=\"windows-1\" Name=\"No temp files\"/>"), full);
		assertTrue(full.endsWith("</GlobalFilters><FileSizeFilter EnableFileSizeFilter=\"N\" FileSizeLimit=\"1048576\"/>"
				+ "<ExcludeNetworkShare EnableExcludeNetworkShare=\"Y\"/></PolicyGroup></PolicyGroups>"), full);

		// With PolicyGroupNameOnly Y the group element is left empty.
		assertEquals("<PolicyGroups><PolicyGroup PolicyGroupID=\"lpg-pg\" PolicyGroupName=\"Standard\"></PolicyGroup></PolicyGroups>",
				api("groupPolicy/ListPolicyGroups", "LoginName", "lpg-ann", "Type", "backup-user", "PolicyGroupNameOnly", "Y"));
		// The system user belongs to no policy group here, so the reply is an empty list rather
		// than an error.
		assertEquals("<PolicyGroups></PolicyGroups>",
				api("groupPolicy/ListPolicyGroups", "LoginName", "system", "Type", "system-user", "PolicyGroupNameOnly", "Y"));
	}

	@Test
	void refusesWhatItCannotServe() throws Exception
	{
		assertEquals("<err>[Error] Parameter Type must be system-user or backup-user</err>",
				api("groupPolicy/ListPolicyGroups", "LoginName", "system", "Type", "admin", "PolicyGroupNameOnly", "Y"));
		// PolicyGroupNameOnly is missing here too, yet LoginName is the one reported, so LoginName
		// is checked first.
		assertEquals("<err>[Error] Parameter LoginName is null/empty!</err>", api("groupPolicy/ListPolicyGroups", "Type", "backup-user"));
		assertEquals("<err>[Error] Parameter PolicyGroupNameOnly is null/empty!</err>",
				api("groupPolicy/ListPolicyGroups", "LoginName", "system", "Type", "system-user"));
		assertEquals("<err>[Error] User ghost does not exist</err>",
				api("groupPolicy/ListPolicyGroups", "LoginName", "ghost", "Type", "backup-user", "PolicyGroupNameOnly", "Y"));
		// An Owner naming an unknown user is refused even for the system login.
		assertEquals("<err>[Error] Owner nobody does not exist</err>",
				api("groupPolicy/ListPolicyGroups", "LoginName", "system", "Owner", "nobody", "Type", "system-user", "PolicyGroupNameOnly", "Y"));
		// Bad system credentials are refused before any other parameter is looked at, although all
		// of them are valid here.
		assertEquals("<err>[Error] Invalid SysUser or SysPwd!</err>", TestServer.call("/api/groupPolicy/ListPolicyGroups.do",
				"SysUser", "system", "SysPwd", "bad", "LoginName", "system", "Type", "system-user", "PolicyGroupNameOnly", "Y").text());
	}
}
