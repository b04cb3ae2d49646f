package com.ixdaria.obs.www;

import com.ixdaria.afc.cpf.FunctionArea;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.obs.ServerContext;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the web console and the client handlers.
 */
public class Util
{
	/**
	 * Whether the user may use the function area with this id for the right (read, write, execute,
	 * delete): the right must be shown and enabled. A null user has no policy and may. Otherwise the
	 * user's first function area with the id decides, else the function area list's (its shipped
	 * permission); an id in neither may not be used.
	 */
	public static boolean canAccess(HttpServletRequest request, User user, String functionAreaId, String right)
	{
		if (user == null)
		{
			return true;
		}
		FunctionArea area = ServerContext.getFunctionAreaList().findFunctionArea(functionAreaId);
		for (Iterator i = user.getFunctionAreas().iterator(); i.hasNext();)
		{
			FunctionArea userArea = (FunctionArea) i.next();
			if (userArea.getId().equals(functionAreaId))
			{
				area = userArea;
				break;
			}
		}
		if (area == null) return false;
		if ("read".equals(right)) return area.getShowRead() && area.getEnableRead();
		if ("write".equals(right)) return area.getShowWrite() && area.getEnableWrite();
		if ("execute".equals(right)) return area.getShowExecute() && area.getEnableExecute();
		return "delete".equals(right) && area.getShowDelete() && area.getEnableDelete();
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
