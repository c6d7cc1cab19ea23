/*
 * Describes how label text is drawn: a smallest and a largest font of one family and style, fill
 * and halo colours, halo width, offsets and alignment. setScaledSize derives the font used at the
 * current scale from minFont. toXML writes the style as one element and leaves out halo, offsets
 * and alignment when they hold their defaults. clone and reset copy every field by reference,
 * including the scaled font.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Font;

public class TextStyle implements Cloneable {
	private Font minFont = null; // minimum font
	private Font maxFont = null; // maximum font
	private Color fillColor = null; // font fill color
	private Color haloColor = null; // halo color
	private float haloSize = 0; // halo width
	private int xOffset = 0;
	private int yOffset = 0;
	/**
	 * ALIGN_CENTER is the default alignment; toXML writes align only when it differs from it.
	 */
	private int align = LabelObject.ALIGN_CENTER;
	private Font scaledFont;

	public static TextStyle getDefaultStyle() {
		return new TextStyle("Dialog", Font.PLAIN, 12, 12, Color.BLACK, null, 0f);
	}

	public static TextStyle check(TextStyle style) {
		if (style == null) {
			style = TextStyle.getDefaultStyle();
		}
		return style;
	}

	/**
	 * Ignores the style's own contents: it is true when the base style is missing or when the
	 * label item array is null or empty.
	 */
	public static boolean isNull(TextStyle base, LabelItem[] items) {
		if (base == null || items == null || items.length == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * constructor
	 */
	public TextStyle() {

	}

	/**
	 * constructor
	 */
	public TextStyle(String family, int style, int minSize, int maxSize, Color fillColor, Color haloColor,
			float haloSize) {
		this.setStyle(family, style, minSize, maxSize, fillColor, haloColor, haloSize);
	}

	public void setStyle(String family, int style, int minSize, int maxSize, Color fillColor, Color haloColor,
			float haloSize) {
		// If either constructor throws, the exception is swallowed and any font not yet built
		// stays null.
		Font f1 = null;
		Font f2 = null;
		try {
			f1 = new Font(family, style, minSize);
			f2 = new Font(family, style, maxSize);
		} catch (Exception e) {
		}
		this.minFont = f1;
		this.maxFont = f2;
		this.fillColor = fillColor;
		this.haloColor = haloColor;
		this.haloSize = haloSize;
	}

	public Font getMinFont() {
		return minFont;
	}

	public void setMinFont(Font font) {
		this.minFont = font;
	}

	public Font getMaxFont() {
		return maxFont;
	}

	public void setMaxFont(Font font) {
		this.maxFont = font;
	}

	public Font getScaledFont() {
		return this.scaledFont;
	}

	public void setScaledSize(int size) {
		// minFont must be set. The result keeps minFont's family and style at the given size and
		// is not clamped to the min or max range; for example, 12/12 fonts with size 18 give an
		// 18-point font.
		this.scaledFont = minFont.deriveFont(minFont.getStyle(), size);
	}

	public int getXOffset() {
		return xOffset;
	}

	public void setOffset(int xOffset, int yOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public int getYOffset() {
		return yOffset;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color color) {
		this.fillColor = color;
	}

	public Color getHaloColor() {
		if (haloColor == null) {
			// Without an explicit halo colour, this returns a darker shade of the fill colour, yet
			// isHalo stays false in that case.
			return fillColor.darker();
		}
		return haloColor;
	}

	public void setHaloColor(Color color) {
		this.haloColor = color;
	}

	public float getHaloSize() {
		return haloSize;
	}

	public void setHaloSize(float size) {
		this.haloSize = size;
	}

	/**
	 * A halo counts only when both a positive width and an explicit colour are set; toXML uses the
	 * same test.
	 */
	public boolean isHalo() {
		if (haloSize > 0f && haloColor != null) {
			return true;
		} else {
			return false;
		}
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder(180);
		// Family, style and minSize come from minFont and only maxSize from maxFont, so both fonts
		// must be non-null here.
		sb.append("<Text font=").append(XMLUtil.cvt(minFont.getName()));
		sb.append(" style=").append(XMLUtil.cvt(minFont.getStyle()));
		sb.append(" minSize=").append(XMLUtil.cvt(minFont.getSize()));
		sb.append(" maxSize=").append(XMLUtil.cvt(maxFont.getSize()));
		sb.append(" color=").append(XMLUtil.cvt(fillColor));

		if (haloSize > 0f && haloColor != null) {
			sb.append(" haloColor=").append(XMLUtil.cvt(haloColor));
			sb.append(" haloSize=").append(XMLUtil.cvt(haloSize));
		}

		if (this.xOffset != 0) {
			sb.append(" xoffset=").append(XMLUtil.cvt(xOffset));
		}

		if (this.yOffset != 0) {
			sb.append(" yoffset=").append(XMLUtil.cvt(yOffset));
		}

		if (this.align != LabelObject.ALIGN_CENTER) {
			sb.append(" align=").append(XMLUtil.cvt(LabelObject.getAlign(align)));
		}
		sb.append("/>");
		return sb.toString();
	}


	/**
	 * Compares sizes only, not family or style: 10/14 against 10/14 is true even across families,
	 * and any null font gives false.
	 */
	public static boolean equalsFontSize(TextStyle t1, TextStyle t2) {
		if (t1.getMinFont() != null && t1.getMaxFont() != null && t2.getMinFont() != null
				&& t2.getMaxFont() != null) {
			if (t1.getMinFont().getSize() == t2.getMinFont().getSize()
					&& t1.getMaxFont().getSize() == t2.getMaxFont().getSize()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Copies every field of s1 into this style by reference, the same fields clone copies.
	 */
	public void reset(TextStyle s1) {
		this.minFont = s1.minFont;
		this.maxFont = s1.maxFont;
		this.scaledFont = s1.scaledFont;
		this.fillColor = s1.fillColor;
		this.haloColor = s1.haloColor;
		this.haloSize = s1.haloSize;
		this.xOffset = s1.xOffset;
		this.yOffset = s1.yOffset;
		this.align = s1.align;
	}

	public TextStyle clone() {
		TextStyle s1 = new TextStyle();
		s1.minFont = this.minFont;
		s1.maxFont = this.maxFont;
		s1.scaledFont = this.scaledFont;
		s1.fillColor = this.fillColor;
		s1.haloColor = this.haloColor;
		s1.haloSize = this.haloSize;
		s1.xOffset = this.xOffset;
		s1.yOffset = this.yOffset;
		s1.align = this.align;

		return s1;
	}

}
