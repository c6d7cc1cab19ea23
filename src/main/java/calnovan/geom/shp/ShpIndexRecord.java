/*
 * Reads and writes one 8-byte index entry: the main-file offset and content length of a record,
 * held in bytes here and stored as big-endian counts of 16-bit words.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpIndexRecord {

	public static int RECORD_LENGTH = 8;

	private long offset = 0;
	private long length = 0;

	public ShpIndexRecord() {
		offset = 0;
		length = 0;
	}

	public ShpIndexRecord(long offset, long length) {

		this.offset = offset;
		this.length = length;

	}

	public ShpIndexRecord(ByteBuffer bb) {

		bb.order(ByteOrder.BIG_ENDIAN);

		// An offset of 50 words becomes byte 100, the first record right after the file header.
		this.offset = (bb.getInt() << 1); // WORD to BYTE
		this.length = (bb.getInt() << 1); // WORD to BYTE

	}

	public void write(ByteBuffer bb) {

		bb.order(ByteOrder.BIG_ENDIAN);
		bb.putInt((int) (this.offset / 2));
		bb.putInt((int) (this.length / 2));

	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}

	public String toString() {

		StringBuffer sb = new StringBuffer();

		sb.append(new StringBuilder(" [ShxRec] Offset: ").append(offset).toString());
		sb.append(new StringBuilder(",ContentLength: ").append(length).toString());

		return sb.toString();

	}

}
