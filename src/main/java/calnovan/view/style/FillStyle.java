/*
 * Holds a fill's colour, opacity and optional pattern. It keeps an untinted master copy of the
 * pattern image, and the TexturePaint used for drawing is rebuilt from that master whenever colour
 * or opacity change through their setters. createHatch draws hatch patterns as 6 by 6 tiles, and
 * toXML writes the settings as a Fill element.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

public class FillStyle implements Cloneable {

    private Color color = null;

    /**
     * paint is the tinted texture used for drawing; paintImage is the untinted master it is
     * rebuilt from.
     */
    private Paint paint = null;
    private BufferedImage paintImage = null;
    private String paintName = null;
    private float opacity = 1.0f;
    private float hatchSize = 0.25f;

    /**
     * create standard hatch image
     */
    public static BufferedImage createHatch(String hatchStyle, Color color, float hatchSize) {
        // The tile is 6 by 6 pixels and transparent except for the lines drawn, so an unrecognised
        // style name returns it blank. Names match case-insensitively, and hatchStyle must not be
        // null.
        BufferedImage hatch = new BufferedImage(6, 6, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = hatch.createGraphics();
        g.setColor(color);
        // A zero or negative size falls back to the default width 0.25.
        if (hatchSize <= 0)
            hatchSize = 0.25f;
        g.setStroke(StrokeManager.getManager().createStroke(StrokeManager.ONE_LINE_SOLID, hatchSize));
        if (hatchStyle.equalsIgnoreCase("@HATCH_H_LINE")) {
            g.drawLine(0, 3, 6, 3);
        } else if (hatchStyle.equalsIgnoreCase("@HATCH_V_LINE")) {
            g.drawLine(3, 0, 3, 6);
        } else if (hatchStyle.equalsIgnoreCase("@HATCH_F_SLASH")) {
            g.drawLine(0, 6, 6, 0);
        } else if (hatchStyle.equalsIgnoreCase("@HATCH_B_SLASH")) {
            g.drawLine(0, 0, 6, 6);
        } else if (hatchStyle.equalsIgnoreCase("@HATCH_GRID")) {
            // GRID draws both diagonals, which crosses the slash and backslash lines.
            g.drawLine(0, 0, 6, 6);
            g.drawLine(0, 6, 6, 0);
        } else if (hatchStyle.equalsIgnoreCase("@HATCH_DOT")) {
            // DOT fills the top-left 3 by 3 quarter, which tiles to one dot every 6 pixels.
            g.fillRect(0, 0, 3, 3);
        }
        return hatch;
    }

    public static FillStyle getDefaultStyle() {
	    return new FillStyle(new Color(255, 255, 255, 255), null, 1.0f);
    }

    public static FillStyle getDefaultStyle(Color c) {
        return new FillStyle(c, null, 1.0f);
    }

    /**
     * Returns ps itself when present, otherwise a fresh opaque white default.
     */
    public static FillStyle check(FillStyle ps) {
        if (ps == null)
            return FillStyle.getDefaultStyle();
        return ps;
    }

	public FillStyle() {
	}

	public FillStyle(Color color, String paintName, float opacity) {
        setStyle(color, paintName, opacity, 0.25f);
	}

    public FillStyle(Color color, String paintName, float opacity, float hatchSize) {
        setStyle(color, paintName, opacity, hatchSize);
    }

    /**
     * Only stores the values and leaves paint as it is, unlike setColor and setOpacity, which
     * rebuild the tinted texture.
     */
    public void setStyle(Color color, String paintName, float opacity, float hatchSize) {
        this.color = color;
        this.paintName = paintName;
        this.opacity = opacity;
        this.hatchSize = hatchSize;
    }

    public float getHatchSize() {
        return hatchSize;
    }

    public void setHatchSize(float hatchSize) {
        this.hatchSize = hatchSize;
    }

    public Color getColor() {
		return color;
	}


	public void setColor(Color color) {
		this.color = color;
        this.refreshPaint();
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		// Skips the rebuild when opacity is unchanged; setColor always rebuilds.
		if (this.opacity == opacity)
            return;
		this.opacity = opacity;
        this.refreshPaint();
	}

    public BufferedImage getPaintImage() {
        return paintImage;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(BufferedImage image) {
        // A null image clears both the texture and its master copy.
        if (image == null) {
            paintImage = null;
            paint = null;
            return;
        }
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            // Copies the image into a new ARGB master so tints work from a copy. refreshPaint then
            // applies the current colour and opacity.
            paintImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            paintImage.getGraphics().drawImage(image, 0, 0, null);
            Rectangle r = new Rectangle(0, 0, image.getWidth(), image.getHeight());
            paint = new TexturePaint(image, r);
        } catch (Exception e) {
        }
        this.refreshPaint();
    }

    public String getPaintName() {
        return paintName;
    }

    public void setPaintName(String paint) {
        // Only records the name; it does not build or change the paint.
        this.paintName = paint;
    }

    private void refreshPaint() {
        // There is nothing to rebuild unless both a texture and its master exist. A fill made
        // through the constructors has no paint.
        if (paint == null || !(paint instanceof TexturePaint))
            return;
        if (paintImage == null)
            return;
        BufferedImage image;
        int width = paintImage.getWidth();
        int height = paintImage.getHeight();
        // Works on a fresh copy of the master, so each colour or opacity change starts from the
        // untinted image.
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.getGraphics().drawImage(paintImage, 0, 0, null);
        // A null or fully transparent colour keeps the pattern's own colours, and opacity 1 skips
        // the opacity pass.
        if (color != null && color.getAlpha() != 0)
            image = Style.changeColor(image, color);
        if (opacity != 1.0f)
            image = Style.changeOpacity(image, opacity);
        try {
            Rectangle r = new Rectangle(0, 0, image.getWidth(), image.getHeight());
            paint = new TexturePaint(image, r);
        } catch (Exception e) {
        }
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder(100);
        buf.append("<Fill pattern=").append(XMLUtil.cvt(paintName));
        buf.append(" color=").append(XMLUtil.cvt(color));
        buf.append(" opacity=").append(XMLUtil.cvt(opacity));
        // The hatch size is written only for hatch patterns, and this contains check is
        // case-sensitive.
        if (paintName != null && paintName.contains("@HATCH"))
            buf.append(" hatch=").append(XMLUtil.cvt(hatchSize));
        buf.append("/>");
        return buf.toString();
    }

    /**
     * paintImage is shared with s, so later color or opacity changes rebuild the copied texture.
     */
    public void reset(FillStyle s) {
        this.color = s.color;
        paint = s.paint;
        paintImage = s.paintImage;
        paintName = s.paintName;
        opacity = s.opacity;
        hatchSize = s.hatchSize;
    }

    /**
     * Color, Paint and paintImage are shared by reference; a tint builds a new paint from
     * paintImage, so the clone can re-tint its texture without changing this one.
     */
    public FillStyle clone() {
        FillStyle f = new FillStyle();
        f.color = color;
        f.paint = paint;
        f.paintImage = paintImage;
        f.paintName = paintName;
        f.opacity = opacity;
        f.hatchSize = hatchSize;
        return f;
    }
}
