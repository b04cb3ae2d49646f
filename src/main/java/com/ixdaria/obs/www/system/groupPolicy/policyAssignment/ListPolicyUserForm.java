package com.ixdaria.obs.www.system.groupPolicy.policyAssignment;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.struts.action.ActionForm;

/**
 * The user groups a policy group is being assigned to, each with whether it is selected.
 */
public class ListPolicyUserForm extends ActionForm
{
	private Collection userGroups = new ArrayList();

	public Collection getUserGroups()
	{
		return userGroups;
	}

	public static class UserGroupFormBean
	{
		private String id = "";
		private boolean selected;

		public String getId()
		{
			return id;
		}

		public boolean getSelected()
		{
			return selected;
		}
	}
}
