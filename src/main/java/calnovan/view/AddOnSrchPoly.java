/*
 * Draws a search area as a closed polygon: set stores the map-coordinate vertex array, and draw
 * converts each vertex to screen pixels, closes the ring back to the first vertex and hands the
 * path to PolyTool.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.view.tool.PolyTool;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * 검색 영역(다각형) 표시 Shape.
 */
public class AddOnSrchPoly extends AddOnShape  {
	
	/**
	 * Held by reference, so later changes to the caller's array show up on the next draw.
	 */
	public Point2D.Double[] pts;
	
	
	public AddOnSrchPoly(String name) {
		super(name);
		this.setTypeName("Srch");
	}
	
	public void set( Point2D.Double[] pts ){
		this.pts = pts;
	}

	
	public void destroy(){
		super.destroy();
		pts = null;
	}
	
	public void draw(MapView mapView,Graphics2D g) {
		
		// A null array, including after destroy, or an empty one draws nothing.
		if (pts == null) return;
		if (pts.length == 0 ) return;
		
		ScaleCtrl scb = mapView.getScaleCtrl();
		
		Path2D.Double path =new Path2D.Double();
		path.moveTo( scb.toScreenX(pts[0].x), scb.toScreenY(pts[0].y));

		for(int i=1; i<pts.length; i++){
			path.lineTo(scb.toScreenX(pts[i].x), scb.toScreenY(pts[i].y));
		}
		// Closes the ring explicitly by repeating the first vertex, so callers pass an open ring.
		path.lineTo(scb.toScreenX(pts[0].x), scb.toScreenY(pts[0].y));
					
		PolyTool.drawViewPath(g, path, mapView);

	}

}
