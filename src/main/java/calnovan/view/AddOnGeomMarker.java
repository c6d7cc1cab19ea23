/*
 * Draws one geometry with one Style, choosing the drawing routine from the geometry's numeric type
 * code. Points and multipoints go through PointLayer, lines through LineStringLayer and polygons
 * through PolygonLayer. draw logs and returns while no geometry is set. setDraw25D switches
 * top-level polygons to the PolygonLayer call that takes a depth. Collections are drawn member by
 * member, one level deep.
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

public class AddOnGeomMarker extends AddOnShape
{
	private XGeometry geometry = null;
	private Style style = null;

	/**
	 * Used only for top-level types 3 and 6; polygons inside a collection always take the flat
	 * call.
	 */
	private boolean draw25D = false;
	private int depth = 0;

	public AddOnGeomMarker( String name )
	{
		super(name);
		setTypeName("AddOnGeomMarker");
	}

	public void set( XGeometry geometry , Style style)
	{
		this.geometry = geometry;
		this.style = style;
	}

	public void setDraw25D( boolean draw25D , int depth )
	{
		this.draw25D = draw25D;
		this.depth = depth;
	}

	public void destroy()
	{
		super.destroy();
	}

	public void draw( MapView mapView , Graphics2D graphics )
	{
		if( geometry == null )
		{
			Debug.debug("AddOnGeomMarker is Null: ");
			return;
		}
		// The view's ScaleCtrl is passed in on every draw, before any screen coordinates are read.
		geometry.setScaleCtrl(mapView.getScaleCtrl());
		int type = geometry.getType();
		Graphics2D g = graphics;
		// A type code outside 1 to 7 draws nothing.
		switch( type )
		{
		case 1: // point
		{
			// A point carrying a "label-bound" Area is drawn as that area's outline in the line
			// style, not as a symbol.
			Area area = (Area) geometry.get("label-bound");
			LineStyle lineStyle = style.getLineStyle();
			if( area != null )
			{
				g.setStroke( lineStyle.getStroke() );
				g.setColor( lineStyle.getColor() );
				g.draw(area);
				return;
			}
			SymbolStyle symbolStyle = style.getSymbolStyle();
			XPoint xPoint = (XPoint) geometry;
			PointLayer.drawPoint( xPoint.getScrX() , xPoint.getScrY() , symbolStyle , g );
			return;
		}
		case 2: // line types
		case 5:
		{
			LineStyle lineStyle = style.getLineStyle();
			LineStringLayer.drawPath( geometry , lineStyle , g );
			return;
		}
		case 3: // polygon types
		case 6:
		{
			FillStyle fillStyle = style.getFillStyle();
			LineStyle lineStyle = style.getLineStyle();

			if( draw25D == true )
				PolygonLayer.drawPolygon( geometry , lineStyle , fillStyle , g , depth );
			else
				PolygonLayer.drawPolygon( geometry , lineStyle , fillStyle , g );

			return;
		}
		case 4: // multi point
		{
			XMultiPoint multiPoint = (XMultiPoint) geometry;
			SymbolStyle symbolStyle = style.getSymbolStyle();
			// Overwrites the symbol style's colour with the line colour. Multipoints inside a
			// collection skip this and keep the symbol's own colour.
			symbolStyle.setColor( style.getLineStyle().getColor() );
			int ptCnt = multiPoint.getNumPoint();
			for(int ii=0; ii<ptCnt; ii++)
				PointLayer.drawPoint( multiPoint.getScrX(ii) , multiPoint.getScrY(ii) , symbolStyle , g );
			return;
		}
		case 7: // collection: each member is drawn by its own type
		{
			XCollection collection = (XCollection) geometry;
			for(int jj=0; jj<collection.getNumGeometry(); jj++)
			{
				XGeometry member = collection.getGeometryN(jj);
				// Only types 1 to 6 are drawn, so a nested collection or any other code is
				// skipped. Members never check label-bound.
				switch( member.getType() )
				{
				case 1:
				{
					SymbolStyle symbolStyle = style.getSymbolStyle();
					XPoint xPoint = (XPoint) member;
					PointLayer.drawPoint( xPoint.getScrX() , xPoint.getScrY() , symbolStyle , g );
					break;
				}
				case 2:
				case 5:
				{
					LineStyle lineStyle = style.getLineStyle();
					LineStringLayer.drawPath( member , lineStyle , g );
					break;
				}
				case 3:
				case 6:
				{
					FillStyle fillStyle = style.getFillStyle();
					LineStyle lineStyle = style.getLineStyle();
					PolygonLayer.drawPolygon( member , lineStyle , fillStyle , g );
					break;
				}
				case 4:
				{
					XMultiPoint multiPoint = (XMultiPoint) member;
					SymbolStyle symbolStyle = style.getSymbolStyle();
					int ptCnt = multiPoint.getNumPoint();
					for(int ii=0; ii<ptCnt; ii++)
						PointLayer.drawPoint( multiPoint.getScrX(ii) , multiPoint.getScrY(ii) , symbolStyle , g );
					break;
				}
				}
			}
			return;
		}
		}

	}
	
}

//end of AddOnGeomMarker.java
