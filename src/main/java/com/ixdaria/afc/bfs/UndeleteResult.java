package com.ixdaria.afc.bfs;

/**
 * What an undelete adds to the usage counters: the files brought back into Current (data) and into
 * retention, their number, original size and stored (compressed) size.
 */
public class UndeleteResult
{
	public long dataFileCount;
	public long dataSize;
	public long compressedDataSize;
	public long retentionFileCount;
	public long retentionSize;
	public long compressedRetentionSize;
}
