/*
 * Reads a framed binary reply from a channel. readHeader takes a single status byte; then each
 * readMore call loads one record into the buffer, inflating it when its flag is COMPRESS, and
 * returns false at the end-of-packet marker. Within a record the typed getters must be called with
 * sequences 1, 2, 3 and so on, in the order the fields were written, and each reads from the
 * shared buffer. Length-prefixed fields are checked against the bytes left before they are copied.
 * A connector supplies the buffer and channel through setBuffer and registerChannel before reading
 * starts.
 */
package calnovan.io;

import calnovan.geom.XGeometry;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;
import java.sql.Date;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;

public class DataInput extends DataIO
{
  private ReadableByteChannel channel = null;
  
  private ExByteBuffer buffer = null;
  private Inflater inflater   = null;
  
	
  /**
   * The buffer stays null until setBuffer is called, so reading before that fails.
   */
  public DataInput() 
  {
	inflater = new Inflater();
  }

  public DataInput(final ExByteBuffer buffer) 
  {
    this.buffer = buffer;
    this.inflater = new Inflater();    
  }
  
  public void setBuffer(ExByteBuffer buffer){
	  this.buffer = buffer;
	  buffer.clear();
  }

  public void registerChannel(final ReadableByteChannel channel) {
    this.channel = channel;
  }

  public int getStatus(){
    return this.status;	  
  }
  
  public boolean getBoolean(final int sequence) 
  {
    checkSequence(sequence);
    // Any non-zero byte reads as true.
    if(buffer.get() != 0) return true;
	else                  return false; 
  }

  public byte getByte(final int sequence) {
    checkSequence(sequence);
    return buffer.get();
  }

  public short getShort(final int sequence) {
    checkSequence(sequence);
    return buffer.getShort();
  }

  public int getInt(final int sequence) {
    checkSequence(sequence);
    return buffer.getInt();
  }

  public long getLong(final int sequence) {
    checkSequence(sequence);
    return buffer.getLong();
  }

  public float getFloat(final int sequence) {
    checkSequence(sequence);
    return buffer.getFloat();
  }

  public double getDouble(final int sequence) {
    checkSequence(sequence);
    return buffer.getDouble();
  }

  public String getString(final int sequence) 
  {
    try
    {
       checkSequence(sequence);
       final int size = checkLength(buffer.getInt());
       
       byte[] barr = new byte[size];
       buffer.get(barr);
      
       return new String(barr,"UTF-8");  
    }catch(Throwable ex){
      throw rethrow(ex);
    }
    
  }

  public Date getDate(final int sequence) 
  {
    checkSequence(sequence);
    // The long is taken as milliseconds since the epoch.
    final long value = buffer.getLong();
    return new Date(value);
  }

  public byte[] getBytes(final int sequence) 
  {
    checkSequence(sequence);
    final byte[] bytes = new byte[checkLength(buffer.getInt())];
    buffer.get(bytes);
    return bytes;
  }

  public byte[] getWKB(final int sequence)
  {
    checkSequence(sequence);
    
    final byte[] bytes = new byte[checkLength(buffer.getInt())];
    buffer.get(bytes);
    
    return bytes;
  }

  public BufferedImage getImage(final int sequence) 
  {   
      try
      {
          checkSequence(sequence);
          BufferedImage image = null;
          
          final int size = checkLength(buffer.getInt());         
          final int limit = buffer.limit();
          // The end position is fixed before decoding, so the next field starts right after the
          // image however many bytes ImageIO consumed; ImageIO.read returns null when no reader
          // accepts the bytes.
          final int end = buffer.position() + size;

          try
          {             
             // The limit is narrowed to the image bytes so ImageIO cannot read into the following
             // fields; finally restores it and moves past any image bytes the decoder left unread.
             buffer.limit(end);
             image = ImageIO.read(buffer.asInputStream());  
              
          }catch(Exception ex){
        	  throw ex;
          }finally{
        	  buffer.limit(limit);
        	  buffer.position(end);
          }
          
 
          return image;
      }catch(Throwable ex){
    	throw rethrow(ex);  
      }
      
      
  }
  
  public XGeometry getGeomFromWKB(final int sequence){
	  
	try
	{
	  checkSequence(sequence);
      // The order is restored in finally so the fields after the geometry are read in the order
      // set before it, whatever the converter leaves.
      ByteOrder saveOrder = buffer.order();
      
      // 길이 정보 건너뜀
      buffer.getInt();
      
      try{ 
    	  return WKB2GEOM.convert(buffer); 
      }catch(Exception ex){
          throw new Exception(IOUtil.getStackTrace(ex));
      }finally{
          buffer.order(saveOrder); 
      }	
      
      
	}catch(Throwable ex){
	  throw rethrow(ex);	
	}  
  
  }

    
  public byte[] getGMX(final int sequence)
  {
	  checkSequence(sequence);
  	    
  	  final byte[] bytes = new byte[checkLength(buffer.getInt())];
      buffer.get(bytes);
      
      return bytes;
  }

  public XGeometry getGeomFromGMX(final int sequence)
  {
	  try
	  { 
          checkSequence(sequence);
          ByteOrder saveOrder = buffer.order();
          
          // 길이 정보 건너뜀
          buffer.getInt();
          
          try{ 
        	  return GMX2GEOM.get(buffer); 
          }catch(Exception ex){
              throw new Exception(IOUtil.getStackTrace(ex));
          }finally{
              buffer.order(saveOrder); 
          }	 
          
	  }catch(Throwable ex){
		  throw rethrow(ex);  
	  }
    
  }

	
  public boolean readMore() 
  {
	try
	{  
	   // Each record restarts field numbering at 1.
	   resetSequence();
		  
	   prepareBuffer(buffer);
	   fillBuffer(REC_HEADER_LENGTH);
	  
	   // For example, a length of 40 with flag COMPRESS loads 40 compressed bytes, which are then
	   // inflated into the buffer.
	   final int contentLength = buffer.getInt();
	   final byte zipType      = buffer.get();
	  
	   if (contentLength == END_OF_PACKET) return false;
	   else if (contentLength < 0) {
		 throw new IOException("Invalid record length: " + contentLength);
	   }
	   else {
		 // fillBuffer clears first, so the header bytes are dropped and the content starts at
		 // position 0.
		 fillBuffer(contentLength);
	   }
	  
	   if (zipType == COMPRESS)
	   {
		  // The compressed bytes are copied out because the buffer itself receives the inflated
		  // output.
		  byte[] bytes = new byte[contentLength];
		  buffer.get(bytes);
		  
		  prepareBuffer(buffer);
		  
		  inflater.reset();
		  inflater.setInput(bytes);
		  
		  byte[] buffer2 = new byte[8192];
		  while (!inflater.finished()) {
			 buffer.put(buffer2, 0, inflater.inflate(buffer2));
		  }

		  // Flip makes the inflated bytes readable from position 0.
		  buffer.flip();
	   }
		  
	   return true;
	}catch(Throwable ex){
	   throw rethrow(ex);
	}   
	  
  }


  /**
   * Clears the buffer, grows it to hold byteCount bytes, reads until exactly that many have
   * arrived and flips, so on return the buffer holds just those bytes.
   */
  private synchronized void fillBuffer(final int byteCount)
  {
      try
      {
	      prepareBuffer(buffer);      
	      buffer.expand(byteCount);
	      
	      buffer.limit(byteCount);
	      // A stream that ends before byteCount bytes fails here instead of spinning on -1.
	      while (buffer.hasRemaining()) {
	        if (channel.read(buffer.buffer()) < 0) throw new IOException("End of stream before " + byteCount + " bytes");
	      }
	      
	      buffer.flip();
      }catch(Throwable ex){
    	  throw rethrow(ex);
      }
  }

  public void readHeader() 
  {
    prepareBuffer(buffer);
    
    fillBuffer(1);
    // status keeps the single byte that precedes the first record; the buffer is cleared again
    // right after.
    status = buffer.get();
    prepareBuffer(buffer);
  }
  
  /**
  * 자원정리 
  */
  public void cleanUp() 
  {
	  if(buffer!=null) prepareBuffer(buffer);
	  // The channel is not closed here, only forgotten.
	  channel = null;
  }
  
  private int checkLength(final int length)
  {
    // A length of 10 with 6 bytes remaining throws, as does any negative length.
    if (length < 0 || length > buffer.remaining()) {
      throw rethrow(new IOException("Invalid field length: " + length));
    }
    return length;
  }
  
  private static void prepareBuffer(final ExByteBuffer buffer) 
  {
    buffer.clear();
    buffer.order(ByteOrder.BIG_ENDIAN);
  }
  
  /* 검사 예외를 선언 없이 그대로 던짐 */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	  throw (T) thrown;
  }
  
}
