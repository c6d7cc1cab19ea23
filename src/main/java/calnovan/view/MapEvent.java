/*
 * An event carrying its source plus an arbitrary payload object and a descriptive string, both set
 * at construction and then only read.
 */
package calnovan.view;

import java.util.EventObject;

public class MapEvent extends EventObject{
  private Object eventObject = null;
  private String eventString = null;

	public MapEvent(Object source, Object event_object, String event_string){
    super(source);
    eventObject = event_object;
    eventString = event_string;
  }

  public Object getEventObject(){
    return eventObject;
	}

  public String getEventString(){
    return eventString;
  }
}//end class...
