package calnovan.view.jhlabs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PerspectiveFilterTest {

	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, YELLOW = 0xffffff00;

	@Test
	void warpsQuadrantsOntoQuad() {
		// Source: 100x100 in four colored quadrants.
		BufferedImage src = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = src.createGraphics();
		g.setColor(new Color(RED)); g.fillRect(0, 0, 50, 50);
		g.setColor(new Color(GREEN)); g.fillRect(50, 0, 50, 50);
		g.setColor(new Color(BLUE)); g.fillRect(50, 50, 50, 50);
		g.setColor(new Color(YELLOW)); g.fillRect(0, 50, 50, 50);
		g.dispose();

		// Trapezoid narrowing downward, corner 3 left of corner 0: the bounding box starts at x -10.
		PerspectiveFilter f = new PerspectiveFilter();
		f.setCorners(0, 0, 200, 0, 90, 100, -10, 100);
		BufferedImage out = f.filter(src, null);
		assertEquals(210, out.getWidth());
		assertEquals(100, out.getHeight());

		// The source centre lands on the diagonals' crossing (60, 66.7), output (70, 66.7), not on
		// the corner average (70, 50) an affine or bilinear map would give.
		assertEquals(RED, out.getRGB(62, 61));
		assertEquals(GREEN, out.getRGB(78, 61));
		assertEquals(YELLOW, out.getRGB(62, 72));
		assertEquals(BLUE, out.getRGB(78, 72));
		// Next to corners 0, 1 and 3, and outside the quad.
		assertEquals(RED, out.getRGB(12, 2));
		assertEquals(GREEN, out.getRGB(200, 3));
		assertEquals(YELLOW, out.getRGB(3, 97));
		assertEquals(0, out.getRGB(205, 95));
		assertEquals(0, out.getRGB(1, 2));
	}
}
