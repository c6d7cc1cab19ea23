/*
 * Lets the user draw a two-point line and publishes it as a cross search. Each left click first
 * removes the previous cross line, and a single click adds a world point. Once two points exist,
 * doAfterDrawLine inserts an AddOnSrchCross between them. A "SearchCross" event with the start and
 * end coordinates is then fired, and the marks are cleared for the next line. A double click stops
 * marking.
 */
package calnovan.view.tool;

import calnovan.geom.Coordinate;
import calnovan.geom.ScaleCtrl;
import calnovan.view.AddOnSrchCross;
import calnovan.view.MapEvent;
import calnovan.view.SrchCrossEvent;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class SrchCross extends LineTool {
	public SrchCross() { }
	
	public String getName() { return "SrchCross"; }

	public int getType() { return MAP_TOOL; }
	
	/**
	 * Press and release only record pointer positions here; points are added only in mouseClicked.
	 */
	public void mousePressed(MouseEvent e) {
		start_x = end_x = cur_x = e.getX(); 
		start_y = end_y = cur_y = e.getY();
	}
	
	public void mouseReleased(MouseEvent e) {
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		
		if ( ! SwingUtilities.isLeftMouseButton(e) ) return;
		mapView.removeAddOnShape(AddOnSrchCross.class);
		mapView.redrawAddOnScreen();
		ScaleCtrl sc = mapView.getScaleCtrl();
		int clicks = e.getClickCount();
		Point2D.Double pt = new Point2D.Double(sc.toWorldX(e.getX()), sc.toWorldY(e.getY()));
		if(clicks == 1) {
			if ( ! isMarking() ) {
				clearMarking();
				setMarking(true);
			}
			addMark( pt );
			
			if ( getMarkSize() >= 2 ) {// 시작~종료 point가 만들어졌기에 교차로를 찾는다.
				this.doAfterDrawLine(((Point2D.Double) marks.get(0)).x, ((Point2D.Double) marks.get(0)).y,
						((Point2D.Double) marks.get(1)).x, ((Point2D.Double) marks.get(1)).y);

				double startX = ((Point2D.Double) marks.get( 0 )).x;
				double startY = ((Point2D.Double) marks.get( 0 )).y;
				double endX = ((Point2D.Double) marks.get( 1 )).x;
				double endY = ((Point2D.Double) marks.get( 1 )).y;
				
				MapEvent ev = new MapEvent(this, new SrchCrossEvent(new Coordinate(startX,startY), new Coordinate(endX,endY)), "SearchCross");
				mapView.fireMapEvent(ev);

				clearMarking();
			}
				
		}else if(clicks >= 2) {
			setMarking(false);
		}
		mapView.repaint();
	}
	
	protected void doAfterDrawLine(double sx, double sy, double ex, double ey) {
		// The time stamp gives each inserted line its own name.
		AddOnSrchCross mo = new AddOnSrchCross("CROSS"+System.currentTimeMillis());
		mo.setVisible(true);
		mo.set(sx, sy, ex, ey);
		mapView.insertAddOnShape(mo);
		mapView.redrawAddOnScreen();
	}
}
