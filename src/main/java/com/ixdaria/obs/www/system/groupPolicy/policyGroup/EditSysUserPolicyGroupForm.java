package com.ixdaria.obs.www.system.groupPolicy.policyGroup;

import org.apache.struts.action.ActionForm;

/**
 * The policy groups of system users, as the policy group editor lists them.
 */
public class EditSysUserPolicyGroupForm extends ActionForm
{
	public static class PolicyGroupListBean
	{
		private String id = "";
		private String name = "";

		public String getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}
	}
}
