/*
 * Appends shapes to a shapefile pair. Each append writes a record header plus the shape bytes at
 * the end of the shp channel and an index record at the end of the shx channel. It then grows both
 * in-memory headers' file lengths and merges the shape's envelope into their bounding box. The
 * header file lengths also serve as the write positions, so records must only be added through
 * append. One direct buffer is shared by every write and is replaced by a larger one when a record
 * does not fit.
 */
package calnovan.geom.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ShpWriter 
{
   private ShpFileHeader shpHeader = null;
   private ShpFileHeader shxHeader = null;

   private FileChannel shpChannel = null;
   private FileChannel shxChannel = null;

   private ByteBuffer  buffer = null;
   private boolean autoWriteHeader = true;
   
   /**
    * Both channels must already be open, or an IOException is thrown before any field is set; both
    * headers start from the same shape type.
    */
   public ShpWriter(FileChannel shpChannel, FileChannel shxChannel, int shapeType, boolean autoWriteHeader) throws IOException 
   {
	  if(shpChannel.isOpen() && shxChannel.isOpen()){
	     this.shpChannel = shpChannel;
	     this.shxChannel = shxChannel;	     
	  }  
      else throw new IOException("FileChannel is Closed..");  
      
      this.shpHeader = new ShpFileHeader(shapeType);
      this.shxHeader = new ShpFileHeader(shapeType);  
      
      this.autoWriteHeader = autoWriteHeader;
      
      this.buffer = ByteBuffer.allocateDirect(8192);	 	   
   }    
    
   /**
    * 파일헤더 기록(데이터 레코드는 추가하지 않음)
    *  
    * @throws IOException
    */
   public void writeHeader() throws IOException
   {
	   shpChannel.position(0);  
	   buffer.clear(); 
	   // The limit caps the header at HEADER_LENGTH bytes, and flip then writes just what the
	   // header put, over the start of the channel, leaving the records after it untouched.
	   buffer.position(0).limit(ShpFileHeader.HEADER_LENGTH);
       this.shpHeader.write(buffer);  
       buffer.flip();
       shpChannel.write(buffer);
   
       
   	   shxChannel.position(0);  
   	   buffer.clear(); 
   	   buffer.position(0).limit(ShpFileHeader.HEADER_LENGTH);
       this.shxHeader.write(buffer);    
       buffer.flip();
       shxChannel.write(buffer);         
   }
      
   /**
    * 헤더정보 업데이트 포함 , 도형 데이터 기록 처리.
    * 
    * @throws IOException
    */
   public void append(final ShpShape shape) throws IOException 
   {
	  int shapeSize = shape.getSize();	 
	  // The count of index records already written comes from the shx length: a length of
	  // HEADER_LENGTH plus two index records gives idx 2, so this shape gets record number 3.
	  int idx = (int)((shxHeader.getFileLength()-ShpFileHeader.HEADER_LENGTH)/ShpIndexRecord.RECORD_LENGTH);    
      int len = shapeSize + ShpRecordHeader.RECORD_LENGTH;    
   
      buffer.clear();   
      if(buffer.capacity() < len){
  	     // Rounds up to the next multiple of 8192; e.g. len 20000 gives blocks 2 and a 24576-byte
  	     // buffer.
  	     int blocks = len/8192;    	
    	  
  	     if(blocks==0) buffer = ByteBuffer.allocateDirect(blocks    << 13);
  	     else          buffer = ByteBuffer.allocateDirect((blocks+1) << 13);      
  	     System.out.println("ShpWriter allocateDirect:" +buffer);      
      }
    

      //shp 데이터 레코드 기록  
      long filePos = shpHeader.getFileLength();   
      // The record goes where the previous one ended, and that same offset is stored in the index
      // record below.
      shpChannel.position(filePos);  
         
      ShpRecordHeader rheader = new ShpRecordHeader(idx+1,shapeSize);
      rheader.write(buffer);  
      shape.write(buffer);	  
      buffer.flip();
      shpChannel.write(buffer);  
     
        
      //shx 인덱스 레코드 기록
      buffer.clear();  
      ShpIndexRecord iRecord = new ShpIndexRecord(filePos, shapeSize);
      iRecord.write(buffer);   
      
      buffer.flip();    
  
      filePos = shxHeader.getFileLength();
      shxChannel.position(filePos);  
      shxChannel.write(buffer);
      
      
      
  	  // The merged envelope is given to both headers, so the shp and shx boxes agree.
  	  ShpEnvelope box = shpHeader.getEnvelope();     
  	  box.update(shape.getEnvelope());
  	  
      shpHeader.update((shpHeader.getFileLength()+shape.getSize() + ShpRecordHeader.RECORD_LENGTH), box);
      shxHeader.update(shxHeader.getFileLength() + ShpIndexRecord.RECORD_LENGTH,box);
      
      // With autoWriteHeader off, the headers on disk keep their old lengths and box until
      // writeHeader is called.
      if(autoWriteHeader) writeHeader();
   }
   
   public ShpFileHeader getShpHeader(){
      return this.shpHeader;	
   }
    
   public ShpFileHeader getShxHeader(){
      return this.shxHeader;	
   }
   
   
   /**
    * Closing errors are ignored; the headers and buffer are nulled, so any later append or
    * writeHeader fails.
    */
   public void close() 
   {

	  try{shpChannel.close();}
	  catch(Exception ignore){}
	  
	  try{ shxChannel.close();}
	  catch(Exception ignore){}
	  
	  try{  this.buffer.clear();}
	  catch(Exception ignore){}
	  
	  shpHeader = null;
	  shxHeader = null;
	  this.buffer = null;
	  
   }

    
}
