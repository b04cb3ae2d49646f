package com.ixdaria.afc.bfs;

/**
 * What BackupSet.listFiles lists: the types of entry, each in turn (folders, then full files).
 */
public class ListOptions
{
	final String[] types = {"T", "F"};
}
