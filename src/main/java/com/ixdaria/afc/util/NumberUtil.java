/*
 * Converts between numbers and display text or big-endian bytes: it rounds floats, formats byte
 * counts with G, M or k suffixes in steps of 1024, and packs or unpacks shorts, ints and longs
 * most significant byte first.
 */
package com.ixdaria.afc.util;

import java.text.NumberFormat;

public class NumberUtil
{
	private static long lLastUniqueID = System.currentTimeMillis();

	public static final float round(float f, final int iDigitAfterDecimal)
	{
	 	// Scales up, rounds to the nearest whole number, then scales back: round(3.14159f, 2)
	 	// gives 314.159, then 314, then 3.14; float precision limits large values.
	 	f = (float)Math.pow(10, iDigitAfterDecimal) * f;
	 	float fDiv = (float)Math.pow(10, iDigitAfterDecimal);
	 	return Math.round(f) / fDiv;
	}

	public static final String toCompStyle(final long iPlainSize, final int iDigitAfterDecimal)
	{
		return toCompStyle(iPlainSize, iDigitAfterDecimal, 0);
	}

	public static final String toCompStyle(long iPlainSize, final int iDigitAfterDecimal, final int iMinDigitAfterDecimal)
	{
		// The default-locale formatter chooses the decimal and grouping marks, so output varies by
		// locale; the maximum digits cap rounding and the minimum digits force trailing zeros.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(iDigitAfterDecimal);
		nf.setMinimumFractionDigits(iMinDigitAfterDecimal);

		// Use the absolute value because a negative value may be used.
		// For gb
		if (Math.abs(iPlainSize) >= 1024 * 1024 * 1024)
		{
			// The divisor is a float, so the division is not integer division; 1610612736 with 2
			// digits formats 1.5 and gives "1.5G".
			float f = iPlainSize / (1024 * 1024 * 1024f);
			return new StringBuffer().append(nf.format(f)).append("G").toString();
		}
		// For mb
		else if (Math.abs(iPlainSize) >= 1024 * 1024)
		{
			float f = iPlainSize / (1024 * 1024f);
			return new StringBuffer().append(nf.format(f)).append("M").toString();
		}
		// For kb
		else if (Math.abs(iPlainSize) >= 1024)
		{
			float f = iPlainSize / 1024f;
			return new StringBuffer().append(nf.format(f)).append("k").toString();
		}
		// For b
		else
		{
			return Long.toString(iPlainSize);
		}
	}

	/**
	 * This function convert a plain file size to compact style file size, e.g.,
	 * 1024 => 1k, 1000 => 1000, 1572864 => 1.5M.
	 *
	 * @param iPlainSize
	 *            long
	 * @return String the compact style size.
	 */
	public static final String toCompStyle(long iPlainSize)
	{
		NumberFormat nf = NumberFormat.getInstance();

		// Use the absolute value because a negative value may be used.
		// For gb
		if (Math.abs(iPlainSize) >= 1024 * 1024 * 1024)
		{
			float f = iPlainSize / (1024 * 1024 * 1024f);
			nf.setMaximumFractionDigits(2);

			return new StringBuffer().append(nf.format(f)).append("G").toString();
		}
		// For mb
		else if (Math.abs(iPlainSize) >= 1024 * 1024)
		{
			float f = iPlainSize / (1024 * 1024f);
			nf.setMaximumFractionDigits(2);

			return new StringBuffer().append(nf.format(f)).append("M").toString();
		}
		// For kb
		else if (Math.abs(iPlainSize) >= 1024)
		{
			float f = iPlainSize / 1024f;
			// Kilobytes keep one fraction digit, so 1536 gives "1.5k", while 1000 stays below 1024
			// and prints "1000".
			nf.setMaximumFractionDigits(1);

			return new StringBuffer().append(nf.format(f)).append("k").toString();
		}
		// For b
		else
		{
			return Long.toString(iPlainSize);
		}
	}

	public static final byte[] toBytes(short i)
	{
		byte[] result = new byte[2];

		// Big-endian: toBytes((short)0x1234) gives {0x12, 0x34}.
		result[0] = (byte) ( (i >> 8) & 0xFF);
		result[1] = (byte) ( (i) & 0xFF);

		return result;
	}

	public static final byte[] toBytes(int i)
	{
		byte[] result = new byte[4];

		result[0] = (byte) ( (i >> 24) & 0xFF);
		result[1] = (byte) ( (i >> 16) & 0xFF);
		result[2] = (byte) ( (i >> 8) & 0xFF);
		result[3] = (byte) ( (i) & 0xFF);

		return result;
	}

	public static final byte[] toBytes(long i)
	{
		byte[] result = new byte[8];

		// Most significant byte first, as in the int and short versions.
		result[0] = (byte) ( (i >> 56) & 0xFF);
		result[1] = (byte) ( (i >> 48) & 0xFF);
		result[2] = (byte) ( (i >> 40) & 0xFF);
		result[3] = (byte) ( (i >> 32) & 0xFF);
		result[4] = (byte) ( (i >> 24) & 0xFF);
		result[5] = (byte) ( (i >> 16) & 0xFF);
		result[6] = (byte) ( (i >> 8) & 0xFF);
		result[7] = (byte) ( (i) & 0xFF);

		return result;
	}

	public static final short parseShort(byte[] ab, int iOffset)
	{
		// A null array, or fewer than two bytes from iOffset, yields 0, which callers can't tell
		// from a stored zero.
		if (ab == null)
		{
			return 0;
		}
		else if (ab.length - iOffset < 2)
		{
			return 0;
		}

		int num1 = ab[iOffset];
		if (num1 < 0)
		{
			// Adding 256 turns the signed byte back into 0..255, so {0x12, (byte)0xFF} gives
			// 0x12FF, which is 4863.
			num1 += 256;
		}

		int num2 = ab[iOffset + 1];
		if (num2 < 0)
		{
			num2 += 256;
		}
		return (short) ( (num1 << 8) + (num2));
	}

	public static final int parseInt(byte[] ab)
	{
		return parseInt(ab, 0);
	}

	public static final int parseInt(byte[] ab, int iOffset)
	{
		if (ab == null)
		{
			return 0;
		}
		else if ((ab.length - iOffset) < 4)
		{
			return 0;
		}

		int num1 = ab[iOffset];
		if (num1 < 0)
		{
			num1 += 256;
		}

		int num2 = ab[iOffset + 1];
		if (num2 < 0)
		{
			num2 += 256;
		}

		int num3 = ab[iOffset + 2];
		if (num3 < 0)
		{
			num3 += 256;
		}

		int num4 = ab[iOffset + 3];
		if (num4 < 0)
		{
			num4 += 256;
		}

		// A top byte of 128 or more shifts into the sign bit, so {FF, FF, FF, FE} gives -2,
		// matching what toBytes(int) wrote.
		return (num1 << 24) + (num2 << 16) + (num3 << 8) + (num4);
	}
}
