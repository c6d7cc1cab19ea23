package calnovan.view.style;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/*********
 * Stroke that repeats separate arrow symbols along the path.
 */
public class SeparateArrowStroke extends ShapeStroke
{
	public SeparateArrowStroke(float width)
	{
		// The spacing of 5*width is one width longer than the arrow, which leaves a gap between
		// arrows.
		super(createShapes(width), width*5.0f, width);
	}

	
	private static Shape[] createShapes(float width)
	{
		Shape[] shapes = new Shape[1];
		GeneralPath gp=new GeneralPath();
		
		// arrow length, head height, shaft length and half heights
	    float w = width*4;
	    // For width 2 the arrow is 8 long, the shaft ends at x=4, the shaft half-height is 1 and
	    // the head half-height is 3.
	    float h=3*width;
	    float wmin=w/2;
	    float hmin=.5f*width;
	    float hmax=.5f*h;
	    
	    // outline of shaft and head, pointing along +x
	    gp.moveTo(0,  hmin);
		gp.lineTo(wmin, hmin);
		gp.lineTo(wmin, hmax);
		gp.lineTo(w, 0);
		gp.lineTo(wmin, -hmax);
		gp.lineTo(wmin, -hmin);
		gp.lineTo(0, -hmin);
		gp.lineTo(0, hmin);
		
		shapes[0] = gp;
		return shapes;
	}
}
