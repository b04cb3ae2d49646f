package com.ixdaria.obs.obc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a backup client's request body into its values (ObcRequest.Param).
 */
public class RequestBlock
{
	public ObcRequest.Param readParam(InputStream in) throws IOException
	{
		ObcRequest.Param param = new ObcRequest.Param();
		param.parse(in);
		return param;
	}
}
