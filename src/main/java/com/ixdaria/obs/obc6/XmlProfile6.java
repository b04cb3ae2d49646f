package com.ixdaria.obs.obc6;

import com.ixdaria.obs.ObsUser;
import com.ixdaria.obs.obc55.XmlProfile55;

/**
 * The profile as a 6 client reads it: the 5.5 form, whose USER element carries the server's VERSION.
 */
public class XmlProfile6 extends XmlProfile55
{
	public XmlProfile6(ObsUser user)
	{
		super(user);
	}
}
