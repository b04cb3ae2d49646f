package com.ixdaria.obs;

/**
 * Who a request acts on.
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
}
