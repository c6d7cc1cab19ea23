/*
 * Builds the tile shape for a rail line and hands it to ShapeStroke, which repeats it every
 * width*4 along the path. Each tile is width*4 long, so consecutive rails meet end to end. Any
 * type other than TWO_RAIL gets the single-rail tile.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * Railway line stroke: a single or double rail with cross ties repeated along the path.
 */
public class RailStroke extends ShapeStroke
{
	public static final int ONE_RAIL = 10;
	public static final int TWO_RAIL = 20;
	
	public RailStroke(float width, int type)
	{
		// Spacing equals the tile length: width 2 gives 8-long tiles placed every 8.
		super(createShapes(width, type), width*4.0f, width);
	}

	private static Shape[] createShapes(float width, int type)
	{
		Shape[] shapes = new Shape[1];
		switch(type)
		{
		case ONE_RAIL:
			shapes[0] = createRailShape(width);
			break;
		case TWO_RAIL:
			float w = width;
			
			GeneralPath gp = new GeneralPath();
			// Two bars of thickness width are centred at y = -width and y = +width, for example y
			// -3 to -1 and 1 to 3 when width is 2.
			gp.moveTo(0,  -w + (-0.5f * width));
			gp.lineTo(width*4, -w + (-0.5f * width));
			gp.lineTo(width*4, -w + (0.5f * width));
			gp.lineTo(0, -w + (0.5f * width));
			gp.lineTo(0, -w + (-0.5f * width));
			
			gp.moveTo(0, w + (-0.5f * width));
			gp.lineTo(width*4, w + (-0.5f * width));
			gp.lineTo(width*4, w + (0.5f * width));
			gp.lineTo(0, w + (0.5f * width));
			gp.lineTo(0, w + (-0.5f * width));
			
			// The cross tie is width/2 thick, and its half-length is width*3, which spans both
			// bars.
			float winc = width*3;
			float hinc = width/2;
			gp.moveTo(0, 0-winc);
			gp.lineTo(0+hinc, 0-winc);
			gp.lineTo(0+hinc, 0+winc);
			gp.lineTo(0, 0+winc);
			gp.lineTo(0, 0-winc);
			
			shapes[0] = gp;
			break;
		default:
			shapes[0] = createRailShape(width);
			break;
		}
		
		return shapes;
	}
	
	private static Shape createRailShape(float width)
	{	
		GeneralPath gp = new GeneralPath();
		gp.moveTo(0, (-0.5f * width));
		gp.lineTo(width*4, (-0.5f * width));
		gp.lineTo(width*4, (0.5f * width));
		gp.lineTo(0, ( 0.5f * width));
		gp.lineTo(0, (-0.5f * width));
		
		// cross tie; thin lines get a fixed minimum half-length
		float winc;
		// For width 0.5 the tie half-length is 2; for width 2 it is 3, giving a tie from y -3 to 3
		// that crosses the rail bar running from y -1 to 1.
		if( width <= 1 )
			winc = 2;
		else
			winc = width * 1.5f;
		float hinc = width/2;
		gp.moveTo(0, 0-winc);
		gp.lineTo(0+hinc, 0-winc);
		gp.lineTo(0+hinc, 0+winc);
		gp.lineTo(0, 0+winc);
		gp.lineTo(0, 0-winc);
		
		return gp;
	}
}
