package com.ixdaria.obs;

import com.ixdaria.stubs.AdServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The advertisements backup clients show, from the advertising service; the hits (ads shown)
 * are kept until flush() hands them to it.
 */
public class AdManager
{
	private final AdServer server;
	private final List<String[]> hits = new ArrayList<String[]>();

	public AdManager(AdServer server)
	{
		this.server = server;
	}

	/** The advertisement after the one with this id ("" or null: the first) for the user; null when there is none. */
	public AdInfo getAd(String adId, ObsUser user)
	{
		return server.nextAd(adId, user.getLoginName());
	}

	public synchronized void recordHit(String adId, String loginName, String clientAddress)
	{
		hits.add(new String[] {adId, loginName, clientAddress});
	}

	public synchronized void flush()
	{
		for (String[] hit : hits)
		{
			server.hit(hit[0], hit[1], hit[2]);
		}
		hits.clear();
	}
}
