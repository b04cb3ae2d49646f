package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A retention setting of a retention policy, kept as <RetentionSetting ID Name
 * OverlapSensitive><Setting .../>...</RetentionSetting>.
 */
public class RetentionSetting extends ProfileElement
{
	private final ArrayList times = new ArrayList();

	RetentionSetting(Element element)
	{
		super(element);
		NodeList list = element.getElementsByTagName("Setting");
		for (int i = 0; i < list.getLength(); i++)
		{
			times.add(new RetentionTime((Element) list.item(i)));
		}
	}

	Map<String, String> children()
	{
		Map<String, String> xml = super.children();
		put(xml, "Setting", times);
		return xml;
	}

	/** ID */
	public String getId()
	{
		return get("ID");
	}

	/** Name */
	public String getName()
	{
		return get("Name");
	}

	/** OverlapSensitive */
	public boolean isOverlapSensitive()
	{
		return is("OverlapSensitive");
	}

	/** the times it keeps copies of (RetentionTime) */
	public ArrayList getTimes()
	{
		return times;
	}
}
