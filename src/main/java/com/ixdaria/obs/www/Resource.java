package com.ixdaria.obs.www;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.RequestUtils;

/**
 * The web console's texts: the Struts message resources in the user's locale.
 */
public class Resource
{
	/** Sets the session's locale from a name such as en or zh_TW; none given leaves it as it is. */
	public static void setLocale(HttpServletRequest request, HttpServletResponse response, String localeName)
	{
		if (localeName != null && localeName.length() > 0)
		{
			String[] parts = localeName.split("_");
			Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
			request.getSession().setAttribute(Globals.LOCALE_KEY, locale);
			response.setLocale(locale);
		}
	}

	/** the session's locale, else the browser's */
	public static String getLocaleName(HttpServletRequest request)
	{
		return RequestUtils.getUserLocale(request, null).toString();
	}

	/** the message of the key in the session's locale */
	public static String getMessage(HttpServletRequest request, String key)
	{
		MessageResources resources = (MessageResources) request.getSession().getServletContext().getAttribute(Globals.MESSAGES_KEY);
		return resources.getMessage(RequestUtils.getUserLocale(request, null), key);
	}
}
