package com.ixdaria.afc.bfs;

/**
 * What a deletion in the store removed.
 */
public class DeleteResult
{
	private final DeleteSummary summary = new DeleteSummary();

	public DeleteSummary getSummary()
	{
		return summary;
	}
}
