/*
 * Alias policy with length 8, a fixed path and always enabled; the host is the server's custom
 * host when set to a non-empty value, otherwise the medium default.
 */
package com.ixdaria.obs;

public class MediumAliasPolicy extends AliasPolicy
{

	MediumAliasPolicy(AliasOwner owner, AliasUrl url, AliasParameters params)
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
			return Constants.MEDIUM_HOST;
	}

	@Override
	public String getPath()
	{
		return Constants.MEDIUM_PATH;
	}

	@Override
	public int getLength()
	{
		return 8;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

}
