/*
 * Builds the three shapes handed to ShapeStroke, together with four times and one times the stroke
 * width; every size scales with the stroke. The shapes are a bar ending in a left-pointing
 * arrowhead, a circle of radius stroke, and a bar with a right-pointing arrowhead at its start.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

public class AdminBoundStroke extends ShapeStroke {

	AdminBoundStroke(float stroke) {
		super(createShapes(stroke), stroke * 4, stroke);
	}

	private static Shape[] createShapes(float stroke) {
		Shape shapes[] = new Shape[3];
		float cw = stroke;
		GeneralPath path = new GeneralPath();
		path.moveTo(0, -0.5f * cw);
		path.lineTo(cw * 4, -0.5f * cw);
		path.lineTo(cw * 4, cw / 2);
		path.lineTo(0, cw / 2);
		path.lineTo(0, -0.5f * cw);
		// With stroke 2, the bar spans x 0 to 8 and y -1 to 1. The arrowhead's tip sits at x 8 and
		// its back at x 12, so it touches the bar's end.
		float offset = cw * 4 + cw + cw;
		float dy = cw;
		path.moveTo(offset + 0, -cw - dy);
		path.lineTo(offset - cw - cw, 0);
		path.lineTo(offset + 0, cw + dy);
		path.lineTo(offset + 0, cw);
		path.lineTo(offset - cw, 0);
		path.lineTo(offset + 0, -cw);
		path.lineTo(offset + 0, -cw - dy);
		shapes[0] = path;
		cw = stroke; 
		shapes[1] = new GeneralPath(new Ellipse2D.Float(-cw, -cw, cw * 2, cw * 2));
		cw = stroke;
		path = new GeneralPath();
		path.moveTo(0, -0.5f * cw);
		path.lineTo(cw * 4, -0.5f * cw);
		path.lineTo(cw * 4, cw / 2);
		path.lineTo(0, cw / 2);
		path.lineTo(0, -0.5f * cw);
		dy = cw;
		offset = 1;
		// Here the tip sits at x 1 and the back at minus twice the width, so the head points
		// toward the bar.
		path.moveTo(0 + offset, 0);
		path.lineTo(-cw - cw, cw + dy);
		path.lineTo(-cw - cw, cw);
		path.lineTo(-cw, 0);
		path.lineTo(-cw - cw, -cw);
		path.lineTo(-cw - cw, -cw - dy);
		path.lineTo(0 + offset, 0);
		shapes[2] = path;
		return shapes;
	}
}
