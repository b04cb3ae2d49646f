/*
 * Alias policy that uses the server's custom host when one is set, otherwise a constant host, with
 * a constant path, length 4, and always enabled.
 */
package com.ixdaria.obs;

public class ShortAliasPolicy extends AliasPolicy
{

	ShortAliasPolicy(AliasOwner owner, AliasUrl url, AliasParameters params)
	{
		super(owner, url, params);
	}

	@Override
	public String getHost()
	{
		String s = ServerContext.getServerSettings().getCustomHost();
		// An empty custom host counts as unset and falls back to the constant.
		if (!"".equals(s))
			return s;
		else
			return Constants.SHORT_HOST;
	}

	@Override
	public String getPath()
	{
		return Constants.SHORT_PATH;
	}

	@Override
	public int getLength()
	{
		return 4;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

}
