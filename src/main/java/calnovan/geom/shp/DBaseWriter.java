/*
 * Writes dBASE records to a file channel against a given header. Each append seeks to the slot
 * after the last counted record, writes the valid flag, the fields rendered as fixed-width text
 * and an end-of-file marker, then bumps the header's record count. The header is rewritten after
 * every append when updateHeader is true; otherwise writeHeader must be called before close for
 * the count to reach the file.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DBaseWriter {

	
	private DBaseHeader header = null;
	
	private FileChannel channel = null;
	
	private ByteBuffer buffer = null;
	
	private boolean updateHeader = true;
		
	public DBaseWriter(FileChannel channel, DBaseHeader header, boolean updateHeader) throws IOException {
		if( !channel.isOpen() ) {
			throw new IOException("WritableByteChannel is Closed..");
		} else {
			this.channel = channel;
		}
		
		this.header = header;
		// The buffer is rounded up past the larger of header and record length to a multiple of
		// 1024: 300 gives 1024 and 2000 gives 2048, so a whole header fits in one write.
		int len = header.getHeaderLength() > header.getRecordLength() ? header.getHeaderLength():header.getRecordLength();
		len = len / 1024;
		this.updateHeader = updateHeader;
		this.buffer = ByteBuffer.allocateDirect((len+1)<<10); 
		buffer.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public void writeHeader() throws IOException {
		// Stamps today's date and writes the header at offset 0, leaving the channel just past it.
		header.updateDate();
		channel.position(0);
		buffer.clear();
		header.write(channel,buffer);
	}
	
	public DBaseHeader getHeader() {
		return this.header;
	}
	
	public void append(Object[] record) throws ShpException, IOException {
		long nPos = 0L;
		// Each record starts after the header at a fixed stride: header 129, record 24 and 10
		// records give 369. This also lands on, and overwrites, the previous terminator byte.
		nPos = this.header.getHeaderLength() + (this.header.getRecordLength() * this.header.getNumRecords());
		this.channel.position(nPos);
		
		this.buffer.clear();
		if (record != null && record.length > 0) {
			int fields = this.header.getNumFields();
			int bSize = 0;
			// The record must have one value per field, in header order.
			if (record.length != fields)
				throw new ShpException(" record size is not match field size. record size = " + record.length +" field size ="+fields);
			
			StringBuffer sb = new StringBuffer();
			
			for (int j = 0; j < record.length; j++) {
				char type = header.getFieldType(j);
				if (type == DBaseField.C_TYPE) {
					sb.append(padString((String) record[j], header.getFieldLength(j)));
					
				} else if (type == DBaseField.D_TYPE) {
					
					String date = (String) record[j];
					int length = header.getFieldLength(j);
					// A missing date becomes eight zeros; any date whose byte length differs from
					// the field length is rejected.
					if (date == null)
						date = "00000000";
					bSize = date.getBytes().length;
					if ( bSize != length)
						throw new ShpException("Date data out of length. valid field data length: "+ length);
					sb.append(date);

				} else if (type == DBaseField.N_TYPE || type == DBaseField.F_TYPE) {
					sb.append(formatNumber((Number) record[j],
							header.getFieldLength(j), header
									.getFieldDecimalCount(j)));

				} else if (type == DBaseField.L_TYPE) {
					
					Boolean value = (Boolean) record[j];
					bSize = header.getFieldLength(j);
					// Null counts as false.
					if (value == null) {
						value = new Boolean(false);
					}
					sb.append( value.booleanValue() ? "T" : "F");
					
				} else {
					throw new ShpException("Invalid data type. Record index is " + j);
				}
		    }
			// The flag byte goes out alone before the field text.
			buffer.put(DBaseHeader.VALID_FLAG);
			buffer.flip();
			this.channel.write(buffer);
			
			// Encoded with the platform charset, the same one padString measures with, and written
			// in chunks no larger than the buffer.
			byte[] datum = sb.toString().getBytes();
			bSize = this.buffer.capacity();
			for(int w = 0; w < datum.length; w += bSize){
				this.buffer.clear();
				int len = datum.length > (w + bSize) ? bSize : (datum.length-w);
				this.buffer.put(datum, w, len);
				this.buffer.flip();
				this.channel.write(this.buffer);
			}
			this.buffer.clear();
			// The terminator follows every record, so the file is closed off after each append.
			buffer.put(DBaseHeader.FILE_TERMINATOR);
			buffer.flip();
			this.channel.write(buffer);
	
			header.setNumRecords(header.getNumRecords() + 1);	
			if(updateHeader) this.writeHeader();

		} else {
			throw new ShpException(" Record data is null or empty");
		}
		
	}

	private static String padString(String str, int len) throws ShpException {
		
		if(str == null) str = ""; 
		// Measures encoded bytes, so multi-byte characters count fully toward the field width;
		// text is left-aligned and space-padded, e.g. "ab" in width 5 becomes "ab   ".
		int length = str.getBytes().length;
		if (length > len)
			throw new ShpException("String data out of length. valid field data length: " + len +" str: "+str);
		else if (length == len)
			return str;
		StringBuffer result = new StringBuffer();
		result.append(str);
		for (int i=0; i < len - length; i++)
			result.append(" ");
		return result.toString();
	}	
	
	private static String formatNumber(Number n, int length, int precision) throws ShpException {
		// Format a decimal number for the DBF file
		// DBF files have a field length (number of bytes) and 
		// a precision (number of bytes is fractional part)
		
		if (n == null) {
			// A null becomes zero, written without decimals when precision is 0 and with them
			// otherwise.
			if (precision == 0)
				n = new Integer(0);
			else 
				n = new Float(0.0); 
		}  

		StringBuffer result = new StringBuffer();
			
		// Integer and Long values are right-aligned with no decimal point, whatever the precision:
		// 42 in width 5 gives "   42".
		if( (n instanceof Integer) || (n instanceof Long) ){
			result.setLength(0);
			
			long nint = n.longValue();
			
			String tmp = String.valueOf(nint);
			int tmplen = tmp.length();
			
			for( int i=0; i<  (length - tmplen) ; i++ ) {
				result.append(" ");
			}
			result.append(tmp);
		}else if( (n instanceof Float) || (n instanceof Double) ){
			result.setLength(0);
			// The pattern has one '0' per decimal place. With precision 2, 3.14159 formats as
			// "3.14", and width 8 pads it to "    3.14". The symbols are the root locale's, so the
			// decimal separator is always '.'.
			result.append("0.");
			for (int i=0; i < precision; i++)
				result.append("0");
			
			DecimalFormat df = new DecimalFormat(result.toString(), DecimalFormatSymbols.getInstance(Locale.ROOT));
		
			String tmp = df.format(n);
			
			result.setLength(0);
			for( int i=0 ; i < ( length - tmp.length() ) ; i++) {
				result.append(" ");
			}
			result.append(df.format(n));
		}else{
			// Other Number types, such as Short or BigDecimal, are rejected.
			throw new ShpException("Invalid field data. type mismatched.");
		}		
		// A number wider than the field would shift every field and record after it.
		if (result.length() > length)
			throw new ShpException("Number data out of length. valid field data length: " + length + " number: " + n);
		
		return result.toString();
	}	
	
	public void close() {
		try {
			this.channel.close();
		} catch (Exception err ) {}
		// Close failures are ignored; the header is not written here, so a pending record count
		// must be written first.
		header = null;
		this.buffer.clear();
		this.buffer = null;
		
	}
	
}
