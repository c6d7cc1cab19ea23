/*
 * Compresses a whole byte array into one zlib stream in memory.
 */
package calnovan.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * zlib compression.
 */
public class Zip {

	public static byte[] zip(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
		byte[] buf = new byte[4096];
		// Drains deflate until finished, since finish() was called; end() frees the native memory.
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}
}
