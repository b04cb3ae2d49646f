package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The retention policy of a backup set, kept as <RetentionPolicy Unit Period><RetentionSetting
 * .../>...</RetentionPolicy>: retained files are kept for Period Units, and by the settings.
 */
public class RetentionPolicy extends ProfileElement
{
	private final ArrayList settings = new ArrayList();

	RetentionPolicy()
	{
		defaults("Unit= Period=0");
	}

	RetentionPolicy(Element element)
	{
		this();
		read(element);
		NodeList list = element.getElementsByTagName("RetentionSetting");
		for (int i = 0; i < list.getLength(); i++)
		{
			settings.add(new RetentionSetting((Element) list.item(i)));
		}
	}

	Map<String, String> children()
	{
		Map<String, String> xml = super.children();
		put(xml, "RetentionSetting", settings);
		return xml;
	}

	/** Unit */
	public String getUnit()
	{
		return get("Unit");
	}

	/** Period */
	public int getPeriod()
	{
		return getInt("Period");
	}

	/** the retention settings (RetentionSetting) */
	public ArrayList getSettings()
	{
		return settings;
	}
}
