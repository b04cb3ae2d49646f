package com.ixdaria.afc.bfs;

/**
 * The lengths of the suffixes a restore selection ends with (see www.restore.obm55.StartRestore):
 * the job "Current", "ALL" (every version), or a job id yyyy-MM-dd-HH-mm-ss.
 */
public class BfsConstants
{
	public static final int CURRENT_SUFFIX_LENGTH = "Current".length();
	public static final int ALL_SUFFIX_LENGTH = "ALL".length();
	public static final int TIMESTAMP_SUFFIX_LENGTH = "yyyy-MM-dd-HH-mm-ss".length();
}
