/*
 * Builds the same framed format the reader expects into one buffer and sends it to a channel.
 * writeHeader starts with a status byte and opens a record with a placeholder header; the typed
 * setters then append fields in sequence order. writeRecord patches in the length, optionally
 * compresses the content and opens the next record, sending everything so far once the buffer
 * reaches maxBufferSize. writeTailer turns the last, still empty record header into the
 * end-of-packet marker, after which flush sends the rest.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.nio.channels.WritableByteChannel;
import java.sql.Date;
import java.util.zip.Deflater;

public class DataOutput extends DataIO 
{

  private ExByteBuffer buffer = null;
  private WritableByteChannel channel;

  private int recordStart = 0;
  private int maxBufferSize = 0;
  private boolean alreadySent = false;
  private Deflater deflater   = null;  

  public DataOutput(final ExByteBuffer buffer, final int maxBufferSize) 
  {
    this.buffer = buffer;
    this.maxBufferSize = maxBufferSize;
    this.deflater = new Deflater();
    this.deflater.setLevel(Deflater.BEST_COMPRESSION);
  }

  public int getMaxBufferSize() {
    return maxBufferSize;
  }

  public ExByteBuffer getBuffer() {
    return buffer;
  }

  public boolean isAlreadySent() {
    return alreadySent;
  }  
  
  /**
   * Bytes buffered and not yet sent.
   */
  public int getSize(){
	  return this.buffer.position();	  
  }
  
  public void registerChannel(final WritableByteChannel channel) {
    this.channel = channel;
  }

  public WritableByteChannel channel() {
    return channel;
  }
  
  public void setBoolean(final int sequence, final boolean value) {
    checkSequence(sequence);
    
    if(value) buffer.put((byte)1);
    else      buffer.put((byte)0);
  }

  public void setByte(final int sequence, final byte value) {
    checkSequence(sequence);
    buffer.put(value);
  }

  public void setShort(final int sequence, final short value) {
    checkSequence(sequence);
    buffer.putShort(value);
  }

  public void setInt(final int sequence, final int value) {
    checkSequence(sequence);
    buffer.putInt(value);
  }

  public void setLong(final int sequence, final long value) {
    checkSequence(sequence);
    buffer.putLong(value);
  }

  public void setFloat(final int sequence, final float value) {
    checkSequence(sequence);
    buffer.putFloat(value);
  }

  public void setDouble(final int sequence, final double value) {
    checkSequence(sequence);
    buffer.putDouble(value);
  }

  public void setDate(final int sequence, final Date value) {
    checkSequence(sequence);
    buffer.putLong(value.getTime());
  }
  

  public void setBytes(final int sequence, final byte[] bytes) 
  {
    checkSequence(sequence);
    
    buffer.putInt(bytes.length);
    buffer.put(bytes);
  }

  public void setString(final int sequence, String value) throws UnsupportedEncodingException {
    checkSequence(sequence);
    
    // A null string is sent as an empty one with length 0.
    if (value == null) value = new String("");
    final byte[] bytes = value.getBytes("UTF-8");
    
    buffer.putInt(bytes.length);
    buffer.put(bytes);
  }

  public void setWKB(final int sequence, final byte[] bytes) 
  {
    checkSequence(sequence);
    
    buffer.putInt(bytes.length);
    buffer.put(bytes);
  }
  
  public void setWKB(final int sequence, final ExByteBuffer buf) 
  {
	  checkSequence(sequence);
	  
	  int len = buf.remaining();
	  buffer.putInt(len);
	  buffer.put(buf);
  }
  

  public void setGMX(final int sequence, final ExByteBuffer buf)
  {
	  checkSequence(sequence);
	    
	  int len = buf.remaining();
	  buffer.putInt(len);
	  buffer.put(buf);	    
  }
  
  public void setGMXFromWKB(final int sequence, final ExByteBuffer wkbBuffer, final int GMXScale)
  {
	  try
	  {
		  checkSequence(sequence);
		  
        buffer.putInt(wkbBuffer.remaining());
	    
        
	    // The target's byte order is restored after conversion so the fields written next keep the
	    // order set before it.
	    ByteOrder saveOrder = buffer.order();  	    
	    try{ 
	    	WKB2GMX.convert(wkbBuffer, buffer,GMXScale) ;	    		    	
	    }catch(Exception ex){
	        throw new Exception(IOUtil.getStackTrace(ex));	    	
	    }finally{
	    	buffer.order(saveOrder); 
	    }	    
	    
	
	  }catch(Throwable ex){
		throw rethrow(ex);	  
	  } 
  }
  
  public void setGMXFromWKB(final int sequence, final byte[] wkbBuffer, final int GMXScale, final ExByteBuffer tmpBuffer)
  {
	  try
	  {
		  checkSequence(sequence);
		  ByteOrder saveOrder = buffer.order();
		  
		  try{
			// tmpBuffer is overwritten with the WKB bytes and flipped so the converter reads them
			// from position 0 in big-endian order.
			tmpBuffer.clear();  
			tmpBuffer.order(ByteOrder.BIG_ENDIAN);
			tmpBuffer.put(wkbBuffer);
			tmpBuffer.flip();
			  
			  
		    buffer.putInt(tmpBuffer.remaining());
		    WKB2GMX.convert(tmpBuffer, buffer,GMXScale) ;	    		    	
		  }catch(Exception ex){
			throw new Exception(IOUtil.getStackTrace(ex));  
		  }finally{
		    buffer.order(saveOrder);  			  
		  }
	  }catch(Throwable ex){
		throw rethrow(ex);  
	  }
  }    
    

  public int writeRecord() throws IOException 
  {

    // close current record
    final int preContentLength = buffer.position() - REC_HEADER_LENGTH - recordStart;

    // compress the record
    if ((getZipType() == COMPRESS) && (preContentLength > MIN_ZIP_BYTE_LEN))
    {       
      // Content of MIN_ZIP_BYTE_LEN bytes or fewer stays uncompressed; otherwise it is copied out
      // first, because the compressed output is written over it, right after a fresh header
      // flagged COMPRESS.
      buffer.limit(buffer.position());
      buffer.position(recordStart + REC_HEADER_LENGTH);
      byte[] bytes = new byte[buffer.remaining()];
      buffer.get(bytes);
      // Restoring the limit to capacity lets the compressed bytes and the records after them be
      // written.
      buffer.limit(buffer.capacity());
      buffer.position(recordStart);

      buffer.putInt(0);
      buffer.put(COMPRESS);

      deflater.reset();
      deflater.setInput(bytes);
      deflater.finish();
      
      byte[] buffer2 = new byte[8192];
      while (!deflater.finished()) {
        buffer.put(buffer2, 0, deflater.deflate(buffer2));
      }     
    }

    // Recomputed because compression changes the content size; it is stored in the length slot at
    // recordStart without moving the position.
    final int postContentLength = buffer.position() - REC_HEADER_LENGTH - recordStart;
    buffer.putInt(recordStart, postContentLength);

    int sentSize = 0;
    // writeBuffer resets the buffer, so after a send the next record begins at position 0 with no
    // status byte in front of it.
    if (buffer.position() >= maxBufferSize) {
      sentSize = writeBuffer();
      alreadySent = true;
    }

    // The placeholder header opened here is either filled by the next writeRecord or turned into
    // the end marker by writeTailer.
    beginRecord();
    return sentSize;
  }

  public void writeHeader(byte status) 
  {
    resetBuffer(buffer);
    buffer.put(status);
    beginRecord();
  }

  private void beginRecord() {
    recordStart = buffer.position();
    buffer.putInt(0);
    buffer.put(UNCOMPRESS);
    resetSequence();
  }


  /**
   * 출력버퍼 Flush
   * 
   * @return 전송한 바이트 수
   * @throws IOException
   */
  private int writeBuffer() throws IOException {
    // Flip exposes everything buffered; the loop repeats because a channel write may send only
    // part of it.
    buffer.flip();
    final int contentLength = buffer.remaining();
    while (buffer.hasRemaining()) channel.write(buffer.buffer());
    resetBuffer(buffer);
    return contentLength;
  }
  
  public int flush() throws IOException{
	return writeBuffer();    
  }
  
  
  public void writeTailer(){
	 // Steps back over the empty record header that beginRecord left after the last writeRecord
	 // and overwrites it with END_OF_PACKET and flag byte 0xFF.
	 buffer.position(buffer.position() - REC_HEADER_LENGTH);
	  
	 buffer.putInt(END_OF_PACKET);
	 buffer.put((byte) 0xFF);   
  }
  
  /**
  * 자원정리 
  */
  public void cleanUp() 
  {
	  channel = null;  
	  resetBuffer(buffer);
  }
  
  
  private void resetBuffer(ExByteBuffer buffer) {
    buffer.clear();
    buffer.order(ByteOrder.BIG_ENDIAN);
    
    recordStart = 0;
    // writeRecord sets alreadySent right after this reset, so the flag stays true until
    // writeHeader, flush or cleanUp resets it.
    alreadySent = false;
  }

  /* 검사 예외를 선언 없이 그대로 던짐 */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	  throw (T) thrown;
  }

}
