package com.ixdaria.obs.www.system.groupPolicy.userGroup;

import com.ixdaria.afc.cpf.UserGroup;
import com.ixdaria.obs.SystemUserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.struts.action.Action;

/**
 * The user group editor.
 */
public class EditUserGroup extends Action
{
	/**
	 * The user groups as the editor lists them: all of them, or (allOwners false) those whose owner
	 * the operator manages.
	 */
	public static Collection getUserGroupsList(Collection userGroups, SystemUserManager users, boolean allOwners, String operator)
	{
		Collection list = new ArrayList();
		for (Iterator i = userGroups.iterator(); i.hasNext();)
		{
			UserGroup userGroup = (UserGroup) i.next();
			if (allOwners || users.canManage(users.findUserRecord(operator, false), userGroup.getRefId()))
			{
				list.add(new EditUserGroupForm.UserGroupBean(userGroup.getId(), userGroup.getName()));
			}
		}
		return list;
	}
}
