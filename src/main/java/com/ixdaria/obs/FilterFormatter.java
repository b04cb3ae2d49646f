package com.ixdaria.obs;

import com.ixdaria.afc.cpf.GlobalFilterPolicy;

/**
 * The global filter policy manager: gives users the global filter policy of their policy groups,
 * checks it like the other kinds, and names the filters such a policy holds.
 */
public class FilterFormatter extends GroupPolicyManager
{
	public FilterFormatter()
	{
		super(GlobalFilterPolicy.class, "global filter policy");
	}

	/**
	 * The name of the filter with this id that a global filter policy holds for the product (OBM,
	 * ACB), backup set type (FILE, Lotus Domino, Lotus Notes) and mode (normal, cdp); "" when none
	 * does.
	 */
	public String formatFilterName(String pId, String pProduct, String pType, String pMode)
	{
		return findEntryName(pId, pProduct, pType.substring(pType.lastIndexOf(' ') + 1), pMode);
	}
}
