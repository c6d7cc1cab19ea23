/*
 * Lets the user place a map marker and drag it to a new spot. activate drops any earlier marker of
 * this tool and inserts a new one at the world point under the view centre. A left press on the
 * marker takes it out of the add-on layer, and mouseDragged then moves it in world-space steps
 * while drawDefaultMapToolEvent paints it. mouseReleased puts it back and fires a
 * "RoadViewSelected" event with its base point. A middle-button drag zooms to the dragged
 * rectangle instead.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.AddOnRoadView;
import calnovan.view.MapEvent;
import calnovan.view.MapView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * 
 * 거리뷰 tool class
 *
 */

public class RoadView extends MapTool {
	private AddOnRoadView roadAddOn = null;
	private boolean dragging = false; 
	private BufferedImage normalImage = null, selectedImage = null;
	
	public RoadView( BufferedImage normal, BufferedImage selected) {
		normalImage = normal;
		selectedImage = selected;
	}

	@Override
	public void activate(MapView mapView) {
		super.activate(mapView);
		mapView.removeAddOnTypes(getName());
		roadAddOn = new AddOnRoadView(getName(), normalImage, selectedImage);
		roadAddOn.setVisible(true);
		ScaleCtrl sc = mapView.getScaleCtrl();
		// Half the pixel width and height, converted to world units, give the screen centre, so
		// the marker first appears in the middle of the view.
		roadAddOn.locate(sc.toWorldX(mapView.getWidth()/2), sc.toWorldY(mapView.getHeight()/2));
		mapView.insertAddOnShape(roadAddOn);
		mapView.redrawAddOnScreen();
	}
	
	@Override
	public void deactivate() {
		if ( roadAddOn != null ) {
			roadAddOn.destroy();
			roadAddOn = null;
		}
		if ( mapView != null ) {
			// Any AddOnRoadView shape is also stripped from the view, so no marker stays drawn
			// after the tool is switched.
			mapView.removeAddOnShape(AddOnRoadView.class);
			mapView.redrawAddOnScreen();
		}
		super.deactivate();
	}
	
	@Override
	public String getName() { return "RoadView"; }

	@Override
	public void mousePressed(MouseEvent e) {
		start_x = end_x = cur_x = e.getX();
		start_y = end_y = cur_y = e.getY();
		if (SwingUtilities.isMiddleMouseButton(e)) {
			// A middle-button press sets the PANNING state. That blocks marker dragging and makes the
			// release zoom to the dragged rectangle.
			state = PANNING;
		}
		ScaleCtrl sc = mapView.getScaleCtrl();
		if ( mapView != null && roadAddOn != null ) {
			if ( roadAddOn.contain(cur_x, cur_y, sc) ) {
				// While it is being dragged, the marker is painted only by
				// drawDefaultMapToolEvent, so it leaves the add-on layer to avoid being drawn
				// twice.
				mapView.removeAddOnShape(AddOnRoadView.class);
				mapView.redrawAddOnScreen();
				dragging = true;
				mapView.repaint();
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();
		ScaleCtrl sc = mapView.getScaleCtrl();
		if ( state != PANNING && dragging ) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				// The offset is the world distance between the previous and the current pointer;
				// moving from pixel 100 to 110 passes the world width of 10 pixels. Resetting
				// start to the current point makes each step incremental.
				double offx = sc.toWorldX(getEndX()) - sc.toWorldX(getStartX());
				double offy = sc.toWorldY(getEndY()) - sc.toWorldY(getStartY());				
				roadAddOn.moveTo(offx, offy);
				start_x = cur_x; 
				start_y = cur_y;
			}
		}				
		mapView.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();
		if (state == PANNING) {
			zoom(start_x, start_y, end_x, end_y);
			mapView.repaint();
			reset();
			state = -1;
		}
		if ( dragging && mapView != null ) {
			mapView.insertAddOnShape(roadAddOn);
			mapView.redrawAddOnScreen();
			dragging = false;
			mapView.fireMapEvent( new MapEvent(this, roadAddOn.getBase(), "RoadViewSelected") );
		}
	}

	@Override
	protected void drawDefaultMapToolEvent( Graphics g) {
		if (dragging && mapView != null) {
			roadAddOn.drawOnScreen(mapView, (Graphics2D) g);
		}		
		super.drawDefaultMapToolEvent(g);
	}
	

}
