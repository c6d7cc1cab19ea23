/*
 * Runs a polygon search tool. A left press on a fresh drawing first clears earlier search shapes,
 * then the inherited handler goes on. Each finished line adds a mark through doAfterDrawLine. Once
 * the mark count passes two, the marks become a visible add-on shape and a "SearchPolygon" map
 * event carrying a closed polygon. The marks are then cleared for the next search.
 */
package calnovan.view.tool;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.XPolygon;
import calnovan.view.AddOnSrchPoly;
import calnovan.view.MapEvent;
import calnovan.view.SrchAreaEvent;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class SrchPoly extends CalcArea {

	public String getName() {
		return "SrchPoly";
	}
	
	public void mousePressed ( MouseEvent e ) {
		if ( SwingUtilities.isLeftMouseButton ( e ) ) {
			try {
				// Zero marks means a new polygon is starting, so earlier shapes of type "Srch" are
				// removed here, ahead of the inherited handler.
				if ( marks.size() == 0 ) { // Attention: Before addMark !!!
					mapView.removeAddOnTypes( "Srch" );
					mapView.redrawAddOnScreen ();
				}
			} catch ( Exception ex ) {
			}			
		}
		super.mousePressed( e );
	}
	
	protected void doAfterDrawLine ( Point2D.Double p ) {
		if ( !isMarking() ) {
			return;
		}
		addUnCrossedMark ( p, true );
		// The search fires as soon as the third mark is added.
		if ( marks.size() <= 2 ) {  // The least 3 vertexs
			return;
		}
		String shpName = "SrchPoly" + System.currentTimeMillis();
		AddOnSrchPoly shpSrchPoly = new AddOnSrchPoly ( shpName );
		shpSrchPoly.setVisible( true );
		shpSrchPoly.set ( getMarks() );                
		mapView.insertAddOnShape (shpSrchPoly);  
		mapView.redrawAddOnScreen (); 
		firePolygonSearch ( getMarks() );
		clearMarking(); // Latest operation for getMarks()
	}
	
	private void firePolygonSearch ( Point2D.Double[] p ) {
		CoordinateSeq cl = new CoordinateSeq ( p.length );
		for ( Point2D.Double t : p) {
			cl.append ( t.x, t.y );
		}
		// If the first and last marks differ, the first point is appended again to close the ring.
		// For example, (0,0),(1,0),(1,1) becomes four coordinates ending at (0,0).
		if ( p[0].x != p[p.length-1].x || p[0].y != p[p.length-1].y ) {
			cl.append ( p[0].x, p[0].y ); // Force a closed polygon
		}
		MapEvent e = new MapEvent (this, new SrchAreaEvent( new XPolygon (cl) ), "SearchPolygon" );
		mapView.fireMapEvent(e);		
	}
}
