/*
 * Packs and unpacks 32-bit ints and 64-bit longs to and from byte arrays in little-endian order,
 * with the lowest byte at the lowest index, so each reader undoes the matching writer.
 */
package com.brinora.util;

public class ByteUtils {

	public static final int byteArrayToInt(byte[] b) {
		return byteArrayToInt(b, 0);
	}

	public static final int byteArrayToInt(byte[] b, int offset) {
		int i = 0;
		for (int j = 0; j < 4; j++) {
			// Masking with 0xff stops a negative byte from sign-extending over the higher bytes;
			// e.g. bytes {0x78, 0x56, 0x34, 0x12} give 0x12345678.
			int x = (b[offset + j] & 0xff);
			x = x << (j * 8);
			i = i | x;
		}
		return i;
	}

	public static final long byteArrayToLong(byte[] b, int offset) {
		long i = 0;
		for (int j = 0; j < 8; j++) {
			long x = (b[offset + j] & 0xff);
			x = x << (j * 8);
			i = i | x;
		}
		return i;
	}

	public static final void intToByteArray(byte[] b, int offset, int i) {
		for (int j = 0; j < 4; j++) {
			int x = (i >> ((j) * 8)) & 0xff;
			b[offset + j] = (byte) x;
		}
	}

	public static final byte[] intToByteArray(int value) {
		byte[] b = new byte[4];
		b[3] = (byte) ((value & 0xff000000) >> 24);
		b[2] = (byte) ((value & 0x00ff0000) >> 16);
		b[1] = (byte) ((value & 0x0000ff00) >> 8);
		b[0] = (byte) (value & 0x000000ff);
		return b;
	}


	public static final void longToByteArray(byte[] b, int offset, long i) {
		for (int j = 0; j < 8; j++) {
			b[offset + j] = (byte) ((i >> (j * 8)) & 0xffl);
		}
	}

}
