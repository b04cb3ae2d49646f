/*
 * Performs one-time LDAP setup over HTTP. execute wraps initLDAP and writes a plain-text <OK/> or
 * an <err> element holding the exception message. initLDAP checks the system password and refuses
 * if any LDAP setting is already present. It then validates the request parameters, updates the
 * shared server config in memory and persists it with saveObsXml. An exception at any of these
 * steps skips the rest and becomes the <err> text.
 */
package com.ixdaria.obs.api.init;

import com.ixdaria.obs.api.ApiStructsAction;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.RequestException;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * API to initialize LDAP settings.
 */
public class InitLDAP
	extends ApiStructsAction
{
	@SneakyThrows
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
		HttpServletResponse response)
	{
		response.setContentType("text/plain");
		Writer writer = new OutputStreamWriter(response.getOutputStream(), "UTF8");
		try
		{
			initLDAP(request, writer);
			writer.write("<OK/>");
		}
		catch (Exception e)
		{
			// MessageFormat inserts the message as given; a null message shows as the text null.
			writer.write(MessageFormat.format("<err>{0}</err>", e.getMessage()));
		}
		finally
		{
			writer.close();
		}
		return null;
	}

	@SneakyThrows
	public void initLDAP(HttpServletRequest request, Writer writer)
	{
		// The password check runs before any config is read or changed.
		checkSysPwd(request);

		boolean ldapEnabled = ServerContext.getServerConfig().isLdapEnabled();
		String sNisDomain = ServerContext.getServerConfig().getLdapDomainName();
		String sLDAPPDC = ServerContext.getServerConfig().getLdapPdc();

		// Any one setting counts as initialized. For example, domain "" with PDC "pdc1" still
		// blocks a second call.
		if (ldapEnabled || sNisDomain.length() > 0 || sLDAPPDC.length() > 0)
		{
			throw new RequestException("Settings are already initialized.");
		}

		String sEnabled = request.getParameter("Enabled");
		if (sEnabled == null || "".equals(sEnabled))
		{
			throw new RequestException("[Error] Parameter Enabled is null/empty!");
		}

		String sDomainName = request.getParameter("DomainName");
		String sPDC = request.getParameter("PDC");
		// Only an exact, case-sensitive "Y" requires and stores DomainName and PDC. Any other
		// non-empty value skips them and still reaches saveObsXml below.
		if ("Y".equals(sEnabled))
		{
			// sanity checking
			if (sDomainName == null || sDomainName.length() == 0)
			{
				throw new RequestException("[Error] Parameter DomainName is null/empty!");
			}

			if (sPDC == null || sPDC.length() == 0)
			{
				throw new RequestException("[Error] Parameter PDC is null/empty!");
			}

			// These three setters only change the in-memory config; nothing is stored until
			// saveObsXml.
			ServerContext.getServerConfig().setLdapEnabled(true);

			ServerContext.getServerConfig().setLdapDomainName(sDomainName);
			ServerContext.getServerConfig().setLdapPdc(sPDC);
		}

		ServerContext.saveObsXml();
	}
}
