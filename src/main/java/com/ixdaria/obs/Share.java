package com.ixdaria.obs;

import org.w3c.dom.Element;

/**
 * A share of a backup set, kept as <Sharing ID Owner Directory UserIDs/>.
 */
public class Share extends ProfileElement
{
	Share()
	{
	}

	Share(Element element)
	{
		super(element);
	}

	/** ID */
	public String getId()
	{
		return get("ID");
	}

	/** Owner */
	public String getOwner()
	{
		return get("Owner");
	}

	/** Directory */
	public String getDirectory()
	{
		return get("Directory");
	}

	/** UserIDs, the users it is shared to */
	public String getUserIds()
	{
		return get("UserIDs");
	}
}
