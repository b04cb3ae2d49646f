package com.ixdaria.obs;

import java.io.File;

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
}
