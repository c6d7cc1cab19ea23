/*
 * Debounces resize events for an OpenMapServiceTest. The first event starts a one-shot 100 ms
 * timer and later events restart it, so OpenMapResizeTimerListener calls resized() once the window
 * stays still for 100 ms.
 */
package calnovan.view.test;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Timer;

//크기 변경이 끝난 뒤 한 번만 resized()를 호출한다.
final class OpenMapResizeListener extends ComponentAdapter {
	Timer resizeTimer = null;
	OpenMapServiceTest mapService = null;
	OpenMapResizeListener(OpenMapServiceTest mapService) {
		this.mapService = mapService;
	}
	public final void componentResized(ComponentEvent e) {
		if ( resizeTimer == null ) {
			resizeTimer = new Timer(100, new OpenMapResizeTimerListener(this));
			resizeTimer.start();
			resizeTimer.setRepeats(false);
		} else {
			resizeTimer.restart();
		}
	}
}
