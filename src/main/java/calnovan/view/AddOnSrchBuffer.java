/*
 * Draws a search buffer polygon with a given Style through PolygonLayer.drawPolygon, and draws
 * nothing while no polygon is set.
 */
package calnovan.view;

import calnovan.geom.XPolygon;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;

import java.awt.Graphics2D;

public class AddOnSrchBuffer extends AddOnShape
{
	private XPolygon polygon = null;
	private Style style = null;

	public AddOnSrchBuffer( String name  )
	{
		super(name);
		setTypeName("Srch");
	}

	public AddOnSrchBuffer( String name , XPolygon polygon , Style style )
	{
		super(name);
		setTypeName("Srch");
		this.polygon = polygon;
		this.style = style;
	}

	public void set( XPolygon polygon , Style style )
	{
		this.polygon = polygon;
		this.style = style;
	}

	public void destroy()
	{
		// Clearing both references makes draw return at once afterwards.
		super.destroy();
		polygon = null;
		style = null;
	}

	public void draw( MapView mapView , Graphics2D graphics )
	{
		if( polygon == null ) return;
		polygon.setScaleCtrl( mapView.getScaleCtrl() );
		// A missing style is replaced by Style.getSelectedStyle(null) and kept, so the fallback
		// persists on later draws until set changes it.
		if( style == null ) style = Style.getSelectedStyle(null);
		FillStyle fillStyle = style.getFillStyle();
		LineStyle lineStyle = style.getLineStyle();
		PolygonLayer.drawPolygon( polygon , lineStyle , fillStyle , graphics );
	}

}

//end of AddOnSrchBuffer.java
