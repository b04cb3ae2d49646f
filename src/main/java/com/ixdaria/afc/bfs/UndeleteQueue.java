package com.ixdaria.afc.bfs;

import java.util.ArrayList;

import lombok.Getter;

/**
 * An undelete of files and folders deleted in the web console: what the entries it brought back
 * add to the usage counters, and the failures of single entries (exceptions), which do not stop
 * the others.
 */
@Getter
public class UndeleteQueue
{
	private final UndeleteResult result = new UndeleteResult();
	private final ArrayList errors = new ArrayList();
}
