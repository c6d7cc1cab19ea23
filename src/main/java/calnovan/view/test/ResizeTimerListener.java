/*
 * Runs once per resize burst: it calls MapViewTest.resized(), then stops the owner's timer and
 * sets it to null, so the next resize event builds a new one.
 */
package calnovan.view.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResizeTimerListener implements ActionListener{
	
	private MapViewResizeListener mapViewResizeListener = null; 
	
	ResizeTimerListener( MapViewResizeListener mapViewResizeListener) {
		this.mapViewResizeListener = mapViewResizeListener;
	}
	
	public final void actionPerformed(ActionEvent e) {
		//스크린크기가 변경이 완료되고 난후, 스크린 사이즈를 업데이트해준다.
		this.mapViewResizeListener.mapView.resized();
		
		this.mapViewResizeListener.resizeTimer.stop();
		this.mapViewResizeListener.resizeTimer = null;
	}
	
}
