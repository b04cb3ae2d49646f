package com.ixdaria.afc.cpf;

import org.w3c.dom.Element;

/**
 * The file size filter policy: while enabled, files larger than fileSizeLimit bytes are not
 * backed up.
 */
public class FileSizeFilterPolicy extends Policy
{
	public FileSizeFilterPolicy(Element pElement)
	{
		super(pElement);
	}

	public FileSizeFilterPolicy(FileSizeFilterPolicy pPolicy)
	{
		super(pPolicy);
	}

	public long getFileSizeLimit()
	{
		return getNumber("fileSizeLimit");
	}
}
