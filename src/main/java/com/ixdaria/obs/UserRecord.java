package com.ixdaria.obs;

/**
 * A system user: its login name, role (admin for the system administrator; other roles are
 * restricted by their policy groups), owner (the system user that created it, "" for none),
 * display name and current policy name.
 */
public class UserRecord
{
	private final String loginName;
	private final String role;
	private final String owner;
	private final String alias;
	private final String policyName;

	public UserRecord(String loginName, String role, String owner, String alias, String policyName)
	{
		this.loginName = loginName;
		this.role = role;
		this.owner = owner;
		this.alias = alias;
		this.policyName = policyName;
	}

	public String getLoginName()
	{
		return loginName;
	}

	public String getRole()
	{
		return role;
	}

	public String getOwner()
	{
		return owner;
	}

	public String getAlias()
	{
		return alias;
	}

	public String getPolicyName()
	{
		return policyName;
	}
}
