package com.ixdaria.afc.bfs;

import java.io.IOException;

/**
 * A failure of the backup file store.
 */
public class BfsException extends IOException
{
	public BfsException(String message)
	{
		super(message);
	}
}
