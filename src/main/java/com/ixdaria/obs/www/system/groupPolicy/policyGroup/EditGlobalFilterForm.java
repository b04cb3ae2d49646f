package com.ixdaria.obs.www.system.groupPolicy.policyGroup;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.struts.action.ActionForm;

/**
 * A global filter of the OBM default settings user (normal or CDP) as the page shows it: the
 * filters listed, and the chosen one's settings and patterns.
 */
public class EditGlobalFilterForm extends ActionForm
{
	private String filterMode = "normal";
	private boolean isCdpFilter;
	private String filterID;
	private boolean noFilter = true;
	private boolean newGlobalFilter;
	private String id = "";
	private String backupSetId = "";
	private String name = "";
	private boolean apply2Dir;
	private boolean apply2File;
	private boolean include;
	private boolean only;
	private String topDir = "";
	private String type = "";
	private String backupSetType = "";
	private String filterOS = "";
	private String owner = "";
	private Object[] globalFilterList = new Object[0];
	private ArrayList patterns = new ArrayList();

	/** normal or cdp: the global filters shown */
	public String getFilterMode()
	{
		return filterMode;
	}

	public void setFilterMode(String filterMode)
	{
		this.filterMode = filterMode;
	}

	public boolean getIsCdpFilter()
	{
		return isCdpFilter;
	}

	public void setIsCdpFilter(boolean isCdpFilter)
	{
		this.isCdpFilter = isCdpFilter;
	}

	/** the chosen filter's id; "" for the first */
	public String getFilterID()
	{
		return filterID;
	}

	public void setFilterID(String filterID)
	{
		this.filterID = filterID;
	}

	/** no global filter is listed */
	public boolean getNoFilter()
	{
		return noFilter;
	}

	public void setNoFilter(boolean noFilter)
	{
		this.noFilter = noFilter;
	}

	/** the filter chosen is the one in id */
	public boolean getNewGlobalFilter()
	{
		return newGlobalFilter;
	}

	public void setNewGlobalFilter(boolean newGlobalFilter)
	{
		this.newGlobalFilter = newGlobalFilter;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/** the backup set holding the filter */
	public String getBackupSetId()
	{
		return backupSetId;
	}

	public void setBackupSetId(String backupSetId)
	{
		this.backupSetId = backupSetId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean getApply2Dir()
	{
		return apply2Dir;
	}

	public void setApply2Dir(boolean apply2Dir)
	{
		this.apply2Dir = apply2Dir;
	}

	public boolean getApply2File()
	{
		return apply2File;
	}

	public void setApply2File(boolean apply2File)
	{
		this.apply2File = apply2File;
	}

	public boolean getInclude()
	{
		return include;
	}

	public void setInclude(boolean include)
	{
		this.include = include;
	}

	public boolean getOnly()
	{
		return only;
	}

	public void setOnly(boolean only)
	{
		this.only = only;
	}

	public String getTopDir()
	{
		return topDir;
	}

	public void setTopDir(String topDir)
	{
		this.topDir = topDir;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getBackupSetType()
	{
		return backupSetType;
	}

	public void setBackupSetType(String backupSetType)
	{
		this.backupSetType = backupSetType;
	}

	/** windows, mac, linux or netware, from the id */
	public String getFilterOS()
	{
		return filterOS;
	}

	public void setFilterOS(String filterOS)
	{
		this.filterOS = filterOS;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	/** the filters listed (FilterListBean) */
	public Object[] getGlobalFilterList()
	{
		return globalFilterList;
	}

	public void setGlobalFilterList(Collection globalFilterList)
	{
		this.globalFilterList = globalFilterList.toArray();
	}

	/** the patterns (PatternBean), the last one empty for a new pattern */
	public ArrayList getPatterns()
	{
		return patterns;
	}

	public void setPatterns(ArrayList patterns)
	{
		this.patterns = patterns;
	}

	public static class FilterListBean
	{
		private final String id;
		private final String name;

		public FilterListBean(String id, String name)
		{
			this.id = id;
			this.name = name;
		}

		public String getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}
	}

	public static class PatternBean
	{
		private final String pattern;

		public PatternBean(String pattern)
		{
			this.pattern = pattern;
		}

		public String getPattern()
		{
			return pattern;
		}
	}
}
