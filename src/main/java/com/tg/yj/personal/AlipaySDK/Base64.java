/*
 * Converts between bytes and standard Base64 text using the A–Z, a–z, 0–9, '+' and '/' alphabet
 * with '=' padding. A static initializer fills the encode table and the reverse decode table that
 * both methods share. decode strips whitespace, then works through groups of four characters,
 * treating the last group specially for padding. It returns null when the input is malformed.
 * encode turns each three bytes into four characters and pads the remainder.
 */
package com.tg.yj.personal.AlipaySDK;

final public class Base64 {

	private static char padChar = '=';

	private static char[] encodeTable;
	private static byte[] decodeTable;
	static {
		// The decode table covers ASCII only; -1 marks characters outside the alphabet, including
		// '=' and whitespace.
		decodeTable = new byte[128];
		encodeTable = new char[64];

		for (int iter = 0; iter < 128; iter++) decodeTable[iter] = -1;

		for (int iter = 'Z'; iter >= 'A'; iter--) decodeTable[iter] = (byte) (iter - 'A');
		for (int iter = 'z'; iter >= 'a'; iter--) decodeTable[iter] = (byte) (iter - 'a' + 26);
		for (int iter = '9'; iter >= '0'; iter--) decodeTable[iter] = (byte) (iter - '0' + 52);

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;

		for (int iter = 0; iter <= 25; iter++) encodeTable[iter] = (char) ('A' + iter);

		for(int iter = 26, character = 0; iter <= 51; iter++, character++) encodeTable[iter] = (char) ('a' + character);

		for(int iter = 52, character = 0; iter <= 61; iter++, character++) encodeTable[iter] = (char) ('0' + character);
		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	/**
	 * Compacts the non-whitespace characters to the front of the same array and returns their
	 * count; characters past that count are left as they were.
	 */
	private static int removeWhitespace(char[] chars) {
		if (chars == null) return 0;

		int newSize = 0;
		int len = chars.length;

		for (int i = 0; i < len; i++) {
			if(!isWhitespace(chars[i])) chars[newSize++] = chars[i];
		}
		return newSize;
	}

	private static boolean isWhitespace(char character) {
		return character == ' ' || character == '\r' || character == '\n' 
				|| character == '\t';
	}

	private static boolean isPadding(char character) {
		return character == padChar;
	}

	private static boolean isBase64Char(char character) {
		// The <128 check must come first so that non-ASCII characters never index past the table.
		return (character < 128 && decodeTable[character] != -1);
	}

	/**
	 * Decode the text string in Base64 format and return a byte array.
	 * 
	 * @param data text string in Base64 format to be decoded
	 * @return decoded byte array
	 */
	public static byte[] decode(String data) {
		byte[] bytes = null;
		if (data != null) {
			char[] base64Data = data.toCharArray();
			// remove all whitespaces
			int len = removeWhitespace(base64Data);

			// After whitespace is removed, the length must be a multiple of 4; otherwise bytes
			// stays null and decode returns null.
			if (len % 4 == 0) {
				if (len == 0) bytes = new byte[0];
				else {
					int size = len / 4; 
					byte[] decodedData = new byte[size * 3];

					int i = 0, dataIndex = 0, decodedIndex = 0;
					// Stops one group short, because only the last group may contain padding.
					for (; i < size - 1; i++) {
						char base64Char1 = base64Data[dataIndex++];
						char base64Char2 = base64Data[dataIndex++];
						char base64Char3 = base64Data[dataIndex++];
						char base64Char4 = base64Data[dataIndex++];

						if (!isBase64Char(base64Char1) || !isBase64Char(base64Char2)
								|| !isBase64Char(base64Char3) || !isBase64Char(base64Char4))
							return null;

						byte base64Byte1 = decodeTable[base64Char1];
						byte base64Byte2 = decodeTable[base64Char2];
						byte base64Byte3 = decodeTable[base64Char3];
						byte base64Byte4 = decodeTable[base64Char4];

						// Four 6-bit values become three bytes, e.g. 'T','W' = 19,22 give 19<<2 |
						// 22>>4 = 77; the (byte) cast drops bits shifted above 8.
						decodedData[decodedIndex++] = (byte) (base64Byte1 << 2 | base64Byte2 >> 4);
						decodedData[decodedIndex++] = (byte) (((base64Byte2 & 0xf) << 4)
								| ((base64Byte3 >> 2) & 0xf));
						decodedData[decodedIndex++] = (byte) (base64Byte3 << 6 | base64Byte4);
					}

					char char1 = base64Data[dataIndex++];
					char char2 = base64Data[dataIndex++];

					if (!isBase64Char(char1) || !isBase64Char(char2))
						return null;

					byte base64Byte1 = decodeTable[char1];
					byte base64Byte2 = decodeTable[char2];

					char char3 = base64Data[dataIndex++];
					char char4 = base64Data[dataIndex++];

					// A final group without padding is copied whole, and the full decodedData
					// array is returned.
					if (isBase64Char(char3) && isBase64Char(char4)) {
						byte base64Byte3 = decodeTable[char3];
						byte base64Byte4 = decodeTable[char4];

						decodedData[decodedIndex++] = (byte) (base64Byte1 << 2 | base64Byte2 >> 4);
						decodedData[decodedIndex++] = (byte) (((base64Byte2 & 0xf) << 4)
								| ((base64Byte3 >> 2) & 0xf));
						decodedData[decodedIndex++] = (byte) (base64Byte3 << 6 | base64Byte4);
						return decodedData;
					}

					// two padding chars: one byte left in the last group
					if (isPadding(char3) && isPadding(char4)) {
						// Requires the 4 bits of char2 that fall past the single output byte to be
						// zero; otherwise bytes stays null and null is returned.
						if ((base64Byte2 & 0xf) == 0) {
							bytes = new byte[i * 3 + 1];
							System.arraycopy(decodedData, 0, bytes, 0, i * 3);
							// decodedIndex equals i*3 here, because each loop pass wrote three
							// bytes.
							bytes[decodedIndex] = (byte) (base64Byte1 << 2 | base64Byte2 >> 4);
						}
						return bytes;
					}

					// one padding char: two bytes left in the last group
					if (!isPadding(char3) && isPadding(char4)) {
						byte base64Byte3 = decodeTable[char3];
						// For "TWE=", 'E' is 4 and 4&3 is 0, so the result is {77, 97}. That is
						// 19<<2|22>>4 = 77 and (22&0xf)<<4 | 4>>2 = 97.
						if ((base64Byte3 & 3) == 0) {
							bytes = new byte[i * 3 + 2];
							System.arraycopy(decodedData, 0, bytes, 0, i * 3);
							bytes[decodedIndex] = (byte) (base64Byte1 << 2 | base64Byte2 >> 4);
							bytes[decodedIndex + 1] = (byte) (((base64Byte2 & 0xf) << 4)
									| ((base64Byte3 >> 2) & 0xf));
							return bytes;
						}
					}
					// Padding followed by a non-pad character, or leftover bits that are not zero,
					// both end up here.
					return null;
				}
			}
		}
		return bytes;
	}

	/**
	 * Encode the byte array to base64 data
	 * 
	 * @param data byte array to be encoded
	 */
	public static String encode(byte[] data) {
		if (data == null) return null;

		// Works in bits: len % 24 is 0, 8 or 16, meaning 0, 1 or 2 bytes after the last full
		// triple.
		int len = data.length * 8;

		if (len == 0) return "";

		int bytes = len % 24;

		int datapts = len / 24;
		// Output is four characters per started triple, e.g. 2 bytes give 16 bits, so datapts is 0
		// and the array holds 4 chars.
		char[] coded = new char[(bytes != 0) ? (datapts + 1) * 4 : datapts * 4];
		byte mask = 3;
		byte wholeByte = 0;
		int codedIter = 0, dataIter = 0;
		for (int iter = 0; iter < datapts; iter++) {
			byte bData1 = data[dataIter++];
			byte bData2 = data[dataIter++];
			byte bData3 = data[dataIter++];

			byte off1 = (byte) (bData2 & 0xf);
			byte off2 = (byte) (bData1 & mask);
			// >> sign-extends a negative byte, and the XOR clears the copied sign bits. For 0xFF,
			// -1>>2 ^ 0xc0 gives 0x3F = 63, the top six bits.
			wholeByte = (byte) ((bData1 & (~0x7f)) == 0 ? (bData1 >> 2)
					: (bData1 >> 2 ^ 0xc0));
			byte fb2 = (byte) ((bData2 & (~0x7f)) == 0 ? (bData2 >> 4)
					: (bData2 >> 4 ^ 0xf0));
			byte fb3 = (byte) ((bData3 & (~0x7f)) == 0 ? (bData3 >> 6)
					: (bData3 >> 6 ^ 0xfc));
			coded[codedIter++] = encodeTable[wholeByte];
			coded[codedIter++] = encodeTable[fb2 | (off2 << 4)];
			coded[codedIter++] = encodeTable[fb3 | (off1 << 2)];
			// Masking the promoted int with 0x3f keeps the low six bits, so a negative byte needs
			// no extra handling here.
			coded[codedIter++] = encodeTable[bData3 & 0x3f];

		}

		// One leftover byte gives two characters and two '='; for 77, that is 19 ('T'), then
		// (77&3)<<4 = 16 ('Q'), making "TQ==".
		if (bytes == 8) {
			byte bData1 = data[dataIter];
			byte off2 = (byte) (bData1 & mask);
			wholeByte = (byte) ((bData1 & (~0x7f)) == 0 ? (bData1 >> 2)
					: (bData1 >> 2 ^ 0xc0));

			coded[codedIter++] = encodeTable[wholeByte];
			coded[codedIter++] = encodeTable[off2 << 4];
			coded[codedIter++] = padChar;
			coded[codedIter++] = padChar;

		} else if (bytes == 16) {
			byte bData1 = data[dataIter++];
			byte bData2 = data[dataIter];

			byte off1 = (byte) (bData2 & 0xf);
			byte off2 = (byte) (bData1 & mask);

			wholeByte = (byte) ((bData1 & (~0x7f)) == 0 ? (bData1 >> 2)
					: (bData1 >> 2 ^ 0xc0));
			byte fb2 = (byte) ((bData2 & (~0x7f)) == 0 ? (bData2 >> 4)
					: (bData2 >> 4 ^ 0xf0));
			coded[codedIter++] = encodeTable[wholeByte];
			coded[codedIter++] = encodeTable[fb2 | (off2 << 4)];
			coded[codedIter++] = encodeTable[off1 << 2];
			coded[codedIter++] = padChar;
		}

		return new String(coded);
	}
}
