package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The server section of obs.xml: the system administrator, mail, LDAP, replication, date and time
 * formats and log keeping.
 */
public class ObsFirstSection
{
	private Element element;

	public void load(Node node) throws ConfigException
	{
		if (!(node instanceof Element))
		{
			throw new ConfigException("obs.xml has no server section");
		}
		element = (Element) node;
	}

	public String getAdminLoginName()
	{
		return element.getAttribute("adminLogin");
	}

	public String getAdminPassword()
	{
		return element.getAttribute("adminPassword");
	}

	/** whether new users get a welcome mail when the request does not say */
	public boolean isSendWelcomeMail()
	{
		return "Y".equals(element.getAttribute("sendWelcomeMail"));
	}

	/** whether that welcome mail carries a password when the request does not say */
	public boolean isSendWelcomeMailWithPassword()
	{
		return "Y".equals(element.getAttribute("sendWelcomeMailWithPassword"));
	}

	/** whether new users are replicated when the request does not say */
	public boolean isReplicated()
	{
		return "Y".equals(element.getAttribute("replicated"));
	}

	public String getSmtpHost()
	{
		return element.getAttribute("smtpHost");
	}

	public String getSmtpPort()
	{
		return element.getAttribute("smtpPort");
	}

	public String getMailFrom()
	{
		return element.getAttribute("mailFrom");
	}

	/** whether users may log on through LDAP */
	public boolean isLdapEnabled()
	{
		return "Y".equals(element.getAttribute("ldapEnabled"));
	}

	public void setLdapEnabled(boolean enabled)
	{
		element.setAttribute("ldapEnabled", enabled ? "Y" : "N");
	}

	/** the LDAP domain name */
	public String getLdapDomainName()
	{
		return element.getAttribute("ldapDomainName");
	}

	public void setLdapDomainName(String domainName)
	{
		element.setAttribute("ldapDomainName", domainName);
	}

	/** the LDAP primary domain controller */
	public String getLdapPdc()
	{
		return element.getAttribute("ldapPdc");
	}

	public void setLdapPdc(String pdc)
	{
		element.setAttribute("ldapPdc", pdc);
	}

	/** the licence key as entered, empty when none is */
	public String getLicenseKey()
	{
		return element.getAttribute("licenseKey");
	}

	/** the whole obs.xml document, to be saved */
	Document getDocument()
	{
		return element.getOwnerDocument();
	}

	/** the groups of users, <group email=""/> elements in the section */
	public Collection<MailGroup> getMailGroups()
	{
		Collection<MailGroup> groups = new ArrayList<MailGroup>();
		NodeList list = element.getElementsByTagName("group");
		for (int i = 0; i < list.getLength(); i++)
		{
			groups.add(new MailGroup(((Element) list.item(i)).getAttribute("email")));
		}
		return groups;
	}

	/** the days the backup jobs' logs are kept */
	public int getLogKeepingDays()
	{
		return Integer.parseInt(element.getAttribute("logKeepingDays"));
	}
}
