/*
 * Collects function areas in the order they are added and writes them as one XML setting document
 * in UTF-8, each area rendering its own element into the shared builder.
 */
package com.ixdaria.obx.cxp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The function areas sent to a backup client: <setting><FunctionArea .../>...</setting>, UTF-8.
 */
public class FunctionAreaSettingObc
{
	private final List<FunctionAreaObc> areas = new ArrayList<FunctionAreaObc>();

	public void addFunctionArea(FunctionAreaObc area)
	{
		areas.add(area);
	}

	public void write(OutputStream out) throws IOException
	{
		StringBuilder xml = new StringBuilder("<setting>");
		for (FunctionAreaObc area : areas)
		{
			area.write(xml);
		}
		// The document is built in full before the single write, and the flush pushes it out
		// without closing the stream.
		out.write(xml.append("</setting>").toString().getBytes("UTF-8"));
		out.flush();
	}
}
