/*
 * Alias policy with length 12, a fixed path, always enabled and secure; its host is the server's
 * custom host when that setting is non-empty, otherwise the long default host.
 */
package com.ixdaria.obs;

public class LongAliasPolicy extends AliasPolicy
{

	LongAliasPolicy(AliasOwner owner, AliasUrl url, AliasParameters params)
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
			return Constants.LONG_HOST;
	}

	@Override
	public String getPath()
	{
		return Constants.LONG_PATH;
	}

	@Override
	public int getLength()
	{
		return 12;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public boolean isSecure()
	{
		return true;
	}

}
