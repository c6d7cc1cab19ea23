/*
 * Button listener that reinstalls the panel's mouse interaction listener through setMapTool, with
 * the same effect as WheelButtonAction.
 */
package calnovan.view.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//이동버튼.
final class MoveButtonAction implements ActionListener{

	private final OpenMapServiceTest mapService;
	
	MoveButtonAction(OpenMapServiceTest mapService) {
		this.mapService = mapService;
	}
	public final void actionPerformed(ActionEvent e) {
		
		mapService.setMapTool();


	}
}
