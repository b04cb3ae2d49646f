package com.ixdaria.obs;

/**
 * Who a request acts on, and what a system user may reach.
 */
public class AccessController
{
	/**
	 * The id of the user a request names by login name and owner. Login names are unique in the
	 * user store, so the id is the login name.
	 */
	public static String resolveUserId(String pLoginName, String pOwner)
	{
		return pLoginName;
	}

	/** whether the system user has the admin role (the system administrator has) */
	public boolean isSystemAdmin(String pLoginName)
	{
		UserRecord record = ServerContext.getSystemUserManager().findUserRecord(pLoginName, false);
		return record != null && "admin".equals(record.getRole());
	}

	/** whether the logged-on system user may reach what the owner holds: the owner is itself or a system user it owns */
	public boolean canAccessOwner(LoginSession pSession, String pOwner)
	{
		UserRecord record = ServerContext.getSystemUserManager().findUserRecord(pSession.getLoginName(), false);
		return record != null && ServerContext.getSystemUserManager().canManage(record, pOwner);
	}
}
