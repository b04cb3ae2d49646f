package com.ixdaria.obs.www.system.groupPolicy.functionArea;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;

/**
 * The function areas of one product and group, as the page lists them: the product and group
 * chosen (changeProduct: the product was just changed, so the group is the product's first), the
 * product's groups and the group's function areas. The page's request is not needed by the beans:
 * names are shown as the settings hold them.
 */
public class ListAllFunctionAreaForm extends ActionForm
{
	private String product = "";
	private String group = "";
	private boolean changeProduct;
	private Object[] groupList = new Object[0];
	private Object[] functionAreas = new Object[0];

	public String getProduct()
	{
		return product;
	}

	public void setProduct(String product)
	{
		this.product = product;
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public boolean getChangeProduct()
	{
		return changeProduct;
	}

	public void setChangeProduct(boolean changeProduct)
	{
		this.changeProduct = changeProduct;
	}

	/** the product's groups (GroupBean) */
	public Object[] getGroupList()
	{
		return groupList;
	}

	public void setGroupList(Collection groupList)
	{
		this.groupList = groupList.toArray();
	}

	/** the group's function areas (FunctionAreaBean) */
	public Object[] getFunctionAreas()
	{
		return functionAreas;
	}

	public void setFunctionAreas(Collection functionAreas)
	{
		this.functionAreas = functionAreas.toArray();
	}

	public static class GroupBean
	{
		private final String rawName;

		public GroupBean(String rawName, HttpServletRequest request)
		{
			this.rawName = rawName;
		}

		/** the group's name as the function areas hold it */
		public String getRawName()
		{
			return rawName;
		}
	}

	/**
	 * A function area: whether it is shown (read shown), its permission mask and the mask it falls
	 * back to; its resource key is not needed, as its name is shown as the settings hold it.
	 */
	public static class FunctionAreaBean
	{
		private final String id;
		private final String name;
		private final String description;
		private final boolean visible;
		private final long value;
		private final long defaultValue;

		public FunctionAreaBean(HttpServletRequest request, String id, String name, String description, boolean visible, long value,
				long defaultValue, String resourceKey)
		{
			this.id = id;
			this.name = name;
			this.description = description;
			this.visible = visible;
			this.value = value;
			this.defaultValue = defaultValue;
		}

		public String getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		public String getDescription()
		{
			return description;
		}

		public boolean getVisible()
		{
			return visible;
		}

		public long getValue()
		{
			return value;
		}

		public long getDefaultValue()
		{
			return defaultValue;
		}
	}
}
