package com.ixdaria.obs.www;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The base of the web console's actions.
 */
public abstract class StrutsAction extends Action
{
	/** The mapping's forward of this name, local or global. */
	protected ActionForward forward(ActionMapping mapping, String name, HttpServletRequest request, HttpServletResponse response)
	{
		return mapping.findForward(name);
	}
}
