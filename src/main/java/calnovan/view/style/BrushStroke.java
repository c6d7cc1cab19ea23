/*
 * Supplies ShapeStroke with one thin parallelogram whose bottom edge is shifted by angle times 1.5
 * stroke widths, which gives a vertical, slash or backslash mark.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class BrushStroke extends ShapeStroke {

	public static final int VERTICAL = 0;
	public static final int SLASH = -1;
	public static final int BACKSLASH = 1;

	BrushStroke(float stroke, int angle) {
		super(createShapes(stroke, angle), stroke*4.0f, stroke);
	}

	private static Shape[] createShapes(float stroke, int angle) {
		Shape shapes[] = new Shape[1];
		// With stroke 2 and SLASH, the mark runs from x 0 to 0.6 at y -3 down to x -3 to -2.4 at y
		// 3.
		int fSign = angle;
		float cw = stroke*1.5f;
		GeneralPath path = new GeneralPath();
		float h = cw/1f;
		float dy = cw/5.0f;
		path.moveTo(0, -h);
		path.lineTo(dy, -h);
		path.lineTo(dy+fSign*cw, h);
		path.lineTo(0+fSign*cw, h);
		path.lineTo(0, -h);
		shapes[0] = path;
		return shapes;
	}
}
