/*
 * Debounces resize events for a MapViewTest. The first event starts a one-shot 100 ms timer and
 * each later event restarts it, so ResizeTimerListener calls resized() only once events stop
 * arriving for 100 ms.
 */
package calnovan.view.test;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Timer;

//크기 변경이 끝난 뒤 한 번만 resized()를 호출한다.
final class MapViewResizeListener extends ComponentAdapter {
	Timer resizeTimer = null;
	MapViewTest mapView = null;
	MapViewResizeListener(MapViewTest mapView) {
		this.mapView = mapView;
	}
	public final void componentResized(ComponentEvent e) {
		if ( resizeTimer == null ) {
			resizeTimer = new Timer(100, new ResizeTimerListener(this));
			resizeTimer.start();
			resizeTimer.setRepeats(false);
		} else {
			resizeTimer.restart();
		}
	}
}
