/*
 * Tests that fill and symbol styles recolour a copied texture from that texture's own pixels, and
 * that each clone keeps a separate image. It also checks that Style equality works when either
 * side has no name, and that TextStroke lays text along a whole path only when its last flag is
 * set. Each test builds small ARGB images directly and reads alpha or colour values back.
 */
package calnovan.view.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.TexturePaint;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Fill textures, style equality and the text stroke.
 */
class StyleTest {

	/** A 2 x 2 texture with the given colour on its opaque pixels, (1, 1) left transparent or not. */
	static BufferedImage texture(Color c, boolean full) {
		// An ARGB image starts fully transparent, so every pixel not set below keeps alpha 0; that
		// hole is what the reset tests look for.
		BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, c.getRGB());
		if (full)
			img.setRGB(1, 1, c.getRGB());
		return img;
	}

	/**
	 * The cast assumes the style's paint is a TexturePaint once a texture is set; any other paint
	 * throws ClassCastException here.
	 */
	static BufferedImage image(FillStyle fs) {
		return ((TexturePaint) fs.getPaint()).getImage();
	}

	@Test
	void aCopiedTextureIsTintedFromItsOwnSource() {
		FillStyle from = new FillStyle(null, "dots", 1.0f);
		from.setPaint(texture(Color.BLUE, false));

		FillStyle fs = new FillStyle(null, "full", 1.0f);
		fs.setPaint(texture(Color.RED, true));
		fs.reset(from);
		fs.setOpacity(0.5f);
		// The unsigned shift takes the alpha byte. Alpha 0 at (1, 1) shows that reset took the
		// source's hole and did not keep the old red texture's opaque pixel.
		assertEquals(0, image(fs).getRGB(1, 1) >>> 24); // the copied texture's hole, not the old red
		// The low byte is the blue channel, which the texture copied from the blue source should
		// still carry after the opacity change.
		assertEquals(255, image(fs).getRGB(0, 0) & 0xff);

		FillStyle copy = from.clone();
		copy.setColor(Color.GREEN);
		// Tinting the clone green must leave the original blue, so a clone cannot share its image
		// with the style it came from.
		assertEquals(Color.GREEN.getRGB(), image(copy).getRGB(0, 0));
		assertEquals(Color.BLUE.getRGB(), image(from).getRGB(0, 0));
	}

	@Test
	void aCopiedSymbolIsTintedFromItsOwnImage() {
		SymbolStyle from = new SymbolStyle("dots", 2, 2, null, 1.0f);
		from.setImage(texture(Color.BLUE, false));

		SymbolStyle ss = new SymbolStyle("full", 2, 2, null, 1.0f);
		ss.setImage(texture(Color.RED, true));
		ss.reset(from);
		ss.setOpacity(0.5f);
		assertEquals(0, ss.getImage().getRGB(1, 1) >>> 24);

		SymbolStyle copy = from.clone();
		copy.setColor(Color.GREEN);
		assertEquals(Color.GREEN.getRGB(), copy.getImage().getRGB(0, 0));
		assertEquals(Color.BLUE.getRGB(), from.getImage().getRGB(0, 0));
	}

	@Test
	void stylesWithoutANameCompare() {
		assertFalse(new Style().equals(new Style("a")));
		assertFalse(new Style("a").equals(new Style()));
		assertTrue(new Style().equals(new Style()));
	}

	@Test
	void aRepeatingTextStrokeFillsTheWholePath() {
		Font font = new Font("Dialog", Font.PLAIN, 12);
		Line2D.Float path = new Line2D.Float(0, 0, 1000, 0);
		// On a 1000-unit line, the stroke with the last flag true reaches past x 900. With the
		// flag false it ends before x 100, about one run of "AB" at 12 points.
		assertTrue(new TextStroke("AB", font, false, true).createStrokedShape(path).getBounds2D().getMaxX() > 900);
		assertTrue(new TextStroke("AB", font, false, false).createStrokedShape(path).getBounds2D().getMaxX() < 100);
	}
}
