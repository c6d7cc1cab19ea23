/*
 * Swing timer callback that fades in a fresh zoom. Each tick, once no pool thread is active or 3 s
 * have passed since startTime, it repaints the panel and raises fadeAlpha by 0.2. After alpha
 * passes 1 it repaints a final time, stops the shared renderTimer and sets it to null.
 */
package calnovan.view.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FadeInTimerListener implements ActionListener{
	
	private OpenMapServiceTest mapService = null;
	private final long startTime;
	
	
	FadeInTimerListener(OpenMapServiceTest mapService, long t) {
		this.mapService = mapService;
		this.startTime = t; 
	}
	
	public final void actionPerformed(ActionEvent e) {
		
		// zoomMapTo creates this timer with a 1 ms delay; every tick after the first then waits 25
		// ms.
		this.mapService.renderTimer.setDelay(25);
		
		if ( mapService.executor.getActiveCount() == 0 || System.currentTimeMillis()-this.startTime >= 3000) {
			mapService.renderImmediately();
			mapService.fadeAlpha += 0.2f;
			if ( mapService.fadeAlpha > 1f ) {
				mapService.renderImmediately();
				mapService.renderTimer.stop();
				mapService.renderTimer = null;
			}
		} 
	}
}
