package com.ixdaria.obs.api;

import com.ixdaria.obs.ObsFirstSection;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.RequestException;
import com.ixdaria.obs.ServerContext;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;

/**
 * The base of the XML API actions: the system administrator's check and the reply's attributes.
 */
public abstract class ApiStructsAction extends Action
{
	/** Checks SysUser and SysPwd against the system administrator of obs.xml. */
	protected void checkSysPwd(HttpServletRequest request)
	{
		ObsFirstSection config = ServerContext.getServerConfig();
		if (!config.getAdminLoginName().equals(request.getParameter("SysUser"))
				|| !config.getAdminPassword().equals(request.getParameter("SysPwd")))
		{
			throw new RequestException("[Error] Invalid SysUser or SysPwd!");
		}
	}

	/** ' name="value"', the value XML-escaped; null is written as empty. */
	protected String getAttrib(String name, String value)
	{
		return " " + name + "=\"" + ObsUser.escape(value) + "\"";
	}

	protected String getAttrib(String name, long value)
	{
		return getAttrib(name, Long.toString(value));
	}

	/** Appends <tag>value</tag>, the value XML-escaped, to the buffer. */
	protected void writeXMLTag(Writer out, String tag, String value, StringBuffer sb)
	{
		sb.append('<').append(tag).append('>').append(ObsUser.escape(value)).append("</").append(tag).append('>');
	}

	/** Y or N */
	protected String getAttrib(String name, boolean value)
	{
		return getAttrib(name, value ? "Y" : "N");
	}

	/** The login name; a required one may not be missing or empty. */
	protected String validateLoginName(String loginName, boolean required)
	{
		if (required && (loginName == null || "".equals(loginName)))
		{
			throw new RequestException("[Error] Parameter LoginName is null/empty!");
		}
		return loginName;
	}

	/** An owner, when given, is a system user. */
	protected void validateOwner(String owner)
	{
		if (owner != null && !"".equals(owner) && ServerContext.getSystemUserManager().findUserRecord(owner, false) == null)
		{
			throw new RequestException("[Error] Owner " + owner + " does not exist");
		}
	}

	/** A parameter that may not be missing or empty. */
	protected void validateParameter(String name, String value)
	{
		if (value == null || "".equals(value))
		{
			throw new RequestException("[Error] Parameter " + name + " is null/empty!");
		}
	}
}
