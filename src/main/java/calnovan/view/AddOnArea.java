/*
 * Keeps a measured area as map-coordinate vertices, draws it as a closed polygon with its area
 * text, and converts it to and from an XML fragment. set supplies the vertices that draw,
 * isCloseButton and toXML read, and fromXML parses exactly the text that toXML writes. With multi
 * on, draw paints a close button on the first vertex, and isCloseButton hit-tests the same
 * 16-pixel square.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.XMLUtil;
import calnovan.view.style.StrokeManager;
import calnovan.view.tool.CalcArea;
import calnovan.view.tool.PolyTool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

/** 면적 측정 결과를 정점으로 저장하고 다각형으로 화면에 표현하는 클래스
 */
public class AddOnArea extends AddOnShape
{
	/**
	 * Held by reference from set, so later edits to the caller's array show up in drawing and XML;
	 * destroy nulls it.
	 */
	public Point2D.Double[] pts;
	private boolean multi = false;

	public AddOnArea(){}
	public AddOnArea( String name , boolean multi)
	{
		super(name);
		this.multi = multi;
		setTypeName("Measure");
	}

	public void set( Point2D.Double[] pts )
	{
		this.pts = pts;
	}

	public void destroy()
	{
		super.destroy();
		pts = null;
	}

	public boolean isCloseButton( MapView mapView , int viewX , int viewY )
	{
		if( pts == null || pts.length == 0 ) return false;
		if( isVisible() == false ) return false;
		if( multi == false ) return false;
		ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
		int x = (int) scaleCtrl.toViewX( pts[0].x );
		int y = (int) scaleCtrl.toViewY( pts[0].y );

		// The square is centred on the first vertex in view coordinates. With that vertex at (100,
		// 50) it spans x 92 to 108 and y 42 to 58; contains excludes the right and bottom edges,
		// so (108, 50) misses.
		Rectangle2D.Float rect = new Rectangle2D.Float( x-8 , y-8 , 16 , 16 );
		return rect.contains(viewX, viewY);
	}

	public void draw( MapView mapView , Graphics2D graphics )
	{
		if( pts == null || pts.length == 0 ) return;

		ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
		Path2D.Double path = new Path2D.Double();

		int start_x = (int) scaleCtrl.toScreenX( pts[0].x );
		int start_y = (int) scaleCtrl.toScreenY( pts[0].y );
		path.moveTo(start_x , start_y );
		for( int ii=1; ii<pts.length; ii++)
			path.lineTo( scaleCtrl.toScreenX( pts[ii].x ) , scaleCtrl.toScreenY( pts[ii].y ) );
		path.lineTo( scaleCtrl.toScreenX( pts[0].x ) , scaleCtrl.toScreenY( pts[0].y ) );
		PolyTool.drawViewPath( graphics , path , mapView );

		// 면적을 화면에 표시 
		CalcArea.drawPolyString( graphics , pts , mapView , false );

		// 지우기 버튼 
		if (multi){
			try{
				// The image is decoded on every draw. Any exception only drops the button, because
				// the polygon and its text are already drawn.
				InputStream image_in = new ByteArrayInputStream(CloseButtonImage.IMAGE_BYTES);
				Image image = ImageIO.read(image_in);
				graphics.drawImage( image , start_x - 8 , start_y - 8 , 16 , 16 , null );
				// Colour and stroke are restored after the red border, so later painting is
				// unaffected.
				Color ccol = graphics.getColor();
				Stroke cstk = graphics.getStroke();
				graphics.setColor(Color.RED);
				graphics.setStroke(StrokeManager.getManager().getLine( 100 , 3 ));
				graphics.drawRect( start_x - 8 , start_y - 8 , 16 , 16 );
				graphics.setColor(ccol);
				graphics.setStroke(cstk);
			}
			catch(Exception ee){ }
		}
	}

	public static AddOnArea fromXML( Element itemElem )
	{
		try{
			org.w3c.dom.NamedNodeMap attrs = itemElem.getAttributes();
	
			String name = XMLUtil.getString(attrs , "name");
	
			// Points holds comma-separated "x y" pairs, so "10.5 20,30 40" gives (10.5, 20) and
			// (30, 40). Multi counts as true only for a case-insensitive "true".
			String multi = XMLUtil.getString( itemElem , "Multi" );
			String points = XMLUtil.getString( itemElem , "Points" );
	
			String[] ptArray = points.split( "," );

			AddOnArea addOn = new AddOnArea(name , Boolean.valueOf(multi).booleanValue() );
	
			Point2D.Double apts[] = new Point2D.Double[ptArray.length];
			for( int ii=0; ii<ptArray.length; ii++)
			{
				String[] items = ptArray[ii].split(" ");
				apts[ii] = new Point2D.Double( Double.valueOf(items[0]).doubleValue() ,  Double.valueOf(items[1]).doubleValue() );
			}
			addOn.set( apts );
	
			return addOn;
		}
		catch( Exception ee )
		{
			// Any parse failure, such as a non-numeric value or a pair with no space, returns null
			// instead of a partly built object.
			return null;
		}
	}

	public String toXML()
	{
		StringBuilder buff = new StringBuilder();
		buff.append( "<AddOnArea name=" ).append( XMLUtil.cvt(getName()) ).append( ">" );
		buff.append( "<Multi>" ).append( new Boolean(multi).toString() ).append( "</Multi>" );
		buff.append( "<Points>" );
		// pts must be set. Values use the Double.toString form, so (1, 2),(3, 4) becomes "1.0
		// 2.0,3.0 4.0", which fromXML reads back.
		for( int ii=0; ii<pts.length; ii++)
		{
			if(ii==0) buff.append( pts[ii].x ).append(" ").append( pts[ii].y );
			else buff.append( "," ).append( pts[ii].x ).append(" ").append( pts[ii].y );
		}
		buff.append( "</Points>" );
		buff.append( "</AddOnArea>" );

		return buff.toString();
	}

}

//end of AddOnArea.java
