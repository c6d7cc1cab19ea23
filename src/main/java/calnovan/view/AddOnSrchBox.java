/*
 * Draws a search rectangle, stored in map coordinates, as a path through its four corners handed
 * to PolyTool.drawViewPath.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.view.tool.PolyTool;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

public class AddOnSrchBox extends AddOnShape
{
	private double minX , minY , maxX , maxY;

	public AddOnSrchBox( String name  )
	{
		super(name);
		setTypeName("Srch");
	}

	public void set( double minX , double minY , double maxX , double maxY )
	{
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public void destroy()
	{
		super.destroy();
	}

	public void draw( MapView mapView , Graphics2D graphics )
	{
		ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
		Path2D.Double path = new Path2D.Double();

		// Starts at the (minX, maxY) corner and ends there again, so the outline is closed. The
		// bounds from set are used as given, with no ordering check.
		path.moveTo( scaleCtrl.toScreenX( minX ) , scaleCtrl.toScreenY( maxY ) );
		path.lineTo( scaleCtrl.toScreenX( maxX ) , scaleCtrl.toScreenY( maxY ) );
		path.lineTo( scaleCtrl.toScreenX( maxX ) , scaleCtrl.toScreenY( minY ) );
		path.lineTo( scaleCtrl.toScreenX( minX ) , scaleCtrl.toScreenY( minY ) );
		path.lineTo( scaleCtrl.toScreenX( minX ) , scaleCtrl.toScreenY( maxY ) );
		PolyTool.drawViewPath( graphics , path , mapView );
	}

}

//end of AddOnSrchBox.java
