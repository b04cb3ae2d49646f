package com.ixdaria.obs;

import com.ixdaria.afc.cpf.User;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The users' effective policies as PolicyControlManager last built them, by login name.
 */
public class UserPolicyCache
{
	private final Map<String, User> users = new LinkedHashMap<String, User>();

	public synchronized User find(String pLoginName)
	{
		return users.get(pLoginName);
	}

	public synchronized void update(User pUser)
	{
		users.put(pUser.getLoginName(), pUser);
	}

	public synchronized Collection<User> getUsers()
	{
		return users.values();
	}
}
