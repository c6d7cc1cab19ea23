/*
 * Runs a zoom-out tool. A click zooms to a rectangle 1.25 times the view's size centred on the
 * click. In an 800x600 view this is 1000x750, so a click at (400,300) gives (-100,-75)-(900,675).
 */
package calnovan.view.tool;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ZoomOut extends MapTool {
	
	public String getName() {
		return "ZoomOut";
	}
	
	public void mouseClicked ( MouseEvent e ) {	     
	    super.mouseClicked(e);	    	    
	    if ( SwingUtilities.isLeftMouseButton ( e ) ) {
			if ( e.getClickCount() <= 2 ) {
				try {	            	 
					int ww = mapView.getWidth ();
					int hh = mapView.getHeight ();                
					ww = ww + (ww >> 2);
					hh = hh + (hh >> 2);
					int x = e.getX() - (ww >> 1);
					int y = e.getY() - (hh >> 1);
					zoom ( x, y, x + ww, y + hh );
				} catch (Exception ex) {
				}
			}
	    }
	}
	
	public void mouseReleased ( MouseEvent e ) {	 
		super.mouseReleased(e);
		try {
			int ww = mapView.getWidth ();
			int hh = mapView.getHeight ();
	    	if ( checkExtent() ) {
	    		squareSelection();
	            // A drag widens the view rectangle by the selection's offsets, so a smaller
	            // selection zooms out further. With width 800 and a drag from x 200 to 600, x0 is
	            // -200 and x1 is 1000.
	            int x0 = -(ww - end_x);
	            int y0 = -(hh - end_y);
	            int x1 = ww + start_x;
	            int y1 = hh + start_y;	            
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
	    if ( state == PANNING || state == WHEEL ) {
	    	return;
	    }	    
		drawSelectionRect ( g );
	}
}
