/*
 * Zooms in by half. It takes the centred screen box with half the panel's width and height,
 * converts it to world coordinates through the panel's ScaleCtrl, and passes it to zoomMapTo.
 */
package calnovan.view.test;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//확대 버튼
final class ZoomInAction implements ActionListener{

	private final OpenMapServiceTest mapService;
	
	ZoomInAction(OpenMapServiceTest mapService) {
		this.mapService = mapService;
	}
	public final void actionPerformed(ActionEvent e) {
		
		int w = mapService.getWidth();
		int h = mapService.getHeight();
		// w / 2 is integer division. For 1800x1000, mw=900 and mh=500, so the box runs from
		// 450,250 to 1350,750.
		double mw = w / 2;
		double mh = h / 2;
		double p = 0.5d;
		
		Envelope zoomingMbr = ScaleCtrl.toWorld(
				(int)(mw - (mw * p)),
				(int)(mh - (mh * p)),
				(int)(mw + (mw * p)),
				(int)(mh + (mh * p)),
				mapService.scaleCtrl);

		mapService.zoomMapTo(zoomingMbr);
	}
}
