package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The system users and their owners: the system administrator of obs.xml's server section (role
 * admin, no owner) and the systemUser elements of its settings section. Backup users have no
 * owner.
 */
public class SystemUserManager
{
	private Collection<UserRecord> getRecords()
	{
		Collection<UserRecord> records = new ArrayList<UserRecord>();
		String admin = ServerContext.getServerConfig().getAdminLoginName();
		records.add(new UserRecord(admin, "admin", "", admin, ""));
		records.addAll(ServerContext.getSettingSection().getSystemUsers());
		return records;
	}

	/** the system user with this login name, or null */
	public UserRecord findUserRecord(String pLoginName, boolean pIgnoreCase)
	{
		for (UserRecord record : getRecords())
		{
			if (pIgnoreCase ? record.getLoginName().equalsIgnoreCase(pLoginName) : record.getLoginName().equals(pLoginName))
			{
				return record;
			}
		}
		return null;
	}

	/** the system user with this login name under the owner (any owner when none is given), or null */
	public UserRecord findSystemUser(String pLoginName, String pOwner)
	{
		UserRecord record = findUserRecord(pLoginName, false);
		return record == null || pOwner == null || "".equals(pOwner) || pOwner.equals(record.getOwner()) ? record : null;
	}

	/** the login name of the user's owner: a system user's owner ("" for none), else the system administrator */
	public String getOwnerLoginName(String pLoginName)
	{
		UserRecord record = findUserRecord(pLoginName, false);
		return record == null ? ServerContext.getServerConfig().getAdminLoginName() : record.getOwner();
	}

	/** the owner's system user, or null */
	public UserRecord getOwnerRecord(String pLoginName)
	{
		return findUserRecord(getOwnerLoginName(pLoginName), false);
	}

	/** a system user's display name, else the login name */
	public String getDisplayName(String pLoginName)
	{
		UserRecord record = findUserRecord(pLoginName, false);
		return record == null || "".equals(record.getAlias()) ? pLoginName : record.getAlias();
	}

	/** whether the login is the system user itself or one it owns, directly or through other owners */
	public boolean canManage(UserRecord pManager, String pLoginName)
	{
		Collection<String> seen = new ArrayList<String>();
		for (String login = pLoginName; !"".equals(login) && !seen.contains(login); login = getOwnerLoginName(login))
		{
			if (login.equals(pManager.getLoginName()))
			{
				return true;
			}
			seen.add(login);
		}
		return false;
	}

	/** the name the log lines of a backup user's requests carry: the user's id for the key (AccessController) */
	public static String getLogFileName(String loginName, String key)
	{
		return AccessController.resolveUserId(loginName, key);
	}
}
