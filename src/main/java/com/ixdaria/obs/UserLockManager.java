package com.ixdaria.obs;

import java.util.HashMap;
import java.util.Map;

/**
 * One lock per backup user. A holder that has the lock may take it again; a release by any other
 * holder does nothing.
 */
public class UserLockManager
{
	private final Map<String, String> holders = new HashMap<String, String>();

	/** Waits until the user's lock is free or already the holder's; false when interrupted. */
	public synchronized boolean lock(String loginName, String holder, String debugTag, String threadName)
	{
		try
		{
			while (holders.containsKey(loginName) && !holder.equals(holders.get(loginName)))
			{
				wait();
			}
		}
		catch (InterruptedException e)
		{
			return false;
		}
		holders.put(loginName, holder);
		return true;
	}

	public synchronized void unlock(String loginName, String holder, String debugTag, String threadName)
	{
		if (holder.equals(holders.get(loginName)))
		{
			holders.remove(loginName);
			notifyAll();
		}
	}
}
