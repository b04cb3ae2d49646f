/*
 * Checks that reading a GZipReadInputStream yields gzip data of its source. GZIPInputStream
 * inflates it back to the input, and the read count and the given CRC32 match the input. A
 * zero-length read made right after the 10-byte header loses nothing.
 */
package com.ixdaria.afc.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

class GZipReadInputStreamTest
{
	@Test
	void whatItYieldsInflatesBackToTheInput() throws Exception
	{
		byte[] data = new byte[100000];
		new Random(1).nextBytes(data);
		// The first half is zeros and the rest random, so the stream packs both highly
		// compressible and incompressible data.
		System.arraycopy(new byte[50000], 0, data, 0, 50000);
		CRC32 crc = new CRC32();
		GZipReadInputStream gzip = new GZipReadInputStream(new ByteArrayInputStream(data), "data.bin", crc, false, true);
		byte[] packed = readAll(gzip);
		assertArrayEquals(data, readAll(new GZIPInputStream(new ByteArrayInputStream(packed))));
		assertEquals(data.length, gzip.getReadSize());
		CRC32 expected = new CRC32();
		expected.update(data);
		assertEquals(expected.getValue(), crc.getValue());
	}

	@Test
	void aReadOfNoBytesAfterTheHeaderLosesNoData() throws Exception
	{
		byte[] data = new byte[5000];
		new Random(2).nextBytes(data);
		GZipReadInputStream gzip = new GZipReadInputStream(new ByteArrayInputStream(data), null, new CRC32(), false, true);
		byte[] header = new byte[10];
		// The first read takes exactly the 10-byte gzip header, with no file name given.
		assertEquals(10, gzip.read(header));
		// A zero-length read returns 0. The rest must still decode to all 5000 bytes once joined
		// to the header.
		assertEquals(0, gzip.read(new byte[1], 0, 0));
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		packed.write(header);
		packed.write(readAll(gzip));
		assertArrayEquals(data, readAll(new GZIPInputStream(new ByteArrayInputStream(packed.toByteArray()))));
	}

	private static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An odd buffer size makes reads end at varied offsets.
		byte[] buffer = new byte[777];
		for (int n; (n = in.read(buffer)) != -1;)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
