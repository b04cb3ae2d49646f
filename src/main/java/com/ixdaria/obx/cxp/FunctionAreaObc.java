package com.ixdaria.obx.cxp;

import com.ixdaria.obs.ObsUser;

/**
 * A function area as a backup client reads it: id, name, description, product, group, its
 * permission mask (value) and the mask the client falls back to (default).
 */
public class FunctionAreaObc
{
	private final String[] values;

	public FunctionAreaObc(String id, String name, String description, String product, String group, long value, long defaultValue)
	{
		values = new String[] {id, name, description, product, group, Long.toString(value), Long.toString(defaultValue)};
	}

	/** <FunctionArea id="" name="" description="" product="" group="" value="" default=""/> */
	void write(StringBuilder xml)
	{
		String[] names = {"id", "name", "description", "product", "group", "value", "default"};
		xml.append("<FunctionArea");
		for (int i = 0; i < names.length; i++)
		{
			xml.append(' ').append(names[i]).append("=\"").append(ObsUser.escape(values[i])).append('"');
		}
		xml.append("/>");
	}
}
