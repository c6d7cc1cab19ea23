package calnovan.utils;

import java.io.OutputStream;

/**
 * Writes into an ExByteBuffer at its position; the buffer grows as needed.
 */
public class ByteBufferOutputStream extends OutputStream {

	private ExByteBuffer buffer;

	public ByteBufferOutputStream(ExByteBuffer buffer) {
		this.buffer = buffer;
	}

	public void write(int b) {
		buffer.put((byte) b);
	}

	public void write(byte[] b, int off, int len) {
		buffer.put(b, off, len);
	}
}
