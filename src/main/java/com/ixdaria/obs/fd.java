package com.ixdaria.obs;

/**
 * A contact of a backup user: a name and an email address.
 */
public class fd
{
	private String name;
	private String email;

	public fd(String name, String email)
	{
		this.name = name;
		this.email = email;
	}

	/** the name */
	public String Xc()
	{
		return name;
	}

	/** the email address */
	public String Yc()
	{
		return email;
	}
}
