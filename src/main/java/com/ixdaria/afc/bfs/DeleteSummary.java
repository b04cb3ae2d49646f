package com.ixdaria.afc.bfs;

/**
 * The change a deletion makes to the usage counters: counts and sizes of the files removed from
 * Current (data) and from retention, as negative numbers.
 */
public class DeleteSummary
{
	public long dataCount;
	public long dataSize;
	public long dataOriginalSize;
	public long retentionCount;
	public long retentionSize;
	public long retentionOriginalSize;
}
