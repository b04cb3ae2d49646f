package com.ixdaria.obs;

import com.ixdaria.afc.bfs.BfsException;

import java.util.HashMap;
import java.util.Map;

/**
 * The operations running on users' backup sets (e.g. an undelete), one at a time on a set, by its
 * name.
 */
public class BackupSetOperationManager
{
	private final Map<String, String> operations = new HashMap<String, String>();

	/** Registers the operation (its class and name) on the set; another one running there throws. */
	public synchronized void startOperation(String loginName, String backupSetId, String className, String name) throws BfsException
	{
		String running = operations.get(loginName + "\t" + backupSetId);
		if (running != null)
		{
			throw new BfsException("[BackupSetOperationManager] " + className + " cannot start: " + running + " is running on backup set " + backupSetId);
		}
		operations.put(loginName + "\t" + backupSetId, name);
	}

	/** Throws unless the operation of that name is the one running on the set. */
	public synchronized void checkOperation(String loginName, String backupSetId, String name) throws BfsException
	{
		if (!name.equals(operations.get(loginName + "\t" + backupSetId)))
		{
			throw new BfsException("[BackupSetOperationManager] " + name + " is not running on backup set " + backupSetId);
		}
	}

	/** Ends the operation of that name on the set. */
	public synchronized void endOperation(String loginName, String backupSetId, String name)
	{
		operations.remove(loginName + "\t" + backupSetId, name);
	}
}
