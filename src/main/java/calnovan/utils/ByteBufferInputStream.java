/*
 * Streams an ExByteBuffer by consuming it, so each read advances the buffer's own position.
 */
package calnovan.utils;

import java.io.InputStream;

/**
 * Reads an ExByteBuffer from its position up to its limit.
 */
public class ByteBufferInputStream extends InputStream {

	private ExByteBuffer buffer;

	public ByteBufferInputStream(ExByteBuffer buffer) {
		this.buffer = buffer;
	}

	public int read() {
		// Masking with 0xFF returns byte -1 as 255, keeping -1 for end of stream.
		return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
	}

	public int read(byte[] b, int off, int len) {
		if (len == 0) return 0;
		int n = Math.min(len, buffer.remaining());
		if (n <= 0) return -1;
		buffer.get(b, off, n);
		return n;
	}

	public int available() {
		return buffer.remaining();
	}
}
