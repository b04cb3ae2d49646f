package com.ixdaria.stubs;

import com.ixdaria.obs.AdInfo;

/**
 * Stand-in for the advertising service, the outside server that gives backup clients the
 * advertisements to show and counts them; it is not part of this build. This one has no ads.
 */
public class AdServer
{
	/** the advertisement after the one with this id for the user: none */
	public AdInfo nextAd(String adId, String loginName)
	{
		return null;
	}

	/** counts an advertisement shown */
	public void hit(String adId, String loginName, String clientAddress)
	{
	}
}
