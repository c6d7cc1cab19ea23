/*
 * Left-button press also starts panning, snapshotting the map image so the inherited drag and
 * release handlers move it.
 */
package calnovan.view.tool;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class Panning extends MapTool {
	
	public String getName() {
		return "Panning";
	}
	
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if(SwingUtilities.isLeftMouseButton(e)) {
			state = PANNING;
			createTmpImage();
		}
	}
}
