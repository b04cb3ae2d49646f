package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The retention policy of a backup set, kept as <RetentionPolicy Unit Period><RetentionSetting
 * .../>...</RetentionPolicy>: retained files are kept for Period Units, and by the settings.
 */
public class jd extends ProfileElement
{
	private final ArrayList settings = new ArrayList();

	jd()
	{
		defaults("Unit= Period=0");
	}

	jd(Element element)
	{
		this();
		read(element);
		NodeList list = element.getElementsByTagName("RetentionSetting");
		for (int i = 0; i < list.getLength(); i++)
		{
			settings.add(new ja((Element) list.item(i)));
		}
	}

	Map<String, String> children()
	{
		Map<String, String> xml = super.children();
		put(xml, "RetentionSetting", settings);
		return xml;
	}

	/** Unit */
	public String yf()
	{
		return get("Unit");
	}

	/** Period */
	public int Pf()
	{
		return getInt("Period");
	}

	/** the retention settings (ja) */
	public ArrayList Ff()
	{
		return settings;
	}
}
