/*
 * Marks a map location. It draws the image given to set with its bottom-centre on the point, or a
 * green crosshair in a circle when no image is set.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

public class AddOnLocate extends AddOnShape
{
	private BufferedImage image = null;
	private double mapX = 0;
	private double mapY = 0;

	public AddOnLocate( String name )
	{
		super(name);
		setTypeName("AddOnLocate");
	}

	public void set( BufferedImage image , double mapX , double mapY )
	{
		this.image = image;
		this.mapX = mapX;
		this.mapY = mapY;
	}

	public void destroy()
	{
		super.destroy();
	}

	public void draw( MapView mapView , Graphics2D graphics )
	{
		ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
		int x = (int) scaleCtrl.toScreenX( mapX );
		int y = (int) scaleCtrl.toScreenY( mapY );
		// Fallback: an opaque green circle of radius 10 with cross arms reaching 20 pixels each
		// way, drawn 3 pixels wide, so at (100, 100) the lines run from 80 to 120.
		if( image == null ) {
			graphics.setStroke(new BasicStroke(3));
			graphics.setColor(new Color(0 , 255, 0,255));
			graphics.draw(new Ellipse2D.Double(x-10 , y-10 , 20 , 20));
			Path2D path = new Path2D.Double();
			path.moveTo(x-20 , y);
			path.lineTo(x+20 , y);
			path.moveTo(x , y-20);
			path.lineTo(x , y+20);
			path.closePath();
			graphics.draw(path);
			return;
		}
		// Bottom-centre anchor: a 20×30 image at (100, 100) is drawn from (90, 70).
		int dx = x - image.getWidth()/2;
		int dy = y - image.getHeight();
		graphics.drawImage( image , dx , dy , null );
	}

}

//end of AddOnLocate.java
