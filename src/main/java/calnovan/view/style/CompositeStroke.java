/*
 * Applies two strokes in sequence: the second strokes the outline produced by the first, so
 * swapping them changes the result.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.Stroke;

public class CompositeStroke implements Stroke {

	private Stroke stroke1;
	private Stroke stroke2;

	public CompositeStroke(Stroke s1, Stroke s2) {
		stroke1 = s1;
		stroke2 = s2;
	}

	public Shape createStrokedShape(Shape shape) {
		shape = stroke1.createStrokedShape(shape);
		shape = stroke2.createStrokedShape(shape);
		return shape;
	}
}
