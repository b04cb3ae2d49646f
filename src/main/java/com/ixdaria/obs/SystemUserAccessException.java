package com.ixdaria.obs;

/**
 * A system user, or a policy group, that the owner of a system-user group does not manage.
 */
public class SystemUserAccessException extends PolicyConflictException
{
	public SystemUserAccessException(String user, String userGroup, String owner, String groupOwner)
	{
		super("[Error] {0}{2} has no access to user group {1} of {3}", user, userGroup, owner, groupOwner);
	}
}
