/*
 * Draws a search marker between two map points: the points are kept in map coordinates and turned
 * into screen pixels on each draw. draw links start and end with a path through PolyTool, then
 * puts a small filled, outlined box with the letter S at the start and E at the end. set must be
 * called before drawing; until then all four coordinates are zero.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.TextStyle;
import calnovan.view.tool.PolyTool;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * 검색 시작/끝 지점 표시 Shape.
 */
public class AddOnSrchCross extends AddOnShape  {
	
	/**
	 * Start and end points are stored in map coordinates and converted with the view's ScaleCtrl
	 * only at draw time, so the marker follows pans and zooms.
	 */
	private double startX;
	private double startY;
	private double endX;
	private double endY;
	
	public AddOnSrchCross(String name) {
		super(name);
		// All three search shapes here register the same type name, "Srch".
		this.setTypeName("Srch");
	}
	
	public void set(double startX, double startY,double endX, double endY ){
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}
		
	public void draw(MapView mapView,Graphics2D g) {
		ScaleCtrl scb = mapView.getScaleCtrl();
		int sx = (int)scb.toScreenX(startX);
		int sy = (int)scb.toScreenY(startY);
		int ex = (int)scb.toScreenX(endX);
		int ey = (int)scb.toScreenY(endY);
			
		Path2D.Double path =new Path2D.Double();
		path.moveTo(sx, sy);

		path.lineTo(ex, ey);
		PolyTool.drawViewPath(g, path, mapView);
		
		FontMetrics fm = g.getFontMetrics();
		// The width is measured with whatever font the Graphics already holds, before the text
		// font is set below.
		int fl = fm.stringWidth("S");
		int hf = fl/2;
		
		FillStyle fillStyle = mapView.getFillStyle();
		TextStyle textStyle = mapView.getTextStyle();
		LineStyle lineStyle = mapView.getLineStyle();
		
		g.setColor(fillStyle.getColor().brighter());
		// Each box has its top-left corner at the point, not centred on it; width is hf*2+10, so
		// an "S" 7 pixels wide gives hf 3 and a 16-by-20 box.
		g.fillRect(sx, sy, hf*2+10, 20);
		g.fillRect(ex, ey, hf*2+10, 20);
		
		g.setColor(lineStyle.getColor());		
		g.drawRect(sx, sy, hf*2+10, 20);
		g.drawRect(ex, ey, hf*2+10, 20);
		
		
		g.setFont(textStyle.getMaxFont());	
		g.setColor(textStyle.getFillColor());
		OffScreen.offHighQuality(g);
		// The baseline sits 5 pixels above the box bottom and the letter starts 5 pixels in from
		// its left edge.
		g.drawString("S",sx+5, sy+20-5 );
		g.drawString("E",ex+5, ey+20-5 );
		OffScreen.onHighQuality(g);
			
	}

}
