/*
 * Runs a circle search tool. The first mark is the centre and the second is a point on the rim.
 * drawBox draws the rubber-band preview and labels the radius length. Once two marks exist,
 * doAfterDrawBox adds a visible circle add-on and fires a "SearchRadius" map event holding the
 * centre and the world-space radius, then clears the marks.
 */
package calnovan.view.tool;

import calnovan.geom.Coordinate;
import calnovan.geom.ScaleCtrl;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnSrchRadius;
import calnovan.view.MapEvent;
import calnovan.view.SrchRadiusEvent;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class SrchRadius extends BoxTool {
	
	public String getName() {
		return "SrchRadius";
	}
	
	public void mousePressed ( MouseEvent e ) {
		if ( SwingUtilities.isLeftMouseButton ( e ) ) {
			// A left press drops earlier "Srch" shapes before the inherited handler starts the new
			// circle.
			mapView.removeAddOnTypes( "Srch" );
			mapView.redrawAddOnScreen ();
		}
		super.mousePressed( e );
	}
	
	protected void doAfterDrawBox () {
		Point2D.Double p[] = getMarks();
		// With fewer than two marks no radius exists yet, so nothing is added or fired.
		if ( p.length < 2 ) {  // At least 2 vertexs
			return;
		}
		double ox = p[0].x;
		double oy = p[0].y;
		double rx = p[1].x;
		double ry = p[1].y;
		String shpName = "SrchRadius" + System.currentTimeMillis();
		AddOnSrchRadius shpSrchRadius = new AddOnSrchRadius ( shpName );
		shpSrchRadius.setVisible ( true );
		shpSrchRadius.set ( ox, oy, rx, ry );                
		mapView.insertAddOnShape ( shpSrchRadius );  
		mapView.redrawAddOnScreen (); 		
		
		fireRadiusSearch ( ox, oy, rx, ry );
		clearMarking();
	}
	
	private void fireRadiusSearch ( double ox, double oy, double rx, double ry ) {
		// The radius is the straight-line distance in world units. For example, centre (0,0) and
		// rim point (3,4) give 5.
		MapEvent e = new MapEvent ( this, new SrchRadiusEvent (
				new Coordinate(ox, oy), Point2D.distance ( ox, oy, rx, ry) ), 
				"SearchRadius");
		mapView.fireMapEvent (e);
	}

	protected void drawBox ( Graphics g, Point2D.Double[] w ) {
		int x1, y1, x2, y2;
		double dist;
		
		if ( w == null || w.length == 0 ) {
			return;
		}
		ScaleCtrl coord = mapView.getScaleCtrl ();
		// With one mark the rim follows the cursor end point. That point is in view pixels, so
		// both ends are cast to int and turned back into world coordinates to measure the
		// distance.
		if ( w.length == 1 ) {           
			x1 = (int)coord.toViewX( w[0].x);
			y1 = (int)coord.toViewY( w[0].y);	   
			x2 = getEndX ();
			y2 = getEndY ();
			dist = Point2D.distance( coord.toWorldX(x1), coord.toWorldY(y1),
					coord.toWorldX(x2),coord.toWorldY(y2) );
		} else if ( w.length == 2 ) { 
			dist = Point2D.distance( w[0].x, w[0].y, w[1].x, w[1].y );
			x1 = (int)coord.toViewX( w[0].x);
			y1 = (int)coord.toViewY( w[0].y);
			x2 = (int)coord.toViewX( w[1].x);
			y2 = (int)coord.toViewY( w[1].y);
		} else {
			return;
		}
		// A radius of zero pixels has nothing to draw.
		if ( x1 == x2 && y1 == y2 ) {
			return;
		}
		// The drawing works on a copy of the Graphics, so the colour and stroke changes stay off
		// the caller's context. The copy is disposed at the end.
		Graphics2D g2d = (Graphics2D)g.create ();
		
		LineStyle lineStyle = mapView.getLineStyle ();
		FillStyle fillStyle = mapView.getFillStyle ();
		
		// The on-screen radius is measured in pixels and truncated to int.
		int radius = (int)(Point2D.distance( x1, y1, x2, y2 ) );
		Color c = fillStyle.getColor();
		// The fill keeps the fill style's RGB but uses alpha 100 of 255, so the map shows through.
		g2d.setColor ( new Color(c.getRed(), c.getGreen(), c.getBlue(), 100 ) );
		// radius << 1 is the diameter; a 30 pixel radius gives a 60 by 60 box around the centre.
		g2d.fillOval ( x1-radius, y1-radius, radius << 1, radius << 1 );  

		g2d.setColor ( lineStyle.getColor () );
		g2d.setStroke ( lineStyle.getStroke () );
		g2d.drawOval ( x1-radius, y1-radius, radius << 1, radius << 1 ); 
		g2d.drawLine ( x1, y1, x2, y2 );    
		
		// Cpt distance
		StringBuilder sb = new StringBuilder (100);
		FontMetrics fm = g2d.getFontMetrics ();
		String expr;                
		// Distances of 1000 or more are divided by 1000 and labelled km, so 2500 shows as 2.5 km.
		// Smaller ones keep the " m" label.
		if ( dist >= 1000 ) {
			dist /= 1000;
			expr = "#######.##"; 
			sb.append ( dist <= 0 ? "0" : StrUtil.format(dist, expr) );
			sb.append ( " km" );
		} else {                  		
			expr = "#######.##"; // 默认小数点后两位
			sb.append ( dist <= 0 ? "0" : StrUtil.format(dist, expr) );
			sb.append ( " m" );
		}
		// Half the label's pixel width is passed, with 20, to drawBorderString at the rim point.
		int wd = fm.stringWidth ( sb.toString() );
		wd /= 2;
		
		CalcDist.drawBorderString( g2d, sb.toString(), x2, y2, wd, 20, mapView );
		g2d.dispose ();
	}	
}
