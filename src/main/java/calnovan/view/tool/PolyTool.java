/*
 * Draws the polygon being marked over the map as a translucent filled shape with an outline,
 * converting the marked world points to view pixels on each repaint.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.MapView;
import calnovan.view.style.LineStyle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public class PolyTool extends LineTool {

	public PolyTool() {
		super();
	}

	public String getName() {
		return "PolyTool";
	}
	protected void doAfterDrawLine(Point2D.Double pt) {
	}

	/**
	 * Draws the base tool's panning or wheel preview first, so the polygon stays on top.
	 */
	public void drawMapToolEvent(Graphics g) {
		drawDefaultMapToolEvent(g);
		this.drawViewPoly(g, getMarks());
	}
	
	protected void drawViewPoly(Graphics g, Point2D.Double[] points) {
		Graphics2D g2d = (Graphics2D)g.create();
				
		if(points == null || points.length == 0) { g2d.dispose(); return; }
		Path2D.Double p = new Path2D.Double();
		
		int cx = getEndX();
		int cy = getEndY();
		ScaleCtrl sc = mapView.getScaleCtrl();
				
		p.moveTo(sc.toViewX(points[0].x), sc.toViewY(points[0].y));
		for(int i=1; i<points.length; i++) {
			p.lineTo(sc.toViewX(points[i].x), sc.toViewY(points[i].y));
		}
		// While marking, the path runs through the cursor before closing, so even one marked point
		// shows a line to the pointer.
		if(this.isMarking()){
			p.lineTo(cx, cy);
			p.lineTo(sc.toViewX(points[0].x), sc.toViewY(points[0].y));
			p.closePath();				
		}else if(!this.isMarking() && points.length >= 3){
			p.lineTo(sc.toViewX(points[0].x), sc.toViewY(points[0].y));
			p.closePath();
		}else if(!this.isMarking() && points.length < 3) {
			p.reset();
			g2d.dispose();
		    return;
		}
		
		drawViewPath(g2d, p, mapView);
		g2d.dispose();
	}
	
	/**
	 * Fills with the fill colour at alpha 100 of 255 so the map shows through, then outlines with
	 * the line style.
	 */
	public static void drawViewPath(Graphics2D g, Path2D.Double p, MapView mapView) {
		LineStyle ls = mapView.getLineStyle();
		Color color = mapView.getFillStyle().getColor();
		g.setStroke(ls.getStroke());
    	g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 100));
    	g.fill(p);
		g.setColor(ls.getColor());
		g.draw(p);
	}
}
