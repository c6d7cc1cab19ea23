/*
 * Draws an image loaded from the classpath resource checked.png, or one passed to set, with its
 * bottom-centre on a map point given by set.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

public class AddOnChecked extends AddOnShape
{
	private BufferedImage image = null;
	private double mapX = 0;
	private double mapY = 0;

	public AddOnChecked( String name )
	{
		super(name);
		try{
			// A missing or unreadable resource is swallowed here, which leaves image null unless
			// set supplies one.
			URL url = this.getClass().getClassLoader().getResource("calnovan/view/checked.png");
			image = ImageIO.read(url);
		}
		catch(Exception ee)
		{
		}
		setTypeName("AddOnChecked");
	}

	public void set( double mapX , double mapY )
	{
		this.mapX = mapX;
		this.mapY = mapY;
	}
	public void set( BufferedImage image , double mapX , double mapY )
	{
		this.image = image;
		this.mapX = mapX;
		this.mapY = mapY;
	}
	public void destroy()
	{
		image = null;
		super.destroy();
	}

	public void draw( MapView mapView , Graphics2D graphics )
	{
		ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
		int x = (int) scaleCtrl.toScreenX( mapX );
		int y = (int) scaleCtrl.toScreenY( mapY );
		// Bottom-centre anchor: a 24×32 image at screen (100, 200) is drawn from (88, 168).
		int dx = x - image.getWidth()/2;
		int dy = y - image.getHeight();
		graphics.drawImage( image , dx , dy , null );
	}

	
}

//end of AddOnChecked.java
