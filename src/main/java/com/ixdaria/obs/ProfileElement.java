package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * An element of the profile file below the USER element: its attributes by name, in the order
 * they were read or set. The backup set (BackupSetItem) and its parts extend it.
 */
public class ProfileElement
{
	final Map<String, String> attributes = new LinkedHashMap<String, String>();

	ProfileElement()
	{
	}

	ProfileElement(Element element)
	{
		read(element);
	}

	/** Reads the element's attributes over the ones set. */
	void read(Element element)
	{
		NamedNodeMap list = element.getAttributes();
		for (int i = 0; i < list.getLength(); i++)
		{
			attributes.put(list.item(i).getNodeName(), list.item(i).getNodeValue());
		}
	}

	String get(String name)
	{
		String value = attributes.get(name);
		return value == null ? "" : value;
	}

	int getInt(String name)
	{
		return get(name).length() == 0 ? 0 : Integer.parseInt(get(name));
	}

	long getLong(String name)
	{
		return get(name).length() == 0 ? 0 : Long.parseLong(get(name));
	}

	/** Y or N */
	boolean is(String name)
	{
		return "Y".equals(get(name));
	}

	void set(String name, String value)
	{
		attributes.put(name, value);
	}

	/** Sets attributes from "NAME=value NAME=value ...", values without spaces. */
	void defaults(String pairs)
	{
		for (String pair : pairs.split(" "))
		{
			attributes.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
	}

	/** The child elements' XML by tag, in the order they are written; none here. */
	Map<String, String> children()
	{
		return new LinkedHashMap<String, String>();
	}

	/** Writes <tag attributes/>, or <tag attributes>children</tag>. */
	void write(StringBuilder xml, String tag)
	{
		xml.append('<').append(tag);
		for (Map.Entry<String, String> attribute : attributes.entrySet())
		{
			xml.append(' ').append(attribute.getKey()).append("=\"").append(ObsUser.escape(attribute.getValue())).append('"');
		}
		Map<String, String> children = children();
		if (children.isEmpty())
		{
			xml.append("/>");
			return;
		}
		xml.append('>');
		for (String child : children.values())
		{
			xml.append(child);
		}
		xml.append("</").append(tag).append('>');
	}

	/** Puts the XML of the items under the tag: elements, or text as <tag>text</tag>. */
	static void put(Map<String, String> children, String tag, List items)
	{
		StringBuilder xml = new StringBuilder();
		for (Object item : items)
		{
			if (item instanceof ProfileElement)
			{
				((ProfileElement) item).write(xml, tag);
			}
			else
			{
				xml.append('<').append(tag).append('>').append(ObsUser.escape((String) item)).append("</").append(tag).append('>');
			}
		}
		if (xml.length() > 0)
		{
			children.put(tag, xml.toString());
		}
	}

	/** Adds "NAME: old -> new" for each value that differs; a password only as "NAME: changed". */
	static void diff(Map<String, String> before, Map<String, String> after, ArrayList changes)
	{
		Set<String> names = new LinkedHashSet<String>(before.keySet());
		names.addAll(after.keySet());
		for (String name : names)
		{
			String old = before.containsKey(name) ? before.get(name) : "";
			String value = after.containsKey(name) ? after.get(name) : "";
			if (!old.equals(value))
			{
				changes.add(name.toUpperCase().endsWith("PASSWORD") ? name + ": changed" : name + ": " + old + " -> " + value);
			}
		}
	}
}
