package com.ixdaria.afc.cpf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A user as group policy sees it: its login name, its owner (refId), the user groups it belongs
 * to, each with the policy groups attached to it, and the policies these give it, one per kind.
 */
public class User extends PolicyHolder
{
	private final String refId;
	private final String loginName;
	private final Collection userGroups = new ArrayList();

	public User(String pRefId, String pLoginName)
	{
		super(new ArrayList());
		refId = pRefId;
		loginName = pLoginName;
	}

	public String getRefId()
	{
		return refId;
	}

	public String getLoginName()
	{
		return loginName;
	}

	public Collection getUserGroups()
	{
		return userGroups;
	}

	public Collection getPolicies()
	{
		return policies;
	}

	public void setPolicies(Collection pPolicies)
	{
		policies = pPolicies;
	}

	/** Puts the policy in place of the one of its kind. */
	public void replacePolicy(Policy pPolicy)
	{
		policies.remove(getPolicy(pPolicy.getClass()));
		policies.add(pPolicy);
	}

	/** whether the user has an enabled shared quota policy */
	public boolean hasSharedQuotaPolicy()
	{
		return getSharedQuotaPolicy() != null && getSharedQuotaPolicy().isEnabled();
	}

	/** whether the user has an enabled shared backup user policy */
	public boolean hasSharedBackupPolicy()
	{
		return getSharedBackupUserPolicy() != null && getSharedBackupUserPolicy().isEnabled();
	}

	/**
	 * The function areas of the user's policy groups, in the order of its user groups and of their
	 * policy groups. Where an id comes more than once, the first one decides.
	 */
	public Collection getFunctionAreas()
	{
		Collection areas = new ArrayList();
		for (Iterator i = userGroups.iterator(); i.hasNext();)
		{
			for (Iterator j = ((UserGroup) i.next()).getPolicyGroups().iterator(); j.hasNext();)
			{
				areas.addAll(((PolicyGroup) j.next()).getFunctionAreas());
			}
		}
		return areas;
	}

	/** whether the user's default backup set policy (enabled) gives new clients their backup sets */
	public boolean isAutoLoadEnabled()
	{
		return getDefaultBackupSetPolicy() != null && getDefaultBackupSetPolicy().isEnabled();
	}
}
