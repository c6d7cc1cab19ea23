/*
 * Sends a request over a plain TCP socket and reads the reply from the same socket. open connects
 * to host and port and must come before execute. execute writes the request XML as one Base64 line
 * ended by CRLF, then hands the socket channel and the caller's cleared big-endian buffer to the
 * DataInput. close closes the socket, destroy also drops the settings, and createNew copies name,
 * host and port without a connection.
 */
package calnovan.io;

import calnovan.utils.Base64Util;
import calnovan.utils.ExByteBuffer;

import java.net.InetSocketAddress;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

public class DirectConnector implements Connector 
{
    private String host   = "";
    private int port      = 9090;  
    private SocketChannel channel = null;  
    private String name = "";
    
    private StringBuilder query = new StringBuilder(4000);
    
    public DirectConnector(String name,String host,int port){ 	
  	  this.name = name;
  	  this.host = host;
  	  this.port = port;
    }
    
    public DirectConnector(String host,int port){
  	  this("DIRECT", host, port);
    }
    
    
    public void open()
    {
    	try
    	{
    	    channel = SocketChannel.open(new InetSocketAddress(host, port));
    	}catch(Throwable ex){
    		throw rethrow(ex);    		
    	}
    }
        
    public void execute(Request request,DataInput input,ExByteBuffer buffer)	
    {
    	try
    	{
    	   String requestXML = request.toXML();
    	   // The builder is reused across calls, so it is emptied first.
    	   query.setLength(0);
    	   
     	   query.append(Base64Util.base64Encode(requestXML.getBytes("UTF-8")));	  
    	   query.append("\r\n");
     	    
     	   buffer.clear();
     	   buffer.order(ByteOrder.BIG_ENDIAN);
    	   
    	   buffer.put(query.toString().getBytes("UTF-8"));	    	 
    	   buffer.flip();
    	   
    	   channel.write(buffer.buffer());	    
    	   // The same buffer is cleared after sending so it can receive the reply.
    	   buffer.clear();
    	   buffer.order(ByteOrder.BIG_ENDIAN);
    	    
    	   input.setBuffer(buffer);    
    	   input.registerChannel(channel);
    		
    	}catch(Throwable ex){
    		throw rethrow(ex);
    	}
    } 
      
    public String getHost(){
    	return host;	
    }
    
    public int getPort(){
    	return port;	
    }  
     
    public String getName(){
    	return this.name;	
    }
    
    
  public void close()
  {
	 // Any failure, including a call before open while channel is null, is swallowed.
	 try{channel.close();}catch(Exception ex){}
	 channel = null;
  }
  
  public void destroy(){
	  close();
	 
	  host = null;
	  name = null;	  
	  query = null;
  }  
  
  public Connector createNew(){
	  return new DirectConnector(name, host, port);
  }
  
  /* 검사 예외를 선언 없이 그대로 던짐 */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	  throw (T) thrown;
  }
    
}
