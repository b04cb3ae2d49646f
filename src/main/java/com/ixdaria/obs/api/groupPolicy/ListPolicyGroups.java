/*
 * Answers an API request with an XML-style list of the policy groups reachable through a backup
 * user's user groups, optionally including each group's settings. execute reads LoginName and
 * Owner, resolves a log id, opens a UTF-8 writer and validates both values. It then hands off to
 * writePolicyGroups, which checks the system password and Type, looks up the user, and builds the
 * whole document in one StringBuffer before writing it. appendPolicyGroup emits one element per
 * policy group and, unless names only were requested, calls appendPolicyGroupSettings, whose
 * helpers append six setting sections in a fixed order. A failure inside execute's try becomes a
 * single <err> element, and the writer is closed in the finally block once it has been opened.
 */
package com.ixdaria.obs.api.groupPolicy;

import com.ixdaria.afc.cpf.DefaultBackupSetPolicy;
import com.ixdaria.afc.cpf.ExcludeNetworkSharePolicy;
import com.ixdaria.afc.cpf.FileSizeFilterPolicy;
import com.ixdaria.afc.cpf.FunctionArea;
import com.ixdaria.afc.cpf.GlobalFilterPolicy;
import com.ixdaria.afc.cpf.PolicyGroup;
import com.ixdaria.afc.cpf.SharedQuotaPolicy;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.afc.cpf.UserGroup;
import com.ixdaria.obs.api.ApiStructsAction;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.RequestException;
import com.ixdaria.obs.ActionLogFormatter;
import com.ixdaria.obs.FilterFormatter;
import com.ixdaria.obs.AccessController;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that writes the whole response body itself, so both of its return paths hand
 * Struts a null forward.
 */
public class ListPolicyGroups extends ApiStructsAction
{
	/**
	 * Runs the request in a fixed order: content type, parameter read, server readiness, log id
	 * resolution, writer creation, validation, and finally output. Only the steps inside the try
	 * have their errors turned into an <err> body.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		// The content type is set before the writer is opened; the body is markup even though it
		// is declared as plain text.
		res.setContentType("text/plain");
		Writer responseWriter = null;

		String strName = req.getParameter("LoginName");
		String strOwner = req.getParameter("Owner");

		// This call and the next sit outside the try, so an exception from either reaches Struts
		// directly and no <err> element is written for it.
		ServerContext.ensureReady();
		// Resolved from the raw parameters before they are validated; the result serves as the id
		// for error logging and as the key for the backup-user lookup in writePolicyGroups.
		String strLogId = AccessController.resolveUserId(strName, strOwner);
		
		try
		{
			// "UTF8" is Java's alias for the UTF-8 charset. The OutputStreamWriter buffers its
			// output, so the close in the finally block is what flushes the text to the response.
			responseWriter = new OutputStreamWriter(res.getOutputStream(), "UTF8");

			// The value returned by the inherited validator, not the raw LoginName, is the id used
			// later to look up a system user.
			String strUserId = validateLoginName(strName, true);
			validateOwner(strOwner);

			// Everything this writes is built in memory first, so if it throws, the response
			// contains only the error element written in the catch block.
			writePolicyGroups(req, responseWriter, strUserId, strOwner, strLogId);
		}
		catch (Exception e)
		{
			// The stack trace goes to standard error and the same exception is also logged under
			// the resolved log id, so the failure is recorded twice.
			e.printStackTrace();
			ServerContext.getLogger().logError("[Api][ListPolicyGroups]", e, strLogId, "");
			// MessageFormat inserts the message text as given, and a null message appears as the
			// text "null".
			responseWriter.write(MessageFormat.format("<err>{0}</err>", e.getMessage()));
			// A null ActionForward tells Struts the response is complete and no view should be
			// rendered. The finally block still runs after this return and closes the writer.
			return null;
		}
		finally
		{
			// The null check covers a failure before the writer was created; closing also flushes
			// any buffered text.
			if (responseWriter != null) responseWriter.close();
		}

		return null;
	}

	/**
	 * Checks the system password before reading any other parameter, so a bad password fails
	 * whatever Type says. Only one write is made to out, at the end, once the full document has
	 * been built.
	 */
	public void writePolicyGroups(HttpServletRequest req, Writer out, String strUserId, String strOwnerId, String strLogId) throws Exception
	{
		checkSysPwd(req);
		String strType = req.getParameter("Type");
		validateType(strType);
		String strPolicyGroupNameOnly = req.getParameter("PolicyGroupNameOnly");
		validateParameter("PolicyGroupNameOnly", strPolicyGroupNameOnly);

		// Only the exact value "Y" gives names only. For example, "y", "N" or an absent parameter
		// all lead to the full settings for every group.
		boolean isPolicyGroupNameOnly = "Y".equals(strPolicyGroupNameOnly);

		User user = null;
		// Only Type backup-user triggers a lookup, keyed by the log id. With system-user the user
		// stays null, so the list stays empty.
		if ("backup-user".equals(strType))
		{
			user = ServerContext.getPolicyControlManager().getUser(strLogId, false);
		}
		// Serves as a fallback existence check. For example, Type=system-user with an existing
		// system user, or backup-user where getUser returns null but a matching system user
		// exists, both produce "<PolicyGroups></PolicyGroups>". Otherwise a RequestException is
		// thrown.
		if (user == null)
		{
			if (ServerContext.getSystemUserManager().findSystemUser(strUserId, strOwnerId) == null)
			{
				// The message carries the validated user id, and execute's catch block passes it
				// to the client inside <err>.
				String ERR_USER_NOT_EXIST = "[Error] User " + strUserId + " does not exist";
				throw new RequestException(ERR_USER_NOT_EXIST);
			}
		}

		// Because the document is built here and written only after the closing tag, an exception
		// part way through leaves out untouched.
		StringBuffer sbIds = new StringBuffer("");

		sbIds.append("<PolicyGroups>");

		if (user != null)
		{
			// User groups are visited in the collection's iteration order with no de-duplication.
			// A policy group linked from two user groups is therefore listed twice.
			Collection<UserGroup> userGroups = user.getUserGroups();
			for (UserGroup userGroup : userGroups)
			{
				appendPolicyGroup(sbIds, userGroup, isPolicyGroupNameOnly);
			}
		}
		sbIds.append("</PolicyGroups>");

		out.write(sbIds.toString());
	}

	/**
	 * Appends one PolicyGroup element, carrying its ID and name, for each policy group of the
	 * given user group, in iteration order. The settings body is added only when names only were
	 * not requested.
	 */
	private void appendPolicyGroup(StringBuffer sb, UserGroup g, boolean isPolicyGroupNameOnly)
	{
		// A raw Iterator with a cast, so every element of getPolicyGroups must be a PolicyGroup or
		// a ClassCastException ends the whole request.
		Iterator ite = g.getPolicyGroups().iterator();
		while (ite.hasNext())
		{
			PolicyGroup pg = (PolicyGroup) ite.next();
			sb.append("<PolicyGroup");
			sb.append(getAttrib("PolicyGroupID", pg.getId()));
			sb.append(getAttrib("PolicyGroupName", pg.getName()));
			sb.append(">");
			// In names-only mode each element is still written with an opening and closing tag,
			// but with nothing between them.
			if (!isPolicyGroupNameOnly)
			{
				appendPolicyGroupSettings(pg, sb);
			}
			sb.append("</PolicyGroup>");
		}
	}

	/**
	 * Each helper decides for itself whether to write its section, so a policy group with no
	 * policies set gives an empty PolicyGroup body. The order of these calls is the order of the
	 * sections in the output.
	 */
	private void appendPolicyGroupSettings(PolicyGroup pg, StringBuffer sb)
	{
		// shared quota
		appendSharedQuota(pg, sb);

		// default backup sets
		appendDefaultBackupSets(pg, sb);

		// policy controls
		appendPolicyControls(pg, sb);

		// global filters
		appendGlobalFilters(pg, sb);

		// file size filter
		appendFileSizeFilter(pg, sb);

		// exclude network share
		appendExcludeNetworkShare(pg, sb);
	}
	
	/**
	 * Writes a single self-closing SharedQuota element with three attributes, or nothing at all
	 * when the group has no shared quota policy.
	 */
	private void appendSharedQuota(PolicyGroup pg, StringBuffer sb)
	{
		SharedQuotaPolicy sp = pg.getSharedQuotaPolicy();
		if (sp == null) return;
		sb.append("<SharedQuota");
		sb.append(getAttrib("Enabled", sp.isEnabled()));
		sb.append(getAttrib("SharedSize", sp.getSharedSize()));
		// Attribute order in the output follows the order of these appends: Enabled, SharedSize,
		// then MaxPercentage.
		sb.append(getAttrib("MaxPercentage", sp.getMaxPercentage()));;
		sb.append("/>");
	}
	
	/**
	 * Writes one self-closing element per default or enforcement backup set slot inside a
	 * DefaultBackupSets wrapper, or nothing when the group has no backup set policy.
	 */
	private void appendDefaultBackupSets(PolicyGroup pg, StringBuffer sb)
	{
		// Fetched before the null check, so the formatter lookup happens even when this method
		// then writes nothing.
		ActionLogFormatter formatter = ServerContext.getActionLogFormatter();
		DefaultBackupSetPolicy bp = pg.getDefaultBackupSetPolicy();
		if (bp == null) return;
		
		// The default slots are written first, then the enforcement slots in a matching sequence.
		// Every slot appears whether or not an ID is set.
		sb.append("<DefaultBackupSets>");
		sb.append("<DefaultObmFileWindowsBackupSet");
		// Each slot follows the same pattern: a null ID becomes "" for both the ID attribute and
		// the name lookup. For example, a Windows file slot with no ID is written with ID empty
		// and whatever name formatBackupSetName returns for "" with type "OBM".
		sb.append(getAttrib("ID", bp.getDefaultObmFileWindowsBackupSet() != null ? bp.getDefaultObmFileWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmFileWindowsBackupSet() != null ? bp.getDefaultObmFileWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmFileMacBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmFileMacBackupSet() != null ? bp.getDefaultObmFileMacBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmFileMacBackupSet() != null ? bp.getDefaultObmFileMacBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaltObmFileLinuxBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmFileLinuxBackupSet() != null ? bp.getDefaultObmFileLinuxBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmFileLinuxBackupSet() != null ? bp.getDefaultObmFileLinuxBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmMsSqlWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmMsSqlWindowsBackupSet() != null ? bp.getDefaultObmMsSqlWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmMsSqlWindowsBackupSet() != null ? bp.getDefaultObmMsSqlWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmMsExchangeWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmMsExchangeWindowsBackupSet() != null ? bp.getDefaultObmMsExchangeWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmMsExchangeWindowsBackupSet() != null ? bp.getDefaultObmMsExchangeWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmOracleWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmOracleWindowsBackupSet() != null ? bp.getDefaultObmOracleWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmOracleWindowsBackupSet() != null ? bp.getDefaultObmOracleWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmOracleMacBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmOracleMacBackupSet() != null ? bp.getDefaultObmOracleMacBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmOracleMacBackupSet() != null ? bp.getDefaultObmOracleMacBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmOracleLinuxBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmOracleLinuxBackupSet() != null ? bp.getDefaultObmOracleLinuxBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmOracleLinuxBackupSet() != null ? bp.getDefaultObmOracleLinuxBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmMySqlWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmMySqlWindowsBackupSet() != null ? bp.getDefaultObmMySqlWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmMySqlWindowsBackupSet() != null ? bp.getDefaultObmMySqlWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmMySqlMacBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmMySqlMacBackupSet() != null ? bp.getDefaultObmMySqlMacBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmMySqlMacBackupSet() != null ? bp.getDefaultObmMySqlMacBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmMySqlLinuxBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmMySqlLinuxBackupSet() != null ? bp.getDefaultObmMySqlLinuxBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmMySqlLinuxBackupSet() != null ? bp.getDefaultObmMySqlLinuxBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmDominoWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmDominoWindowsBackupSet() != null ? bp.getDefaultObmDominoWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmDominoWindowsBackupSet() != null ? bp.getDefaultObmDominoWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmDominoLinuxBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmDominoLinuxBackupSet() != null ? bp.getDefaultObmDominoLinuxBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmDominoLinuxBackupSet() != null ? bp.getDefaultObmDominoLinuxBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmNotesWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmNotesWindowsBackupSet() != null ? bp.getDefaultObmNotesWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmNotesWindowsBackupSet() != null ? bp.getDefaultObmNotesWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmSystemStateWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmSystemStateWindowsBackupSet() != null ? bp.getDefaultObmSystemStateWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmSystemStateWindowsBackupSet() != null ? bp.getDefaultObmSystemStateWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmMsExchangeMailWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmMsExchangeMailWindowsBackupSet() != null ? bp.getDefaultObmMsExchangeMailWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmMsExchangeMailWindowsBackupSet() != null ? bp.getDefaultObmMsExchangeMailWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmShadowProtectWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmShadowProtectWindowsBackupSet() != null ? bp.getDefaultObmShadowProtectWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmShadowProtectWindowsBackupSet() != null ? bp.getDefaultObmShadowProtectWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmMsWindowsWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmMsWindowsWindowsBackupSet() != null ? bp.getDefaultObmMsWindowsWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmMsWindowsWindowsBackupSet() != null ? bp.getDefaultObmMsWindowsWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmVMwareWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmVMwareWindowsBackupSet() != null ? bp.getDefaultObmVMwareWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmVMwareWindowsBackupSet() != null ? bp.getDefaultObmVMwareWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<DefaultObmMSVirtualizationWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultObmMSVirtualizationWindowsBackupSet() != null ? bp.getDefaultObmMSVirtualizationWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultObmMSVirtualizationWindowsBackupSet() != null ? bp.getDefaultObmMSVirtualizationWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		// The slots from here use "ACB" as the type passed to formatBackupSetName; all slots above
		// use "OBM".
		sb.append("<DefaultAcbWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultAcbWindowsBackupSet() != null ? bp.getDefaultAcbWindowsBackupSet() : ""));;
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultAcbWindowsBackupSet() != null ? bp.getDefaultAcbWindowsBackupSet() : "", "ACB", formatter)));
		sb.append("/>");
		sb.append("<DefaultAcbMacBackupSet");
		sb.append(getAttrib("ID", bp.getDefaultAcbMacBackupSet() != null ? bp.getDefaultAcbMacBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getDefaultAcbMacBackupSet() != null ? bp.getDefaultAcbMacBackupSet() : "", "ACB", formatter)));
		sb.append("/>");
		// Enforcement slots start here and go through the same getters' counterparts in order,
		// using "OBM" for all but the final two slots.
		sb.append("<EnforcementObmFileWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmFileWindowsBackupSet() != null ? bp.getEnforcementObmFileWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmFileWindowsBackupSet() != null ? bp.getEnforcementObmFileWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmFileMacBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmFileMacBackupSet() != null ? bp.getEnforcementObmFileMacBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmFileMacBackupSet() != null ? bp.getEnforcementObmFileMacBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmFileLinuxBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmFileLinuxBackupSet() != null ? bp.getEnforcementObmFileLinuxBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmFileLinuxBackupSet() != null ? bp.getEnforcementObmFileLinuxBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmMsSqlWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmMsSqlWindowsBackupSet() != null ? bp.getEnforcementObmMsSqlWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmMsSqlWindowsBackupSet() != null ? bp.getEnforcementObmMsSqlWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmMsExchangeWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmMsExchangeWindowsBackupSet() != null ? bp.getEnforcementObmMsExchangeWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmMsExchangeWindowsBackupSet() != null ? bp.getEnforcementObmMsExchangeWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmOracleWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmOracleWindowsBackupSet() != null ? bp.getEnforcementObmOracleWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmOracleWindowsBackupSet() != null ? bp.getEnforcementObmOracleWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmOracleMacBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmOracleMacBackupSet() != null ? bp.getEnforcementObmOracleMacBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmOracleMacBackupSet() != null ? bp.getEnforcementObmOracleMacBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmOracleLinuxBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmOracleLinuxBackupSet() != null ? bp.getEnforcementObmOracleLinuxBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmOracleLinuxBackupSet() != null ? bp.getEnforcementObmOracleLinuxBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmMySqlWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmMySqlWindowsBackupSet() != null ? bp.getEnforcementObmMySqlWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmMySqlWindowsBackupSet() != null ? bp.getEnforcementObmMySqlWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmMySqlMacBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmMySqlMacBackupSet() != null ? bp.getEnforcementObmMySqlMacBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmMySqlMacBackupSet() != null ? bp.getEnforcementObmMySqlMacBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmMySqlLinuxBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmMySqlLinuxBackupSet() != null ? bp.getEnforcementObmMySqlLinuxBackupSet() : "" ));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmMySqlLinuxBackupSet() != null ? bp.getEnforcementObmMySqlLinuxBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmDominoWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmDominoWindowsBackupSet() != null ? bp.getEnforcementObmDominoWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmDominoWindowsBackupSet(), "OBM", formatter) != null ? ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmDominoWindowsBackupSet(), "OBM", formatter) : ""));
		sb.append("/>");
		sb.append("<EnforcementObmDominoLinuxBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmDominoLinuxBackupSet() != null ? bp.getEnforcementObmDominoLinuxBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmDominoLinuxBackupSet() != null ? bp.getEnforcementObmDominoLinuxBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmNotesWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmNotesWindowsBackupSet() != null ? bp.getEnforcementObmNotesWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmNotesWindowsBackupSet() != null ? bp.getEnforcementObmNotesWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmSystemStateWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmSystemStateWindowsBackupSet() != null ? bp.getEnforcementObmSystemStateWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmSystemStateWindowsBackupSet() != null ? bp.getEnforcementObmSystemStateWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmMsExchangeMailWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmMsExchangeMailWindowsBackupSet() != null ? bp.getEnforcementObmMsExchangeMailWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmMsExchangeMailWindowsBackupSet() != null ? bp.getEnforcementObmMsExchangeMailWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmShadowProtectWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmShadowProtectWindowsBackupSet() != null ? bp.getEnforcementObmShadowProtectWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmShadowProtectWindowsBackupSet() != null ? bp.getEnforcementObmShadowProtectWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmMsWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmMsWindowsBackupSet() != null ? bp.getEnforcementObmMsWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmMsWindowsBackupSet() != null ? bp.getEnforcementObmMsWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmVMwareWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmVMwareWindowsBackupSet() != null ? bp.getEnforcementObmVMwareWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmVMwareWindowsBackupSet() != null ? bp.getEnforcementObmVMwareWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		sb.append("<EnforcementObmMSVirtualizationWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementObmMSVirtualizationWindowsBackupSet() != null ? bp.getEnforcementObmMSVirtualizationWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementObmMSVirtualizationWindowsBackupSet() != null ? bp.getEnforcementObmMSVirtualizationWindowsBackupSet() : "", "OBM", formatter)));
		sb.append("/>");
		// The final two enforcement slots again use the "ACB" type for name formatting.
		sb.append("<EnforcementAcbWindowsBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementAcbWindowsBackupSet() != null ? bp.getEnforcementAcbWindowsBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementAcbWindowsBackupSet() != null ? bp.getEnforcementAcbWindowsBackupSet() : "", "ACB", formatter)));
		sb.append("/>");
		sb.append("<EnforcementAcbMacBackupSet");
		sb.append(getAttrib("ID", bp.getEnforcementAcbMacBackupSet() != null ? bp.getEnforcementAcbMacBackupSet() : ""));
		sb.append(getAttrib("Name", ActionLogFormatter.formatBackupSetName(bp.getEnforcementAcbMacBackupSet() != null ? bp.getEnforcementAcbMacBackupSet() : "", "ACB", formatter)));
		sb.append("/>");
		// The wrapper is closed only after every slot has been appended, so the section is always
		// complete whenever it is present.
		sb.append("</DefaultBackupSets>");
	}
	
	/**
	 * Writes every function area of the group as a PolicyControl element, primary first, then
	 * secondary, then tertiary. All three tiers use the same element and attributes, so order is
	 * the only sign of the tier in the output.
	 */
	private void appendPolicyControls(PolicyGroup pg, StringBuffer sb)
	{
		// The three getters must return non-null collections because size() is called on them
		// directly. The wrapper is skipped only when all three are empty; for example, an empty
		// primary list and one secondary area still yield a PolicyControls element holding one
		// entry.
		if (pg.getPrimaryFunctionAreas().size() == 0 && pg.getSecondaryFunctionAreas().size() == 0 && pg.getTertiaryFunctionAreas().size() == 0)
		{
			return;
		}
		sb.append("<PolicyControls>");
		
		// One iterator variable is reused for the three tiers, each reassigned before its own
		// loop.
		Iterator policyControlIterator = pg.getPrimaryFunctionAreas().iterator(); 
		while (policyControlIterator.hasNext())
		{
			sb.append("<PolicyControl");
			// The element is opened before the cast. If the cast fails the buffer holds half an
			// element, but the exception discards the whole buffer on its way to execute.
			FunctionArea fa = (FunctionArea) policyControlIterator.next();
			// Attributes follow a fixed order: ID, Name, the four Show flags, then the four Enable
			// flags.
			sb.append(getAttrib("ID", fa.getId()));
			sb.append(getAttrib("Name", fa.getName()));
			sb.append(getAttrib("ShowRead", fa.getShowRead()));
			sb.append(getAttrib("ShowWrite", fa.getShowWrite()));
			sb.append(getAttrib("ShowExecute", fa.getShowExecute()));
			sb.append(getAttrib("ShowDelete", fa.getShowDelete()));
			sb.append(getAttrib("EnableRead", fa.getEnableRead()));
			sb.append(getAttrib("EnableWrite", fa.getEnableWrite()));
			sb.append(getAttrib("EnableExecute", fa.getEnableExecute()));
			sb.append(getAttrib("EnableDelete", fa.getEnableDelete()));
			sb.append("/>");
		}

		// Second tier, written after all primary areas and in the same format.
		policyControlIterator = pg.getSecondaryFunctionAreas().iterator(); 
		while (policyControlIterator.hasNext())
		{
			sb.append("<PolicyControl");
			FunctionArea fa = (FunctionArea) policyControlIterator.next();
			sb.append(getAttrib("ID", fa.getId()));
			sb.append(getAttrib("Name", fa.getName()));
			sb.append(getAttrib("ShowRead", fa.getShowRead()));
			sb.append(getAttrib("ShowWrite", fa.getShowWrite()));
			sb.append(getAttrib("ShowExecute", fa.getShowExecute()));
			sb.append(getAttrib("ShowDelete", fa.getShowDelete()));
			sb.append(getAttrib("EnableRead", fa.getEnableRead()));
			sb.append(getAttrib("EnableWrite", fa.getEnableWrite()));
			sb.append(getAttrib("EnableExecute", fa.getEnableExecute()));
			sb.append(getAttrib("EnableDelete", fa.getEnableDelete()));
			sb.append("/>");
		}
		
		// Third tier, written last; the closing wrapper below follows it.
		policyControlIterator = pg.getTertiaryFunctionAreas().iterator(); 
		while (policyControlIterator.hasNext())
		{
			sb.append("<PolicyControl");
			FunctionArea fa = (FunctionArea) policyControlIterator.next();
			sb.append(getAttrib("ID", fa.getId()));
			sb.append(getAttrib("Name", fa.getName()));
			sb.append(getAttrib("ShowRead", fa.getShowRead()));
			sb.append(getAttrib("ShowWrite", fa.getShowWrite()));
			sb.append(getAttrib("ShowExecute", fa.getShowExecute()));
			sb.append(getAttrib("ShowDelete", fa.getShowDelete()));
			sb.append(getAttrib("EnableRead", fa.getEnableRead()));
			sb.append(getAttrib("EnableWrite", fa.getEnableWrite()));
			sb.append(getAttrib("EnableExecute", fa.getEnableExecute()));
			sb.append(getAttrib("EnableDelete", fa.getEnableDelete()));
			sb.append("/>");
		}
		sb.append("</PolicyControls>");
	}
	
	/**
	 * Writes one self-closing element per global filter slot inside a GlobalFilters wrapper, or
	 * nothing when the group has no global filter policy. Every slot is written, even when its ID
	 * is unset.
	 */
	private void appendGlobalFilters(PolicyGroup pg, StringBuffer sb)
	{
		// Fetched before the null check, so it is obtained even when the method then writes
		// nothing.
		FilterFormatter filterFormatter = ServerContext.getFilterFormatter();
		GlobalFilterPolicy gf = pg.getGlobalFilterPolicy();
		if (gf == null) return;
		
		sb.append("<GlobalFilters>");
		sb.append("<ObmFileWindowsNormalFilter");
		sb.append(getAttrib("ID", gf.getObmFileWindowsNormalFilter() != null ? gf.getObmFileWindowsNormalFilter() : ""));
		// The name comes from formatFilterName with the ID ("" when null), the type "OBM" or
		// "ACB", a kind such as "FILE", and a mode of "normal" or "cdp".
		sb.append(getAttrib("Name", filterFormatter.formatFilterName(gf.getObmFileWindowsNormalFilter() != null ? gf.getObmFileWindowsNormalFilter() : "", "OBM", "FILE", "normal")));
		sb.append("/>");
		sb.append("<ObmFileMacNormalFilter");
		sb.append(getAttrib("ID", gf.getObmFileMacNormalFilter() != null ? gf.getObmFileMacNormalFilter() : ""));
		sb.append(getAttrib("Name", filterFormatter.formatFilterName(gf.getObmFileMacNormalFilter() != null ? gf.getObmFileMacNormalFilter() : "", "OBM", "FILE", "normal")));
		sb.append("/>");
		sb.append("<ObmFileLinuxNormalFilter");
		sb.append(getAttrib("ID", gf.getObmFileLinuxNormalFilter() != null ? gf.getObmFileLinuxNormalFilter() : ""));
		sb.append(getAttrib("Name", filterFormatter.formatFilterName(gf.getObmFileLinuxNormalFilter() != null ? gf.getObmFileLinuxNormalFilter() : "", "OBM", "FILE", "normal")));
		sb.append("/>");
		sb.append("<ObmDominoWindowsNormalFilter");
		sb.append(getAttrib("ID", gf.getObmDominoWindowsNormalFilter() != null ? gf.getObmDominoWindowsNormalFilter() : ""));
		// The Domino slots pass "Lotus Domino" as the kind and the Notes slot passes "Lotus
		// Notes", instead of "FILE".
		sb.append(getAttrib("Name", filterFormatter.formatFilterName(gf.getObmDominoWindowsNormalFilter() != null ? gf.getObmDominoWindowsNormalFilter() : "", "OBM", "Lotus Domino", "normal")));
		sb.append("/>");
		sb.append("<ObmDominoLinuxNormalFilter");
		sb.append(getAttrib("ID", gf.getObmDominoLinuxNormalFilter() != null ? gf.getObmDominoLinuxNormalFilter() : ""));
		sb.append(getAttrib("Name", filterFormatter.formatFilterName(gf.getObmDominoLinuxNormalFilter() != null ? gf.getObmDominoLinuxNormalFilter() : "", "OBM", "Lotus Domino", "normal")));
		sb.append("/>");
		sb.append("<ObmNotesWindowsNormalFilter");
		sb.append(getAttrib("ID", gf.getObmNotesWindowsNormalFilter() != null ? gf.getObmNotesWindowsNormalFilter() : ""));
		sb.append(getAttrib("Name", filterFormatter.formatFilterName(gf.getObmNotesWindowsNormalFilter() != null ? gf.getObmNotesWindowsNormalFilter() : "", "OBM", "Lotus Notes", "normal")));
		sb.append("/>");
		sb.append("<ObmFileWindowsCdpFilter");
		sb.append(getAttrib("ID", gf.getObmFileWindowsCdpFilter() != null ? gf.getObmFileWindowsCdpFilter() : ""));
		// The three cdp slots are file filters that differ from the normal ones above only in the
		// mode argument, "cdp".
		sb.append(getAttrib("Name", filterFormatter.formatFilterName(gf.getObmFileWindowsCdpFilter() != null ? gf.getObmFileWindowsCdpFilter() : "", "OBM", "FILE", "cdp")));
		sb.append("/>");
		sb.append("<ObmFileMacCdpFilter");
		sb.append(getAttrib("ID", gf.getObmFileMacCdpFilter() != null ? gf.getObmFileMacCdpFilter() : ""));
		sb.append(getAttrib("Name", filterFormatter.formatFilterName(gf.getObmFileMacCdpFilter() != null ? gf.getObmFileMacCdpFilter() : "", "OBM", "FILE", "cdp")));
		sb.append("/>");
		sb.append("<ObmFileLinuxCdpFilter");
		sb.append(getAttrib("ID", gf.getObmFileLinuxCdpFilter() != null ? gf.getObmFileLinuxCdpFilter() : ""));
		sb.append(getAttrib("Name", filterFormatter.formatFilterName(gf.getObmFileLinuxCdpFilter() != null ? gf.getObmFileLinuxCdpFilter() : "", "OBM", "FILE", "cdp")));
		sb.append("/>");
		sb.append("<AcbFileWindowsNormalFilter");
		sb.append(getAttrib("ID", gf.getAcbFileWindowsNormalFilter() != null ? gf.getAcbFileWindowsNormalFilter() : ""));
		// The last two slots use the "ACB" type with the FILE kind and normal mode.
		sb.append(getAttrib("Name", filterFormatter.formatFilterName(gf.getAcbFileWindowsNormalFilter() != null ? gf.getAcbFileWindowsNormalFilter() : "", "ACB", "FILE", "normal")));
		sb.append("/>");
		sb.append("<AcbFileMacNormalFiler");
		sb.append(getAttrib("ID", gf.getAcbFileMacNormalFilter() != null ? gf.getAcbFileMacNormalFilter() : ""));
		sb.append(getAttrib("Name", filterFormatter.formatFilterName(gf.getAcbFileMacNormalFilter() != null ? gf.getAcbFileMacNormalFilter() : "", "ACB", "FILE", "normal")));
		sb.append("/>");
		sb.append("</GlobalFilters>");
	}

	/**
	 * Writes one self-closing FileSizeFilter element with the enabled flag and the size limit, or
	 * nothing when the group has no file size policy.
	 */
	private void appendFileSizeFilter(PolicyGroup pg, StringBuffer sb)
	{
		FileSizeFilterPolicy fs = pg.getFileSizeFilterPolicy();
		if (fs == null) return;
		
		sb.append("<FileSizeFilter");
		sb.append(getAttrib("EnableFileSizeFilter", fs.isEnabled()));
		sb.append(getAttrib("FileSizeLimit", fs.getFileSizeLimit()));
		sb.append("/>");
	}

	/**
	 * Writes one self-closing ExcludeNetworkShare element with only its enabled flag, or nothing
	 * when the group has no such policy.
	 */
	private void appendExcludeNetworkShare(PolicyGroup pg, StringBuffer sb)
	{
		ExcludeNetworkSharePolicy ep = pg.getExcludeNetworkSharePolicy();
		if (ep == null) return;

		sb.append("<ExcludeNetworkShare");
		sb.append(getAttrib("EnableExcludeNetworkShare", ep.isEnabled()));
		sb.append("/>");
	}
	
	/**
	 * Accepts only the exact, case-sensitive values system-user and backup-user. A null Type fails
	 * too, because equals is called on the string literals.
	 */
	private void validateType(String strType) throws RequestException {
		if (!"system-user".equals(strType) && !"backup-user".equals(strType)) {
			throw new RequestException("[Error] Parameter Type must be system-user or backup-user");
		}
	}
}
