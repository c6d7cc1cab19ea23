/*
 * Describes how an icon symbol is drawn: its name, size range, colour, opacity, offsets and scaled
 * size, plus two images. pureImage keeps the source picture as given, and image holds a copy
 * derived from it with the colour tint and opacity applied through Style.changeColor and
 * Style.changeOpacity. setImage, setColor and setOpacity call rebuildImage so the two images stay
 * in step, but setStyle and the constructors do not. toXML writes every attribute except the
 * images and scaledSize, and clone and reset copy all fields while sharing the image references.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class SymbolStyle implements Cloneable {

	private String name = null; // icon name
	/**
	 * rebuildImage always starts again from this untouched source, so changing the colour twice
	 * never tints an already tinted picture.
	 */
	private BufferedImage pureImage = null;  // icon image
	private BufferedImage image = null; // icon image
	private int minSize = 0;
	private int maxSize = 0;
	private Color color = null;
	private float opacity = 1.0f;
	private int xOffset = 0;
	private int yOffset = 0;
	/**
	 * Set only through setScaledSize; toXML does not write it.
	 */
	private int scaledSize;

	public static SymbolStyle getDefaultStyle() {
		return new SymbolStyle(null, 10, 10, Color.GREEN, 1.0f);
	}

	/**
	 * Never returns null: a null argument is replaced by a new default style (green, size 10 to
	 * 10, full opacity).
	 */
	public static SymbolStyle check(SymbolStyle symbol) {
		if (symbol == null) {
			symbol = SymbolStyle.getDefaultStyle();
		}
		return symbol;
	}

	/**
	 * True only for a null reference; a style with all fields unset still counts as present.
	 */
	public static boolean isNull(SymbolStyle symbol) {
		if (symbol != null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * constructor
	 */
	public SymbolStyle() {
	}

	/**
	 * constructor
	 */
	public SymbolStyle(String name, int minSize, int maxSize, Color color, float opacity) {
		this.setStyle(name, minSize, maxSize, color, opacity);
	}

	/**
	 * Does not call rebuildImage, so a colour or opacity given here reaches the picture only when
	 * setImage, setColor or setOpacity runs afterwards.
	 */
	public void setStyle(String name, int minSize, int maxSize, Color color, float opacity) {

		this.name = name;
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.color = color;
		this.opacity = opacity;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
		this.rebuildImage();
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		// Setting the same opacity skips the rebuild; setColor has no such check and always
		// rebuilds.
		if (this.opacity == opacity) return;
		this.opacity = opacity;
		this.rebuildImage();
	}

	public BufferedImage getImage() {
		return image;
	}
	
	public BufferedImage getPureImage() {
		return pureImage;
	}

	/**
	 * A null image clears both pureImage and image, and no rebuild runs.
	 */
	public void setImage(BufferedImage img) {
		if (img == null) {
			pureImage = null;
			image = null;
			return;
		}
		try {
			pureImage = img;
			int width = img.getWidth();
			int height = img.getHeight();
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			image.getGraphics().drawImage(img, 0, 0, null);
		} catch (Exception e) {
		}
		
		// Overwrites the ARGB copy made above with a fresh copy that has the current colour and
		// opacity applied.
		this.rebuildImage();
	}
	
	private void rebuildImage() {
		if (pureImage == null) {
			return;
		}
		int width = pureImage.getWidth();
		int height = pureImage.getHeight();
		BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		newImage.getGraphics().drawImage(pureImage, 0, 0, null);
		


		// A null colour or one with alpha 0 leaves the icon's own colours; Color.GREEN has alpha
		// 255, so the default style is tinted.
		if (color != null && color.getAlpha() != 0) {
			newImage = Style.changeColor(newImage, color);
		}

		// Full opacity (1.0) skips the fade step; for example, 0.5 passes the already tinted image
		// to changeOpacity.
		if (opacity != 1.0f) {
			newImage = Style.changeOpacity(newImage, opacity);
		}
		
		image = newImage; 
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

	public String getName() {
		return name;
	}

	public void setName(String iconName) {
		this.name = iconName;
	}

	public int getMinSize() {
		return minSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getScaledSize() {
		return scaledSize;
	}

	public void setScaledSize(int size) {
		this.scaledSize = size;
	}

	public void setSize(int minSize, int maxSize) {
		this.minSize = minSize;
		this.maxSize = maxSize;
	}

	/**
	 * For the default style, this writes name, minSize 10, maxSize 10 and color; opacity 1.0 and
	 * zero offsets are left out.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder(150);
		sb.append("<Symbol name=").append(XMLUtil.cvt(name));
		sb.append(" minSize=").append(XMLUtil.cvt(minSize));
		sb.append(" maxSize=").append(XMLUtil.cvt(maxSize));
		if (color != null) {
			sb.append(" color=").append(XMLUtil.cvt(color));
		}

		if (opacity != 1.0f) {
			sb.append(" opacity=").append(XMLUtil.cvt(opacity));
		}

		if (xOffset != 0) {
			sb.append(" xoffset=").append(XMLUtil.cvt(xOffset));
		}

		if (yOffset != 0) {
			sb.append(" yoffset=").append(XMLUtil.cvt(yOffset));
		}
		sb.append("/>");
		return sb.toString();
	}

	/**
	 * Like clone, pureImage is shared, so later colour or opacity changes rebuild the copied icon.
	 */
	public void reset(SymbolStyle s1) {
		this.name = s1.name;
		this.pureImage = s1.pureImage;
		this.image = s1.image;
		this.minSize = s1.minSize;
		this.maxSize = s1.maxSize;
		this.color = s1.color;
		this.opacity = s1.opacity;
		this.xOffset = s1.xOffset;
		this.yOffset = s1.yOffset;
		this.scaledSize = s1.scaledSize;
	}

	/**
	 * Shares the image and pureImage references. Colour or opacity changes on the copy build a new
	 * image from pureImage, leaving this one as is.
	 */
	public SymbolStyle clone() {
		SymbolStyle s1 = new SymbolStyle();
		s1.name = this.name;
		s1.pureImage = this.pureImage;
		s1.image = this.image;
		s1.minSize = this.minSize;
		s1.maxSize = this.maxSize;
		s1.color = this.color;
		s1.opacity = this.opacity;
		s1.xOffset = this.xOffset;
		s1.yOffset = this.yOffset;
		s1.scaledSize = this.scaledSize;

		return s1;
	}

}
