package com.ixdaria.obs;

import com.ixdaria.afc.cpf.ExcludeNetworkSharePolicy;
import com.ixdaria.afc.cpf.FileSizeFilterPolicy;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.stubs.AdServer;
import com.ixdaria.stubs.LicenseServer;
import com.ixdaria.stubs.ReplicationPeer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * The registry of the server's managers and settings. As the web application's listener it
 * starts the server from the system home, the directory named by the system property obs.home,
 * creating that home from the shipped configuration on first start.
 */
public class ServerContext implements ServletContextListener
{
	public static final File SERVER_HOME = new File(System.getProperty("obs.home", "target/obs-home")).getAbsoluteFile();
	/** the folder of the requests' temporary databases (restore lists) */
	public static final File tempDir = new File(SERVER_HOME, "temp");

	private static final ObsFirstSection serverSection = new ObsFirstSection();
	private static final ObsUserHomeSection userHomeSection = new ObsUserHomeSection();
	private static final ObsThirdSection userDefaultSection = new ObsThirdSection();
	private static final ObsFourthSection settingSection = new ObsFourthSection();
	private static final ServerLogger logger = new ServerLogger(new File(SERVER_HOME, "logs"));
	private static final UserLockManager userLockManager = new UserLockManager();
	private static final BackupSetManager backupSetManager = new BackupSetManager();

	public void contextInitialized(ServletContextEvent event)
	{
		try
		{
			instance = this;
			start();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("[ServerContext] Unable to start from " + SERVER_HOME, e);
		}
	}

	public void contextDestroyed(ServletContextEvent event)
	{
	}

	static synchronized void start() throws Exception
	{
		File obsXml = new File(new File(SERVER_HOME, "conf"), "obs.xml");
		if (!obsXml.exists())
		{
			obsXml.getParentFile().mkdirs();
			new File(SERVER_HOME, "logs").mkdirs();
			new File(SERVER_HOME, "download").mkdirs();
			String defaults = new String(readResource("/conf/obs.xml"), "UTF-8");
			writeFile(obsXml, StringUtil.StringReplace(defaults, "${obs.home}", SERVER_HOME.getPath()).getBytes("UTF-8"));
		}
		loadObsXml(obsXml);
		checkLicense();
		replication = new ReplicationState(new File(obsXml.getParentFile(), "replication.properties"));
		startGroupPolicy(obsXml.getParentFile());
		for (String home : userHomeSection.getUserHomes())
		{
			new File(home).mkdirs();
		}
	}

	/** Loads the four sections of obs.xml by position, as the command-line tools do. */
	private static void loadObsXml(File obsXml) throws Exception
	{
		Node section = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(obsXml).getDocumentElement().getFirstChild();
		serverSection.load(section);
		dateFormat = ((org.w3c.dom.Element) section).getAttribute("dateFormat");
		timeFormat = ((org.w3c.dom.Element) section).getAttribute("timeFormat");
		section = section.getNextSibling();
		userHomeSection.load(section);
		section = section.getNextSibling();
		userDefaultSection.load(section);
		settingSection.load(section.getNextSibling());
	}

	private static byte[] readResource(String name) throws IOException
	{
		InputStream in = ServerContext.class.getResourceAsStream(name);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	private static void writeFile(File file, byte[] data) throws IOException
	{
		OutputStream out = new FileOutputStream(file);
		try
		{
			out.write(data);
		}
		finally
		{
			out.close();
		}
	}

	public static File getSystemHome()
	{
		return SERVER_HOME;
	}

	/** the server section of obs.xml */
	public static ObsFirstSection getServerConfig()
	{
		return serverSection;
	}

	/** the defaults for new users */
	public static ObsThirdSection getUserDefaultSection()
	{
		return userDefaultSection;
	}

	/** the other server settings, with the Active Directory groups */
	public static ObsFourthSection getSettingSection()
	{
		return settingSection;
	}

	/** the user-home roots */
	public static File[] getUserHomes()
	{
		File[] roots = new File[userHomeSection.getUserHomes().size()];
		int i = 0;
		for (String home : userHomeSection.getUserHomes())
		{
			roots[i++] = new File(home);
		}
		return roots;
	}

	public static ServerLogger getLogger()
	{
		return logger;
	}

	public static UserLockManager getUserLockManager()
	{
		return userLockManager;
	}

	public static BackupSetManager getBackupSetManager()
	{
		return backupSetManager;
	}

	/** the count of users the debug AddBackupSet spread over the user-home roots */
	public static int debugUserCount;

	// Replication to the peer server: the state (ReplicationState) and its controls. Changes wait in a log file
	// under <obs.home>/replication/ until they are shipped to the peer.
	private static ReplicationState replication;
	private static final ReplicationPeer replicationPeer = new ReplicationPeer(new File(SERVER_HOME, "peer"));

	public static ReplicationState getReplication()
	{
		return replication;
	}

	/** Enables replication: it starts in UNSYNC with a new log and turns SYNC once the peer took it. */
	public static synchronized void enableReplication() throws IOException
	{
		if (replication.enabled)
		{
			return;
		}
		replication.enabled = true;
		replication.mode = ReplicationState.UNSYNC;
		replication.logFile = newReplicationLog();
		replication.save();
		shipReplicationLog();
	}

	/** Disables replication; a log still waiting is dropped. */
	public static synchronized void disableReplication() throws IOException
	{
		if (replication.logFile != null)
		{
			new File(replication.logFile).delete();
		}
		replication.enabled = false;
		replication.mode = ReplicationState.UNSYNC;
		replication.logFile = null;
		replication.save();
	}

	/** Pauses shipping: changes wait in the log file (LOGGING). */
	public static synchronized void pauseReplication() throws IOException
	{
		if (!replication.enabled)
		{
			return;
		}
		if (replication.logFile == null)
		{
			replication.logFile = newReplicationLog();
		}
		replication.mode = ReplicationState.LOGGING;
		replication.save();
	}

	/** Resumes shipping: what waits goes to the peer, back to SYNC. */
	public static synchronized void resumeReplication() throws IOException
	{
		shipReplicationLog();
	}

	/** Flushes the pending logs to the peer, back to SYNC. */
	public static synchronized void flushPendingLogs() throws IOException
	{
		shipReplicationLog();
	}

	/** Whether the flush has ended: no log waits for the peer. */
	public static synchronized boolean isFlushEnded()
	{
		return replication.logFile == null;
	}

	/** Keep-sync on. */
	public static synchronized void enableKeepSync() throws IOException
	{
		replication.keepSync = true;
		replication.save();
	}

	/** Keep-sync off. */
	public static synchronized void disableKeepSync() throws IOException
	{
		replication.keepSync = false;
		replication.save();
	}

	/** The duration of the UNSYNC mode, -1 = off. */
	public static synchronized void setUnsyncDuration(int duration) throws IOException
	{
		replication.unsyncDuration = duration;
		replication.save();
	}

	/** The duration of the SYNC mode, -1 = off. */
	public static synchronized void setSyncDuration(int duration) throws IOException
	{
		replication.syncDuration = duration;
		replication.save();
	}

	private static String newReplicationLog() throws IOException
	{
		File log = new File(new File(SERVER_HOME, "replication"), System.currentTimeMillis() + ".log");
		log.getParentFile().mkdirs();
		log.createNewFile();
		return log.getPath();
	}

	private static void shipReplicationLog() throws IOException
	{
		if (!replication.enabled)
		{
			return;
		}
		if (replication.logFile != null)
		{
			File log = new File(replication.logFile);
			replicationPeer.receive(log);
			log.delete();
			replication.logFile = null;
		}
		replication.mode = ReplicationState.SYNC;
		replication.save();
	}

	private static final BackupFileService backupFileService = new BackupFileService(userHomeSection);

	public static BackupFileService getBackupFileService()
	{
		return backupFileService;
	}

	private static final BackupSetOperationManager backupSetOperationManager = new BackupSetOperationManager();

	public static BackupSetOperationManager getBackupSetOperationManager()
	{
		return backupSetOperationManager;
	}

	/** Saves obs.xml: the whole document, as its sections hold it now. */
	public static synchronized void saveObsXml() throws TransformerException, IOException
	{
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(serverSection.getDocument()), new StreamResult(xml));
		writeFile(new File(new File(SERVER_HOME, "conf"), "obs.xml"), xml.toByteArray());
	}

	// The licence, checked at start with the licence server for the key that obs.xml names. A key
	// it refuses leaves the server with no licence (e).
	private static final LicenseServer licenseServer = new LicenseServer();
	private static gi licenseKey;
	private static e license;

	private static void checkLicense()
	{
		licenseKey = new gi(serverSection.getLicenseKey());
		try
		{
			license = licenseServer.check(licenseKey.gA());
		}
		catch (IOException refused)
		{
			logger.logInfo("[Licence] " + refused.getMessage());
			license = new e();
		}
	}

	/** the licence with its use, counted now */
	public static fi oN() throws IOException
	{
		return new fi(license);
	}

	/** the licence key the licence was checked with */
	public static gi qN()
	{
		return licenseKey;
	}

	// Group policy: the user-group, policy-group and function-area settings in <obs.home>/conf/,
	// the policy managers, the system users and the cache of the users' effective policies.
	private static File confDir;
	private static UserGroupSetting userGroupSetting;
	private static PolicyGroupSetting policyGroupSetting;
	private static FunctionAreaList functionAreaList;
	private static long settingRefreshTime;
	private static final PolicyControlManager policyControlManager = new PolicyControlManager();
	private static final UserPolicyCache userPolicyCache = new UserPolicyCache();
	private static final SystemUserManager systemUserManager = new SystemUserManager();
	private static final SharedQuotaPolicyManager sharedQuotaPolicyManager = new SharedQuotaPolicyManager();
	private static final SharedBackupPolicyManager sharedBackupPolicyManager = new SharedBackupPolicyManager();
	private static final ActionLogFormatter actionLogFormatter = new ActionLogFormatter();
	private static final FilterFormatter filterFormatter = new FilterFormatter();
	private static final GroupPolicyManager fileSizeFilterPolicyManager = new GroupPolicyManager(FileSizeFilterPolicy.class, "file size filter policy");
	private static final GroupPolicyManager excludeNetworkSharePolicyManager = new GroupPolicyManager(ExcludeNetworkSharePolicy.class, "exclude network share policy");

	/** Writes the shipped policy settings into conf/ where they are missing, and loads them. */
	private static void startGroupPolicy(File conf) throws IOException
	{
		confDir = conf;
		for (String name : new String[] {"userGroups.xml", "policyGroups.xml", "functionAreas.xml"})
		{
			File file = new File(conf, name);
			if (!file.exists())
			{
				writeFile(file, readResource("/conf/" + name));
			}
		}
		reloadUserGroups();
		reloadPolicyGroups();
		functionAreaList = new FunctionAreaList(new File(conf, "functionAreas.xml"));
	}

	/** Fails when the server has not started. */
	public static void ensureReady()
	{
		if (functionAreaList == null)
		{
			throw new IllegalStateException("[ServerContext] The server has not started");
		}
	}

	public static UserGroupSetting getUserGroupSetting()
	{
		return userGroupSetting;
	}

	public static PolicyGroupSetting getPolicyGroupSetting()
	{
		return policyGroupSetting;
	}

	public static FunctionAreaList getFunctionAreaList()
	{
		return functionAreaList;
	}

	/** when the user-group or policy-group settings were last loaded */
	public static long getSettingRefreshTime()
	{
		return settingRefreshTime;
	}

	public static synchronized void reloadUserGroups()
	{
		userGroupSetting = new UserGroupSetting(new File(confDir, "userGroups.xml"));
		settingRefreshTime = System.currentTimeMillis();
	}

	public static synchronized void reloadPolicyGroups()
	{
		policyGroupSetting = new PolicyGroupSetting(new File(confDir, "policyGroups.xml"));
		settingRefreshTime = System.currentTimeMillis();
	}

	public static synchronized void saveUserGroups()
	{
		userGroupSetting.save();
	}

	/** Saves the user-group and policy-group settings. */
	public static synchronized void saveUserSettings()
	{
		userGroupSetting.save();
		policyGroupSetting.save();
	}

	public static PolicyControlManager getPolicyControlManager()
	{
		return policyControlManager;
	}

	public static UserPolicyCache getUserPolicyCache()
	{
		return userPolicyCache;
	}

	public static SystemUserManager getSystemUserManager()
	{
		return systemUserManager;
	}

	public static SharedQuotaPolicyManager getSharedQuotaPolicyManager()
	{
		return sharedQuotaPolicyManager;
	}

	public static SharedBackupPolicyManager getSharedBackupUserPolicyManager()
	{
		return sharedBackupPolicyManager;
	}

	/** the default backup set policy manager */
	public static ActionLogFormatter getActionLogFormatter()
	{
		return actionLogFormatter;
	}

	/** the global filter policy manager */
	public static FilterFormatter getFilterFormatter()
	{
		return filterFormatter;
	}

	public static GroupPolicyManager getFileSizeFilterPolicyManager()
	{
		return fileSizeFilterPolicyManager;
	}

	public static GroupPolicyManager getExcludeNetworkSharePolicyManager()
	{
		return excludeNetworkSharePolicyManager;
	}

	// The backup clients' requests (obc handlers): the server's version and status, the advertising service.

	/** the server's version, as profiles for 6 clients carry it */
	public static final String VERSION = "6.0.0.0";
	private static ServerContext instance;
	private static final ServerStatus serverStatus = new ServerStatus();
	private static final AdManager adManager = new AdManager(new AdServer());

	/** the registry the web application started, null before */
	public static ServerContext getInstance()
	{
		return instance;
	}

	public static ServerStatus getServerStatus()
	{
		return serverStatus;
	}

	public static AdManager getAdManager()
	{
		return adManager;
	}

	// The web console: the default settings users, profiles that hold the default and enforced
	// backup sets of OBM and ACB users, kept in <obs.home>/defaultUsers/<OBM|ACB>/ and created with
	// one backup set when first needed; and the session in which an administrator edits them.
	public static final String OBM_CLIENT = "OBM";
	public static final String DEFAULT_USER_NAME = "DefaultUser";
	private static final java.util.Map<String, ObsUser> defaultUsers = new java.util.HashMap<String, ObsUser>();
	private static String defaultSettingSessionId = "";

	/** the default settings user of the client type (OBM, ACB), as held in memory */
	public static synchronized ObsUser getDefaultUser(String clientType) throws IOException
	{
		ObsUser user = defaultUsers.get(clientType);
		if (user == null)
		{
			File home = new File(new File(SERVER_HOME, "defaultUsers"), clientType);
			if (!new File(home, ObsUser.PROFILE_FILE).exists())
			{
				user = new ObsUser();
				user.set("LOGIN_NAME", DEFAULT_USER_NAME, null);
				user.set("CLIENT_TYPE", clientType, null);
				user.set("HOME", home.getPath(), null);
				user.save();
				backupSetManager.addBackupSet(user, new java.util.ArrayList());
			}
			user = new ObsUser(home);
			defaultUsers.put(clientType, user);
		}
		return user;
	}

	/** Forgets the default settings users held, so that a change that failed half-way is read again from their profiles. */
	public static synchronized void resetState()
	{
		defaultUsers.clear();
	}

	/** the id of the session in which an administrator last opened the default backup sets, "" before */
	public static String getDefaultSettingSessionId()
	{
		return defaultSettingSessionId;
	}

	public static void setDefaultSettingSessionId(String sessionId)
	{
		defaultSettingSessionId = sessionId;
	}

	// The web console's administrator pages: what a system user may reach.
	private static final AccessController accessController = new AccessController();

	public static AccessController getAccessController()
	{
		return accessController;
	}

	// The report page: the server section's date and time formats (SimpleDateFormat patterns, empty:
	// the page's own), read with obs.xml.
	public static String dateFormat;
	public static String timeFormat;
}
