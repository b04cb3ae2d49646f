package com.ixdaria.obs;

import com.ixdaria.afc.cpf.User;

import java.util.Comparator;

/**
 * The orders that policy lists are kept in.
 */
public class PolicyDefaults
{
	/** users by login name */
	public static final Comparator USER_LIST_MODE = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return ((User) o1).getLoginName().compareTo(((User) o2).getLoginName());
		}
	};

	/** backup sets (od) by name */
	public static final Comparator BACKUP_SET_COMPARATOR = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return ((od) o1).Mf().compareTo(((od) o2).Mf());
		}
	};
}
