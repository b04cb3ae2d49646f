package com.ixdaria.obs;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A list of users in which indexOf finds the first user the comparator holds equal.
 */
public class UserCollection extends ArrayList
{
	private final Comparator comparator;

	public UserCollection(Comparator comparator)
	{
		this.comparator = comparator;
	}

	public int indexOf(Object o)
	{
		for (int i = 0; i < size(); i++)
		{
			if (comparator.compare(get(i), o) == 0)
			{
				return i;
			}
		}
		return -1;
	}
}
