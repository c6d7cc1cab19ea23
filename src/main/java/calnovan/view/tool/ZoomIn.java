/*
 * Runs a zoom-in tool. A single or double left click zooms to a rectangle half the view's size
 * centred on the click. In an 800x600 view, a click at (400,300) gives (200,150)-(600,450). A drag
 * squares the selection and zooms to it.
 */
package calnovan.view.tool;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ZoomIn extends MapTool {
	
	public String getName() {
		return "ZoomIn";
	}
	
	public void mouseClicked ( MouseEvent e ) {	 
	    super.mouseClicked(e);	    
	    if ( SwingUtilities.isLeftMouseButton ( e ) ) {
			if ( e.getClickCount() <= 2 ) {
				try {	            	 
					int ww = mapView.getWidth ();
					int hh = mapView.getHeight ();
					int x = e.getX() - ww/4;
					int y = e.getY() - hh/4;
					zoom ( x, y, x + ww/2, y + hh/2 );
				} catch (Exception ex) {
				}
			}
	    }
	}
	
	public void mouseReleased ( MouseEvent e ) {	 
		super.mouseReleased(e);
		try {
	    	if ( checkExtent() ) {
	    		squareSelection();
	            // The selection corners are read before reset() runs.
	            int x0 = start_x;
	            int y0 = start_y;
	            int x1 = end_x;
	            int y1 = end_y;
	            reset();    	
	            zoom ( x0, y0, x1, y1 );
	    	}
	    	reset();
	    	mapView.repaint();
		} catch (Exception ex) {
		}
	}
	
	public void drawMapToolEvent ( Graphics g ) {
		super.drawMapToolEvent(g);	
	    // No selection rectangle is drawn while panning or wheel zooming.
	    if ( state == PANNING || state == WHEEL ) {
	    	return;
	    }	    
		drawSelectionRect ( g );
	}
}
