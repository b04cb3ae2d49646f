package com.ixdaria.obs.www;

import com.ixdaria.afc.cpf.FunctionArea;
import com.ixdaria.afc.cpf.User;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the web console and the client handlers.
 */
public class Util
{
	/**
	 * Whether the user may use the function area with this id for the right (read, write, execute,
	 * delete). A null user has no policy and may. Otherwise the user's first function area with the
	 * id decides: its right must be shown and enabled; a user none of whose policy groups has the
	 * area may not.
	 */
	public static boolean canAccess(HttpServletRequest request, User user, String functionAreaId, String right)
	{
		if (user == null)
		{
			return true;
		}
		for (Iterator i = user.getFunctionAreas().iterator(); i.hasNext();)
		{
			FunctionArea area = (FunctionArea) i.next();
			if (area.getId().equals(functionAreaId))
			{
				if ("read".equals(right)) return area.getShowRead() && area.getEnableRead();
				if ("write".equals(right)) return area.getShowWrite() && area.getEnableWrite();
				if ("execute".equals(right)) return area.getShowExecute() && area.getEnableExecute();
				return "delete".equals(right) && area.getShowDelete() && area.getEnableDelete();
			}
		}
		return false;
	}

	/** the address the request came from */
	public static String getRemoteAddr(HttpServletRequest request)
	{
		return request.getRemoteAddr();
	}

	/** the host name the request came from, its address when the name is not known */
	public static String getHost(HttpServletRequest request)
	{
		return request.getRemoteHost();
	}
}
