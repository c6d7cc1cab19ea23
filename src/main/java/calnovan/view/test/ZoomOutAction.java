/*
 * Zooms out by taking a centred box 1.5 times the panel's size, which extends past the screen
 * edges, converting it to world coordinates and passing it to zoomMapTo.
 */
package calnovan.view.test;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//축소 버튼
final class ZoomOutAction implements ActionListener{

	private final OpenMapServiceTest mapService;
	
	ZoomOutAction(OpenMapServiceTest mapService) {
		this.mapService = mapService;
	}
	public final void actionPerformed(ActionEvent e) {
		
		int w = mapService.getWidth();
		int h = mapService.getHeight();
		double mw = w / 2;
		double mh = h / 2;
		// For 1800x1000 the box runs from -450,-250 to 2250,1250, which is 2700x1500 screen pixels
		// of world.
		double p = 1.5d;

		
		Envelope zoomingMbr = ScaleCtrl.toWorld(
				(int)(mw - (mw * p)),
				(int)(mh - (mh * p)),
				(int)(mw + (mw * p)),
				(int)(mh + (mh * p)),
				mapService.scaleCtrl);
		
		mapService.zoomMapTo(zoomingMbr);
		
		
	}
}
