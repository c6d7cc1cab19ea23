/*
 * Renders the features of a general feature layer whose geometries can be of mixed types.
 * renderShape dispatches on the geometry's type code to the static drawers of the point, polygon
 * and line layers, using the symbol, fill or line part of the style that fits.
 */
package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XPoint;
import calnovan.view.style.FillStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Graphics2D;

/**
 * 일반  Layer.
 */
public class CollectionLayer extends FeatureLayer  {

	
	public CollectionLayer(MapView mapView, LayerInfo info){
		super(mapView, info);	
	}
  
	
	public void renderShape(XGeometry geom , Style sty, Graphics2D g ) {
		
		// A type code with no case here, such as a collection, draws nothing.
		switch( geom.getType() ) {
	
		// point
		case 1:
			SymbolStyle ps = sty.getSymbolStyle();
			XPoint point = (XPoint)geom;	
			PointLayer.drawPoint(point.getScrX(), point.getScrY(), ps, g);
			break;
		// polygon
		case 3:
		case 6:
			FillStyle fs = sty.getFillStyle();
			PolygonLayer.drawPolygon(geom,sty.getLineStyle() ,fs, g);
			break;
	
		// line
		case 2:
		case 5:
			LineStringLayer.drawPath(geom, sty.getLineStyle(), g);
			break;
			
		// multi point
		case 4:
			// Each point of a multipoint is drawn separately with the same symbol style.
			XMultiPoint mp = (XMultiPoint)geom;
			SymbolStyle mps = sty.getSymbolStyle();
			
			int siz = mp.getNumPoint();
			for(int i=0; i<siz; i++){
				PointLayer.drawPoint(mp.getScrX(i), mp.getScrY(i), mps, g);
			}	
			break;
		}
		
	}
	

}
