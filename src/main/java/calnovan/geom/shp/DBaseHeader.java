/*
 * Holds the fixed part of a dBASE III table header plus its field descriptors, and reads or writes
 * it through a byte channel using a caller-supplied little-endian buffer. init derives the header
 * and record byte lengths from the field list; read instead takes them from the file, rebuilds the
 * fields with DBaseField.read and corrects the record length from the field sizes. The record
 * count is set by the caller and reaches disk only through write.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DBaseHeader {
		
	/**
	 * Marks the end of the data; the reader stops on it and the writer appends it after each
	 * record.
	 */
	public static final byte FILE_TERMINATOR = 0x1A;

	/**
	 * First byte of a live record; DELETE_FLAG marks a deleted one that the reader skips.
	 */
	public static final byte VALID_FLAG = (byte) 0x20;

	public static final byte DELETE_FLAG = (byte) 0x2A;
	
	private byte version = 3;
	
	private int year = 2000;
	
	private int month = 1;
	
	private int day = 1;
	
	private int numRecords = 0;
	
	private int headerLength = 0;
	
	private int recordLength = 0;
	
	/**
	 * Untyped list whose elements are all expected to be DBaseField, as every accessor casts them.
	 */
	private ArrayList fields = new ArrayList();
		
	public DBaseHeader() {
		this(new ArrayList());
	}
	
	public DBaseHeader(ArrayList fields) {
		Calendar date = new GregorianCalendar();
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1; // Java month is zero-based
		int day = date.get(Calendar.DAY_OF_MONTH);
		init(year, month, day, fields);		
		
	}
	public DBaseHeader(int year, int month, int day, ArrayList fields) {
			init(year, month, day, fields);		
	}
	
	public void init(int year, int month, int day, ArrayList fields) {
		
		this.version = (byte)0x03;
		this.year = year;
		this.month = month;
		this.day = day;
		this.fields		= fields;
		// 32 fixed bytes, 32 per descriptor and one terminator: three fields give 32 + 96 + 1 =
		// 129.
		headerLength = 32 + (fields.size()<<5) + 1;
		for(int idx=0;idx < this.fields.size();idx++) {
			// Adds to the current value, so this relies on recordLength being 0 when init runs, as
			// it is in a new instance.
			recordLength += ((DBaseField)this.fields.get(idx)).getLength();
		}
		// One extra byte for the leading valid/deleted flag: field lengths 10, 8 and 5 give 24.
		recordLength ++;
	}
	
	public void read(ReadableByteChannel channel,ByteBuffer buffer) throws IOException {

		// The first 10 bytes hold version, year, month, day, the record count and the header
		// length; the multi-byte values are decoded in the buffer's byte order, so it must be
		// little-endian.
		buffer.position(0).limit(10);
		channel.read(buffer);
		buffer.flip();
		
		version = buffer.get();
		if (version != 0x03) { // DBF Level III
			throw new IOException("Invalid dBASE III PLUS table file ");
		}
		year    = buffer.get() & 0xFF;
		// The year is stored as an unsigned offset from 1900, so 125 becomes 2025 and 128 becomes
		// 2028.
		year   += 1900;
		month   = buffer.get();
		day     = buffer.get();
		numRecords   = buffer.getInt();
		headerLength = buffer.getShort();
		
		// A larger buffer replaces the parameter only for the rest of this call; the caller's
		// buffer is unchanged.
		if (buffer.capacity() < (this.headerLength-10) ) {
			buffer = ByteBuffer.allocateDirect((this.headerLength-10));
			buffer.order(ByteOrder.LITTLE_ENDIAN);			
			System.out.println("DBaseHeader allocateDirect:"+buffer);
		}
		buffer.clear();
		// Reads the rest of the header in one call, including the descriptors and the terminator
		// byte.
		buffer.position(0).limit((headerLength - 10));
		channel.read(buffer);
		buffer.flip();
		
		recordLength = buffer.getShort();
		// Skips the 20 reserved bytes that end the 32-byte fixed header.
		buffer.position(buffer.position() + 20);
		
		// Derived from the header length rather than from finding the terminator: 129 gives (129 -
		// 33) / 32 = 3 fields.
		int numFields = (headerLength - 32 - 1) / 32;
		this.fields.clear();
		
		int fieldBytes = 0;
		
		for (int idx=0; idx < numFields; idx++) {
			DBaseField field = new DBaseField();
			field.read(buffer);
			fields.add(field);
			fieldBytes +=  field.getLength();			
		}		
		
		// 레코드 길이가 필드 길이의 합과 다르면 필드 기준으로 바로잡는다
		fieldBytes++;
		// The stored value is overwritten, so records are stepped by field lengths plus the flag
		// byte; for fields 10, 8 and 5 a stored 30 becomes 24.
		if(fieldBytes != this.recordLength) {
			System.out.println("byteRecord : "+ recordLength+ " fieldBytes: "+fieldBytes);
			System.out.println(" invalid recordLength corrent it");
			this.recordLength = fieldBytes;
		}
		
	}

	
	public void write(WritableByteChannel channel, ByteBuffer buffer) throws IOException {
		
		// An unset length defaults to 33, the size of a header with no fields.
		if (headerLength == 0)
			headerLength = 0x20 + 0x01;

		buffer.clear();
		buffer.put((byte) 0x03); // Filetype
		// The year is stored as a one-byte offset from 1900.
		buffer.put((byte) (year - 1900)); // Year
		buffer.put((byte) month);
		buffer.put((byte) day);
		buffer.putInt(numRecords);
		buffer.putShort((short) headerLength);
		buffer.putShort((short) recordLength);
		for (int i = 0; i < 20; i++)
			buffer.put((byte) 0);
		// Each descriptor adds 32 bytes; the buffer must hold the whole header, as it goes out in
		// a single flip and channel write.
		for (int i = 0; i < fields.size(); i++)
			((DBaseField) fields.get(i)).write(buffer);
		buffer.put((byte) 0x0D); // header terminator
		
		buffer.flip();
		channel.write(buffer);
		
	}	
	
	public String getLastUpdate() {
		StringBuffer sb = new StringBuffer();
		sb.append(year).append("/").append(month).append("/").append(day);
		return sb.toString();		
	}
		
	public void updateDate() {
		Calendar date = new GregorianCalendar();
		year  = date.get(Calendar.YEAR);
		month = date.get(Calendar.MONTH) + 1;
		day   = date.get(Calendar.DAY_OF_MONTH);
    }
	
	
	public int getNumRecords() {
		return numRecords;
	}
	public void setNumRecords(int numRecords) {
		this.numRecords = numRecords;
	}	
	
	public int getHeaderLength() {
		return headerLength;
	}	
	
	public int getRecordLength() {
		return recordLength;
	}	
	
	public int getNumFields() {
		return fields.size();
	}	
	
	public int getFieldLength(int index) {
		return ((DBaseField) fields.get(index)).getLength();
	}	
	
	public int getFieldDecimalCount(int index) {
		return ((DBaseField) fields.get(index)).getDecimalCount();
	}	
	
	public String getFieldName(int index) {
		return ((DBaseField) fields.get(index)).getName();
	}	
	
	public char getFieldType(int index) {
		return ((DBaseField) fields.get(index)).getType();
	}	
	
	/**
	 * Returns the live list; changing it does not recompute headerLength or recordLength.
	 */
	public ArrayList getFields() {
		return fields;
	}	
	
	public DBaseField getField(int index) {
		return ((DBaseField)fields.get(index));
	}
	
	/**
	 * The new list holds the same DBaseField objects, so fields are shared with the original; the
	 * lengths the constructor computes and today's date are then overwritten with this header's
	 * values.
	 */
	public DBaseHeader clone(){
		ArrayList tmpFields = new ArrayList();
		for(DBaseField field:  (ArrayList<DBaseField>)fields) {
			tmpFields.add(field);
		}
		DBaseHeader copied = new DBaseHeader(tmpFields);
		copied.version = this.version;
		copied.year = this.year;
		copied.month = this.month;
		copied.day = this.day;
		copied.numRecords = this.numRecords;
		copied.headerLength = this.headerLength;
		copied.recordLength = this.recordLength;
		return copied;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" ============ dbf header info ==============\r\n");
		sb.append(" type:").append(version).append("\r\n");
		sb.append(" date:").append(getLastUpdate()).append("\r\n");
		sb.append(" records:").append(numRecords).append("\r\n");
		sb.append(" byteHeader:").append(headerLength).append("\r\n");
		sb.append(" byterecord:").append(recordLength).append("\r\n");
		sb.append(" fields:").append(fields.size()).append("\r\n");
		for(int i=0; i< fields.size();i++) {
			sb.append(((DBaseField)fields.get(i)).toString()).append("\r\n");
		}
		sb.append(" =======================================\r\n");
		return sb.toString();
	}
	
}
