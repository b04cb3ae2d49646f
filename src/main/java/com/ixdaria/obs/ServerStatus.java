package com.ixdaria.obs;

/**
 * Whether the server serves backup clients.
 */
public class ServerStatus
{
	/** Blocked while the server has not started. */
	public boolean isBlocked()
	{
		try
		{
			ServerContext.ensureReady();
			return false;
		}
		catch (IllegalStateException e)
		{
			return true;
		}
	}
}
