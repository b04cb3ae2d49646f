package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The fourth section of obs.xml: the other server settings.
 */
public class ObsFourthSection
{
	private Element element;

	public void load(Node node) throws ConfigException
	{
		if (!(node instanceof Element))
		{
			throw new ConfigException("obs.xml has no settings section");
		}
		element = (Element) node;
	}

	/** the Active Directory groups users may belong to */
	public Collection<ActiveDirectoryGroup> getAdGroups()
	{
		Collection<ActiveDirectoryGroup> groups = new ArrayList<ActiveDirectoryGroup>();
		NodeList list = element.getElementsByTagName("adGroup");
		for (int i = 0; i < list.getLength(); i++)
		{
			groups.add(new ActiveDirectoryGroup(Long.parseLong(((Element) list.item(i)).getAttribute("id"))));
		}
		return groups;
	}

	/** the system users besides the administrator: <systemUser login="" role="" owner="" alias="" policy="" password=""/> */
	public Collection<UserRecord> getSystemUsers()
	{
		Collection<UserRecord> users = new ArrayList<UserRecord>();
		NodeList list = element.getElementsByTagName("systemUser");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element user = (Element) list.item(i);
			users.add(new UserRecord(user.getAttribute("login"), user.getAttribute("role"), user.getAttribute("owner"),
					user.getAttribute("alias"), user.getAttribute("policy")));
		}
		return users;
	}

	/** the password of the systemUser element with the login name, as StringUtil.hashPwd keeps it; "" for none */
	public String getSystemUserPassword(String pLoginName)
	{
		NodeList list = element.getElementsByTagName("systemUser");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element user = (Element) list.item(i);
			if (user.getAttribute("login").equals(pLoginName))
			{
				return user.getAttribute("password");
			}
		}
		return "";
	}
}
