package com.ixdaria.obs;

import java.util.Iterator;

/**
 * An iterator over a listing that its caller closes when done.
 */
public interface ClosableIterator extends Iterator<Object>
{
	void close();
}
