package com.ixdaria.afc.cpf;

import org.w3c.dom.Element;

/**
 * The shared backup user policy of system-user groups: while enabled, the members share the
 * backup users of the group.
 */
public class SharedBackupUserPolicy extends Policy
{
	public SharedBackupUserPolicy(Element pElement)
	{
		super(pElement);
	}

	public SharedBackupUserPolicy(SharedBackupUserPolicy pPolicy)
	{
		super(pPolicy);
	}
}
