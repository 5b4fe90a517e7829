package com.weltetia.jdpush.util;

/**
 * Two-byte big-endian numbers, as the length and command fields of a protocol frame.
 */
public class NumberUtil {

	public static byte[] get2ByteArray(short value) {
		// The high byte comes first: 0x1234 gives {0x12, 0x34}.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static short getShortArray(byte[] bytes) {
		// Masking with 0xff keeps a negative byte from sign-extending, so {0x00, 0x80} gives 128.
		// Only the first two bytes are read, and values above 0x7FFF come back negative.
		return (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
	}
}
