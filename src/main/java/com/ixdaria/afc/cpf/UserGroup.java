package com.ixdaria.afc.cpf;

import com.ixdaria.afc.cxp.Setting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A user group: its id, name, type (backup-user or system-user), owner (refId, the system user
 * it belongs to), parent group and members. The policy groups attached to it are not kept with
 * it: a policy group lists the user groups it is attached to.
 * Kept as <UserGroup id="" name="" type="" owner="" parent=""><User loginName="" owner=""/>...</UserGroup>.
 */
public class UserGroup implements Setting.Key
{
	private final String id;
	private String name;
	private String type;
	private final String refId;
	private String parentId = "";
	private final Collection members;
	private final Collection policyGroups;

	public UserGroup(String pId, String pName, String pType, String pRefId)
	{
		id = pId;
		name = pName;
		type = pType;
		refId = pRefId;
		members = new ArrayList();
		policyGroups = new ArrayList();
	}

	/** A copy with its own member and policy group lists. */
	public UserGroup(UserGroup pUserGroup)
	{
		id = pUserGroup.id;
		name = pUserGroup.name;
		type = pUserGroup.type;
		refId = pUserGroup.refId;
		parentId = pUserGroup.parentId;
		members = new ArrayList(pUserGroup.members);
		policyGroups = new ArrayList(pUserGroup.policyGroups);
	}

	public UserGroup(Element pElement)
	{
		this(pElement.getAttribute("id"), pElement.getAttribute("name"), pElement.getAttribute("type"), pElement.getAttribute("owner"));
		parentId = pElement.getAttribute("parent");
		NodeList list = pElement.getElementsByTagName("User");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element member = (Element) list.item(i);
			members.add(new User(member.getAttribute("owner"), member.getAttribute("loginName")));
		}
	}

	public void write(Element pElement)
	{
		pElement.setAttribute("id", id);
		pElement.setAttribute("name", name);
		pElement.setAttribute("type", type);
		pElement.setAttribute("owner", refId);
		pElement.setAttribute("parent", parentId);
		for (Iterator i = members.iterator(); i.hasNext();)
		{
			User user = (User) i.next();
			Element member = pElement.getOwnerDocument().createElement("User");
			member.setAttribute("loginName", user.getLoginName());
			member.setAttribute("owner", user.getRefId());
			pElement.appendChild(member);
		}
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String pName)
	{
		name = pName;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String pType)
	{
		type = pType;
	}

	public String getRefId()
	{
		return refId;
	}

	public String getParentId()
	{
		return parentId;
	}

	public Collection getMembers()
	{
		return members;
	}

	public void addMember(User pUser)
	{
		members.add(pUser);
	}

	/** Removes every member with this login name. */
	public void removeMember(String pLoginName)
	{
		for (Iterator i = members.iterator(); i.hasNext();)
		{
			if (((User) i.next()).getLoginName().equals(pLoginName))
			{
				i.remove();
			}
		}
	}

	public User findMember(String pLoginName)
	{
		for (Iterator i = members.iterator(); i.hasNext();)
		{
			User user = (User) i.next();
			if (user.getLoginName().equals(pLoginName))
			{
				return user;
			}
		}
		return null;
	}

	/** the policy groups attached to this copy of the group */
	public Collection getPolicyGroups()
	{
		return policyGroups;
	}

	public PolicyGroup findPolicyGroup(String pId)
	{
		for (Iterator i = policyGroups.iterator(); i.hasNext();)
		{
			PolicyGroup policyGroup = (PolicyGroup) i.next();
			if (policyGroup.getId().equals(pId))
			{
				return policyGroup;
			}
		}
		return null;
	}

	/** the policy of the kind that the first of its policy groups holding one gives, or null */
	public Policy getPolicy(Class pKind)
	{
		for (Iterator i = policyGroups.iterator(); i.hasNext();)
		{
			Policy policy = ((PolicyGroup) i.next()).getPolicy(pKind);
			if (policy != null)
			{
				return policy;
			}
		}
		return null;
	}

	public SharedQuotaPolicy getSharedQuotaPolicy()
	{
		return (SharedQuotaPolicy) getPolicy(SharedQuotaPolicy.class);
	}

	public boolean hasSharedQuotaPolicy()
	{
		return getSharedQuotaPolicy() != null && getSharedQuotaPolicy().isEnabled();
	}

	public SharedBackupUserPolicy getSharedBackupUserPolicy()
	{
		return (SharedBackupUserPolicy) getPolicy(SharedBackupUserPolicy.class);
	}

	public boolean hasSharedBackupPolicy()
	{
		return getSharedBackupUserPolicy() != null && getSharedBackupUserPolicy().isEnabled();
	}
}
