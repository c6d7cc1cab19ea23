/*
 * Builds a ShapeStroke from a pattern of shapes and a spacing chosen by a line-type constant. Each
 * shape is a pair of thin bands, one on each side of the path's centre line, so the stroke draws
 * as two parallel lines. Dots are w long, dashes 4w long, and solid uses length 1. Any unknown
 * type falls back to the solid pattern.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A line shape which is a pair of parallel lines.
 */
public class TwoLineStroke extends ShapeStroke {

	public static final int SOLID = 11;
	public static final int DOT = 21;
	public static final int DASH = 31;
	public static final int DASH_DOT = 41;
	public static final int DASH_2DOT = 51;

	public TwoLineStroke(float width, int type) {
		// The shapes and spacing are computed by static helpers, because they must be ready before
		// the superclass constructor runs.
		super(shapesFor(width, type), spacingFor(width, type), width);
	}

	private static Shape[] shapesFor(float w, int type) {
		Shape[] shapes;
		switch (type) {
		case SOLID:
			shapes = new Shape[1];
			shapes[0] = createLineShape(w, 1f);
			break;
		case DOT:
			shapes = new Shape[1];
			shapes[0] = createLineShape(w, w);
			break;
		case DASH:
			shapes = new Shape[1];
			shapes[0] = createLineShape(w, w * 4f);
			break;
		// A 4w dash followed by a w dot; DASH_2DOT adds a second dot.
		case DASH_DOT:
			shapes = new Shape[2];
			shapes[0] = createLineShape(w, w * 4f);
			shapes[1] = createLineShape(w, w);
			break;
		case DASH_2DOT:
			shapes = new Shape[3];
			shapes[0] = createLineShape(w, w * 4f);
			shapes[1] = createLineShape(w, w);
			shapes[2] = createLineShape(w, w);
			break;
		default:
			shapes = new Shape[1];
			shapes[0] = createLineShape(w, 1f);
			break;
		}
		return shapes;
	}

	/**
	 * With w = 2, DOT gives spacing 4, DASH gives 12, and both dash-dot types give 8.
	 */
	private static float spacingFor(float w, int type) {
		float spacing;
		switch (type) {
		case SOLID:
			spacing = 1f;
			break;
		case DOT:
			spacing = w * 2f;
			break;
		case DASH:
			spacing = w * 6f;
			break;
		case DASH_DOT:
			spacing = w * 4f;
			break;
		case DASH_2DOT:
			spacing = w * 4f;
			break;
		default:
			spacing = 1f;
			break;
		}
		return spacing;
	}

	/**
	 * Two closed bands of thickness h/2, from -h to -h/2 and from h/2 to h, leaving a gap of h
	 * around y = 0; with h = 4, the bands span -4..-2 and 2..4.
	 */
	private static Shape createLineShape(float h, float length) {
		GeneralPath path = new GeneralPath();

		path.moveTo(0, -0.5f * h);
		path.lineTo(length, -0.5f * h);
		path.lineTo(length, -1f * h);
		path.lineTo(0, -1f * h);
		path.lineTo(0, -0.5f * h);

		path.moveTo(0, 0.5f * h);
		path.lineTo(length, 0.5f * h);
		path.lineTo(length, 1f * h);
		path.lineTo(0, 1f * h);
		path.lineTo(0, 0.5f * h);
		return path;
	}

}
