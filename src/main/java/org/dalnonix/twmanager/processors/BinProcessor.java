/*
 * Low-level helpers that records use to move values in and out of fixed byte blocks. Strings are
 * zero-terminated UTF-8. Integers are four bytes, least significant byte first. Dates are stored
 * as seconds but handled as milliseconds. The item processors extend this class and call these
 * helpers with offsets inside one record.
 */
package org.dalnonix.twmanager.processors;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BinProcessor {
	/**
	 * Copies the boxed bytes into a primitive array and decodes them as UTF-8; the catch cannot
	 * normally run, because every JVM must support UTF-8.
	 */
	protected String convert(List<Byte> byteList) {
		byte[] bytes = new byte[byteList.size()];
		for (int i = 0; i < byteList.size(); i++) {
			bytes[i] = byteList.get(i);
		}
		String s;
		try {
			s = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			s = "Unknown";
		}
		return s;
	}

	/**
	 * Collects bytes from offset up to the first zero byte or the end of the block, whichever
	 * comes first; a zero at offset gives an empty string.
	 */
	protected String readString(byte[] block, int offset) {
		List<Byte> bytes = new ArrayList<Byte>();
		for (int i = offset; i < block.length; i++) {
			if (block[i] == 0)
				break;
			bytes.add(block[i]);
		}
		return convert(bytes);
	}
	
	/**
	 * Copies at most maxLength encoded bytes and writes no terminator, so target bytes after the
	 * copied length keep their previous values; null is written as nothing.
	 */
	protected void writeString(String value, byte[] targetBlock, int offset,
			int maxLength) {
		byte[] bytes;
		try {
			bytes = (value == null ? "" : value).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		int length = Math.min(maxLength, bytes.length);
		System.arraycopy(bytes, 0, targetBlock, offset, length);
	}	

	/**
	 * Builds the hex string from the highest byte down, so bytes 78 56 34 12 at offset read as
	 * "12345678", which is 0x12345678.
	 */
	protected int readInteger(byte[] block, int offset) {
		String hexStr = "";
		for (int i = 3; i >= 0; i--) {
			hexStr += String.format("%02X", block[offset + i]);
		}
		// parsed as long so values with the highest bit set don't overflow
		return (int) Long.parseLong(hexStr, 16);
	}
	
	/**
	 * "%08X" gives eight digits, in two's complement for negatives; each pair is stored from index
	 * 3 down, so 0x12345678 is written as 78 56 34 12.
	 */
	protected void writeInteger(int value, byte[] targetBlock, int offset) {
		String hexStr = String.format("%08X", value);
		byte[] bytes = new byte[4];
		for (int i = 0, t = 3; i < 8; i += 2, t--) {
			int res = Integer.parseInt(hexStr.substring(i, i + 2), 16);
			bytes[t] = (byte) res;
		}
		System.arraycopy(bytes, 0, targetBlock, offset, bytes.length);
	}	

	protected long readUTCdate(byte[] block, int offset) {
		int dateInSec = readInteger(block, offset);
		// The long literal forces long multiplication, so large second counts do not overflow int
		// before scaling.
		return dateInSec * 1000l;
	}

	protected void writeUTCdate(long utcDate, byte[] targetBlock, int offset) {
		// Sub-second precision is dropped, and the seconds value is narrowed to int before it is
		// written.
		writeInteger((int) (utcDate / 1000), targetBlock, offset);
	}

	/**
	 * Dumps the bytes as hex to stderr, eight per line, followed by a blank line.
	 */
	@Deprecated
	protected void debugByteStream(byte[] result) {
		System.err.println("service:");
		int i = 0;
		for (byte b : result) {
			System.err.printf("%02X ", b);
			i++;
			if (i >= 8) {
				System.err.println();
				i = 0;
			}
		}
		System.err.println();
		System.err.println();
	}
	
}
