package com.ixdaria.stubs;

import com.ixdaria.obs.e;

import java.io.IOException;

/**
 * Stand-in for the licence server, the outside server that checks a server's licence key and
 * grants the licence it stands for; it is not part of this build. This one grants none: it refuses
 * every key, so the server runs without a valid licence.
 */
public class LicenseServer
{
	public e check(String key) throws IOException
	{
		throw new IOException("The licence server refused the licence key.");
	}
}
