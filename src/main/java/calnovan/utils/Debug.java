package calnovan.utils;

/**
 * Debug output, written to System.err when the system property "calnovan.debug" is true.
 */
public class Debug {

	private static final boolean enabled = Boolean.getBoolean("calnovan.debug");

	public static void debug(String msg) {
		if (enabled) System.err.println(msg);
	}
}
