/*
 * Keeps a distance measurement as map-coordinate vertices and draws it as a polyline. The end of
 * each segment is labelled with the running total and that segment's own length. fromXML parses
 * exactly the text that toXML writes. With multi on, draw paints a close button on the first
 * vertex, and isCloseButton hit-tests the same 16-pixel square.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.style.LineStyle;
import calnovan.view.style.StrokeManager;
import calnovan.view.tool.CalcDist;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

/** 거리 측정 결과를 정점으로 저장하고 선분으로 화면에 표현하는 클래스
 */
public class AddOnDist	extends AddOnShape
{
	public Point2D.Double[] pts;
	private boolean multi = false;

	public AddOnDist(){}
	public AddOnDist( String name , boolean multi)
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

		// This is the same square draw uses for the button, in view coordinates. A first vertex at
		// (100, 50) gives x 92 to 108 and y 42 to 58, with the right and bottom edges excluded.
		Rectangle2D.Float rect = new Rectangle2D.Float( x-8 , y-8 , 16 , 16 );
		return rect.contains(viewX, viewY);
	}

	public void draw( MapView mapView , Graphics2D graphics )
	{
		LineStyle style = mapView.getLineStyle();
		graphics.setColor(style.getColor());
		StringBuilder distString = new StringBuilder(50);
		double distTotal = 0.0;
		FontMetrics fontMetrics = graphics.getFontMetrics();
		String format = "######.##";

		ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
		// One pass per segment, so a single vertex draws no line and no label.
		for( int ii=0; ii<pts.length-1; ii++)
		{
			// Colour is set again on each pass, so each line uses the style colour whatever the
			// previous pass's label drawing left on graphics.
			graphics.setColor(style.getColor());

			int start_x = (int) scaleCtrl.toScreenX( pts[ii].x );
			int start_y = (int) scaleCtrl.toScreenY( pts[ii].y );
			int end_x = (int) scaleCtrl.toScreenX( pts[ii+1].x );
			int end_y = (int) scaleCtrl.toScreenY( pts[ii+1].y );
			// Widening a clone to 2 leaves the view's own style unchanged; after the line, the
			// style's own stroke is put back.
			LineStyle bstyle = style.clone();
			bstyle.setWidth(2);
			graphics.setStroke(bstyle.getStroke());
			graphics.drawLine( start_x , start_y , end_x , end_y );
			graphics.setStroke(style.getStroke());

			// Distance is in map coordinates, labelled as metres and switched to km at 1000 or
			// more. Segments of 600 and 700 give 600 m total with [600 m], then 1.3 km total with
			// [700 m].
			double length = Point2D.distance( pts[ii].x , pts[ii].y , pts[ii+1].x , pts[ii+1].y );
			distTotal += length;
			if (distTotal >= 1000) {
				float value = (float) (distTotal / 1000);
				distString.append(value <= 0 ? "0" : StrUtil.format(value,format)).append(" km");
			} else {
				distString.append(distTotal <= 0 ? "0" : StrUtil.format(distTotal,format)).append(" m");
			}
			if (length >= 1000) {
				double value = length / 1000;
				distString.append(" [").append(value <=0 ? "0" : StrUtil.format(value,format)).append(" km]");
			} else {
				distString.append(" [").append(length <= 0 ? "0" : StrUtil.format(length, format)).append(" m]");
			}
			int wlen = fontMetrics.stringWidth(distString.toString()) / 2;
			int x = (int) scaleCtrl.toScreenX( pts[ii+1].x );
			int y = (int) scaleCtrl.toScreenY( pts[ii+1].y );
			CalcDist.drawBorderString( graphics , distString.toString() , x, y, wlen, 20, mapView );
			// Cleared so that each label holds only its own segment's text.
			distString.setLength(0);
		}

		// 지우기 버튼 
		if (multi){
			try{
				int start_x = (int) scaleCtrl.toScreenX( pts[0].x );
				int start_y = (int) scaleCtrl.toScreenY( pts[0].y );
				// The image is decoded on every draw. Any exception only drops the button, because
				// the lines and labels are already drawn.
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

	public static AddOnDist fromXML( Element itemElem )
	{
		try{
			org.w3c.dom.NamedNodeMap attrs = itemElem.getAttributes();
	
			String name = XMLUtil.getString(attrs , "name");
	
			// Points holds comma-separated "x y" pairs, so "0 0,600 0" gives (0, 0) and (600, 0).
			// Multi counts as true only for a case-insensitive "true".
			String multi = XMLUtil.getString( itemElem , "Multi" );
			String points = XMLUtil.getString( itemElem , "Points" );
	
			String[] ptArray = points.split( "," );

			AddOnDist addOn = new AddOnDist(name , Boolean.valueOf(multi).booleanValue() );
	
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
		buff.append( "<AddOnDist name=" ).append( XMLUtil.cvt(getName()) ).append( ">" );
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
		buff.append( "</AddOnDist>" );

		return buff.toString();
	}

}

//end of AddOnDist.java
