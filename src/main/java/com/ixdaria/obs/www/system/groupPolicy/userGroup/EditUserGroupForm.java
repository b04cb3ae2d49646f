package com.ixdaria.obs.www.system.groupPolicy.userGroup;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.struts.action.ActionForm;

/**
 * A user group being edited: its id, name and type, the user groups listed beside it, its
 * members each with whether it stays selected, and the error to show.
 */
public class EditUserGroupForm extends ActionForm
{
	private String groupID = "";
	private String groupName = "";
	private String groupType = "";
	private Collection userGroups = new ArrayList();
	private Collection users = new ArrayList();
	private String error = "";

	public String getGroupID()
	{
		return groupID;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public String getGroupType()
	{
		return groupType;
	}

	public Collection getUserGroups()
	{
		return userGroups;
	}

	public Collection getUsers()
	{
		return users;
	}

	public void setError(String error)
	{
		this.error = error;
	}

	public static class UserGroupBean
	{
		private final String groupID;
		private final String groupName;

		public UserGroupBean(String groupID, String groupName)
		{
			this.groupID = groupID;
			this.groupName = groupName;
		}

		public String getGroupID()
		{
			return groupID;
		}

		public String getGroupName()
		{
			return groupName;
		}
	}

	public static class UserFormBean
	{
		private String loginName = "";
		private boolean selected;

		public String getLoginName()
		{
			return loginName;
		}

		public boolean getSelected()
		{
			return selected;
		}
	}
}
