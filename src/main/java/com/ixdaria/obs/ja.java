package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A retention setting of a retention policy, kept as <RetentionSetting ID Name
 * OverlapSensitive><Setting .../>...</RetentionSetting>.
 */
public class ja extends ProfileElement
{
	private final ArrayList times = new ArrayList();

	ja(Element element)
	{
		super(element);
		NodeList list = element.getElementsByTagName("Setting");
		for (int i = 0; i < list.getLength(); i++)
		{
			times.add(new qa((Element) list.item(i)));
		}
	}

	Map<String, String> children()
	{
		Map<String, String> xml = super.children();
		put(xml, "Setting", times);
		return xml;
	}

	/** ID */
	public String Lo()
	{
		return get("ID");
	}

	/** Name */
	public String Co()
	{
		return get("Name");
	}

	/** OverlapSensitive */
	public boolean Fo()
	{
		return is("OverlapSensitive");
	}

	/** the times it keeps copies of (qa) */
	public ArrayList Jo()
	{
		return times;
	}
}
