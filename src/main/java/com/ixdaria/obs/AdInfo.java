package com.ixdaria.obs;

import java.io.IOException;
import java.io.Writer;

/**
 * An advertisement of the advertising service: its id, the text a client shows, and the address a
 * click leads to (none: the client counts no clicks).
 */
public class AdInfo
{
	private final String id;
	private final String text;
	private final String trackingUrl;

	public AdInfo(String id, String text, String trackingUrl)
	{
		this.id = id;
		this.text = text;
		this.trackingUrl = trackingUrl;
	}

	public String getId()
	{
		return id;
	}

	public boolean hasTrackingUrl()
	{
		return trackingUrl != null && trackingUrl.length() > 0;
	}

	/** Writes <Advertisement id="" clickUrl="">text</Advertisement>; escaped: the text is XML already. */
	public void writeAd(Writer writer, boolean escaped, String clickUrl) throws IOException
	{
		writer.write("<Advertisement id=\"" + ObsUser.escape(id) + "\" clickUrl=\"" + ObsUser.escape(clickUrl) + "\">"
				+ (escaped ? text : ObsUser.escape(text)) + "</Advertisement>");
	}
}
