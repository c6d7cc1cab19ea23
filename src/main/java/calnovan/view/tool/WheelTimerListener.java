package calnovan.view.tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the wheel timer after mouse wheel events.
 */
final class WheelTimerListener implements ActionListener {

	private MapTool tool;

	WheelTimerListener ( MapTool tool ) {
		this.tool = tool;
	}
	
	/**
	 * This runs the wheel action once the timer delay has passed. It then stops the timer so that
	 * it does not repeat, and resets the tool.
	 */
	public final void actionPerformed ( ActionEvent e ) {
		tool.eventWheel ();
		tool.wheelTimer.stop ();
		tool.reset ();
	}
}
