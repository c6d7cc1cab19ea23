package calnovan.view;

import java.util.EventListener;

/**
 * Receives the MapView's events; the library's caller implements it.
 */
public interface MapEventListener extends EventListener {

	public void performMapEvent(MapEvent event);
}
