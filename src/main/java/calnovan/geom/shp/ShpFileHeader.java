/*
 * Holds the 100-byte header shared by the main and index files, either parsed from a buffer
 * positioned at byte 0 or built from a type and written back. Lengths are kept in bytes here but
 * stored as big-endian counts of 16-bit words, while version, type and bounds are little-endian.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpFileHeader {

	public static int FILE_CODE = 9994;
	public static int FILE_VERSION = 1000;
	public static int HEADER_LENGTH = 100;

	private int fileCode = FILE_CODE;
	private long fileLength;
	private int fileVersion = FILE_VERSION;
	private int shpType;

	private ShpEnvelope envelope = null;

	public ShpFileHeader(int shpType) {
		this(HEADER_LENGTH, shpType);
	}

	public ShpFileHeader(long fileLength, int shpType) {

		this.fileLength = fileLength;
		this.shpType = shpType;
		this.envelope = new ShpEnvelope();

	}

	public ShpFileHeader(ByteBuffer bb) {

		// skip file code and unused bytes
		bb.position(bb.position() + 24);

		bb.order(ByteOrder.BIG_ENDIAN);
		// Doubles the stored word count, so 50 words read as 100 bytes, a header with no records.
		fileLength = (bb.getInt() << 1); // in byte, from WORD

		bb.order(ByteOrder.LITTLE_ENDIAN);
		fileVersion = bb.getInt();
		shpType = bb.getInt();

		ShpCoord min = new ShpCoord(bb);
		ShpCoord max = new ShpCoord(bb);

		envelope = new ShpEnvelope(min, max);

		// Jumps to byte 100 however far the coordinate reads went, skipping the rest of the
		// header; this needs the buffer to start at the header's first byte.
		bb.position(HEADER_LENGTH);

	}

	public void update(long fileLength, ShpEnvelope envelope) {

		this.fileLength = fileLength;
		this.envelope = envelope;
	}

	public void write(ByteBuffer bb) {

		bb.order(ByteOrder.BIG_ENDIAN);
		bb.putInt(fileCode);

		// Pads bytes 4 to 23 with zeros so the length lands at offset 24; with the 16 bytes of
		// ints and two 32-byte boxes, the total comes to 100.
		for (int i = 4; i < 24; i++)
			bb.put((byte) 0x0);

		bb.putInt((int) fileLength / 2); // in 16bit word

		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(fileVersion);
		bb.putInt(shpType);

		this.envelope.write(bb);

		ShpEnvelope nullEnv = new ShpEnvelope(0.0, 0.0, 0.0, 0.0);

		nullEnv.write(bb);

	}

	public ShpEnvelope getEnvelope() {
		return envelope;
	}

	public int getShpType() {
		return shpType;
	}

	public long getFileLength() {
		return fileLength;
	}

	public int getFileVersion() {
		return fileVersion;
	}

	public String toString() {

		StringBuffer sb = new StringBuffer();

		sb.append(" [FileHeader] ");

		sb.append(new StringBuilder(",FileCode: ").append(fileCode).toString());
		sb.append(new StringBuilder(",FileLength: ").append(fileLength).toString());
		sb.append(new StringBuilder(",FileVersion: ").append(fileVersion).toString());
		sb.append(new StringBuilder(",ShpType: ").append(shpType).toString());

		sb.append(new StringBuilder(",").append(envelope).toString());

		return sb.toString();

	}

}
