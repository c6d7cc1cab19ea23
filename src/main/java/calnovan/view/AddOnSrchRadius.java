/*
 * Draws a search radius as a circle: set stores a centre and an edge point in map coordinates, and
 * draw converts both to screen pixels and uses their pixel distance as the radius. The circle is
 * filled with a translucent version of the view's fill colour and outlined with its line style.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * 검색 반경(원) 표시 Shape.
 */
public class AddOnSrchRadius extends AddOnShape  {
	
	/**
	 * The radius is not stored; it is derived from centre and edge at every draw, so it scales
	 * with the zoom.
	 */
	private double centerX;
	private double centerY;
	private double edgeX;
	private double edgeY;
	
	
	public AddOnSrchRadius(String name) {
		super(name);
		this.setTypeName("Srch");
	}
	
	public void set(double centerX, double centerY,double edgeX, double edgeY ){
		this.centerX = centerX;
		this.centerY = centerY;
		this.edgeX = edgeX;
		this.edgeY = edgeY;
	}

	
	public void destroy(){
		super.destroy();
	}
	
	public void draw(MapView mapView,Graphics2D g) {
		ScaleCtrl scb = mapView.getScaleCtrl();
		int cx = (int)scb.toScreenX(centerX);
		int cy = (int)scb.toScreenY(centerY);
		int ex = (int)scb.toScreenX(edgeX);
		int ey = (int)scb.toScreenY(edgeY);
		
		// Distance is taken between the truncated integer pixel points, so the radius is in whole
		// pixels.
		int radius = (int)Point2D.distance(cx, cy, ex, ey);

		LineStyle ls = mapView.getLineStyle();
		FillStyle fs = mapView.getFillStyle();
		
		Color color = fs.getColor();
		// Keeps the fill colour's RGB but forces alpha to 100 of 255, so features under the circle
		// stay visible.
		g.setColor(new Color( color.getRed(), color.getGreen(),color.getBlue(), 100) );

		g.fillOval(cx-radius, cy-radius, radius*2, radius*2);
			
		g.setColor(ls.getColor());
		g.setStroke(ls.getStroke());
		g.drawOval(cx-radius, cy-radius, radius*2, radius*2);

	}

}
