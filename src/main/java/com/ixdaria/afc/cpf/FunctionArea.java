package com.ixdaria.afc.cpf;

import com.ixdaria.afc.cxp.Setting;
import com.ixdaria.obs.ServerContext;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * A function area of a product (OBS, OBM, ACB): a page or control that policy groups restrict.
 * The permission mask holds two bits per right, show (the low bit) and enable (the high bit):
 * read 64/128, write 16/32, execute 4/8, delete 1/2; 255 shows and enables all four.
 */
public class FunctionArea implements Setting.Key
{
	/** the groups of the OBS function areas, in the order the web console lists them */
	public static final String[] OBS_GROUPS = {"Main Menu", "Policy Control", "Manage Group Policy", "Manage Backup User", "Backup Set",
			"User Profile", "File Explorer", "Backup Report", "Storage Statistics", "User Log"};
	/** the groups of the backup clients' function areas (none ships in functionAreas.xml) */
	public static final String[] OBM_GROUPS = {"Backup Set", "User Profile"};
	public static final String[] ACB_GROUPS = {"Backup Set", "User Profile"};

	private final String id;
	private final String name;
	private final String description;
	private final String product;
	private final String group;
	private final String resourceKey;
	private final long permission;

	/** The last argument, a list of values, is not kept: no function area takes values. */
	public FunctionArea(String pId, String pName, String pDescription, String pProduct, String pGroup, String pResourceKey,
			long pPermission, Collection pValues)
	{
		id = pId;
		name = pName;
		description = pDescription;
		product = pProduct;
		group = pGroup;
		resourceKey = pResourceKey;
		permission = pPermission;
	}

	public FunctionArea(Element pElement)
	{
		this(pElement.getAttribute("id"), pElement.getAttribute("name"), pElement.getAttribute("description"),
				pElement.getAttribute("product"), pElement.getAttribute("group"), pElement.getAttribute("resourceKey"),
				Long.parseLong(pElement.getAttribute("permission")), null);
	}

	public void write(Element pElement)
	{
		pElement.setAttribute("id", id);
		pElement.setAttribute("name", name);
		pElement.setAttribute("description", description);
		pElement.setAttribute("product", product);
		pElement.setAttribute("group", group);
		pElement.setAttribute("resourceKey", resourceKey);
		pElement.setAttribute("permission", Long.toString(permission));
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

	public boolean getShowRead()
	{
		return (permission & 64) != 0;
	}

	public boolean getEnableRead()
	{
		return (permission & 128) != 0;
	}

	public boolean getShowWrite()
	{
		return (permission & 16) != 0;
	}

	public boolean getEnableWrite()
	{
		return (permission & 32) != 0;
	}

	public boolean getShowExecute()
	{
		return (permission & 4) != 0;
	}

	public boolean getEnableExecute()
	{
		return (permission & 8) != 0;
	}

	public boolean getShowDelete()
	{
		return (permission & 1) != 0;
	}

	public boolean getEnableDelete()
	{
		return (permission & 2) != 0;
	}

	public String getDescription()
	{
		return description;
	}

	/** the key of the area's text in the web console's message resources, "" for none */
	public String getResourceKey()
	{
		return resourceKey;
	}

	/** the permission mask */
	public long getValue()
	{
		return permission;
	}

	/** the permission mask of the area of this id in the shipped list (functionAreas.xml); this one's when the list has none */
	public long getDefaultValue()
	{
		FunctionArea shipped = ServerContext.getFunctionAreaList().findFunctionArea(id);
		return shipped == null ? permission : shipped.permission;
	}
}
