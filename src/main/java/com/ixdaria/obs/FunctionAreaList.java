package com.ixdaria.obs;

import com.ixdaria.afc.cpf.FunctionArea;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The function areas of the products, as shipped in <obs.home>/conf/functionAreas.xml: the list
 * policy groups choose their function areas from.
 */
public class FunctionAreaList extends FunctionAreaSetting
{
	public FunctionAreaList(File pFile)
	{
		super(pFile);
	}

	/** the function areas of the product: OBM, ACB, OBS */
	public Collection getFunctionAreas(String pProduct)
	{
		Collection areas = new ArrayList();
		for (Iterator i = getFunctionAreas().iterator(); i.hasNext();)
		{
			FunctionArea area = (FunctionArea) i.next();
			if (pProduct.equals(area.getProduct()))
			{
				areas.add(area);
			}
		}
		return areas;
	}
}
