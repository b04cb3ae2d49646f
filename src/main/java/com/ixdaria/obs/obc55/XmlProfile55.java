package com.ixdaria.obs.obc55;

import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.obc52.XmlProfile52;

/**
 * The profile as a 5.5 client reads and sends it: the 5.2 form, from which the client's NOTES and
 * PERMISSION are read back as well.
 */
public class XmlProfile55 extends XmlProfile52
{
	public XmlProfile55(ObsUser user)
	{
		super(user);
	}

	public XmlProfile55(String xml)
	{
		super(xml);
	}

	public String getNotes()
	{
		return user.getNotes();
	}

	public String getPermission()
	{
		return user.getPermission();
	}
}
