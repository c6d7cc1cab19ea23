/*
 * Turns a path into an outline made of text glyphs laid along it. createStrokedShape flattens the
 * path into straight segments and walks them, placing the centre of each glyph at a running
 * distance and rotating it to the angle of that segment. When stretchToPath is set, the gap
 * between glyph centres is scaled so the text spans the whole path, using measurePathLength. When
 * repeat is set, the text starts over until the path ends.
 */
package calnovan.view.style;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * This class converts a text string and a Stroke into a Shape suitable for
 * rendering.
 * 
 */
public class TextStroke implements Stroke {

	private String text;
	private Font font;
	private boolean stretchToPath = false;
	private boolean repeat = false;
	/**
	 * The same transform is reused for every glyph; setToTranslation resets it before each glyph
	 * is placed.
	 */
	private AffineTransform transform = new AffineTransform();

	public TextStroke(String text, Font font) {
		// By default the text stretches to fill the path and is not repeated.
		this(text, font, true, false);
	}

	public TextStroke(String text, Font font, boolean stretchToPath, boolean repeat) {
		this.text = text;
		this.font = font;
		this.stretchToPath = stretchToPath;
		this.repeat = repeat;
	}

	/**
	 * Returns a Shape that represents the text string which is rendered along
	 * the path defined by the Shape passed as an argument.
	 */
	public Shape createStrokedShape(Shape shape) {

		// Uses the identity transform with antialiasing and fractional metrics, so glyph advances
		// are not rounded to whole pixels.
		FontRenderContext frc = new FontRenderContext(null, true, true);

		GlyphVector glyphVector = font.createGlyphVector(frc, text);
		GeneralPath result = new GeneralPath();

		// Flatness 1 turns curves into line segments that stay within one unit of the curve, so
		// only MOVETO, LINETO and CLOSE segments reach the switch.
		PathIterator it = new FlatteningPathIterator(shape.getPathIterator(null), 1);
		float points[] = new float[6];
		float moveX = 0, moveY = 0;
		float lastX = 0, lastY = 0;
		float thisX = 0, thisY = 0;
		int type = 0;
		float next = 0;
		int currentChar = 0;
		int length = glyphVector.getNumGlyphs();

		if (length == 0) {
			return result;
		}

		// For example, a path 200 units long and text 100 units wide give a factor of 2, which
		// doubles each step between glyph centres; the first half-advance is not scaled.
		float factor = !stretchToPath ? 1f : measurePathLength(shape)
				/ (float) glyphVector.getLogicalBounds().getWidth();

		float nextAdvance = 0;

		while (currentChar < length && !it.isDone()) {
			type = it.currentSegment(points);
			switch (type) {
			case PathIterator.SEG_MOVETO:
				moveX = lastX = points[0];
				moveY = lastY = points[1];
				result.moveTo(moveX, moveY);
				// Each subpath restarts the distance: the current glyph's centre goes half its
				// advance from the subpath start.
				nextAdvance = glyphVector.getGlyphMetrics(currentChar).getAdvance() * 0.5f;
				next = nextAdvance;
				break;

			// Falls through to LINETO with the subpath start as the end point, so the closing edge
			// is treated as one more line.
			case PathIterator.SEG_CLOSE:
				points[0] = moveX;
				points[1] = moveY;

			case PathIterator.SEG_LINETO:
				thisX = points[0];
				thisY = points[1];
				float dx = thisX - lastX;
				float dy = thisY - lastY;
				float distance = (float) Math.sqrt(dx * dx + dy * dy);
				// next is the distance from (lastX, lastY) to the next glyph centre; if it lies
				// past this segment, no glyph is placed here.
				if (distance >= next) {
					float r = 1.0f / distance;
					float angle = (float) Math.atan2(dy, dx);
					while (currentChar < length && distance >= next) {
						Shape glyph = glyphVector.getGlyphOutline(currentChar);
						Point2D p = glyphVector.getGlyphPosition(currentChar);
						float px = (float) p.getX();
						float py = (float) p.getY();
						float x = lastX + next * dx * r;
						float y = lastY + next * dy * r;
						float advance = nextAdvance;
						// Half the advance of the following glyph; with repeat, the modulo wraps
						// to glyph 0, and after the last glyph without repeat it is 0.
						nextAdvance = currentChar < length - 1 || repeat ? glyphVector.getGlyphMetrics((currentChar + 1) % length)
								.getAdvance() * 0.5f : 0;

						transform.setToTranslation(x, y);
						transform.rotate(angle);
						// Applied to the glyph in reverse order: shift it so its centre (position
						// plus half advance) and its baseline sit at the origin, rotate it to the
						// segment angle, then move it to (x, y).
						transform.translate(-px - advance, -py);
						result.append(transform.createTransformedShape(glyph), false);
						// The step between centres is half of this glyph plus half of the next;
						// with advances 10 and 6 and factor 1, the next centre lies 8 units
						// further on.
						next += (advance + nextAdvance) * factor;
						currentChar++;
						// With repeat the text starts over at its first glyph until the path ends.
						if (repeat)
							currentChar %= length;
					}
				}
				// Carries the remaining distance into the next segment, so spacing continues
				// across bends.
				next -= distance;
				lastX = thisX;
				lastY = thisY;
				break;
			}
			it.next();
		}

		return result;
	}

	/**
	 * Measure path length
	 */
	public float measurePathLength(Shape shape) {
		// Uses the same flattening as createStrokedShape, so the total matches the distance that
		// method walks.
		PathIterator it = new FlatteningPathIterator(shape.getPathIterator(null), 1);
		float points[] = new float[6];
		float moveX = 0, moveY = 0;
		float lastX = 0, lastY = 0;
		float thisX = 0, thisY = 0;
		int type = 0;
		float total = 0;

		while (!it.isDone()) {
			type = it.currentSegment(points);
			switch (type) {
			case PathIterator.SEG_MOVETO:
				moveX = lastX = points[0];
				moveY = lastY = points[1];
				break;

			case PathIterator.SEG_CLOSE:
				points[0] = moveX;
				points[1] = moveY;

			case PathIterator.SEG_LINETO:
				float dx = (thisX = points[0]) - lastX;
				float dy = (thisY = points[1]) - lastY;
				total += (float) Math.sqrt(dx * dx + dy * dy);
				lastX = thisX;
				lastY = thisY;
				break;
			}
			it.next();
		}
		return total;
	}

}
