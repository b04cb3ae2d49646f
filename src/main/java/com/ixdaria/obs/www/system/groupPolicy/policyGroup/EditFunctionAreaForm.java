package com.ixdaria.obs.www.system.groupPolicy.policyGroup;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;

/**
 * The function areas of one product's group in a policy group, each with whether it is selected
 * and the show and enable flags of its four rights; the policy group by id and name, and the
 * userType and owner the page was opened with. The page's request is not needed: names are shown
 * as the settings hold them.
 */
public class EditFunctionAreaForm extends ActionForm
{
	private String policyId = "";
	private String policyName = "";
	private String product = "";
	private String rawGroup = "";
	private String userType = "";
	private String owner = "";
	private Object[] functionAreas = new Object[0];

	/** The page's request; not kept (see above). */
	public void setHttpServletRequest(HttpServletRequest request)
	{
	}

	public String getPolicyId()
	{
		return policyId;
	}

	public void setPolicyId(String policyId)
	{
		this.policyId = policyId;
	}

	public String getPolicyName()
	{
		return policyName;
	}

	public void setPolicyName(String policyName)
	{
		this.policyName = policyName;
	}

	public String getProduct()
	{
		return product;
	}

	public void setProduct(String product)
	{
		this.product = product;
	}

	public void setGroup(String group)
	{
		rawGroup = group;
	}

	public String getUserType()
	{
		return userType;
	}

	public void setUserType(String userType)
	{
		this.userType = userType;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	/** the group's name as the function areas hold it */
	public String getRawGroup()
	{
		return rawGroup;
	}

	/** the function areas (FunctionAreaBean) */
	public Object[] getFunctionAreas()
	{
		return functionAreas;
	}

	public void setFunctionAreas(Collection functionAreas)
	{
		this.functionAreas = functionAreas.toArray();
	}

	public static class FunctionAreaBean
	{
		private final String id;
		private final String name;
		private final String product;
		private final String group;
		private final String resourceKey;
		private final boolean selected;
		private final boolean showRead;
		private final boolean enableRead;
		private final boolean showWrite;
		private final boolean enableWrite;
		private final boolean showExecute;
		private final boolean enableExecute;
		private final boolean showDelete;
		private final boolean enableDelete;

		public FunctionAreaBean(HttpServletRequest request, String id, String name, String product, String group, String resourceKey,
				boolean selected, boolean showRead, boolean enableRead, boolean showWrite, boolean enableWrite, boolean showExecute,
				boolean enableExecute, boolean showDelete, boolean enableDelete)
		{
			this.id = id;
			this.name = name;
			this.product = product;
			this.group = group;
			this.resourceKey = resourceKey;
			this.selected = selected;
			this.showRead = showRead;
			this.enableRead = enableRead;
			this.showWrite = showWrite;
			this.enableWrite = enableWrite;
			this.showExecute = showExecute;
			this.enableExecute = enableExecute;
			this.showDelete = showDelete;
			this.enableDelete = enableDelete;
		}

		public String getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		public String getProduct()
		{
			return product;
		}

		public String getGroup()
		{
			return group;
		}

		public String getResourceKey()
		{
			return resourceKey;
		}

		public boolean getSelected()
		{
			return selected;
		}

		public boolean getShowRead()
		{
			return showRead;
		}

		public boolean getEnableRead()
		{
			return enableRead;
		}

		public boolean getShowWrite()
		{
			return showWrite;
		}

		public boolean getEnableWrite()
		{
			return enableWrite;
		}

		public boolean getShowExecute()
		{
			return showExecute;
		}

		public boolean getEnableExecute()
		{
			return enableExecute;
		}

		public boolean getShowDelete()
		{
			return showDelete;
		}

		public boolean getEnableDelete()
		{
			return enableDelete;
		}
	}
}
