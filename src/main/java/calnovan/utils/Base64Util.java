package calnovan.utils;

import java.util.Base64;

/**
 * Base64 encoding on one line, without wrapping.
 */
public class Base64Util {

	public static String base64Encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
