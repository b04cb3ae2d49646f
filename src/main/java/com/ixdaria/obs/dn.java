package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A share of a backup set, kept as <Sharing ID Owner Directory UserIDs/>.
 */
public class dn extends ProfileElement
{
	dn()
	{
	}

	dn(Element element)
	{
		super(element);
	}

	/** ID */
	public String qr()
	{
		return get("ID");
	}

	/** Owner */
	public String sr()
	{
		return get("Owner");
	}

	/** Directory */
	public String ur()
	{
		return get("Directory");
	}

	/** UserIDs, the users it is shared to */
	public String xr()
	{
		return get("UserIDs");
	}
}
