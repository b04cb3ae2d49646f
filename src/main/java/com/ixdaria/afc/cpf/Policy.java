package com.ixdaria.afc.cpf;

import com.ixdaria.afc.cxp.Setting;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A policy that a policy group gives its users. Its settings are the attributes of its element:
 * id (policies are told apart by it; policy groups holding the same id share the policy),
 * enabled (Y/N) and the kind's own. The default backup set and global filter policies also hold
 * entries, one child element per slot: <SlotName id="..." name="..."/>.
 */
public abstract class Policy implements Setting.Key
{
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final Map<String, String[]> entries = new LinkedHashMap<String, String[]>();

	protected Policy(Element pElement)
	{
		NamedNodeMap list = pElement.getAttributes();
		for (int i = 0; i < list.getLength(); i++)
		{
			attributes.put(list.item(i).getNodeName(), list.item(i).getNodeValue());
		}
		for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element)
			{
				Element entry = (Element) node;
				entries.put(entry.getTagName(), new String[] {entry.getAttribute("id"), entry.getAttribute("name")});
			}
		}
	}

	protected Policy(Policy pPolicy)
	{
		attributes.putAll(pPolicy.attributes);
		entries.putAll(pPolicy.entries);
	}

	public String getKeyId()
	{
		return attributes.get("id");
	}

	public boolean isEnabled()
	{
		return "Y".equals(attributes.get("enabled"));
	}

	/** a number attribute, 0 when absent */
	protected long getNumber(String pName)
	{
		String value = attributes.get(pName);
		return value == null || "".equals(value) ? 0 : Long.parseLong(value);
	}

	/** the id of the entry in the slot, null when the slot is empty */
	protected String getEntry(String pSlot)
	{
		String[] entry = entries.get(pSlot);
		return entry == null || "".equals(entry[0]) ? null : entry[0];
	}

	/**
	 * The name of the entry with this id in a slot whose name holds each of the words (in any
	 * case), or null.
	 */
	public String findEntryName(String pId, String... pWords)
	{
		search:
		for (Map.Entry<String, String[]> entry : entries.entrySet())
		{
			if (!entry.getValue()[0].equals(pId))
			{
				continue;
			}
			for (String word : pWords)
			{
				if (!entry.getKey().toLowerCase().contains(word.toLowerCase()))
				{
					continue search;
				}
			}
			return entry.getValue()[1];
		}
		return null;
	}

	public void write(Element pElement)
	{
		for (Map.Entry<String, String> attribute : attributes.entrySet())
		{
			pElement.setAttribute(attribute.getKey(), attribute.getValue());
		}
		for (Map.Entry<String, String[]> entry : entries.entrySet())
		{
			Element child = pElement.getOwnerDocument().createElement(entry.getKey());
			child.setAttribute("id", entry.getValue()[0]);
			child.setAttribute("name", entry.getValue()[1]);
			pElement.appendChild(child);
		}
	}
}
