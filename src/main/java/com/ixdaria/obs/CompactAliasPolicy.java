/*
 * Alias policy with length 5, a fixed path and always enabled; its host is the server's custom
 * host when that setting is non-empty, otherwise the compact default host.
 */
package com.ixdaria.obs;

public class CompactAliasPolicy extends AliasPolicy
{

	CompactAliasPolicy(AliasOwner owner, AliasUrl url, AliasParameters params)
	{
		super(owner, url, params);
	}

	@Override
	public String getHost()
	{
		String s = ServerContext.getServerSettings().getCustomHost();
		if (!"".equals(s))
			return s;
		else
			return Constants.COMPACT_HOST;
	}

	@Override
	public String getPath()
	{
		return Constants.COMPACT_PATH;
	}

	@Override
	public int getLength()
	{
		return 5;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

}
