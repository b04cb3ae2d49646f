/*
 * Reads a policy group from its XML element and writes it back. The element constructor walks the
 * children in order: each UserGroup child adds a user group id, and every other child is built by
 * Setting.newKey from its tag name and then sorted into function areas or policies. write emits
 * the attributes, then user groups, policies and function areas, each child named after its class
 * so that reading it back rebuilds the same kinds. Policy lookup comes from PolicyHolder, and the
 * function area queries filter the one shared list by product and group.
 */
package com.ixdaria.afc.cpf;

import com.ixdaria.afc.cxp.Setting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A policy group: its id, name, owner (refId), type (backup-user or system-user), the ids of the
 * user groups it is attached to, its policies (at most one of each kind) and its function areas.
 * Kept as <PolicyGroup id="" name="" owner="" type=""> with one child element each:
 * <UserGroup id=""/>, a policy (<SharedQuotaPolicy .../>, ...) and <FunctionArea .../>.
 */
public class PolicyGroup extends PolicyHolder implements Setting.Key
{
	private final String id;
	private final String name;
	private String refId;
	private final String type;
	private final Collection userGroupIds;
	private final Collection functionAreas;

	public PolicyGroup(String pId, String pName, String pRefId, Collection pUserGroupIds, Collection pPolicies, String pType)
	{
		// The collections passed in are kept as they are, not copied, so the caller's lists become
		// this group's lists.
		super(pPolicies);
		id = pId;
		name = pName;
		refId = pRefId;
		userGroupIds = pUserGroupIds;
		type = pType;
		functionAreas = new ArrayList();
	}

	/** A copy with its own lists. */
	public PolicyGroup(PolicyGroup pPolicyGroup)
	{
		// The lists are new, but the policy and function area objects in them are shared with the
		// source group.
		this(pPolicyGroup.id, pPolicyGroup.name, pPolicyGroup.refId, new ArrayList(pPolicyGroup.userGroupIds),
				new ArrayList(pPolicyGroup.policies), pPolicyGroup.type);
		functionAreas.addAll(pPolicyGroup.functionAreas);
	}

	public PolicyGroup(Element pElement)
	{
		this(pElement.getAttribute("id"), pElement.getAttribute("name"), pElement.getAttribute("owner"), new ArrayList(),
				new ArrayList(), pElement.getAttribute("type"));
		for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling())
		{
			// Whitespace text and comment nodes between the child elements are skipped.
			if (!(node instanceof Element))
			{
				continue;
			}
			Element child = (Element) node;
			if ("UserGroup".equals(child.getTagName()))
			{
				userGroupIds.add(child.getAttribute("id"));
				continue;
			}
			// A tag that names no class in com.ixdaria.afc.cpf with an Element constructor makes
			// newKey throw; anything built that is not a FunctionArea is kept as a policy.
			Object key = Setting.newKey(child);
			(key instanceof FunctionArea ? functionAreas : policies).add(key);
		}
	}

	public void write(Element pElement)
	{
		pElement.setAttribute("id", id);
		pElement.setAttribute("name", name);
		// refId is written as owner, the attribute the element constructor reads it back from.
		pElement.setAttribute("owner", refId);
		pElement.setAttribute("type", type);
		for (Iterator i = userGroupIds.iterator(); i.hasNext();)
		{
			Element userGroup = pElement.getOwnerDocument().createElement("UserGroup");
			userGroup.setAttribute("id", i.next().toString());
			pElement.appendChild(userGroup);
		}
		for (Iterator i = policies.iterator(); i.hasNext();)
		{
			pElement.appendChild(Setting.write(pElement.getOwnerDocument(), (Setting.Key) i.next()));
		}
		for (Iterator i = functionAreas.iterator(); i.hasNext();)
		{
			pElement.appendChild(Setting.write(pElement.getOwnerDocument(), (Setting.Key) i.next()));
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

	public String getRefId()
	{
		return refId;
	}

	public void setRefId(String pRefId)
	{
		refId = pRefId;
	}

	public String getType()
	{
		return type;
	}

	public Collection getUserGroupIds()
	{
		return userGroupIds;
	}

	public void addUserGroupId(String pUserGroupId)
	{
		userGroupIds.add(pUserGroupId);
	}

	public void removeUserGroupId(String pUserGroupId)
	{
		// Removes only the first equal id; addUserGroupId does not check for duplicates, so an id
		// added twice stays until it is removed twice.
		userGroupIds.remove(pUserGroupId);
	}

	public boolean containsUserGroupId(String pUserGroupId)
	{
		return userGroupIds.contains(pUserGroupId);
	}

	public boolean isDefaultBackupSetPolicyEnabled()
	{
		return isEnabled(DefaultBackupSetPolicy.class);
	}

	public boolean isExcludeNetworkSharePolicyEnabled()
	{
		return isEnabled(ExcludeNetworkSharePolicy.class);
	}

	public boolean isFileSizeFilterPolicyEnabled()
	{
		return isEnabled(FileSizeFilterPolicy.class);
	}

	public boolean isGlobalFilterPolicyEnabled()
	{
		return isEnabled(GlobalFilterPolicy.class);
	}

	public boolean isSharedBackupUserPolicyEnabled()
	{
		return isEnabled(SharedBackupUserPolicy.class);
	}

	public boolean isSharedQuotaPolicyEnabled()
	{
		return isEnabled(SharedQuotaPolicy.class);
	}

	private boolean isEnabled(Class pKind)
	{
		// A missing policy counts as disabled; getPolicy also matches subclasses and takes the
		// first match.
		return getPolicy(pKind) != null && getPolicy(pKind).isEnabled();
	}

	public Collection getFunctionAreas()
	{
		return functionAreas;
	}

	/** the function areas of OBS, the server's own pages */
	public Collection getPrimaryFunctionAreas()
	{
		return getFunctionAreas("OBS");
	}

	/** the function areas of OBM, the backup client */
	public Collection getSecondaryFunctionAreas()
	{
		return getFunctionAreas("OBM");
	}

	/** the function areas of ACB, the other backup client */
	public Collection getTertiaryFunctionAreas()
	{
		return getFunctionAreas("ACB");
	}

	private Collection getFunctionAreas(String pProduct)
	{
		Collection areas = new ArrayList();
		for (Iterator i = functionAreas.iterator(); i.hasNext();)
		{
			FunctionArea area = (FunctionArea) i.next();
			// Products are compared exactly, so an area whose product is "obs" is not among the
			// OBS areas.
			if (pProduct.equals(area.getProduct()))
			{
				areas.add(area);
			}
		}
		return areas;
	}

	public void addFunctionArea(FunctionArea pFunctionArea)
	{
		functionAreas.add(pFunctionArea);
	}

	/** Removes the function areas of the product's group. */
	public void resetFunctionAreas(String pProduct, String pGroup)
	{
		for (Iterator i = functionAreas.iterator(); i.hasNext();)
		{
			FunctionArea area = (FunctionArea) i.next();
			// Both product and group must match: resetFunctionAreas("OBS", "Backup Set") drops OBS
			// Backup Set areas but keeps OBM ones in that group. Removing through the iterator
			// avoids a ConcurrentModificationException.
			if (area.getProduct().equals(pProduct) && area.getGroup().equals(pGroup))
			{
				i.remove();
			}
		}
	}
}
