package com.ixdaria.obs;

import com.ixdaria.afc.util.DateUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.ani.fsstat.FileSystemStat;
import com.ixdaria.obs.www.user.bean.ShowUserStorageStatForm;
import com.ixdaria.obs.www.user.bean.ShowUserStorageStatForm.StorageStatBean;
import com.ixdaria.obs.www.user.bean.EditFilterForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import lombok.SneakyThrows;

/**
 * The user store: backup users' profiles kept under the user-home roots of obs.xml, one home
 * directory <root>/<login> per user.
 */
public class BackupSetManager
{
	private static final String INVALID_CHARACTERS = "\\/:*?\"<>|";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The login names of all users, in order. */
	public Collection getLoginNames()
	{
		Collection<String> logins = new TreeSet<String>();
		for (File root : ServerContext.getUserHomes())
		{
			File[] homes = root.listFiles();
			for (int i = 0; homes != null && i < homes.length; i++)
			{
				if (new File(homes[i], ObsUser.PROFILE_FILE).isFile())
				{
					logins.add(homes[i].getName());
				}
			}
		}
		return logins;
	}

	/** Loads a user's profile; an unknown login throws UserNotFoundException. */
	public ObsUser getUser(String loginName, boolean reload) throws IOException
	{
		for (File root : ServerContext.getUserHomes())
		{
			File home = new File(root, loginName);
			if (new File(home, ObsUser.PROFILE_FILE).isFile())
			{
				return new ObsUser(home);
			}
		}
		throw new UserNotFoundException("[Error] no such user.");
	}

	/** The user as the server holds it. */
	public ObsUser getUser(String loginName) throws IOException
	{
		return getUser(loginName, false);
	}

	/** The user whose password this is, or null. */
	public ObsUser findUser(String loginName, String password, boolean reload) throws IOException
	{
		try
		{
			ObsUser user = getUser(loginName, reload);
			return StringUtil.hashPwd(password).equals(user.getPassword()) ? user : null;
		}
		catch (UserNotFoundException e)
		{
			return null;
		}
	}

	/** The user-home root with the most free space, if that is enough for the quota. */
	public File getUserHomeRoot(long quota)
	{
		File best = null;
		long bestFree = -1;
		for (File root : ServerContext.getUserHomes())
		{
			long free = FileSystemStat.getInstance().getFreeSpace(root.getPath());
			if (free > bestFree)
			{
				best = root;
				bestFree = free;
			}
		}
		if (best == null || bestFree < quota)
		{
			throw new RequestException("No User Home is Available according to Auto User Home Allocation Settings");
		}
		return best;
	}

	/** Creates a user; the change lines tell what was set. */
	public void addUser(String loginName, String hashedPassword, String alias, String email, String language, String type,
			String timezone, String userPath, long quota, boolean oracle, boolean msSql, boolean msExchange,
			boolean lotusDomino, boolean lotusNotes, boolean mySql, boolean inFileDelta, boolean exchangeMailbox,
			boolean nasClient, long bandwidth, boolean shadowCopy, String notes, ArrayList contacts,
			boolean sendWelcomeMail, long exchangeMailboxQuota, String clientType, String adGroup, boolean ldapUser,
			long reserved1, long reserved2, boolean cdp, ArrayList changes, boolean replicated) throws IOException
	{
		for (char c : loginName.toCharArray())
		{
			if (c < ' ' || INVALID_CHARACTERS.indexOf(c) != -1)
			{
				throw new RequestException("The login name contains invalid characters.");
			}
		}
		if (loginName.endsWith("."))
		{
			throw new RequestException("The login name ends with dot(.)");
		}
		if (getLoginNames().contains(loginName))
		{
			throw new RequestException("[Error] User '" + loginName + "' already exists");
		}
		ObsUser user = new ObsUser();
		user.set("LOGIN_NAME", loginName, changes);
		user.set("PASSWORD", hashedPassword, null);
		user.set("ALIAS", alias, changes);
		user.set("EMAIL", email, changes);
		user.set("LANGUAGE", language, changes);
		user.set("TYPE", type, changes);
		user.set("TIMEZONE", timezone, changes);
		user.set("HOME", new File(userPath).getAbsolutePath(), changes);
		user.set("QUOTA", Long.toString(quota), changes);
		user.set("ENABLE_ORACLE", yn(oracle), changes);
		user.set("ENABLE_MSSQL", yn(msSql), changes);
		user.set("ENABLE_MSEXCHANGE", yn(msExchange), changes);
		user.set("ENABLE_LOTUS_DOMINO", yn(lotusDomino), changes);
		user.set("ENABLE_LOTUS_NOTES", yn(lotusNotes), changes);
		user.set("ENABLE_MYSQL", yn(mySql), changes);
		user.set("ENABLE_IN_FILE_DELTA", yn(inFileDelta), changes);
		user.set("ENABLE_EXCHANGE_MAILBOX", yn(exchangeMailbox), changes);
		user.set("ENABLE_NAS_CLIENT", yn(nasClient), changes);
		user.set("BANDWIDTH", Long.toString(bandwidth), changes);
		user.set("ENABLE_SHADOW_COPY", yn(shadowCopy), changes);
		user.set("NOTES", notes, changes);
		user.set("EXCHANGE_MAILBOX_QUOTA", Long.toString(exchangeMailboxQuota), changes);
		user.set("CLIENT_TYPE", clientType.toUpperCase(), changes);
		user.set("AD_GROUP", adGroup == null ? "" : adGroup, changes);
		user.set("ENABLE_CDP", yn(cdp), changes);
		user.set("REPLICATED", yn(replicated), changes);
		user.set("STATUS", "ENABLE", changes);
		user.set("REGISTRATION_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), changes);
		user.setContacts(contacts);
		user.save();
	}

	/**
	 * Creates a user for the debug requests, as addUser does: a user path of AUTO puts the home on the
	 * root getUserHomeRoot picks for the quota. The serial number is not kept.
	 */
	public void addDebugUser(String loginName, String hashedPassword, String alias, String email, String language, String type,
			String timezone, String userPath, long quota, boolean oracle, boolean msSql, boolean msExchange,
			boolean lotusDomino, boolean lotusNotes, boolean mySql, boolean inFileDelta, boolean exchangeMailbox,
			long bandwidth, boolean shadowCopy, boolean nasClient, String notes, ArrayList contacts,
			boolean sendWelcomeMail, long exchangeMailboxQuota, String clientType, String serialNumber) throws IOException
	{
		if ("AUTO".equals(userPath))
		{
			userPath = getUserHomeRoot(quota).getPath() + File.separator + loginName;
		}
		addUser(loginName, hashedPassword, alias, email, language, type, timezone, userPath, quota, oracle, msSql, msExchange,
				lotusDomino, lotusNotes, mySql, inFileDelta, exchangeMailbox, nasClient, bandwidth, shadowCopy, notes, contacts,
				sendWelcomeMail, exchangeMailboxQuota, clientType, "", false, 0L, 0L, false, new ArrayList(), false);
	}

	/** Adds a backup set of type FILE, its other settings at their defaults, to the profile; returns its id. */
	public String addBackupSet(ObsUser user, ArrayList changes) throws IOException
	{
		ObsUser old = new ObsUser(new File(user.getUserHome()));
		long id = System.currentTimeMillis();
		while (user.getBackupSet(Long.toString(id)) != null)
		{
			id++;
		}
		int number = user.getBackupSets().size() + 1;
		while (user.getBackupSetByName("BackupSet-" + number) != null)
		{
			number++;
		}
		BackupSetItem set = new BackupSetItem();
		set.setId(Long.toString(id));
		set.setName("BackupSet-" + number);
		set.set("Type", "FILE");
		user.getBackupSets().add(set);
		user.save();
		user.collectChanges(old, changes);
		return set.getId();
	}

	/** Changes a user; a null value leaves its setting as it is. */
	public void modifyUser(String loginName, String password, String alias, String language, String type, String timezone,
			String quota, String oracle, String msSql, String msExchange, String lotusDomino, String lotusNotes,
			String mySql, String inFileDelta, String exchangeMailbox, String nasClient, String bandwidth,
			String shadowCopy, String notes, ArrayList contacts, String appendContact, long exchangeMailboxQuota,
			String clientType, String status, ArrayList changes, String cdp) throws IOException
	{
		ObsUser user = getUser(loginName, true);
		if (password != null && password.length() > 0)
		{
			user.set("PASSWORD", StringUtil.hashPwd(password), null);
			changes.add("PASSWORD: changed");
		}
		setIf(user, "ALIAS", alias, changes);
		setIf(user, "LANGUAGE", language, changes);
		setIf(user, "TYPE", type, changes);
		setIf(user, "TIMEZONE", timezone, changes);
		setIf(user, "QUOTA", quota == null ? null : Long.toString(Long.parseLong(quota)), changes);
		setFlag(user, "ENABLE_ORACLE", oracle, changes);
		setFlag(user, "ENABLE_MSSQL", msSql, changes);
		setFlag(user, "ENABLE_MSEXCHANGE", msExchange, changes);
		setFlag(user, "ENABLE_LOTUS_DOMINO", lotusDomino, changes);
		setFlag(user, "ENABLE_LOTUS_NOTES", lotusNotes, changes);
		setFlag(user, "ENABLE_MYSQL", mySql, changes);
		setFlag(user, "ENABLE_IN_FILE_DELTA", inFileDelta, changes);
		setFlag(user, "ENABLE_EXCHANGE_MAILBOX", exchangeMailbox, changes);
		setFlag(user, "ENABLE_NAS_CLIENT", nasClient, changes);
		setIf(user, "BANDWIDTH", bandwidth == null ? null : Long.toString(Long.parseLong(bandwidth)), changes);
		setFlag(user, "ENABLE_SHADOW_COPY", shadowCopy, changes);
		setIf(user, "NOTES", notes, changes);
		user.set("EXCHANGE_MAILBOX_QUOTA", Long.toString(exchangeMailboxQuota), changes);
		setIf(user, "CLIENT_TYPE", clientType == null ? null : clientType.toUpperCase(), changes);
		setIf(user, "STATUS", status, changes);
		setFlag(user, "ENABLE_CDP", cdp, changes);
		if ("Y".equalsIgnoreCase(appendContact))
		{
			user.getContacts().addAll(contacts);
		}
		else if (!contacts.isEmpty())
		{
			user.setContacts(contacts);
		}
		if (!contacts.isEmpty())
		{
			changes.add("CONTACTS: " + ("Y".equalsIgnoreCase(appendContact) ? "appended " : "set to ") + contacts.size());
		}
		user.save();
	}

	/** Changes a user's status. */
	public void modifyUserStatus(String loginName, String status, ArrayList changes) throws IOException
	{
		ObsUser user = getUser(loginName, true);
		user.set("STATUS", status, changes);
		user.save();
	}

	/** Removes a user's profile and home directory. */
	public void removeUser(String loginName, ArrayList changes) throws IOException
	{
		ObsUser user = getUser(loginName, true);
		FileUtil.deleteTree(user.getUserHome());
		changes.add("User " + loginName + " removed");
	}

	/** A new random password. */
	public static String newPassword()
	{
		return Long.toString(Math.abs(RANDOM.nextLong()), 36);
	}

	/** Gives the user a new random password and returns it. */
	public String resetPassword(String loginName) throws IOException
	{
		return resetPassword(loginName, newPassword());
	}

	/** Gives the user the password and returns it. */
	public String resetPassword(String loginName, String password) throws IOException
	{
		ObsUser user = getUser(loginName, true);
		user.set("PASSWORD", StringUtil.hashPwd(password), null);
		user.save();
		return password;
	}

	/** Opens the job log of a backup set; see LogReader. */
	public LogReader openLogReader(ObsUser user, String backupSetId, boolean create) throws IOException
	{
		return new LogReader(user, backupSetId, create);
	}

	/** The jobs of all users on the day (yyyy-MM-dd), the CDP jobs or the others; null when there is none. */
	public LogEntry[] listJobs(String day, boolean cdp) throws IOException
	{
		List found = new ArrayList();
		for (Object login : getLoginNames())
		{
			ObsUser user = getUser((String) login);
			for (String backupSetId : new BackupSetLister().listBackupSets(user, true))
			{
				LogReader reader = openLogReader(user, backupSetId, false);
				try
				{
					for (Iterator i = reader.iterator(); i.hasNext();)
					{
						LogEntry job = (LogEntry) i.next();
						if (job.isCdp() == cdp && !job.isIgnored() && job.getDateTime().startsWith(day + "-"))
						{
							found.add(job);
						}
					}
				}
				finally
				{
					reader.close();
				}
			}
		}
		return found.isEmpty() ? null : (LogEntry[]) found.toArray(new LogEntry[found.size()]);
	}

	/**
	 * the user's daily storage statistics, one row a day (yyyy-MM-dd): the backed-up data, the retained
	 * data and the day's upload, each its size in bytes and number of files, as the row
	 * "day TAB dataSize TAB dataNo TAB retainSize TAB retainNo TAB uploadSize TAB uploadNo"; a later
	 * row of the same day stands in place of the earlier one
	 */
	private static File storageStatFile(ObsUser user)
	{
		return new File(user.getUserHome(), "storage-stat.txt");
	}

	/**
	 * Fills the form with the user's storage statistics of the month (yyyy-MM; none: this month):
	 * the rows of its days in day order and their average, none when the month has no row.
	 */
	public void loadStorageStat(ObsUser user, ShowUserStorageStatForm form, String month) throws IOException
	{
		if (month == null || month.length() == 0)
		{
			month = DateUtil.DateToString(new Date(), "yyyy-MM");
			form.setYearMonth(month);
		}
		TreeMap<String, long[]> days = readStorageStat(user, month + "-");
		List stats = new ArrayList();
		long[] average = new long[6];
		for (Map.Entry<String, long[]> day : days.entrySet())
		{
			stats.add(new StorageStatBean(day.getKey(), day.getValue()));
			for (int i = 0; i < average.length; i++)
			{
				average[i] += day.getValue()[i];
			}
		}
		for (int i = 0; i < average.length && !days.isEmpty(); i++)
		{
			average[i] /= days.size();
		}
		form.setStats(stats.toArray());
		form.setAverageStorage(days.isEmpty() ? null : new StorageStatBean(month, average));
	}

	/** The rows of the user's storage statistics whose day starts with the prefix, by day: its six values. */
	static TreeMap<String, long[]> readStorageStat(ObsUser user, String prefix) throws IOException
	{
		TreeMap<String, long[]> days = new TreeMap<String, long[]>();
		if (storageStatFile(user).isFile())
		{
			for (String line : Files.readAllLines(storageStatFile(user).toPath()))
			{
				String[] field = line.split("\t");
				if (field[0].startsWith(prefix))
				{
					long[] value = new long[6];
					for (int i = 0; i < value.length; i++)
					{
						value[i] = Long.parseLong(field[i + 1]);
					}
					days.put(field[0], value);
				}
			}
		}
		return days;
	}

	private static String yn(boolean value)
	{
		return value ? "Y" : "N";
	}

	private static void setIf(ObsUser user, String name, String value, ArrayList changes)
	{
		if (value != null && value.length() > 0)
		{
			user.set(name, value, changes);
		}
	}

	private static void setFlag(ObsUser user, String name, String value, ArrayList changes)
	{
		setIf(user, name, value == null || value.length() == 0 ? null : yn("Y".equalsIgnoreCase(value)), changes);
	}

	// The backup clients' requests (obc handlers): the users they name, their logon and profile.

	private static long lastBackupSetId;

	/** The user a request names by login name and owner; the key is the host it was sent to. */
	@SneakyThrows
	public ObsUser getUser(String loginName, String owner, String key)
	{
		return getUser(AccessController.resolveUserId(loginName, owner), true);
	}

	/**
	 * Checks that the account may be served, by its STATUS: SUSPENDED, LOCKED (after failed
	 * logons, see www.Util.lockBackupUser), BLOCKED and any other but ENABLE throw.
	 */
	@SneakyThrows
	public void checkUser(String loginName, String key)
	{
		String status = getUser(AccessController.resolveUserId(loginName, key), true).getStatus();
		if ("SUSPENDED".equals(status))
			throw new AccountSuspendedException("[Error] The account of " + loginName + " is suspended.");
		if ("LOCKED".equals(status))
			throw new UserLockedException("[Error] The account of " + loginName + " is locked after failed logons.");
		if ("BLOCKED".equals(status))
			throw new ServiceBlockedException("[Error] The service of " + loginName + " is blocked.");
		if (!"ENABLE".equals(status))
			throw new UserNotActiveException("[Error] The account of " + loginName + " is not active.");
	}

	/**
	 * Logs a client on by its session id: the id the profile keeps for the user, or the password
	 * as the store keeps it (StringUtil.hashPwd). A failure throws UserLockedException; a logon
	 * clears the count of failed ones.
	 */
	@SneakyThrows
	public ObsUser loadUser(String loginName, String sessionId, boolean reload, String key)
	{
		ObsUser user = getUser(AccessController.resolveUserId(loginName, key), reload);
		if (sessionId.length() == 0 || !sessionId.equals(user.getSessionId()) && !sessionId.equals(user.getPassword()))
		{
			throw new UserLockedException("[Error] Invalid login name or password.");
		}
		user.clearLogonFailures();
		return user;
	}

	/** The user whose password this is; a wrong one throws UserLockedException. */
	public ObsUser authenticate(String loginName, String password, String key) throws IOException
	{
		ObsUser user = getUser(AccessController.resolveUserId(loginName, key), true);
		if (!StringUtil.hashPwd(password).equals(user.getPassword()))
		{
			throw new UserLockedException("[Error] Invalid login name or password.");
		}
		return user;
	}

	/**
	 * Adds to the profile the backup sets that the user's default backup set policy enforces for
	 * the product's client (OBM, ACB) and the profile lacks; saves when it added any.
	 */
	public void prepareBackupSets(ObsUser user, String product)
	{
		boolean added = false;
		for (Object set : ServerContext.getActionLogFormatter().getEnforcedBackupSets(user.getLoginName(), product))
		{
			if (user.getBackupSet(((BackupSetItem) set).getId()) == null)
			{
				user.getBackupSets().add(set);
				added = true;
			}
		}
		user.setChanged(added);
	}

	/** Puts the user's storage use, counted in the backup file store, into the profile's counters. */
	public void prepareUser(ObsUser user, String loginName) throws IOException
	{
		long[] usage = ServerContext.getBackupFileService().getUsage(user.getUserHome());
		user.set("DATA_FILE", Long.toString(usage[0]), null);
		user.set("DATA_SIZE", Long.toString(usage[1]), null);
		user.set("RETAIN_FILE", Long.toString(usage[2]), null);
		user.set("RETAIN_SIZE", Long.toString(usage[3]), null);
	}

	/** Gives a new backup set of the product's client an id: the time in milliseconds, later than any given before. */
	public synchronized void assignBackupSetId(BackupSetItem set, String product)
	{
		lastBackupSetId = Math.max(lastBackupSetId + 1, System.currentTimeMillis());
		set.setId(Long.toString(lastBackupSetId));
	}

	// The backup-set editor's changes. Each changes one backup set of the profile (the set must be
	// there), saves the profile, and adds the change lines from the profile as it was stored.

	/** Adds a selected source; one the set has already is not added twice. */
	public void addSelectedSource(ObsUser user, String backupSetId, String source, ArrayList changes)
	{
		ObsUser old = new ObsUser(new File(user.getUserHome()));
		ArrayList sources = getBackupSet(user, backupSetId).getSelectedSources();
		if (!sources.contains(source))
		{
			sources.add(source);
		}
		saveChanges(user, old, changes);
	}

	/** Shares a directory of the set, owned by the user; the password must be the user's. */
	public void addSharing(ObsUser user, String backupSetId, String password, String directory)
	{
		if (!StringUtil.hashPwd(password).equals(user.getPassword()))
		{
			throw new RequestException("[Error] Invalid password");
		}
		Share sharing = new Share();
		sharing.set("ID", Long.toString(System.currentTimeMillis()));
		sharing.set("Owner", user.getLoginName());
		sharing.set("Directory", directory);
		sharing.set("UserIDs", "");
		getBackupSet(user, backupSetId).getShares().add(sharing);
		user.save();
	}

	/** Removes a filter; the filter form of the page it was removed from keeps no state of it. */
	public void removeFilter(EditFilterForm form, ObsUser user, String backupSetId, String filterId, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).getFilters(), filterId, changes);
	}

	/** Removes a CDP filter, as removeFilter does a filter. */
	public void removeCdpFilter(EditFilterForm form, ObsUser user, String backupSetId, String filterId, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).getCdpFilters(), filterId, changes);
	}

	/** Removes a daily, weekly, monthly or custom schedule; the profile is saved when save is set. */
	public void removeSchedule(ObsUser user, String backupSetId, String scheduleId, ArrayList changes, boolean save)
	{
		ObsUser old = new ObsUser(new File(user.getUserHome()));
		BackupSetItem set = getBackupSet(user, backupSetId);
		for (ArrayList schedules : new ArrayList[] {set.getDailySchedules(), set.getWeeklySchedules(), set.getMonthlySchedules(), set.getCustomSchedules()})
		{
			remove(schedules, scheduleId);
		}
		if (save)
		{
			user.save();
		}
		user.collectChanges(old, changes);
	}

	/** Removes a backup set, a default settings user's (defaultBackupSet) or a user's alike. */
	public void removeBackupSet(ObsUser user, String backupSetId, ArrayList changes, boolean defaultBackupSet)
	{
		ObsUser old = new ObsUser(new File(user.getUserHome()));
		user.removeBackupSet(backupSetId);
		saveChanges(user, old, changes);
	}

	/** Removes an allowed IP range by its id. */
	public void removeAllowedIps(ObsUser user, String backupSetId, String allowedIpId, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).getAllowedIps(), allowedIpId, changes);
	}

	public void removeSelectedSources(ObsUser user, String backupSetId, String source, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).getSelectedSources(), source, changes);
	}

	public void removeDeselectedSources(ObsUser user, String backupSetId, String source, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).getDeselectedSources(), source, changes);
	}

	public void removeCdpSelectedSource(ObsUser user, String backupSetId, String source, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).getCdpSelectedSources(), source, changes);
	}

	/** Removes a post-backup command by its id. */
	public void removePostCommand(ObsUser user, String backupSetId, String commandId, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).getPostBackupCommands(), commandId, changes);
	}

	private static BackupSetItem getBackupSet(ObsUser user, String backupSetId)
	{
		BackupSetItem set = user.getBackupSet(backupSetId);
		if (set == null)
		{
			throw new RequestException("Backup Set for ID='" + backupSetId + "' not found");
		}
		return set;
	}

	/** Removes the item with the key, a path or an element's ID, from the list, and saves. */
	private static void removeItem(ObsUser user, ArrayList items, String key, ArrayList changes)
	{
		ObsUser old = new ObsUser(new File(user.getUserHome()));
		remove(items, key);
		saveChanges(user, old, changes);
	}

	private static void remove(ArrayList items, String key)
	{
		for (Iterator i = items.iterator(); i.hasNext();)
		{
			Object item = i.next();
			if ((item instanceof ProfileElement ? ((ProfileElement) item).get("ID") : item).equals(key))
			{
				i.remove();
				return;
			}
		}
	}

	private static void saveChanges(ObsUser user, ObsUser old, ArrayList changes)
	{
		user.save();
		user.collectChanges(old, changes);
	}

	// The restore requests' records, kept for the user in restore.txt of its home: one UTF-8 line
	// each, tab-separated: time (milliseconds), kind, restore job, address, then by kind.

	private static synchronized void restoreLine(String userHome, String... fields) throws IOException
	{
		OutputStream out = new FileOutputStream(new File(userHome, "restore.txt"), true);
		try
		{
			out.write((System.currentTimeMillis() + "\t" + String.join("\t", fields) + "\n").getBytes("UTF-8"));
		}
		finally
		{
			out.close();
		}
	}

	/** A restore began: "start", and the backup set the client named. */
	public void recordRestore(ObsUser user, String restoreJob, String address, String backupSet) throws IOException
	{
		restoreLine(user.getUserHome(), "start", restoreJob, address, backupSet);
	}

	/** A file was sent: "file", backup set id, path, name, start and end time, bytes sent, the file's size. */
	public void recordRestoredFile(ObsUser user, long start, long end, String path, String backupSetId, String restoreJob, String name,
			String address, long sent, long size) throws IOException
	{
		restoreLine(user.getUserHome(), "file", restoreJob, address, backupSetId, path, name, Long.toString(start), Long.toString(end),
				Long.toString(sent), Long.toString(size));
	}

	/** Bytes restored: "bytes", their number. */
	public void recordRestoredBytes(String loginName, String restoreJob, long bytes, String address) throws IOException
	{
		restoreLine(getUser(loginName).getUserHome(), "bytes", restoreJob, address, Long.toString(bytes));
	}

	/** The restore ended: "end". */
	public void recordRestoreEnd(ObsUser user, String restoreJob, String address) throws IOException
	{
		restoreLine(user.getUserHome(), "end", restoreJob, address);
	}

	/** The bytes the restore job restored in all: "total", the sum of its "bytes" lines. */
	public void recordRestoreTotal(String loginName, String restoreJob, String address) throws IOException
	{
		String home = getUser(loginName).getUserHome();
		long total = 0;
		File log = new File(home, "restore.txt");
		for (String line : log.exists() ? Files.readAllLines(log.toPath(), java.nio.charset.StandardCharsets.UTF_8) : new ArrayList<String>())
		{
			String[] fields = line.split("\t");
			if (fields.length == 5 && "bytes".equals(fields[1]) && restoreJob.equals(fields[2]))
			{
				total += Long.parseLong(fields[4]);
			}
		}
		restoreLine(home, "total", restoreJob, address, Long.toString(total));
	}
}
