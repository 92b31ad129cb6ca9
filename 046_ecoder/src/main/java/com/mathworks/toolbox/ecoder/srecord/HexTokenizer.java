package com.mathworks.toolbox.ecoder.srecord;

/**
 * Reads a line of hexadecimal digits from left to right: single characters, nibbles, big-endian
 * numbers of whole bytes, and runs of bytes.
 */
class HexTokenizer {
	private final String line;
	private int position;

	HexTokenizer(String line) {
		this.line = line;
	}

	/** Skips one character, such as the record marker. */
	void skip() {
		position++;
	}

	/** The value of the next hex digit. */
	long nextNibble() {
		return digit(position++);
	}

	/** The next numBytes bytes as one big-endian number. */
	long next(int numBytes) {
		long value = 0;
		for (int i = 0; i < 2 * numBytes; i++) {
			value = (value << 4) | digit(position++);
		}
		return value;
	}

	/** The next n bytes, or null when n is not positive. */
	byte[] getNBytes(int n) {
		if (n <= 0) {
			return null;
		}
		byte[] bytes = new byte[n];
		for (int i = 0; i < n; i++) {
			bytes[i] = (byte) next(1);
		}
		return bytes;
	}

	private long digit(int index) {
		if (index >= line.length()) {
			throw new NumberFormatException("Line ends before position " + index + ": " + line);
		}
		int d = Character.digit(line.charAt(index), 16);
		if (d < 0) {
			throw new NumberFormatException("Not a hex digit at position " + index + ": " + line);
		}
		return d;
	}
}
