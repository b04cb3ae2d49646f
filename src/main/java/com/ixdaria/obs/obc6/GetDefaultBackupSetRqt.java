/*
 * Answers a client request for default backup set definitions. The body is parsed, the user is
 * authenticated, and thirteen backup set items, one per backup type, are written back as an
 * XmlProfile6 profile in UTF-8 under a text/plain content type. If the policy control manager
 * knows the user and that user has auto-load enabled, each type is first looked up from policy for
 * the client's OS family and falls back to a built-in default when the lookup yields null.
 * Otherwise every item is a built-in default. Each built-in default gets its type, an OS label,
 * default settings from DefaultBackupSetPolicy and an ID assigned by the backup set manager.
 */
package com.ixdaria.obs.obc6;

import com.ixdaria.afc.cpf.DefaultBackupSetPolicy;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.ani.SystemInfo;
import com.ixdaria.obs.ServerContext;
import com.ixdaria.obs.DebugSettings;
import com.ixdaria.obs.BackupSetItem;
import com.ixdaria.obs.BackupSetManager;
import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.PolicyControlManager;
import com.ixdaria.obs.ActionLogFormatter;
import com.ixdaria.obs.obc.ObcRequest;
import com.ixdaria.obs.obc.RequestBlock;
import com.ixdaria.obs.AccessController;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Get default backup set definition to client
 */

public class GetDefaultBackupSetRqt extends ObcRequest
{

	/**
	 * doGet : handles HTTP GET method
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	{
		// GET is served exactly like POST, so the parameters are read from the request body either
		// way.
		doPost(request, response);
	}

	/**
	 * doPost : handles HTTP POST method
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
	{
		InputStream in = null;
		Writer writer = null;

		try
		{
			// With the user-lock debug flag on, each request logs the name of the thread handling
			// it.
			if (DebugSettings.debugUserLock)
			{
				ServerContext.getLogger().logInfo("[Debug:UserLock] GetDefaultBackupSetRqt. " + "Thread=" + Thread.currentThread().getName(), "", "");
			}

			ObcRequest.Param param;
			try
			{
				in = new BufferedInputStream(request.getInputStream());
				// If the body cannot be parsed, the stack trace is printed, writeErrorResponse
				// sends the error and the method returns; the finally block below still runs on
				// that return.
				param = new RequestBlock().readParam(in);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				if (in != null)
				{
					in.close();
				}

				writeErrorResponse(response, ex);
				return;
			}
			finally
			{
				if (in != null)
				{
					in.close();
				}
			}

			// The server name and user key resolved here feed only the error log below;
			// sendDefaultBackupSets resolves both again on its own.
			String sServerName = resolveServerName(request, param);
			String sUserKey = AccessController.resolveUserId(param.getLoginName(), sServerName);

			// The content type is set before the output stream is fetched and anything is written,
			// so it reaches the response headers.
			response.setContentType("text/plain");
			try
			{
				// The reply is encoded as UTF-8 whatever encoding the request used.
				writer = new OutputStreamWriter(response.getOutputStream(), "UTF8");

				// The raw "os" query parameter decides which OS family every backup set is built
				// or looked up for.
				sendDefaultBackupSets(param, writer, request.getParameter("os"), request);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Failures after parsing, such as a failed authentication inside
				// sendDefaultBackupSets, are logged with the resolved user id and reported through
				// writeError on this same writer.
				String sUser = AccessController.resolveUserId(param.getLoginName(), sUserKey);

				ServerContext.getLogger().logError("[GetDefaultBackupSetRqt]", e, sUser, "");
				writeError(writer, e);
			}
			finally
			{
				if (writer != null)
				{
					writer.close();
				}
			}
		}
		catch (Throwable t)
		{
			// Any throwable, including an IOException from closing a stream, leaves doPost as
			// unchecked, because this doPost declares no exceptions.
			throw rethrowUnchecked(t);
		}
	}

	/**
	 * Authenticates the caller, picks where each backup set comes from and writes the profile. Any
	 * exception propagates to doPost, which logs it and writes an error reply.
	 */
	private void sendDefaultBackupSets(ObcRequest.Param param, Writer writer, String sOs, HttpServletRequest req) throws Exception
	{
		BackupSetManager svManager = ServerContext.getBackupSetManager();
		String sUser = param.getLoginName();
		String sPassword = param.getPassword();

		String sServerName = resolveServerName(req, param);

		// validate user and get profile
		String sUserKey = AccessController.resolveUserId(sUser, sServerName);
		// Authentication must succeed before any backup set is built; the returned user is passed
		// on to addDefaultBackupSets.
		ObsUser obuser = svManager.authenticate(sUser, sPassword, sUserKey);

		ArrayList al = new ArrayList();

		// find default backup sets
		PolicyControlManager policyControlManager = ServerContext.getPolicyControlManager();
		ActionLogFormatter actionFormatter = ServerContext.getActionLogFormatter();
		sUserKey = AccessController.resolveUserId(sUser, sUserKey);
		// A null result means the policy control manager has no entry for this user key.
		User oAfcUser = policyControlManager.getUser(sUserKey, false);
		// The reply profile is a new ObsUser holding only the server version and the chosen backup
		// sets, so none of the authenticated user's stored settings are sent.
		ObsUser userSend = new ObsUser();
		userSend.setVersion(ServerContext.VERSION);
		// Of the three branches, only an existing policy user with auto-load enabled consults
		// policy; a missing policy user and one with auto-load off both receive the built-in
		// defaults.
		if (oAfcUser == null)
		{
			addDefaultBackupSets(obuser, sOs, al);
		}
		else if (oAfcUser.isAutoLoadEnabled())
		{
			addPolicyBackupSets(actionFormatter, sUserKey, sOs, al);

			if (al.size() == 0)
			{
				addDefaultBackupSets(obuser, sOs, al);
			}
		}
		else
		{
			addDefaultBackupSets(obuser, sOs, al);
		}

		userSend.setBackupSets(al);
		writeProfile(userSend, writer);
	}

	private void writeProfile(ObsUser user, Writer writer) throws Exception
	{
		XmlProfile6 p = new XmlProfile6(user);
		p.write(writer, user);
	}

	/**
	 * Reads the user's default backup set policy once and passes it to each of the thirteen
	 * lookups. Items are added in the same order as addDefaultBackupSets, so both paths produce
	 * lists of the same length and order.
	 */
	private void addPolicyBackupSets(ActionLogFormatter actionFormatter, String sUser, String sOs, ArrayList al)
	{
		DefaultBackupSetPolicy oDefPol = actionFormatter.getDefaultBackupSetPolicy(sUser);
		al.add(findFileBackupSet(actionFormatter, sUser, sOs, oDefPol));
		al.add(findSqlServerBackupSet(actionFormatter, sUser, sOs, oDefPol));
		al.add(findExchangeBackupSet(actionFormatter, sUser, sOs, oDefPol));
		al.add(findOracleBackupSet(actionFormatter, sUser, sOs, oDefPol));
		al.add(findMySqlBackupSet(actionFormatter, sUser, sOs, oDefPol));
		al.add(findLotusDominoBackupSet(actionFormatter, sUser, sOs, oDefPol));
		al.add(findLotusNotesBackupSet(actionFormatter, sUser, sOs, oDefPol));
		al.add(findSystemStateBackupSet(actionFormatter, sUser, sOs, oDefPol));
		al.add(findMapiBackupSet(actionFormatter, sUser, sOs, oDefPol));
		al.add(findShadowProtectBackupSet(actionFormatter, sUser, sOs, oDefPol));
		al.add(findWindowsSystemBackupSet(actionFormatter, sUser, sOs, oDefPol));
		al.add(findWindowsVirtualizationBackupSet(actionFormatter, sUser, sOs, oDefPol));
		al.add(findVmwareBackupSet(actionFormatter, sUser, sOs, oDefPol));
	}

	/**
	 * Looks up the user's auto-load FILE backup set for the first OS family that matches, tested
	 * in the order Windows, Mac, Linux-related, NetWare. FILE is the only type that also covers
	 * NetWare.
	 */
	private BackupSetItem findFileBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "FILE", "auto-load", "windows", oDefPol);
		}
		else if (SystemInfo.isMac(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "FILE", "auto-load", "mac", oDefPol);
		}
		else if (SystemInfo.isLinuxRelated(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "FILE", "auto-load", "linux", oDefPol);
		}
		else if (SystemInfo.isNetware(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "FILE", "auto-load", "netware", oDefPol);
		}

		if (backupset != null)
		{
			return backupset;
		}

		// Reached when the OS matched no family or the policy returned null. For example, a
		// NetWare client with no NetWare FILE entry in policy gets the built-in FILE default with
		// NetWare settings.
		return createFileBackupSet(ServerContext.getBackupSetManager(), sOs);
	}

	/**
	 * SQL Server is looked up only for Windows clients; for any other OS the Windows-labelled
	 * built-in default is returned without a policy lookup.
	 */
	private BackupSetItem findSqlServerBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "Microsoft SQL Server", "auto-load", "windows", oDefPol);
		}

		if (backupset != null)
		{
			return backupset;
		}

		return createSqlServerBackupSet(ServerContext.getBackupSetManager());
	}

	/**
	 * Exchange Server follows the same pattern: a Windows-only lookup, otherwise the fixed Windows
	 * default.
	 */
	private BackupSetItem findExchangeBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "Microsoft Exchange Server", "auto-load", "windows", oDefPol);
		}

		if (backupset != null)
		{
			return backupset;
		}

		return createExchangeServerBackupSet(ServerContext.getBackupSetManager());
	}

	/**
	 * Oracle is looked up for Windows, Mac and Linux-related clients; NetWare and unrecognised
	 * values go straight to the built-in default.
	 */
	private BackupSetItem findOracleBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "Oracle Database Server", "auto-load", "windows", oDefPol);
		}
		else if (SystemInfo.isMac(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "Oracle Database Server", "auto-load", "mac", oDefPol);
		}
		else if (SystemInfo.isLinuxRelated(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "Oracle Database Server", "auto-load", "linux", oDefPol);
		}

		if (backupset != null)
		{
			return backupset;
		}

		return createOracleBackupSet(ServerContext.getBackupSetManager(), sOs);
	}

	/**
	 * MySQL uses the same three OS families as Oracle.
	 */
	private BackupSetItem findMySqlBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "MySQL", "auto-load", "windows", oDefPol);
		}
		else if (SystemInfo.isMac(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "MySQL", "auto-load", "mac", oDefPol);
		}
		else if (SystemInfo.isLinuxRelated(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "MySQL", "auto-load", "linux", oDefPol);
		}

		if (backupset != null)
		{
			return backupset;
		}

		return createMySqlBackupSet(ServerContext.getBackupSetManager(), sOs);
	}

	/**
	 * Lotus Domino covers only Windows and Linux-related clients, so a Mac client always receives
	 * the built-in default.
	 */
	private BackupSetItem findLotusDominoBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "Lotus Domino", "auto-load", "windows", oDefPol);
		}
		else if (SystemInfo.isLinuxRelated(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "Lotus Domino", "auto-load", "linux", oDefPol);
		}
		if (backupset != null)
		{
			return backupset;
		}

		return createLotusDominoBackupSet(ServerContext.getBackupSetManager(), sOs);
	}

	/**
	 * This type and the five that follow (System State, MAPI, ShadowProtect, Windows System Backup
	 * and Windows Virtualization) are looked up only for Windows clients and otherwise fall back
	 * to their fixed Windows defaults.
	 */
	private BackupSetItem findLotusNotesBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "Lotus Notes", "auto-load", "windows", oDefPol);
		}

		if (backupset != null)
		{
			return backupset;
		}

		return createLotusNotesBackupSet(ServerContext.getBackupSetManager());
	}

	private BackupSetItem findSystemStateBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "System State", "auto-load", "windows", oDefPol);
		}

		if (backupset != null)
		{
			return backupset;
		}

		return createSystemStateBackupSet(ServerContext.getBackupSetManager());
	}

	private BackupSetItem findMapiBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "Microsoft Exchange Mail (MAPI)", "auto-load", "windows", oDefPol);
		}

		if (backupset != null)
		{
			return backupset;
		}

		return createMapiBackupSet(ServerContext.getBackupSetManager());
	}

	private BackupSetItem findShadowProtectBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "ShadowProtect Bare Metal", "auto-load", "windows", oDefPol);
		}

		if (backupset != null)
		{
			return backupset;
		}

		return createShadowProtectBackupSet(ServerContext.getBackupSetManager());
	}

	private BackupSetItem findWindowsSystemBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "Microsoft Windows System Backup", "auto-load", "windows", oDefPol);
		}

		if (backupset != null)
		{
			return backupset;
		}

		return createWindowsSystemBackupSet(ServerContext.getBackupSetManager());
	}

	private BackupSetItem findWindowsVirtualizationBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "Microsoft Windows Virtualization", "auto-load", "windows", oDefPol);
		}

		if (backupset != null)
		{
			return backupset;
		}

		return createWindowsVirtualizationBackupSet(ServerContext.getBackupSetManager());
	}

	/**
	 * VMware follows the Oracle pattern: lookups for Windows, Mac and Linux-related clients,
	 * otherwise the built-in default for the client's OS.
	 */
	private BackupSetItem findVmwareBackupSet(ActionLogFormatter actionFormatter, String sUser, String sOs, DefaultBackupSetPolicy oDefPol)
	{
		BackupSetItem backupset = null;
		if (SystemInfo.isWindows(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "VMware Virtualization", "auto-load", "windows", oDefPol);
		}
		else if (SystemInfo.isMac(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "VMware Virtualization", "auto-load", "mac", oDefPol);
		}
		else if (SystemInfo.isLinuxRelated(sOs))
		{
			backupset = actionFormatter.findBackupSet(sUser, "VMware Virtualization", "auto-load", "linux", oDefPol);
		}

		if (backupset != null)
		{
			return backupset;
		}

		return createVmwareBackupSet(ServerContext.getBackupSetManager(), sOs);
	}

	/**
	 * Builds all thirteen built-in defaults without consulting any policy, in the same order as
	 * addPolicyBackupSets; each call creates a new item.
	 */
	private void addDefaultBackupSets(ObsUser obuser, String sOs, ArrayList al)
	{
		al.add(createFileBackupSet(ServerContext.getBackupSetManager(), sOs));
		al.add(createSqlServerBackupSet(ServerContext.getBackupSetManager()));
		al.add(createExchangeServerBackupSet(ServerContext.getBackupSetManager()));
		al.add(createOracleBackupSet(ServerContext.getBackupSetManager(), sOs));
		al.add(createMySqlBackupSet(ServerContext.getBackupSetManager(), sOs));
		al.add(createLotusDominoBackupSet(ServerContext.getBackupSetManager(), sOs));
		al.add(createLotusNotesBackupSet(ServerContext.getBackupSetManager()));
		al.add(createSystemStateBackupSet(ServerContext.getBackupSetManager()));
		al.add(createMapiBackupSet(ServerContext.getBackupSetManager()));
		al.add(createShadowProtectBackupSet(ServerContext.getBackupSetManager()));
		al.add(createWindowsSystemBackupSet(ServerContext.getBackupSetManager()));
		al.add(createWindowsVirtualizationBackupSet(ServerContext.getBackupSetManager()));
		al.add(createVmwareBackupSet(ServerContext.getBackupSetManager(), sOs));
	}

	/**
	 * Builds the built-in FILE default with the element name "BackupSet". Settings come from
	 * DefaultBackupSetPolicy for the first matching OS family. If sOs matches no family,
	 * setSettings is never called and the item keeps whatever settings BackupSetItem starts with.
	 */
	private BackupSetItem createFileBackupSet(BackupSetManager svManager, String sOs)
	{
		// create default file backup set
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("FILE");
		// The OS label is derived from the raw client value by getOsName, separately from the
		// family tests below that pick the settings.
		bsDef.setOs(getOsName(sOs));

		if (SystemInfo.isWindows(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));
		}
		else if (SystemInfo.isMac(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "mac"));
		}
		else if (SystemInfo.isLinuxRelated(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "linux"));
		}
		else if (SystemInfo.isNetware(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "netware"));
		}

		// Every built-in default gets its ID from the backup set manager with the same "OBM"
		// argument.
		svManager.assignBackupSetId(bsDef, "OBM");
		return bsDef;
	}

	/**
	 * Lotus Domino settings are applied only for Windows or Linux-related clients; a Mac client
	 * gets an item with an OS label but no settings applied here.
	 */
	private BackupSetItem createLotusDominoBackupSet(BackupSetManager svManager, String sOs)
	{
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("Lotus Domino");
		bsDef.setOs(getOsName(sOs));

		if (SystemInfo.isWindows(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));
		}
		else if (SystemInfo.isLinuxRelated(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "linux"));
		}

		svManager.assignBackupSetId(bsDef, "OBM");
		return bsDef;
	}

	/**
	 * Ignores the client OS: both the OS label and the settings are fixed to Windows, so even a
	 * Linux client receives a Windows-labelled Lotus Notes item.
	 */
	private BackupSetItem createLotusNotesBackupSet(BackupSetManager svManager)
	{
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("Lotus Notes");
		bsDef.setOs("windows");
		// it is always windows
		bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));

		svManager.assignBackupSetId(bsDef, "OBM");

		return bsDef;
	}

	/**
	 * Exchange Server is fixed to Windows in the same way as Lotus Notes, with no OS argument.
	 */
	private BackupSetItem createExchangeServerBackupSet(BackupSetManager svManager)
	{
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("Microsoft Exchange Server");
		bsDef.setOs("windows");
		// it is always windows
		bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));

		svManager.assignBackupSetId(bsDef, "OBM");

		return bsDef;
	}

	/**
	 * The MAPI mail default is likewise fixed to Windows.
	 */
	private BackupSetItem createMapiBackupSet(BackupSetManager svManager)
	{
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("Microsoft Exchange Mail (MAPI)");
		bsDef.setOs("windows");
		// it is always windows
		bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));

		svManager.assignBackupSetId(bsDef, "OBM");

		return bsDef;
	}

	/**
	 * The SQL Server default is likewise fixed to Windows, and it is the fallback
	 * findSqlServerBackupSet returns for every non-Windows client.
	 */
	private BackupSetItem createSqlServerBackupSet(BackupSetManager svManager)
	{
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("Microsoft SQL Server");
		bsDef.setOs("windows");
		// it is always windows
		bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));

		svManager.assignBackupSetId(bsDef, "OBM");

		return bsDef;
	}

	/**
	 * The MySQL default gets settings for Windows, Mac or Linux-related clients; for NetWare or an
	 * unknown value the settings are left as BackupSetItem starts them.
	 */
	private BackupSetItem createMySqlBackupSet(BackupSetManager svManager, String sOs)
	{
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("MySQL");
		bsDef.setOs(getOsName(sOs));

		if (SystemInfo.isWindows(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));
		}
		else if (SystemInfo.isMac(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "mac"));
		}
		else if (SystemInfo.isLinuxRelated(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "linux"));
		}

		svManager.assignBackupSetId(bsDef, "OBM");

		return bsDef;
	}

	/**
	 * The Oracle default uses the same three-family settings choice as MySQL.
	 */
	private BackupSetItem createOracleBackupSet(BackupSetManager svManager, String sOs)
	{
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("Oracle Database Server");
		bsDef.setOs(getOsName(sOs));

		if (SystemInfo.isWindows(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));
		}
		else if (SystemInfo.isMac(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "mac"));
		}
		else if (SystemInfo.isLinuxRelated(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "linux"));
		}

		svManager.assignBackupSetId(bsDef, "OBM");
		return bsDef;
	}

	/**
	 * The System State, ShadowProtect, Windows System Backup and Windows Virtualization builders
	 * that follow all fix the OS and settings to Windows.
	 */
	private BackupSetItem createSystemStateBackupSet(BackupSetManager svManager)
	{
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("System State");
		bsDef.setOs("windows");
		bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));

		svManager.assignBackupSetId(bsDef, "OBM");
		return bsDef;
	}

	private BackupSetItem createShadowProtectBackupSet(BackupSetManager svManager)
	{
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("ShadowProtect Bare Metal");
		bsDef.setOs("windows");
		bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));

		svManager.assignBackupSetId(bsDef, "OBM");
		return bsDef;
	}

	private BackupSetItem createWindowsSystemBackupSet(BackupSetManager svManager)
	{
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("Microsoft Windows System Backup");
		bsDef.setOs("windows");
		bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));

		svManager.assignBackupSetId(bsDef, "OBM");
		return bsDef;
	}

	private BackupSetItem createWindowsVirtualizationBackupSet(BackupSetManager svManager)
	{
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("Microsoft Windows Virtualization");
		bsDef.setOs("windows");
		bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));

		svManager.assignBackupSetId(bsDef, "OBM");
		return bsDef;
	}

	/**
	 * The VMware default picks settings for Windows, Mac or Linux-related clients and keeps the
	 * client-derived OS label.
	 */
	private BackupSetItem createVmwareBackupSet(BackupSetManager svManager, String sOs)
	{
		BackupSetItem bsDef = new BackupSetItem("BackupSet");
		bsDef.setType("VMware Virtualization");
		bsDef.setOs(getOsName(sOs));

		if (SystemInfo.isWindows(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "windows"));
		}
		else if (SystemInfo.isMac(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "mac"));
		}
		else if (SystemInfo.isLinuxRelated(sOs))
		{
			bsDef.setSettings(DefaultBackupSetPolicy.getDefaultSettings(bsDef.getType(), "linux"));
		}

		svManager.assignBackupSetId(bsDef, "OBM");
		return bsDef;
	}

	// Rethrows any exception, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the throwable is thrown unchanged. The method
		// never returns normally; its RuntimeException return type only lets callers write "throw
		// rethrowUnchecked(t)" so the compiler sees the branch end.
		throw (T) thrown;
	}
}
