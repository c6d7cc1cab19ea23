/*
 * Reads a framed binary stream from a channel: a header describing one table, then length-prefixed
 * records. execute must be called first. It reads the table type, node name, table name, source
 * and target EPSG codes, and the column definitions. Each next() call then loads one whole record
 * into a shared buffer, and the typed getters read its fields in order. All integers are read
 * big-endian.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;

/**
 * Record reader (ReadableByteChannel)
 */
public class ReadNet {

	protected ReadableByteChannel channel = null;
	
	/**
	 * One reusable buffer holds both header and record data, and each read replaces its contents,
	 * so values from an earlier record are gone after next().
	 */
	private ExByteBuffer buffer;

	private int    tblType;
	private String nodeName = null;
	private String tblName = null;
	private int srcEPSG;
	private int tgtEPSG;

	private XColumn[] columns = null;

	/**
	 * 생성자.
	 * @param channel      데이터 스트림 채널
	 */
	public ReadNet(ReadableByteChannel channel){
		this.channel = channel;

		// A direct buffer starting at 128 KiB; readFully expands it when a frame is larger.
		this.buffer = ExByteBuffer.allocateDirect(128*1024); 
	}

	public void execute() throws IOException{

		tblType = readInt(channel, this.buffer);
		// A stream that starts with the end marker instead of a table type has no table left,
		// which is reported as an IOException.
		if(tblType == DataIO.END_OF_PACKET){
			throw new IOException("end of record");
		}

		nodeName = readString(channel, this.buffer);
		tblName = readString(channel, this.buffer);
		srcEPSG = readInt(channel, this.buffer);
		tgtEPSG = readInt(channel, this.buffer);

		int nCol = readInt(channel, this.buffer);

		if(nCol < 0){
			throw new IOException("Invalid column count: " + nCol);
		}

		ArrayList<XColumn> cols = new ArrayList<>();
		for(int i=0; i<nCol; i++){
			String name = readString(channel, this.buffer);
			int type = readInt(channel, this.buffer);
			// The column size is sent as a string and handed to XColumn unchanged.
			String strSize = readString(channel, this.buffer);
			XColumn col = new XColumn(name, type);
			col.setSize(strSize);
			cols.add(col);
		}
		columns = cols.toArray(new XColumn[0]);
		// Leaves the buffer empty, so nothing is readable until next() loads a record.
		this.buffer.clear();
	}

	// SetData Information
	public int getTblType(){
		return tblType;
	}
	public String getNodeName(){
		return nodeName;
	}
	public String getTblName(){
		return tblName;
	}
	public int getSrcEPSG(){
		return srcEPSG;
	}
	public int getTgtEPSG(){
		return tgtEPSG;
	}
	public XColumn[] getColumns(){
		return columns;
	}

	public boolean next() throws IOException{

		this.buffer.clear();

		// Each record is framed as a 4-byte length followed by that many payload bytes; an end
		// marker in place of the length ends the stream.
		readFully(this.channel, this.buffer, 4);

		int nLength = this.buffer.getInt();

		if(nLength == DataIO.END_OF_PACKET){
			return false;
		}

		// Afterwards the buffer holds exactly nLength bytes, positioned at the start.
		readFully(this.channel, this.buffer, nLength);
		return true;
	}

	/**
	 * idx is ignored: fields must be read in column order, and each getter moves the position
	 * forward (getInt by 4 bytes, getLong by 8).
	 */
	public int getInt(int idx){		
		return this.buffer.getInt();
	}
	public long getLong(int idx){
		return this.buffer.getLong();
	}
	public float getFloat(int idx){
		return this.buffer.getFloat();
	}
	public double getDouble(int idx){
		return this.buffer.getDouble();
	}
	public String getString(int idx){
		byte[] buff = this.getBytes(idx);
		return new String(buff, java.nio.charset.StandardCharsets.UTF_8);
	}
	public byte[] getBytes(int idx){
		// A variable-length field is a 4-byte length and then its bytes; a negative length or one
		// past the record's end throws before any allocation.
		int nLength = this.buffer.getInt();
		if(nLength < 0 || nLength > this.buffer.remaining()){
			throw new BufferUnderflowException();
		}
		byte[] value = new byte[nLength];
		this.buffer.get(value);
		return value;
	}
	public byte[] getWKB(int idx){
		return this.getBytes(idx);
	}
	
	
	// Util
	private static void readFully(ReadableByteChannel channel, ExByteBuffer buff, int size) throws IOException {
		if(size < 0){
			throw new IOException("Invalid length: " + size);
		}
		buff.clear();
		// Order is reset to big-endian on every read, whatever it was before.
		buff.order(ByteOrder.BIG_ENDIAN);

		buff.expand(size);
		// The limit stops the channel read at the frame boundary, so bytes of the next frame stay
		// in the channel.
		buff.limit(size);


		int read = 0;
		boolean done = false;

		while(!done){

			// read may deliver fewer bytes than asked, so the loop repeats until the limit is
			// filled or end of stream is hit.
			read = channel.read(buff.buffer());
			if(read < 0){
				throw new IOException("SockekChannel is Closed");
			}
			if(!buff.hasRemaining()){        // buff.limit = size
				done = true;
			}
		}
		// Flip makes the bytes just received readable from position 0 up to size.
		buff.flip();
	}

	private static int readInt(ReadableByteChannel channel, ExByteBuffer buff) throws IOException {
		readFully(channel, buff, 4);
		return buff.getInt();
	}

	private static String readString(ReadableByteChannel channel, ExByteBuffer buff) throws IOException {

		readFully(channel, buff, 4);
		int length = buff.getInt();

		// A negative length is rejected by readFully before any bytes are read.
		readFully(channel, buff, length);

		byte[] bytes = new byte[length];
		buff.get(bytes);
		return new String(bytes, "UTF-8");
	}

	/**** close 
	   - 자원회수
	 */
	public void close(){

		try{
			if(channel != null){
				channel.close();
			}
			buffer.clear();

		}catch(Exception ex){

		}

		// These fields are cleared even when closing the channel fails.
		tblName = null;
		columns = null;
	}
}
