package com.ixdaria.obs;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream a download (a client installer) is written to: the response's, written through in
 * blocks.
 */
public class DownloadOutputStream extends FilterOutputStream
{
	public DownloadOutputStream(OutputStream out)
	{
		super(out);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
	}
}
