/*
 * Reads a shapefile record by record through its index. The constructor reads both 100-byte
 * headers and the record count; then each next call reads the following 8-byte index entry and
 * parses the record it points to. One buffer is reused for all reads and swapped for a larger one
 * when a record does not fit. The last shape, entry and record header stay available through the
 * getters.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class ShpReader {

	private ShpFileHeader shpHeader, shxHeader;

	private FileChannel shpChannel, shxChannel;

	private ByteBuffer buffer;

	private int recordIndex = -1, numRecords = -1;

	private ShpShape shape = null;
	private ShpIndexRecord indexRecord = null;
	private ShpRecordHeader recordHeader = null;

	public ShpReader(FileChannel shp, FileChannel shx) throws IOException {

		if (shp.isOpen() && shx.isOpen()) {

			this.shpChannel = shp;
			this.shxChannel = shx;

			buffer = ByteBuffer.allocateDirect(8 * 1024);

			// Read the header info for the shapefile

			buffer.position(0).limit(ShpFileHeader.HEADER_LENGTH);
			shpChannel.read(buffer);

			buffer.flip();
			shpHeader = new ShpFileHeader(buffer);

			// Each header is read from its channel's current position, and reading moves the index
			// channel past its header, which next relies on to read entries in sequence.
			buffer.position(0).limit(ShpFileHeader.HEADER_LENGTH);
			shxChannel.read(buffer);

			buffer.flip();
			shxHeader = new ShpFileHeader(buffer);

			// Index entries are 8 bytes each after the header, so a 180-byte index gives (180 -
			// 100) / 8 = 10 records.
			buffer.clear();

			// calculate number of records
			numRecords = (int) ((shxHeader.getFileLength() - ShpFileHeader.HEADER_LENGTH) / ShpRecordHeader.RECORD_LENGTH);

		} else
			throw new IOException("FileChannel is Closed..");

	}

	/**
	 * Advances the cursor first, so once the last record is passed every later call keeps
	 * returning false.
	 */
	public boolean next() throws ShpException, IOException {

		recordIndex++;
		if (recordIndex >= numRecords)
			return false;

		buffer.clear();
		buffer.position(0).limit(ShpRecordHeader.RECORD_LENGTH);

		if (shxChannel.read(buffer) == -1)
			throw new IOException("FilePointer reached End Of File");

		buffer.flip();
		indexRecord = new ShpIndexRecord(buffer);

		shape = this.readShape(indexRecord.getOffset(), indexRecord.getLength());

		return true;

	}

	public ShpShape readShape(long offset, long length) throws ShpException, IOException {

		if (length > Integer.MAX_VALUE)
			throw new IOException("Shp Record Length too long... required integer value");

		if (length < 0 || offset < 0 || offset + ShpRecordHeader.RECORD_LENGTH + length > shpChannel.size())
			throw new IOException("Shp Record Offset/Length out of file bounds...");

		int size = (int) length;

		buffer.clear();

		// Capacity starts at 8 KB and only grows, so this runs only for content above 8 KB: 20000
		// bytes give 2 blocks, rounded up to 3, a 24 KB buffer.
		if (buffer.capacity() < size) {
			int blocks = size / (8 * 1024);

			blocks = (blocks == 0) ? blocks : blocks + 1;

			// grow to a whole number of 8 KB blocks
			buffer = ByteBuffer.allocateDirect(blocks * (8 * 1024));
		}

		buffer.position(0).limit(ShpRecordHeader.RECORD_LENGTH);

		// The main channel is positioned explicitly for each read, so records can be requested in
		// any order.
		shpChannel.position(offset);

		shpChannel.read(buffer);

		buffer.flip();
		recordHeader = new ShpRecordHeader(buffer);

		buffer.clear();

		buffer.position(0).limit(size);

		shpChannel.position(offset + ShpRecordHeader.RECORD_LENGTH);

		shpChannel.read(buffer);

		buffer.flip();

		ShpShape shape = null;
		// The parser is chosen from the file header's type, unless the record itself holds the null
		// type, which a file of any type may contain.
		int shapeType = (size >= 4 && buffer.order(ByteOrder.LITTLE_ENDIAN).getInt(0) == ShpShape.NULL_SHAPE)
				? ShpShape.NULL_SHAPE : shpHeader.getShpType();

		// The shape constructors skip the type at the start of the content themselves, so the
		// buffer is handed over at position 0.
		if (shapeType == ShpShape.POINT)
			shape = new ShpPoint(buffer);
		else if (shapeType == ShpShape.MULTI_POINT)
			shape = new ShpMultiPoint(buffer);
		else if (shapeType == ShpShape.POLYLINE)
			shape = new ShpPolyLine(buffer);
		else if (shapeType == ShpShape.POLYGON)
			shape = new ShpPolygon(buffer);
		else if (shapeType == ShpShape.NULL_SHAPE)
			shape = new ShpNull();
		else
			throw new ShpException("Unsupported ShapeType...");

		return shape;
	}

	public int getNumRecords() {
		return this.numRecords;
	}

	public ShpFileHeader getShpHeader() {
		return this.shpHeader;
	}

	public ShpFileHeader getShxHeader() {
		return this.shxHeader;
	}

	public ShpShape getShape() {
		return this.shape;
	}

	public ShpIndexRecord getIndexRecord() {
		return this.indexRecord;
	}

	public ShpRecordHeader getShpRecordHeader() {
		return this.recordHeader;
	}

	public void close() {

		try {
			shpChannel.close();
		} catch (Exception e) {
		}

		try {
			shxChannel.close();
		} catch (Exception e) {
		}

		try {
			this.buffer.clear();
		} catch (Exception e) {
		}

		buffer = null;

		shpHeader = null;
		shxHeader = null;

	}

}
