/*
 * Reads a dBASE table record by record from a file channel. The constructor parses the header from
 * the channel's current position and sizes a reusable record array; each next() reads one record,
 * skips deleted ones, and converts each field into a String, Double, Long or Boolean by its type
 * letter. The typed getters read from that array, so they see only the latest record and need a
 * successful next() first.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class DBaseReader {
	private DBaseHeader header = null;
	
	private FileChannel channel;
	
	private ByteBuffer buffer;
	
	/**
	 * Counts next() calls; it is used only in the conversion warnings.
	 */
	private int recordIndex = -1;
	
	/**
	 * Reused across calls: next() overwrites its slots in place, so a caller keeping a record must
	 * copy it.
	 */
	private Object[] record = null;
		
	public DBaseReader(FileChannel channel) throws IOException {
		this.channel = channel;
		this.buffer = ByteBuffer.allocateDirect(4096);
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.header = new DBaseHeader();
		this.header.read(this.channel,buffer);
		this.record = new Object[this.header.getNumFields()];
	}
	
	public DBaseHeader getDBaseFileHeader() {
		return this.header;
	}
	
	public Object[] getRecord() {
		return this.record;
	}
	
	public DBaseHeader getHeader() {
		return this.header;
	}
	
	public long getRecordPosition() throws IOException {
		// Subtracts one record length from the channel position, which after next() is the end of
		// the record just read.
		return channel.position() - header.getRecordLength();
	}
	
	public void position(long newPosition) throws IOException {
		channel.position(newPosition);
	}
	
	public boolean next() throws IOException {
		
		recordIndex++;
		
		int byteRecord = this.header.getRecordLength();
		
		// Grows to a multiple of 4096 holding at least one record: a length of 5000 gives 5000 /
		// 4096 = 1, plus one, so 8192 bytes.
		if(buffer.capacity() < byteRecord) {
			int cnt = byteRecord / 4096;
			if (cnt == 0)
				cnt = cnt;
			else
				cnt = cnt + 1;
			buffer = ByteBuffer.allocateDirect(4096 * cnt);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
		}
		// Limits the read to exactly one record so the channel advances by one record length.
		buffer.position(0).limit(byteRecord);
		if(channel.read(buffer) == -1 ) {
			return false;
		}
		
		buffer.flip();
		
		byte delchk = buffer.get();
		
		if(delchk == 0) { // 첫 바이트가 0이면 한 바이트 앞에서 레코드를 다시 읽는다.
			// Moves the channel to one byte past where this record started: a 50-byte record read
			// from 100 leaves the channel at 150, which becomes 101.
			channel.position(channel.position()-byteRecord+1);
			buffer.position(0).limit(byteRecord);
			if(channel.read(buffer) == -1 ) {
				return false;
			}
			buffer.flip();
			delchk = buffer.get();
		}
		
		if(delchk == DBaseHeader.FILE_TERMINATOR ) 	return false;
		
		// Each deleted record is replaced by reading the next one into the same buffer, reusing
		// the limit left by the previous read.
		while (delchk == DBaseHeader.DELETE_FLAG) { // 삭제된 레코드는 건너뛴다
			buffer.rewind();
			if(channel.read(buffer) == -1 ){
				return false;
			}
			buffer.rewind();
			delchk = buffer.get();
			if (delchk == DBaseHeader.FILE_TERMINATOR)
				return false;
		}
		// Fields are consumed in header order straight after the flag byte, each taking its
		// declared length.
		for (int idx = 0; idx < header.getNumFields(); idx++) {
			byte[] fieldBytes = new byte[header.getFieldLength(idx)];			
			buffer.get(fieldBytes);
			
			switch (header.getFieldType(idx)) {
			case DBaseField.C_TYPE: // character
				// Text is decoded with the platform charset; trimming removes the space padding.
				record[idx] = new String(fieldBytes)
						.trim();
				break;
			case DBaseField.D_TYPE: // Date
				record[idx] = new String(fieldBytes).trim();
				break;
			case DBaseField.F_TYPE: // float
				try {
					String str_number = new String(fieldBytes);
					// A blank float field yields 0.0; unparseable text also yields 0.0 after a
					// printed warning.
					if (str_number.trim().isEmpty())
						str_number = "0.0";
					record[idx] = Double.valueOf(str_number.trim());
					break;
				} catch (Exception err) {
					System.out
							.println("invalid field data type.."
									+ header.getField(idx)
									+ " count= "
									+ recordIndex);
					record[idx] = new Double(0.0);
					break;
				}
			case DBaseField.L_TYPE: // logical
				String str_l = new String(fieldBytes);
				// Only T or Y, in either case, is true; blank and every other value is false.
				if (str_l.trim().isEmpty())
					str_l = "F";
				str_l = str_l.trim();
				if (str_l.equalsIgnoreCase("T") || str_l.equalsIgnoreCase("Y")) {
					record[idx] = new Boolean(true);
				} else {
					record[idx] = new Boolean(false);
				}
				break;
			case DBaseField.N_TYPE: // numeric
				String str_n = new String(fieldBytes);
				// The check runs before trimming, so an all-space field reaches the parser as an
				// empty string, fails, and becomes 0 or 0.0 with a warning.
				if (str_n.isEmpty())
					str_n = "0";
				str_n = str_n.trim();
				// Zero decimals produce a Long, otherwise a Double; getLong and getDouble rely on
				// this split.
				if (header.getFieldDecimalCount(idx) == 0) {
					try {
						record[idx] = Long.valueOf(str_n);
					} catch (Exception err) {
						System.out
								.println("invalid field data type.."
										+ header.getField(idx)
										+ " count= "
										+ recordIndex);
						record[idx] = new Long(0L);
					}
				} else {
					try {
						record[idx] = Double.valueOf(str_n);
					} catch (Exception err) {
						System.out
								.println("invalid field data type.."
										+ header.getField(idx)
										+ " count= "
										+ recordIndex);
						record[idx] = new Double(0.0);
					}
				}
				break;
		
			// Any other type, such as a memo field's block number, is kept as its trimmed text.
			default:
				record[idx] = new String(fieldBytes).trim();
				break;
			}
			
		}	
	
		return true;
	}
	
	private void validateFieldIndex(int index) throws ShpException {
		if (index >= header.getNumFields() || index < 0){
			throw new ShpException("DBF FieldIndexOutOfBoundsException");
		}
	}
	
	public String getString(int index) throws ShpException {
		validateFieldIndex(index);
		
		// Non-string values fall back to toString, so numbers and booleans can be read as text.
		if(record[index] instanceof String)
			return (String) record[index];
		else
			return record[index].toString();
	}
	
	public long getLong(int index) throws ShpException {
		validateFieldIndex(index);
		
		if(header.getFieldType(index) != DBaseField.N_TYPE) {
			throw new ShpException("DBF TypeMisMatchedException. type : [" + index + "] " + header.getFieldType(index) + " / "+header.getFieldName(index));
		}
		
		if (header.getFieldDecimalCount(index) != 0) { 
			throw new ShpException("DBF TypeMisMatchedException. decimalcount : " + header.getFieldDecimalCount(index));
		}
		
		// N fields with zero decimals hold a Long; any other stored object fails the cast and is
		// rethrown as ShpException.
		try {
		  	  return ((Long) record[index]).longValue();
		}  
		catch ( java.lang.Exception err ) {
			throw new ShpException("DBF TypeMisMatchedException " + err); 
		}
	}
	
	public float getFloat(int index) throws ShpException {
		return (float)getDouble(index);
	}
	
	public double getDouble(int index) throws ShpException {
		validateFieldIndex(index);
		
		if(header.getFieldType(index) != DBaseField.N_TYPE && header.getFieldType(index) != DBaseField.F_TYPE)
			throw new ShpException("DBF TypeMisMatchedException. type : " + header.getFieldType(index)+" / "+header.getFieldName(index));
		
		try {
			// An N field with zero decimals holds a Long, so the cast fails here and is rethrown;
			// those fields are read with getLong.
			return ((Double) record[index]).doubleValue();
		}
		catch ( java.lang.Exception err ) {
			throw new ShpException("DBF TypeMisMatchedException " + err); 
		}
	}
	
	public boolean getBoolean(int index) throws ShpException {
		validateFieldIndex(index);
		
		if(header.getFieldType(index) != DBaseField.L_TYPE)
			throw new ShpException("DBF TypeMisMatchedException. type : " + header.getFieldType(index));
		
		return ((Boolean) record[index]).booleanValue();
		
	}
	
	public void close() {
		// Failures while closing the channel are ignored, and the reader cannot be used afterwards
		// since its header and buffer are dropped.
		try {
			this.channel.close();
		} catch (Exception err ) {}
		if (buffer != null) {
			buffer.clear();
			buffer = null;
		}
		header = null;	
	}
	
}
