/*
 * Places an upright marker image at a base map point. Once setViewpoint gives a heading, it also
 * draws a second image rotated about that point. locate creates the base, and moveTo and
 * setViewpoint change it in place, so locate must come first. draw and drawOnScreen draw nothing
 * until then.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class AddOnRoadView extends AddOnShape
{
	private BufferedImage image = null;
	private BufferedImage rotatedImage = null;
	private boolean rotated = false;
	private double angle = 0;
	private Point2D.Double base = null;

	public AddOnRoadView( String name , BufferedImage image , BufferedImage rotatedImage )
	{
		super(name);
		setTypeName("RoadView");
		this.image = image;
		this.rotatedImage = rotatedImage;
	}

	public void destroy()
	{
		super.destroy();
	}

	public boolean contain( int x , int y , ScaleCtrl ctrl )
	{
		int sx = (int) ctrl.toViewX( base.x );
		int sy = (int) ctrl.toViewY( base.y );

		int width = image.getWidth();
		int height = image.getHeight();
	
		// The image is centred on the point with its bottom 10 pixels below it. A 30×40 image at
		// view (200, 300) covers x 185 to 215 and y 270 to 310.
		Rectangle rect = new Rectangle( sx - width/2 , sy - height + 10, width, height );
		if( rect.contains( x, y ) )
		{
			return true;
		}
		return false;
	}

	public Point2D.Double getBase()
	{
		return this.base;
	}

	/** 초기 위치 */
	public void locate( double x , double y )
	{
		rotated = false;
		angle = 0;
		// A fresh Point, so one returned earlier by getBase keeps its old value; moveTo and
		// setViewpoint change the shared one instead.
		base = new Point2D.Double( x , y );
	}

	/**이전 위치 + (dx, dy) 로 이동
	 */
	public void moveTo( double dx , double dy )
	{
		rotated = false;
		angle = 0;
		this.base.x += dx;
		this.base.y += dy;
	}

	/** 지정 위치로 이동
	 */
	public void setViewpoint( double x , double y , double degrees )
	{
		rotated = true;
		angle = Math.toRadians( degrees );
		this.base.x = x;
		this.base.y = y;
	}

	/**
	 * Uses view coordinates and draws only the upright image, never the rotated one.
	 */
	public void drawOnScreen( MapView mapView , Graphics2D graphics )
	{
		if( base == null ) return;
		ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
		int x = (int) scaleCtrl.toViewX( base.x );
		int y = (int) scaleCtrl.toViewY( base.y );
		int dx = x - image.getWidth()/2;
		int dy = y - image.getHeight() + 10;
		graphics.drawImage( image , dx , dy , mapView );
	}
	
	public void draw( MapView mapView , Graphics2D graphics )
	{
		if( base == null ) return;
		ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
		int x = (int) scaleCtrl.toScreenX( base.x );
		int y = (int) scaleCtrl.toScreenY( base.y );
		if( rotated == true )
		{
			AffineTransform reset = graphics.getTransform();
			// The whole transform is replaced, not combined, with a rotation by angle about (x,
			// y), and restored afterwards; the upright image is then drawn on top.
			graphics.setTransform( AffineTransform.getRotateInstance( angle , x , y ) );
			graphics.drawImage( rotatedImage , x - rotatedImage.getWidth()/2 , y - rotatedImage.getHeight()/2 , mapView );
			graphics.setTransform(reset);
		}
		int dx = x - image.getWidth()/2;
		int dy = y - image.getHeight() + 10;
		graphics.drawImage( image , dx , dy , mapView );
	}

}

//end of AddOnRoadView.java
