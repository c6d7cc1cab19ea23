/*
 * Holds state shared by the record reader and writer: the compression flag, the GMX scale, the
 * status byte and a field counter. That counter forces the fields of each record to be read or
 * written in order, starting at 1.
 */
package calnovan.io;

/**
 * 데이터 Input/Output 
 * 
 */
public abstract class DataIO 
{

  public static final byte STATUS_OK    = 50;  //ASCII 2
  public static final byte STATUS_ERROR = 51;  //ASCII 3
  
  public static final int END_OF_PACKET = -9999;  
  public static final byte UNCOMPRESS = 20;
  public static final byte COMPRESS   = 21;
  
  public static final int MIN_ZIP_BYTE_LEN = 500;
  
  /**
   * Five bytes: a four-byte int content length followed by a one-byte compression flag, as written
   * by beginRecord and read by readMore.
   */
  protected static final int REC_HEADER_LENGTH   = 5;
     
  protected byte zipType  = UNCOMPRESS;
  protected int gmxScale  = 10;
  
  protected byte status   = STATUS_OK;
  protected int offset    = 1;
  
  
  public byte getZipType() {
    return zipType;
  }

  public int getGMXScale(){
    return gmxScale;	  
  }
  
  public String getZipTypeStr() {
	if(this.zipType == COMPRESS) return "COMPRESS";
	else                         return "UNCOMPRESS";
  }


  public void setZipType(final byte zipType) {
    this.zipType = zipType;
  }

  public void setGMXScale(int scale){
    this.gmxScale = scale;	  
  }
  
  public void setZipType(final String zipTypeStr) 
  {
	if(zipTypeStr.equalsIgnoreCase("COMPRESS")) this.zipType = COMPRESS;	  
	else                                        this.zipType = UNCOMPRESS;   
  }

  protected void checkSequence(final int sequence) 
  {
	try
	{
	   // After fields 1 and 2 the counter is 3, so a call with 2 or 4 throws and the counter does
	   // not move.
	   if(offset != sequence){
		  throw new Exception("Invalid Offset Sequence .[1-n]");
	   }else offset++;
	}catch(Throwable ex){
	  throw rethrow(ex);	
	}
  }

  protected void resetSequence() {
    offset = 1;
  }
  
  /* 검사 예외를 선언 없이 그대로 던짐 */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	  throw (T) thrown;
  }
  
}
