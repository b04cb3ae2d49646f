package com.ixdaria.obs.www.restore;

import com.ixdaria.obs.ObsUser;

import java.io.Writer;

import lombok.SneakyThrows;

/**
 * The replies of the restore requests: <ROOT>, the entries, </ROOT>.
 */
public abstract class AbstractRestore
{
	// Used by the backup clients' tree request (obc.GetFileTreeInfoRqt).

	@SneakyThrows
	public static void writeStartTag(Writer writer)
	{
		writer.write("<ROOT>");
	}

	@SneakyThrows
	public static void writeEndTag(Writer writer)
	{
		writer.write("</ROOT>");
	}

	/** <ERROR CODE="code">message</ERROR> */
	@SneakyThrows
	public static void writeErrMsg(Writer writer, String code, String message)
	{
		writer.write("<ERROR CODE=\"" + ObsUser.escape(code) + "\">" + ObsUser.escape(message) + "</ERROR>");
	}
}
