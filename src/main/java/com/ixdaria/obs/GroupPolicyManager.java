package com.ixdaria.obs;

import com.ixdaria.afc.cpf.Policy;
import com.ixdaria.afc.cpf.PolicyGroup;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.afc.cpf.UserGroup;

import java.util.Iterator;

import lombok.SneakyThrows;

/**
 * Manages one kind of policy of the policy groups: gives users the policy their policy groups
 * hold, and refuses a user or a user group two enabled policies of the kind with different key
 * ids.
 */
public class GroupPolicyManager
{
	private final Class kind;
	private final String kindName;

	public GroupPolicyManager(Class pKind, String pKindName)
	{
		kind = pKind;
		kindName = pKindName;
	}

	/** The user gets a copy of the policy group's policy of this kind, in place of the one it had. */
	@SneakyThrows
	public void applyPolicy(User pUser, PolicyGroup pPolicyGroup)
	{
		Policy policy = pPolicyGroup.getPolicy(kind);
		if (policy != null)
		{
			pUser.replacePolicy((Policy) kind.getConstructor(kind).newInstance(policy));
		}
	}

	/** A user joining the user group may not have another policy of this kind through its other groups. */
	@SneakyThrows
	public void checkNewMember(UserGroup pUserGroup, String pLoginName, User pUser)
	{
		checkUser(pLoginName, pUserGroup, pUserGroup.getPolicy(kind), pUser);
	}

	/** The user group may not have another policy of this kind through its other policy groups. */
	public void checkUserGroup(PolicyGroup pPolicyGroup, UserGroup pUserGroup) throws GroupConflictException
	{
		Policy policy = pPolicyGroup.getPolicy(kind);
		if (policy == null || !policy.isEnabled())
		{
			return;
		}
		for (Iterator i = pUserGroup.getPolicyGroups().iterator(); i.hasNext();)
		{
			PolicyGroup other = (PolicyGroup) i.next();
			if (!other.getId().equals(pPolicyGroup.getId()) && conflicts(other.getPolicy(kind), policy))
			{
				throw new GroupConflictException(pUserGroup.getName(), other.getName(), kindName);
			}
		}
	}

	/** checkMember for a user group the policy group is being attached to */
	public void checkMember(PolicyGroup pPolicyGroup, String pLoginName, UserGroup pUserGroup, User pUser) throws UserConflictException
	{
		checkMember(pLoginName, pUserGroup, pPolicyGroup, true, pUser);
	}

	/**
	 * A member of a user group that the policy group is being attached to (pIsNew) or is attached
	 * to may not have another policy of this kind through its other user groups.
	 */
	public void checkMember(String pLoginName, UserGroup pUserGroup, PolicyGroup pPolicyGroup, boolean pIsNew, User pUser)
			throws UserConflictException
	{
		if (pIsNew || pPolicyGroup.containsUserGroupId(pUserGroup.getId()))
		{
			checkUser(pLoginName, pUserGroup, pPolicyGroup.getPolicy(kind), pUser);
		}
	}

	private void checkUser(String pLoginName, UserGroup pUserGroup, Policy pPolicy, User pUser) throws UserConflictException
	{
		if (pUser == null || pPolicy == null || !pPolicy.isEnabled())
		{
			return;
		}
		for (Iterator i = pUser.getUserGroups().iterator(); i.hasNext();)
		{
			UserGroup other = (UserGroup) i.next();
			if (!other.getId().equals(pUserGroup.getId()) && conflicts(other.getPolicy(kind), pPolicy))
			{
				SystemUserManager users = ServerContext.getSystemUserManager();
				throw new UserConflictException(users.getDisplayName(pLoginName), other.getName(), users.getOwnerLoginName(pLoginName), kindName);
			}
		}
	}

	/** whether the other policy is an enabled one with another key id */
	private boolean conflicts(Policy pOther, Policy pPolicy)
	{
		return pOther != null && pOther.isEnabled() && !pOther.getKeyId().equals(pPolicy.getKeyId());
	}

	/**
	 * The name of the entry with this id that a policy of this kind holds in a slot whose name
	 * holds each of the words; "" when no policy group's policy holds it.
	 */
	public String findEntryName(String pId, String... pWords)
	{
		for (Iterator i = ServerContext.getPolicyGroupSetting().getPolicyGroups().iterator(); i.hasNext();)
		{
			Policy policy = ((PolicyGroup) i.next()).getPolicy(kind);
			String name = policy == null ? null : policy.findEntryName(pId, pWords);
			if (name != null)
			{
				return name;
			}
		}
		return "";
	}
}
