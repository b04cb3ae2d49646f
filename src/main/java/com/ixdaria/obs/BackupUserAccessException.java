package com.ixdaria.obs;

/**
 * A backup user, or a policy group, that the owner of a backup-user group does not manage.
 */
public class BackupUserAccessException extends PolicyConflictException
{
	public BackupUserAccessException(String user, String userGroup, String owner, String groupOwner)
	{
		super("[Error] {0}{2} has no access to user group {1} of {3}", user, userGroup, owner, groupOwner);
	}
}
