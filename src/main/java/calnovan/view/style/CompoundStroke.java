/*
 * Strokes the same shape with two strokes and combines the two outlines as areas, by union,
 * subtraction, intersection or exclusive-or.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;

public class CompoundStroke implements Stroke {

	public final static int ADD = 0;
	public final static int SUBTRACT = 1;
	public final static int INTERSECT = 2;
	public final static int DIFFERENCE = 3;

	private Stroke stroke1;
	private Stroke stroke2;
	private int operation;

	public CompoundStroke(Stroke s1, Stroke s2, int op) {
		stroke1 = s1;
		stroke2 = s2;
		operation = op;
	}

	public Shape createStrokedShape(Shape shape) {
		Area a1 = new Area(stroke1.createStrokedShape(shape));
		Area a2 = new Area(stroke2.createStrokedShape(shape));
		// DIFFERENCE is exclusive-or, which keeps the parts covered by only one stroke. An unknown
		// operation returns the first stroke's area alone.
		switch (operation) {
			case ADD:
				a1.add(a2);
				break;
			case SUBTRACT:
				a1.subtract(a2);
				break;
			case INTERSECT:
				a1.intersect(a2);
				break;
			case DIFFERENCE:
				a1.exclusiveOr(a2);
				break;
		}
		return a1;
	}
}
