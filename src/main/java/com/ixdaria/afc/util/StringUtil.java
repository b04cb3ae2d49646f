package com.ixdaria.afc.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class StringUtil
{
	/** Replaces every literal occurrence of sFrom in sSource with sTo. */
	public static String StringReplace(String sSource, String sFrom, String sTo)
	{
		if (sSource == null || sFrom == null || sFrom.length() == 0)
		{
			return sSource;
		}
		StringBuffer sb = new StringBuffer();
		int iStart = 0;
		int iPos;
		while ((iPos = sSource.indexOf(sFrom, iStart)) != -1)
		{
			sb.append(sSource, iStart, iPos).append(sTo);
			iStart = iPos + sFrom.length();
		}
		return sb.append(sSource.substring(iStart)).toString();
	}

	/** Splits on the literal separator, keeping empty tokens: "\\\\a\\b" on "\\" gives "", "", "a", "b". */
	public static String[] split(String sSource, String sSeparator)
	{
		List<String> tokens = new ArrayList<String>();
		int iStart = 0;
		int iPos;
		while ((iPos = sSource.indexOf(sSeparator, iStart)) != -1)
		{
			tokens.add(sSource.substring(iStart, iPos));
			iStart = iPos + sSeparator.length();
		}
		tokens.add(sSource.substring(iStart));
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * The form a password is sent and kept in where it must be read back: ROT47, each character from
	 * '!' to '~' moved 47 places round that range. Scrambling twice gives the password again.
	 */
	public static String scramblePwd(String sPassword)
	{
		StringBuffer sb = new StringBuffer();
		for (char c : sPassword.toCharArray())
		{
			sb.append(c >= '!' && c <= '~' ? (char) ('!' + (c - '!' + 47) % 94) : c);
		}
		return sb.toString();
	}

	/** The form a password is kept in: the hex SHA-256 of its UTF-8 bytes. */
	public static String hashPwd(String sPassword)
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(sPassword.getBytes("UTF-8")))
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
