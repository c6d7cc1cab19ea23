/*
 * Button listener whose only effect is setMapTool, which replaces the panel's mouse interaction
 * listener, the same as MoveButtonAction.
 */
package calnovan.view.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//휠 버튼.
final class WheelButtonAction implements ActionListener{

	private final OpenMapServiceTest mapService;
	
	WheelButtonAction(OpenMapServiceTest mapService) {
		this.mapService = mapService;
	}
	public final void actionPerformed(ActionEvent e) {
		 mapService.setMapTool();
	
	}
}
