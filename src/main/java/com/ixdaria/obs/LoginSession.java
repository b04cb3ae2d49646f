package com.ixdaria.obs;

/**
 * The session attribute "system": the system user logged on to the web console.
 */
public class LoginSession
{
	private final String loginName;
	private final String password;
	private final String role;

	public LoginSession(String loginName, String password, String role)
	{
		this.loginName = loginName;
		this.password = password;
		this.role = role;
	}

	public String getLoginName()
	{
		return loginName;
	}

	/** the password given at logon */
	public String getPassword()
	{
		return password;
	}

	/** admin for the system administrator */
	public String getRole()
	{
		return role;
	}
}
