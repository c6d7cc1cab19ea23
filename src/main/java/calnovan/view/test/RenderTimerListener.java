/*
 * Polls after a move request. Once the pool has no active thread, or 3 s have passed since
 * lastRequestTime, it repaints once, stops the shared render timer and sets it to null.
 */
package calnovan.view.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RenderTimerListener implements ActionListener{
	
	private OpenMapServiceTest mapService = null; 
	
	RenderTimerListener(OpenMapServiceTest mapService) {
		this.mapService = mapService;
	}
	
	public final void actionPerformed(ActionEvent e) {
		
		if ( mapService.executor.getActiveCount() == 0 || System.currentTimeMillis()-mapService.lastRequestTime >= 3000) {
			mapService.renderImmediately();
			mapService.renderTimer.stop();
			mapService.renderTimer = null;
		}
		
	}
	
}
