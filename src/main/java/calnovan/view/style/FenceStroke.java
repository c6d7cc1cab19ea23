/*
 * Builds one fence mark for ShapeStroke from a bar above the centreline plus a decoration chosen
 * by fenceStyle. The decoration is a square, a circle, an upright or slanted strip, or two splayed
 * strips; unknown styles get the square. Sizes scale with 1.5 times the stroke width, and
 * decorations are appended as separate subpaths.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class FenceStroke extends ShapeStroke {
	public static final int BOX = 10;
	public static final int CIRCLE = 20;
	public static final int VERTICAL = 30;
	public static final int SLASH = 40;
	public static final int BACKSLASH = 50;
	public static final int ACULEUS = 60;


	FenceStroke(float stroke, int fenceStyle) {
		super(createShapes(stroke, fenceStyle), stroke * 4.0f, stroke);
	}

	private static Shape[] createShapes(float stroke, int fenceStyle) {
		Shape shapes[] = new Shape[1];
		float cw = stroke*1.5f;
		Shape shape = null;
		switch (fenceStyle) {
			case BOX:
				shape = createBox(cw);
				break;
			case CIRCLE:
				GeneralPath p1 = createBar(cw);
				p1.append(new GeneralPath(new Ellipse2D.Float(-cw / 3.0f, -cw / 3.0f, cw, cw)), false);
				shape = p1;
				break;
			case VERTICAL:
				GeneralPath p2 = createBar(cw);
				p2.append(createSlash(cw, 0), false);
				shape = p2;
				break;
			case SLASH:
				GeneralPath p3 = createBar(cw);
				p3.append(createSlash(cw, -cw / 2), false);
				shape = p3;
				break;
			case BACKSLASH:
				GeneralPath p4 = createBar(cw);
				p4.append(createSlash(cw, cw / 2), false);
				shape = p4;
				break;
			case ACULEUS:
				  GeneralPath p5 = createBar(cw);
				GeneralPath p6 = new GeneralPath();
	            // The two strips meet at the bar's far end, x = 4cw, and spread by a fixed 4 units
	            // at their base, whatever the stroke width.
	            float h = cw*1.5f;
	            float dy = cw/5.0f;
	            float fSign = 4;
				p6.moveTo(0+cw*4.0f, -cw / 2);
				p6.lineTo(dy+cw*4.0f, -cw / 2);
				p6.lineTo(dy+cw*4.0f+fSign, h);
				p6.lineTo(0+cw*4.0f+fSign, h);
				p6.lineTo(cw*4.0f, -cw / 2);
				p6.moveTo(cw*4.0f, -cw / 2);
				p6.lineTo(dy+cw*4.0f, -cw / 2);
				fSign = -4;
				p6.lineTo(dy+cw*4.0f+fSign, h);
				p6.lineTo(0+cw*4.0f+fSign, h);
				p6.lineTo(cw*4.0f, -cw / 2);
				p5.append(p6, false);
				shape = p5;
				break;
			default:
				shape = createBox(cw);
				break;
		}
		shapes[0] = shape;
		return shapes;
	}

	/**
	 * With cw 3, the bar covers x 0 to 12 and y -3 to -1.5, above the centreline.
	 */
	private static GeneralPath createBar(float cw) {
		GeneralPath path = new GeneralPath();
		path.moveTo(0, -0.5f * cw);
		path.lineTo(cw * 4, -0.5f * cw);
		path.lineTo(cw * 4, -1.0f * cw);
		path.lineTo(0, -1.0f * cw);
		path.lineTo(0, -0.5f * cw);
		return path;
	}

	/**
	 * The square of side s starts at (-s/3, -s/3), so it straddles the centreline at the bar's
	 * start.
	 */
	private static Shape createBox(float s) {
		GeneralPath p1 = createBar(s);
		p1.append(new GeneralPath(new Rectangle2D.Float(-s / 3.0f, -s / 3.0f, s, s)), false);
		return p1;
	}

	/**
	 * Builds a strip cw/5 wide from y -cw/2 down to 1.5cw, with its lower end shifted by fSign: 0
	 * for upright, -cw/2 for SLASH and cw/2 for BACKSLASH.
	 */
	private static GeneralPath createSlash(float cw, float fSign) {
		GeneralPath path = new GeneralPath();
		float h = cw*1.5f;
		float dy = cw/5.0f;
		path.moveTo(0, -cw / 2);
		path.lineTo(dy, -cw / 2);
		path.lineTo(dy+fSign, h);
		path.lineTo(fSign+0, h);
		path.lineTo(0, -cw / 2);
		return path;
	}
}
