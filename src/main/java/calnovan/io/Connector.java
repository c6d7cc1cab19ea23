/*
 * Transport lifecycle: open, execute a request into a DataInput, close, destroy, and create a
 * fresh instance.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;

public interface Connector {
 
  public void open();
  
  public void execute(Request request,DataInput input,ExByteBuffer buffer);
  
  public void close();  
  
  public String getName();

  public void destroy();
  
  public Connector createNew();
 
  
}
