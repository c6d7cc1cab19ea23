/*
 * Draws line features as stroked paths, optionally with a dot at each line's first vertex and an
 * arrowhead at its last, and places labels that follow the line's shape. renderShape strokes the
 * geometry and, when the style asks for arrows, passes each coordinate sequence to drawArraw.
 * setTextLabel sends linear-aligned labels to setLinearTextLabel. That method projects the chosen
 * line to screen pixels, flips it so the text reads forward, cuts a stretch centred on the line's
 * middle, and stores that path and a padded bound on the label object. Subclasses choose which
 * line carries the label by overriding getLineForLinearLabel.
 */
package calnovan.view;

import calnovan.geom.AnyVertex;
import calnovan.geom.Coordinate;
import calnovan.geom.CoordinateSeq;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.view.style.LabelItem;
import calnovan.view.style.LabelObject;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;
import calnovan.view.style.TextStyle;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

public class LineStringLayer extends FeatureLayer{
	public LineStringLayer(MapView mapView, LayerInfo layerInfo){
		super(mapView, layerInfo);
	}

	@Override
	public void renderShape(XGeometry geom, Style style, Graphics2D offg){
		LineStyle lineStyle = style.getLineStyle();

		// The geometry is handed over as a Shape, so it is stroked directly with the style's color
		// and stroke.
		drawPath(geom, lineStyle, offg);

		if(lineStyle.isArrow()) {
			ScaleCtrl sc = mapView.getScaleCtrl();
			if(geom.getType()==2){ //line string
				drawArraw(new CoordinateSeq[]{((XLineString)geom).getCoordinate()},sc,lineStyle,offg);
			}
			else if(geom.getType()==5){ //multi line string
				drawArraw(((XMultiLineString)geom).getCoordinate(),sc,lineStyle,offg);
			}
		}
	}//end renderShape...

	/**
	 * For every sequence, fills a circle at the first vertex and an arrowhead at the last vertex,
	 * turned along the final segment. Each sequence needs at least two coordinates, because the
	 * second-to-last one is read.
	 */
	public static void drawArraw(CoordinateSeq[] coords, ScaleCtrl sc, LineStyle lineStyle, Graphics2D offg){
		offg.setColor(lineStyle.getColor());

		Stroke stroke = lineStyle.getStroke();
		if(stroke != null) offg.setStroke(stroke);

		// The dot diameter grows with line width. For example, width 2 gives r = 2*2+6 = 10, and
		// the arrow is then built with size r+2 = 12.
		int r = (int)(lineStyle.getWidth()*2) + 6;

		for(int i=0; i<coords.length; i++){
			Coordinate from_pos = coords[i].get(0);
			int from_x = (int)Math.floor(sc.toScreenX(from_pos.x));
			int from_y = (int)Math.floor(sc.toScreenY(from_pos.y));

			// Subtracting r/2 (integer division) centres the circle on the vertex.
			offg.fillOval(from_x-r/2, from_y-r/2, r, r);

			Coordinate to_pos1 = coords[i].get(coords[i].size()-2);
			Coordinate to_pos2 = coords[i].get(coords[i].size()-1);

			int to_x1 = (int)Math.floor(sc.toScreenX(to_pos1.x));
			int to_y1 = (int)Math.floor(sc.toScreenY(to_pos1.y));
			int to_x2 = (int)Math.floor(sc.toScreenX(to_pos2.x));
			int to_y2 = (int)Math.floor(sc.toScreenY(to_pos2.y));

			// The angle is taken from the final vertex back toward the one before it. The arrow is
			// rotated by this angle about the final vertex.
			double radian = Utility.findLineAngle(to_x2,to_y2,to_x1,to_y1);

			// Translating first and then rotating turns the arrow about its own origin and places
			// that origin on the line's end point.
			AffineTransform tf = AffineTransform.getTranslateInstance(to_x2, to_y2);
			tf.rotate(radian);

			Shape arrow = Utility.createArrow(r+2,10.0);
			offg.fill(tf.createTransformedShape(arrow));
		}
	}//end drawArraw...

  /**
   * A null stroke leaves whatever stroke the Graphics2D already holds, so a stroke from an earlier
   * draw may carry over.
   */
  public static void drawPath(Shape path, LineStyle lineStyle, Graphics2D offg){
		offg.setColor(lineStyle.getColor());

		Stroke stroke = lineStyle.getStroke();
		if(stroke != null) offg.setStroke(stroke);

    offg.draw(path);
  }//end drawPath...

	@Override
	protected void setTextLabel(LabelObject labelObj, TextStyle textStyle, LabelItem[] item, 
			XGeometry linkedGeom, int scale, Graphics2D offg) {
		// ALIGN_LINEAR puts the label along the line; every other alignment uses the inherited
		// placement.
		if(textStyle.getAlign() != LabelObject.ALIGN_LINEAR){
			super.setTextLabel(labelObj, textStyle, item, linkedGeom, scale, offg);
			return;
		}

		setLinearTextLabel(labelObj, textStyle, item, linkedGeom, scale, offg);
	}//end setTextLabel...
	
	/**
	 * By default the linked geometry is cast to a single line string; multi-line layers override
	 * this to pick one member.
	 */
	protected XLineString getLineForLinearLabel(XGeometry linkedGeom){
		return (XLineString)linkedGeom;
	}

  protected void setLinearTextLabel(LabelObject labelObj, TextStyle locStyle, LabelItem[] item, 
  		XGeometry linkedGeom, int scale, Graphics2D offg){
  	// The first item is cloned so that setValue below does not alter the shared item; any further
  	// items are ignored.
  	LabelItem li = item[0].clone(); //copy item..
  	
  	// The label is drawn only when the scale lies within the item's inclusive min..max range.
  	if(!(scale>=li.getMinScale() && scale<=li.getMaxScale())) return;

  	String labelText = null;
  	// A failed column lookup is logged and leaves labelText null, which the empty check below
  	// turns into no label.
  	try {
      labelText = linkedGeom.get(li.getColumn()).toString();
      li.setValue(labelText);
    } catch (Exception e) {
      Debug.debug(IOUtil.getStackTrace(e));//error..
    }

  	if(StrUtil.isEmpty(labelText)) return;

  	final int padding = 10; //before and after...
		offg.setFont(locStyle.getScaledFont()); //scale font
  	FontMetrics fm = offg.getFontMetrics();
  	// Adds 10 px of padding to the text width, so text 80 px wide needs a 90 px stretch of line.
  	int labelLen = fm.stringWidth(labelText) + padding; //before and after....
  	int height = fm.getHeight();
	
  	XLineString longestLine = getLineForLinearLabel(linkedGeom);
  	
  	//change to screen coordinate..
  	CoordinateSeq coords = longestLine.getCoordinate();
  	ScaleCtrl sc = mapView.getScaleCtrl();
  	// The line is converted to screen pixels so its length can be compared with the font-metric
  	// widths.
  	coords = ScaleCtrl.toScreen(coords, sc);
  	
  	orientForText(coords);
  	
  	double coordLen = Utility.length(coords);
  	
  	GeneralPath textPath = null;
  	// If the line is no longer than the label, the whole line becomes the text path.
  	if(coordLen <= labelLen){
  		textPath = coords.toPath();
  	}
  	else{
      //check out of screen view and cross a line to a screen view..
  		Dimension size = mapView.getSize();
  		int swidth = size.width;
  		int sheight = size.height;
      // If the line's midpoint lies off screen, the line is clipped to the view and the longest
      // visible piece is used, so the label lands on screen.
      AnyVertex midPos = Utility.getAwayPoint(coords, coordLen/2.0);
      if( (midPos.getX()<0 || midPos.getY()<0 || midPos.getX()>swidth || midPos.getY()>sheight))
      {
        Envelope view = new Envelope(0, 0, swidth, sheight); 
        CoordinateSeq[] insLines = Utility.intersects(coords, view);
        if(insLines != null && insLines.length > 0){
        	XMultiLineString mLine = new XMultiLineString(insLines);
        	coords = mLine.getLongest().getCoordinate();
        	// The clipped piece has new end points, so its direction is checked again.
        	orientForText(coords);
        	coordLen = Utility.length(coords);
        	if(coordLen <= labelLen){
        		textPath = coords.toPath(); 
        	}
        }
      }//end if
      
      if(textPath == null){
      	// Centres the label on the line. For example, coordLen 300 and labelLen 90 give start
      	// 150-45 = 105 and end 150+45 = 195; labelLen/2 is integer division, so 91 also gives 45.
      	double startpos = coordLen/2.0 - labelLen/2;
      	double endpos = coordLen/2.0 + labelLen/2;
      	AnyVertex start = Utility.getAwayPoint(coords, startpos);
      	AnyVertex end = Utility.getAwayPoint(coords, endpos);
      	
				textPath = new GeneralPath(GeneralPath.WIND_NON_ZERO, coords.size());
				textPath.moveTo(start.getX(), start.getY());
      	// The vertices between the two cut points are copied so that the path bends with the line.
      	for(int i=start.getGeomVertexIndex()+1; i<=end.getGeomVertexIndex(); i++){
      		textPath.lineTo(coords.getX(i), coords.getY(i));
      	}
      	textPath.lineTo(end.getX(), end.getY());
      }
  	}//end if
  	
  	offg.setStroke(new BasicStroke(1f));
  	
  	// A round-capped stroke twice the font height turns the path into a band one height wide on
  	// each side, and this band grows the label object's bounds.
  	Stroke stroke = new BasicStroke(height*2, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
  	Shape buffer = stroke.createStrokedShape(textPath);
  	labelObj.expandBounds(new Area(buffer));
  	
  	labelObj.setTextStyle(locStyle);
  	labelObj.setText(new LabelItem[]{li});
  	labelObj.setTextPath(textPath);
  }//end setLinearTextLabel...
  
  
	/**
	 * Reverses the sequence in place when the angle from its first to its last vertex falls
	 * outside -π/2..π/2, so text runs forward along it. Lines whose first and last vertices are
	 * equal are left unchanged.
	 */
	private static void orientForText(CoordinateSeq coords)
	{
		Coordinate a = coords.get(0);
		Coordinate b = coords.get(coords.size()-1);
		
		if(a.equals(b)) return;
		
		double angle = Utility.findLineAngle(a.x, a.y, b.x, b.y); //y-axis is inverse!
		
		boolean isReverse = false;
		if(angle < -Math.PI/2){
			angle += Math.PI;
			isReverse = true;
		}
		if(angle > Math.PI/2){
			isReverse = true;
		}
		
		if(isReverse){
			CoordinateSeq.reverse(coords);
		}
	}//end orientForText...
	
}//end class...
