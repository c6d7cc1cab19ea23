/*
 * Reads and writes the 8-byte big-endian header that precedes each record's content: the record
 * number as stored, and the content length converted between 16-bit words in the file and bytes
 * here.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpRecordHeader {

	public static int RECORD_LENGTH = 8;

	private long num = 0;
	private long length = 0;

	public ShpRecordHeader() {
		num = 0;
		length = 0;
	}

	public ShpRecordHeader(long num, long length) {

		this.num = num;
		this.length = length;

	}

	public ShpRecordHeader(ByteBuffer bb) {

		bb.order(ByteOrder.BIG_ENDIAN);

		this.num = bb.getInt();
		// A stored 10 becomes 20 bytes, the content size of a point record.
		this.length = (bb.getInt() << 1); // from WORD to BYTE

	}

	public void write(ByteBuffer bb) {

		bb.order(ByteOrder.BIG_ENDIAN);
		bb.putInt((int) this.num);
		bb.putInt((int) (this.length / 2));

	}

	public long getNum() {
		return num;
	}

	public long getLength() {
		return length;
	}

	public String toString() {

		StringBuffer sb = new StringBuffer();

		sb.append(new StringBuilder(" [ShpRec] num: ").append(num).toString());
		sb.append(new StringBuilder(",ContentLength: ").append(length).toString());

		return sb.toString();

	}

}
