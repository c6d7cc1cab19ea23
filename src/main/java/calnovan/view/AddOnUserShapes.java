/*
 * Draws any number of user-supplied geometries, each with its own style. geometries and styles are
 * parallel lists, where index i of one matches index i of the other; set replaces both with a
 * single pair and add appends a pair. draw hands the view's ScaleCtrl to each geometry, then picks
 * a drawing routine by the geometry's type code, reusing the static drawers of the point, polygon
 * and line layers. After destroy both lists are null and draw returns at once.
 */
package calnovan.view;

import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XPoint;
import calnovan.utils.Debug;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * 사용자 지정 도형 표시 Shape.
 */
public class AddOnUserShapes extends AddOnShape  {
	
	/**
	 * Both lists must stay the same length, since draw reads styles.get(i) for every geometry
	 * index.
	 */
	private ArrayList geometries = null;
	private ArrayList styles = null;
	
	public AddOnUserShapes(String name) {
		super(name);
		this.setTypeName("AddOnUserShapes");
		geometries = new ArrayList();
		styles = new ArrayList();
	}
	
	public void set( XGeometry geom, Style style){
		geometries.clear();
		styles.clear();
		
		geometries.add(geom);
		styles.add(style);
	}
	
	public void add( XGeometry geom, Style style ){
		geometries.add(geom);
		styles.add(style);
	}

	
	public void destroy(){
		super.destroy();
		geometries = null;
		styles = null;
	}
	
	public void draw(MapView mapView,Graphics2D g) {
		if (geometries == null) {
			// Reached only after destroy, as the constructor always creates both lists.
			Debug.debug("AddOnUserShapes is Null: " );
			return;
		}
		
		for( int i=0; i<geometries.size(); i++){
			XGeometry geom = (XGeometry)geometries.get(i);
			Style sty = (Style)styles.get(i);
			// Screen coordinates such as getScrX depend on this ScaleCtrl being set before they
			// are read.
			geom.setScaleCtrl(mapView.getScaleCtrl());
			
			switch( geom.getType() ) {
			
			// point (label bound, symbol or image)
			case 1:
			
				// When a point carries a "label-bound" area, only that outline is drawn and the
				// symbol or image is skipped by the break below.
				Area area = (Area) geom.get("label-bound");
				LineStyle ls = sty.getLineStyle();
				
				if( area != null ){
					g.setStroke(ls.getStroke());
					g.setColor(ls.getColor());
					g.draw(area);
					break;
				}
				
				SymbolStyle ps = sty.getSymbolStyle();
				XPoint point = (XPoint)geom;
				
				// With no image the point gets a symbol; otherwise the image is scaled to the
				// map's scale factor.
				if(ps.getImage() == null ) {
					PointLayer.drawPoint(point.getScrX(), point.getScrY(), ps, g);
				}else{
					BufferedImage img = ps.getImage();
					
					// Linear interpolation: at the minimum factor the image is maxSize, at the
					// maximum factor minSize; e.g. factors 0..10, current 5, sizes 16..32 gives 32
					// - round(0.5*16) = 24.
					int maxLevelFactor = mapView.getScaleCtrl().getMaxMapScaleFactor();
					int minLevelFactor = mapView.getScaleCtrl().getMinMapScaleFactor();
					int currFactor = mapView.getScaleCtrl().getMapScaleFactor();
					int maxSize = ps.getMaxSize();
					int minSize = ps.getMinSize();
					
					// 축척 단계에 따라 이미지 크기를 min~max 사이로 보간
					int pxSize = maxSize - (int)
					Math.round(((double)(currFactor-minLevelFactor) / (maxLevelFactor-minLevelFactor)) * (maxSize - minSize ));
					
					// Clamps the result, since a factor outside the min..max range would push the
					// size past either bound.
					if ( pxSize < minSize) pxSize = minSize;
					if ( pxSize > maxSize) pxSize = maxSize; 
															
					// Offsets by half the size so the image is centred on the point.
					g.drawImage(img, point.getScrX()-(pxSize/2), point.getScrY()-(pxSize/2), pxSize, pxSize, null);
				}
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
				XMultiPoint mp = (XMultiPoint)geom;
				SymbolStyle mps = sty.getSymbolStyle();
				// Changes the shared SymbolStyle object itself, so the line colour carries over to
				// anything else using that style.
				mps.setColor(sty.getLineStyle().getColor());
				int siz = mp.getNumPoint();
				for(int j=0; j<siz; j++){
					PointLayer.drawPoint(mp.getScrX(j), mp.getScrY(j), mps, g);
				}
				break;
				
			case 7: // collection: each member is drawn by its own type
				XCollection coll = (XCollection)geom;
				for(int k=0; k<coll.getNumGeometry(); k++){
				XGeometry member = coll.getGeometryN(k);
				// Members get only the basic drawers: no label-bound or image handling, no
				// recolouring of multipoints, and a member type with no case draws nothing.
				switch( member.getType() ) {
				
				case 1:
				 SymbolStyle ps2 = sty.getSymbolStyle();
				 XPoint point2 = (XPoint)member;
				 
				 PointLayer.drawPoint(point2.getScrX(), point2.getScrY(), ps2, g);
									
				 break;
				case 3:
				case 6:
					FillStyle fs2 = sty.getFillStyle();
					PolygonLayer.drawPolygon(member,sty.getLineStyle() ,fs2, g);
						break;
				case 2:
				case 5:
						LineStringLayer.drawPath(member, sty.getLineStyle(), g);
						break;
							
					case 4:
						XMultiPoint mp2 = (XMultiPoint)member;
						SymbolStyle mps2 = sty.getSymbolStyle();
						
						int siz2 = mp2.getNumPoint();
						for(int j=0; j<siz2; j++){
							PointLayer.drawPoint(mp2.getScrX(j), mp2.getScrY(j), mps2, g);
						} 
						break;
				
				}
				}
				
				break;
				
			}
		}
		
	}

}
