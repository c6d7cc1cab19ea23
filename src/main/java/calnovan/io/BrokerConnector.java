/*
 * Sends a request to a broker over HTTP POST and hands the response stream to a DataInput for
 * reading. open does nothing; each execute opens a new connection to the base URL with fixed
 * service and node parameters and writes the request XML compressed by Zip. It then registers a
 * channel over the response body, together with the caller's cleared big-endian buffer. The caller
 * reads the reply through that DataInput and then calls close, which closes the stream and
 * disconnects. destroy also drops the settings, and createNew builds a fresh connector from the
 * same name, URL and node.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.Zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteOrder;
import java.nio.channels.Channels;

public class BrokerConnector implements Connector
{
  
  protected URL url                         = null;  
  protected String brokerNode               = "";
  protected String name                     = "";
  protected HttpURLConnection http          = null;
  
  protected BufferedInputStream in = null;
  protected StringBuilder query    = new StringBuilder(4000);
  
  
  public BrokerConnector(String name, URL url, String brokerNode){
	 this.url  = url;
	 this.brokerNode = brokerNode; 
	 this.name = name;
  }
      
  public BrokerConnector(URL url, String brokerNode){
	 this("BROKER", url,  brokerNode);
  }
  
  /* HTTP 접속은 execute 에서 요청마다 생성하므로 처리 없음 */  
  public void open(){}

  
  //////////////////////////////////////////////////////////////////////////////////////
  ///  Broker 연동 네트웍 처리 (HTTP POST)
  ///  요청 XML 을 압축하여 전송하고, 응답 스트림을 input 의 채널로 등록한다.
  //////////////////////////////////////////////////////////////////////////////////////
  public void execute(Request request,DataInput input,ExByteBuffer buffer)
  {
	 try
	 {
		String requestXML = request.toXML();
		
		String serviceName = "GetGmxMap";
		// For node N the base URL gets ?SVC=GetGmxMap&NODE=N appended, with the node text used as
		// given.
		String serviceURL  = new StringBuilder(url.toString()).append("?SVC=").append(serviceName).append("&NODE=").append(brokerNode).toString();
	    
	    this.http = (HttpURLConnection)new URL(serviceURL).openConnection();
	    this.http.setRequestMethod("POST");
	    this.http.setRequestProperty("Content-Type", "application/octet-stream");
	    
	    this.http.setDoInput(true);
	    this.http.setDoOutput(true);
	  
	    this.http.setUseCaches(false);
	    this.http.setDefaultUseCaches(false);
	    this.http.setAllowUserInteraction(false);	    
	    
	    //// request 처리   	    
	    BufferedOutputStream out = null;
	    // Any failure while sending becomes an IOException carrying the full stack trace text, and
	    // the output stream is closed either way before the response is requested.
	    try
	    {
		   out = new BufferedOutputStream(this.http.getOutputStream(),8192);	    	   
		   byte[] zip = Zip.zip(requestXML.getBytes("UTF-8"));
		   out.write(zip);	    
		   out.flush();
	    }catch(Exception ex){
	    	throw new IOException(IOUtil.getStackTrace(ex));
	    }finally{
	    	IOUtil.close(out);
	    }
	    
	    //// response 처리
	    in = new BufferedInputStream(this.http.getInputStream());
	    
	    buffer.clear();
	    buffer.order(ByteOrder.BIG_ENDIAN);    
	    
	    input.setBuffer(buffer);
	    // Reading happens later through input, so the response stream stays open until close.
	    input.registerChannel(Channels.newChannel(in));	    
	 }catch(Throwable ex){
		// Checked exceptions such as IOException leave execute unwrapped even though the interface
		// method declares none.
		throw rethrow(ex);	 
	 }
	 
	  	   
  }
  
  public String getURL(){
	 return this.url.toString();	  
  }
  
  public String getBrokerNode(){
	 return this.brokerNode;	  
  }
  
  public String getName(){
  	 return this.name;	  
  }
    
  public void close(){
	  
	 if(in   != null){try{in.close();}   catch(Exception ex){} in = null;}
	 if(http != null){try{http.disconnect();} catch(Exception ex){} http = null;}
   
  }
  
  public void destroy(){
	  close();
	  
	  url = null;
	  brokerNode = null;
	  name = null;
	  http = null;
	  query = null;	  
  }	    
  
  public Connector createNew(){
	  return new BrokerConnector(name, url,  brokerNode);
  }
  
  /* 검사 예외를 선언 없이 그대로 던짐 */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	  throw (T) thrown;
  }
  
}
