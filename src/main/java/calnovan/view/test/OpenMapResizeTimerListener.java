/*
 * Runs once per resize burst: it calls the panel's resized(), then stops the owner's timer and
 * sets it to null, so the next componentResized builds a new timer instead of restarting this one.
 */
package calnovan.view.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenMapResizeTimerListener implements ActionListener{
	
	private OpenMapResizeListener openMapResizeListener = null; 
	
	OpenMapResizeTimerListener( OpenMapResizeListener openMapResizeListener) {
		this.openMapResizeListener = openMapResizeListener;
	}
	
	public final void actionPerformed(ActionEvent actionEvent) {
		//스크린크기가 변경이 완료되고 난후, 스크린 사이즈를 업데이트해준다.
		this.openMapResizeListener.mapService.resized();
		
		this.openMapResizeListener.resizeTimer.stop();
		this.openMapResizeListener.resizeTimer = null;
	}
	
}
