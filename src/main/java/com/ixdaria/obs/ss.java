package com.ixdaria.obs;

/**
 * A group of users named in the server section of obs.xml, <group email=""/>.
 */
public class ss
{
	private final String email;

	ss(String email)
	{
		this.email = email;
	}

	/** the group's e-mail address */
	public String Zod()
	{
		return email;
	}
}
