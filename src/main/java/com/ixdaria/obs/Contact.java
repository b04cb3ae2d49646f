package com.ixdaria.obs;

/**
 * A contact of a backup user: a name and an email address.
 */
public class Contact
{
	private String name;
	private String email;

	public Contact(String name, String email)
	{
		this.name = name;
		this.email = email;
	}

	/** the name */
	public String getName()
	{
		return name;
	}

	/** the email address */
	public String getEmail()
	{
		return email;
	}
}
