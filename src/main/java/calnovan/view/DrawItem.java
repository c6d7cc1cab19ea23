/*
 * Holds a graphics context, a geometry and a style together so LabelTask can draw the label later.
 */
package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.view.style.Style;

import java.awt.Graphics2D;

final class DrawItem {
	Graphics2D graphics;
	XGeometry geometry;
	Style style;

	public DrawItem(Graphics2D g, XGeometry geometry, Style styler) {
		this.style = styler;
		this.geometry = geometry;
		this.graphics = g;
	}
}
