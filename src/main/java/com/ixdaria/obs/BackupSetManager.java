package com.ixdaria.obs;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.ani.fsstat.FileSystemStat;
import com.ixdaria.obs.www.user.bean.EditFilterForm;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * The user store: backup users' profiles kept under the user-home roots of obs.xml, one home
 * directory <root>/<login> per user.
 */
public class BackupSetManager
{
	private static final String INVALID_CHARACTERS = "\\/:*?\"<>|";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The login names of all users, in order. */
	public Collection bed()
	{
		Collection<String> logins = new TreeSet<String>();
		for (File root : ServerContext.UP())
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
	public ObsUser Sid(String loginName, boolean reload) throws IOException
	{
		for (File root : ServerContext.UP())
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
	public ObsUser Tid(String loginName) throws IOException
	{
		return Sid(loginName, false);
	}

	/** The user whose password this is, or null. */
	public ObsUser Uid(String loginName, String password, boolean reload) throws IOException
	{
		try
		{
			ObsUser user = Sid(loginName, reload);
			return StringUtil.hashPwd(password).equals(user.getPassword()) ? user : null;
		}
		catch (UserNotFoundException e)
		{
			return null;
		}
	}

	/** The user-home root with the most free space, if that is enough for the quota. */
	public File ged(long quota)
	{
		File best = null;
		long bestFree = -1;
		for (File root : ServerContext.UP())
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
	public void Jcd(String loginName, String hashedPassword, String alias, String email, String language, String type,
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
		if (bed().contains(loginName))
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
	 * Creates a user for the debug requests, as Jcd does: a user path of AUTO puts the home on the
	 * root ged picks for the quota. The serial number is not kept.
	 */
	public void Hcd(String loginName, String hashedPassword, String alias, String email, String language, String type,
			String timezone, String userPath, long quota, boolean oracle, boolean msSql, boolean msExchange,
			boolean lotusDomino, boolean lotusNotes, boolean mySql, boolean inFileDelta, boolean exchangeMailbox,
			long bandwidth, boolean shadowCopy, boolean nasClient, String notes, ArrayList contacts,
			boolean sendWelcomeMail, long exchangeMailboxQuota, String clientType, String serialNumber) throws IOException
	{
		if ("AUTO".equals(userPath))
		{
			userPath = ged(quota).getPath() + File.separator + loginName;
		}
		Jcd(loginName, hashedPassword, alias, email, language, type, timezone, userPath, quota, oracle, msSql, msExchange,
				lotusDomino, lotusNotes, mySql, inFileDelta, exchangeMailbox, nasClient, bandwidth, shadowCopy, notes, contacts,
				sendWelcomeMail, exchangeMailboxQuota, clientType, "", false, 0L, 0L, false, new ArrayList(), false);
	}

	/** Adds a backup set of type FILE, its other settings at their defaults, to the profile; returns its id. */
	public String fcd(ObsUser user, ArrayList changes) throws IOException
	{
		ObsUser old = new ObsUser(new File(user.getUserHome()));
		long id = System.currentTimeMillis();
		while (user.getBackupSet(Long.toString(id)) != null)
		{
			id++;
		}
		int number = user.getBackupSets().size() + 1;
		while (user.mi("BackupSet-" + number) != null)
		{
			number++;
		}
		od set = new od();
		set.Hf(Long.toString(id));
		set.Kf("BackupSet-" + number);
		set.set("Type", "FILE");
		user.getBackupSets().add(set);
		user.save();
		user.collectChanges(old, changes);
		return set.Jf();
	}

	/** Changes a user; a null value leaves its setting as it is. */
	public void Kcd(String loginName, String password, String alias, String language, String type, String timezone,
			String quota, String oracle, String msSql, String msExchange, String lotusDomino, String lotusNotes,
			String mySql, String inFileDelta, String exchangeMailbox, String nasClient, String bandwidth,
			String shadowCopy, String notes, ArrayList contacts, String appendContact, long exchangeMailboxQuota,
			String clientType, String status, ArrayList changes, String cdp) throws IOException
	{
		ObsUser user = Sid(loginName, true);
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
			user.ei().addAll(contacts);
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
	public void Wcd(String loginName, String status, ArrayList changes) throws IOException
	{
		ObsUser user = Sid(loginName, true);
		user.set("STATUS", status, changes);
		user.save();
	}

	/** Removes a user's profile and home directory. */
	public void Mcd(String loginName, ArrayList changes) throws IOException
	{
		ObsUser user = Sid(loginName, true);
		FileUtil.deleteTree(user.getUserHome());
		changes.add("User " + loginName + " removed");
	}

	/** Gives the user a new random password and returns it. */
	public String resetPassword(String loginName) throws IOException
	{
		String password = Long.toString(Math.abs(RANDOM.nextLong()), 36);
		ObsUser user = Sid(loginName, true);
		user.set("PASSWORD", StringUtil.hashPwd(password), null);
		user.save();
		return password;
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

	// The backup-set editor's changes. Each changes one backup set of the profile (the set must be
	// there), saves the profile, and adds the change lines from the profile as it was stored.

	/** Adds a selected source; one the set has already is not added twice. */
	public void addSelectedSource(ObsUser user, String backupSetId, String source, ArrayList changes)
	{
		ObsUser old = new ObsUser(new File(user.getUserHome()));
		ArrayList sources = getBackupSet(user, backupSetId).Tf();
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
		dn sharing = new dn();
		sharing.set("ID", Long.toString(System.currentTimeMillis()));
		sharing.set("Owner", user.getLoginName());
		sharing.set("Directory", directory);
		sharing.set("UserIDs", "");
		getBackupSet(user, backupSetId).ag().add(sharing);
		user.save();
	}

	/** Removes a filter; the filter form of the page it was removed from keeps no state of it. */
	public void removeFilter(EditFilterForm form, ObsUser user, String backupSetId, String filterId, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).Wf(), filterId, changes);
	}

	/** Removes a CDP filter, as removeFilter does a filter. */
	public void removeCdpFilter(EditFilterForm form, ObsUser user, String backupSetId, String filterId, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).Zj(), filterId, changes);
	}

	/** Removes a daily, weekly, monthly or custom schedule; the profile is saved when save is set. */
	public void removeSchedule(ObsUser user, String backupSetId, String scheduleId, ArrayList changes, boolean save)
	{
		ObsUser old = new ObsUser(new File(user.getUserHome()));
		od set = getBackupSet(user, backupSetId);
		for (ArrayList schedules : new ArrayList[] {set.vg(), set.ig(), set.lg(), set.Gg()})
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
		user.oi(backupSetId);
		saveChanges(user, old, changes);
	}

	/** Removes an allowed IP range by its id. */
	public void removeAllowedIps(ObsUser user, String backupSetId, String allowedIpId, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).Rg(), allowedIpId, changes);
	}

	public void removeSelectedSources(ObsUser user, String backupSetId, String source, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).Tf(), source, changes);
	}

	public void removeDeselectedSources(ObsUser user, String backupSetId, String source, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).Uf(), source, changes);
	}

	public void removeCdpSelectedSource(ObsUser user, String backupSetId, String source, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).Uj(), source, changes);
	}

	/** Removes a post-backup command by its id. */
	public void removePostCommand(ObsUser user, String backupSetId, String commandId, ArrayList changes)
	{
		removeItem(user, getBackupSet(user, backupSetId).Xg(), commandId, changes);
	}

	private static od getBackupSet(ObsUser user, String backupSetId)
	{
		od set = user.getBackupSet(backupSetId);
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
}
