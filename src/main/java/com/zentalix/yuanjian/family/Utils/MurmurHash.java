package com.zentalix.yuanjian.family.Utils;

import org.apache.commons.codec.digest.MurmurHash2;

/**
 * 64-bit MurmurHash2 of a text (its UTF-8 bytes), used to make a node id from a device id.
 */
public class MurmurHash {
	public static long hash64(String text) {
		return MurmurHash2.hash64(text);
	}
}
