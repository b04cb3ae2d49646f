package com.ixdaria.obs;

/**
 * A group of users named in the server section of obs.xml, <group email=""/>.
 */
public class MailGroup
{
	private final String email;

	MailGroup(String email)
	{
		this.email = email;
	}

	/** the group's e-mail address */
	public String getEmail()
	{
		return email;
	}
}
