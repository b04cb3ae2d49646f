package com.ixdaria.afc.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

/**
 * Class is similar to GZIPOutputStream but is read-only.
 */
public class GZipReadInputStream
	extends FilterInputStream {

	private byte[] abBuffer = new byte[1024];
	/**
	 * nowrap=true makes the Deflater emit raw deflate data, so this class must supply the gzip
	 * header and trailer itself.
	 */
	private java.util.zip.Deflater def = new java.util.zip.Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private CRC32 crc;
	private boolean bStart = true;
	private boolean bReadEnded = false;
	private boolean bWriteEnded = false;
	private byte[] abHeader = null;
	private int iHdrRead = 0;
	private byte[] abTrailer = null;
	private int iTlrRead = 0;
	/**
	 * Uncompressed bytes taken from the source. The trailer stores the low 32 bits of this count.
	 */
	public long lTotalRawSize = 0;
	private String sFileName;
	private boolean bGenGZipHeader;
	private boolean bGenCRC;

	/**
	 * Constructor
	 *
	 * @param in InputStream
	 * @param crc CRC32
	 * @param bGenCRC boolean
	 * @param bGenGZipHeader boolean
	 */
	public GZipReadInputStream(InputStream in, CRC32 crc, boolean bGenCRC,
							   boolean bGenGZipHeader) {
		this(in, "", crc, bGenCRC, bGenGZipHeader);
	}

	/**
	 * Constructor
	 *
	 * @param in InputStream
	 * @param sFileName String
	 * @param crc CRC32
	 * @param bGenCRC boolean
	 * @param bGenGZipHeader boolean
	 */
	public GZipReadInputStream(InputStream in, String sFileName, CRC32 crc,
							   boolean bGenCRC, boolean bGenGZipHeader) {
		super(in);
		this.bGenGZipHeader = bGenGZipHeader;
		//If bGenGZipHeader is true, We must calculate the CRC since it's needed in the gzip file.
		this.bGenCRC = (bGenGZipHeader ? true : bGenCRC);
		this.sFileName = sFileName;
		this.crc = crc;
		// The caller's CRC32 is reset here and updated in place, so once the stream ends it holds
		// the checksum of all raw data read.
		crc.reset();
		def.reset();
	}

	/**
	 * Read a byte from the stream
	 *
	 * @return int
	 * @throws IOException
	 */
	public int read() throws IOException {
		byte[] abBuf = new byte[1];
		int iRead;
		// an empty header or trailer yields no byte; read on until a byte or the end
		while ((iRead = read(abBuf, 0, 1)) == 0) {
		}
		if (iRead == -1) {
			return -1;
		}
		return abBuf[0] & 0xff;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public long getReadSize() {
		return lTotalRawSize;
	}

	public void close() throws IOException
	{
		def.end();
		super.close();
	}

	/**
	 * Read a read b[]
	 *
	 * @param b byte[]
	 * @param offset int
	 * @param length int
	 * @return int
	 * @throws IOException
	 */
	public int read(byte[] b, int offset, int length) throws IOException {
		if (offset + length > b.length) {
			throw new IOException("[GZipReadInputStream.read] offset + length > arraysize. off=" + offset + "len=" +
								  length + "arraysize=" + b.length);
		}

		int iTW = 0;
		int iW = 0;
		// While the header is pending, a call returns only header bytes, never mixed with
		// compressed data. That count is 0 when the header is empty.
		if (bStart) {
			if (abHeader == null) {
				setZipHeader();
			}

			int i = 0;
			int iLen = abHeader.length;
			int iMaxDataLen = length;
			for (; iHdrRead + i < iLen && i < iMaxDataLen; i++) {
				b[offset + i] = abHeader[iHdrRead + i];
			}
			iHdrRead += i;
			if (iHdrRead == iLen) {
				bStart = false;
			}
			return Math.min(length, i);
		}
		else if (bWriteEnded) {
			return -1;
		}
		else if (length == 0) {
			return 0;
		}

		while (true) {

			// A zero result means the deflater needs input or has finished. It is refilled from
			// the source, or given finish() at end of input so the buffered data is flushed.
			if ( (iW = def.deflate(b, offset, length)) == 0) {
				if (bReadEnded) {
					break;
				}
				else {
					int iR = 0;
					if ( (iR = super.read(abBuffer, 0, abBuffer.length)) > 0) {
						lTotalRawSize += iR;

						// compute crc only when bGenCRC is true
						if (bGenCRC) {
							crc.update(abBuffer, 0, iR);
						}

						def.setInput(abBuffer, 0, iR);
						continue;
					}
					else {
						bReadEnded = true;
						def.finish();
						continue;
					}
				}
			}

			iTW += iW;

			// A short write leaves room in the caller's buffer, so the loop continues to fill the
			// rest.
			if (iW > 0 && iW < length) {
				offset += iW;
				length -= iW;
				continue;
			}
			else {
				break;
			}
		}

		// Nothing left after finish() means compression is complete, so the trailer always follows
		// the last compressed byte.
		if (iTW == 0) {
			if (abTrailer == null) {
				// The trailer is built lazily because the CRC and size are final only after the
				// source is exhausted.
				setZipTrailer();
			}

			int i = 0;
			int iLen = abTrailer.length;
			int iMaxDataLen = length;
			for (; iTlrRead + i < iLen && i < iMaxDataLen; i++) {
				b[offset + i] = abTrailer[iTlrRead + i];
			}
			iTlrRead += i;
			if (iTlrRead == iLen) {
				bWriteEnded = true;
			}
			return Math.min(length, i);
		}
		else {
			return iTW;
		}
	}

	private void setZipHeader() throws UnsupportedEncodingException {

		// return empty header when bGenGZipHeader is false. No need to set the fields.
		if (!bGenGZipHeader) {
			abHeader = new byte[0];
			return;
		}

		if (sFileName == null) {
			abHeader = new byte[10];
			abHeader[3] = 0;
		}
		else {
			byte[] abFileName = sFileName.getBytes("ISO8859_1");
			// The layout is 10 fixed bytes, the ISO-8859-1 name, then a zero terminator. Flag 8
			// marks the name as present.
			abHeader = new byte[10 + abFileName.length + 1];
			abHeader[3] = 8;
			System.arraycopy(abFileName, 0, abHeader, 10, abFileName.length);
			abHeader[10 + abFileName.length] = 0;
		}

		abHeader[0] = (byte) GZIPInputStream.GZIP_MAGIC;
		abHeader[1] = (byte) (GZIPInputStream.GZIP_MAGIC >> 8);
		abHeader[2] = (byte) (Deflater.DEFLATED & 0xff);
		abHeader[7] = 0; //MTIME
		abHeader[6] = 0;
		abHeader[5] = 0;
		abHeader[4] = 0;
		abHeader[8] = 0; //XFL
		abHeader[9] = 0; //OS
	}

	private void setZipTrailer() {

		// return empty trailer when bGenGZipHeader is false. No need to set the fields.
		if (!bGenGZipHeader) {
			abTrailer = new byte[0];
			return;
		}

		abTrailer = new byte[8];
		int iCrcValue = (int) crc.getValue();

		// gzip stores both trailer fields little-endian: the CRC first, then the size.
		abTrailer[0] = (byte) (iCrcValue & 0xff);
		abTrailer[1] = (byte) ( (iCrcValue >> 8) & 0xff);
		abTrailer[2] = (byte) ( (iCrcValue >> 16) & 0xff);
		abTrailer[3] = (byte) ( (iCrcValue >> 24) & 0xff);

		int iTotalRawSize = (int) (lTotalRawSize & 0xFFFFFFFF);
		abTrailer[4] = (byte) (iTotalRawSize & 0xff);
		abTrailer[5] = (byte) ( (iTotalRawSize >> 8) & 0xff);
		abTrailer[6] = (byte) ( (iTotalRawSize >> 16) & 0xff);
		abTrailer[7] = (byte) ( (iTotalRawSize >> 24) & 0xff);
	}
}
