package com.ixdaria.obs.www.system.groupPolicy.policyGroup;

import org.apache.struts.action.ActionForm;

/**
 * The function areas of one product's group in a policy group, each with whether it is selected
 * and the show and enable flags of its four rights.
 */
public class EditFunctionAreaForm extends ActionForm
{
	private String product = "";
	private String rawGroup = "";
	private Object[] functionAreas = new Object[0];

	public String getProduct()
	{
		return product;
	}

	/** the group's name as the function areas hold it */
	public String getRawGroup()
	{
		return rawGroup;
	}

	public Object[] getFunctionAreas()
	{
		return functionAreas;
	}

	public static class FunctionAreaBean
	{
		private String id = "";
		private String name = "";
		private String product = "";
		private String group = "";
		private String resourceKey = "";
		private boolean selected;
		private boolean showRead;
		private boolean enableRead;
		private boolean showWrite;
		private boolean enableWrite;
		private boolean showExecute;
		private boolean enableExecute;
		private boolean showDelete;
		private boolean enableDelete;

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
