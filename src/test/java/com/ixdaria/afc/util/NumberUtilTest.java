/*
 * Checks NumberUtil's compact size text, which scales by 1024, float rounding, and big-endian
 * conversion between numbers and bytes.
 */
package com.ixdaria.afc.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.NumberFormat;

import org.junit.jupiter.api.Test;

class NumberUtilTest
{
	@Test
	void compactStyleScalesBy1024()
	{
		// The decimal separator comes from the default locale, so the expected text uses it.
		char point = ((java.text.DecimalFormat) NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
		// 1572864 is 1.5 × 1024 × 1024, so it gives 1.5M. 1023 is below 1024 and stays unscaled.
		assertEquals("1" + point + "5M", NumberUtil.toCompStyle(1572864, 2));
		assertEquals("-2k", NumberUtil.toCompStyle(-2048, 2));
		assertEquals("1023", NumberUtil.toCompStyle(1023, 2));
		assertEquals("2" + point + "00G", NumberUtil.toCompStyle(2L << 30, 2, 2));
		assertEquals(1.23f, NumberUtil.round(1.2345f, 2));
	}

	@Test
	void bytesAreBigEndianAndParseBack()
	{
		assertArrayEquals(new byte[] {0x12, 0x34}, NumberUtil.toBytes((short) 0x1234));
		assertArrayEquals(new byte[] {0, 0, 0, 1}, NumberUtil.toBytes(1));
		assertEquals(256, NumberUtil.parseInt(new byte[] {0, 0, 1, 0}));
		assertEquals(-5, NumberUtil.parseInt(NumberUtil.toBytes(-5)));
		assertEquals((short) 0x1234, NumberUtil.parseShort(new byte[] {9, 0x12, 0x34}, 1));
		// An array too short for an int parses as 0.
		assertEquals(0, NumberUtil.parseInt(new byte[] {1, 2}, 0));
	}
}
