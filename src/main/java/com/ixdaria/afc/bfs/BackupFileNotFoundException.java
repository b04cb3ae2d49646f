package com.ixdaria.afc.bfs;

/**
 * A backup set or backed-up file that the store does not hold.
 */
public class BackupFileNotFoundException extends BfsException
{
	public BackupFileNotFoundException(String message)
	{
		super(message);
	}
}
