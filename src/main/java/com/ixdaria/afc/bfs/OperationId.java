package com.ixdaria.afc.bfs;

import java.util.UUID;

/**
 * The ids of operations on the store, which name an operation in its messages.
 */
public class OperationId
{
	/** A new id, unique. */
	public static String generate()
	{
		return UUID.randomUUID().toString();
	}
}
