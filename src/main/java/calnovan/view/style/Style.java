/*
 * Holds the optional text, symbol, line and fill sub-styles used to draw a feature, plus a name, a
 * visibility flag and a kind code (default, selected or searched). Static factories build a
 * shared, lazily created default, a mouse style, random-colour styles, and selected or searched
 * variants. Those variants clone a style and recolour its line (magenta or red) and fill. clone
 * copies each present sub-style through that sub-style's own clone, equals compares names, and
 * toXML writes the name and each present sub-style. Two static helpers return faded or recoloured
 * copies of a BufferedImage.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Objects;
import java.util.Random;

public class Style implements Cloneable{
    /* style types */
    public static final int DEFAULT_STYLE = 101 ;
    /**
     * Kind codes for styleType. getSelectedStyle and getSearchedStyle set these two, while a new
     * Style starts as DEFAULT_STYLE.
     */
    public static final int SELECTED_STYLE = 102 ;
    public static final int SEARCHED_STYLE = 103 ;

    private String name = null ;
    /**
     * Created on the first call to getDefaultStyle and shared afterwards. That method's
     * class-level lock guards it.
     */
    private static Style defaultStyle = null ;

    private int styleType = DEFAULT_STYLE ;
    private boolean visible = true;
    private TextStyle textStyle = null ;     // 텍스트 스타일
    private SymbolStyle symbolStyle = null ; // 심벌 스타일
    private LineStyle lineStyle = null ;     // 라인 스타일
    private FillStyle fillStyle = null ;   // 면 스타일
/*----------------------------------------------------------------------------*/
    public static BufferedImage changeOpacity(BufferedImage bi, float alpha) {
        // Returns the input object itself, not a copy, when it is null or alpha lies outside 0 to
        // 1.
        if ((bi == null) || (alpha < 0.0f) || (alpha > 1.0f)) return bi;
        int width = bi.getWidth();
        int height = bi.getHeight();
        // Always ARGB, so the result can hold partial transparency even when the source has no
        // alpha channel.
        BufferedImage result = new BufferedImage(width, height,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)result.getGraphics();
        Composite originalComposite = g.getComposite();
        // SRC_OVER with an extra alpha scales each source pixel's alpha onto the empty canvas: an
        // opaque pixel drawn with alpha 0.5 ends with alpha about 128.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g.drawImage(bi, 0, 0, null);
        g.setComposite(originalComposite);
        return result;
    }

    public static BufferedImage changeColor(BufferedImage bi, Color color) {
        // Returns the input unchanged when either argument is null.
        if ((bi == null) || (color == null) ) return bi;
        int width = bi.getWidth();
        int height = bi.getHeight();
        // A new ARGB image starts fully transparent, so pixels skipped below stay transparent.
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for(int x = 0; x < width; x++) {
           for(int y = 0; y < height; y++) {
               int px = bi.getRGB(x, y);
               final  Color epx = new Color(px, true);
              // Any pixel with non-zero alpha, however faint, becomes the full colour including
              // the colour's own alpha. For example, a source pixel with alpha 10 becomes fully
              // opaque when color is opaque.
              if (epx.getAlpha() != 0) {
                 result.setRGB(x, y, color.getRGB());
              }
           }
        }
        return result;
    }
 /*----------------------------------------------------------------------------*/
	public static Style getDefaultMouseStyle(){
        // Each call builds a new Style with its own sub-style objects, so callers may change the
        // result freely.
        Style mouseStyle = new Style("mouse");
        FillStyle fs = new FillStyle(new Color(0xac,0xd4,0xfa), null, 1);
        mouseStyle.setFillStyle(fs);
        LineStyle ls = new LineStyle(StrokeManager.ONE_LINE_SOLID, 1.0f, new Color(0x38,0x9d,0xff), false);
        mouseStyle.setLineStyle(ls);
        TextStyle ts = new TextStyle("Dialog", Font.PLAIN, 12, 12, Color.BLACK, null, 0.0f);
        mouseStyle.setTextStyle(ts);
        mouseStyle.setVisible(true);
        return mouseStyle;
    }

    public static Style getRandomStyle(){
        // The name comes from the clock, so two styles made in the same millisecond share a name
        // and compare equal.
        Style style = new Style("Style_"+System.currentTimeMillis()) ;
        style.setTextStyle(TextStyle.getDefaultStyle()) ;
        // line
        Color c = getRandomColor();
        style.setLineStyle(LineStyle.getDefaultStyle(c)) ;
        // fill
        style.setFillStyle(FillStyle.getDefaultStyle(new Color(c.getRed(), c.getGreen(), c.getBlue(), 148)));
        style.setVisible(true);
        return style ;
    }

    /**
     * Get a Singleton Style
     */
    public static synchronized Style getDefaultStyle(){
        // The method lock ensures only one default is ever built. The returned object is shared
        // and mutable, so callers must clone it before changing it, as the selected and searched
        // factories do.
        if(defaultStyle == null){
            defaultStyle = new Style("default") ;
            defaultStyle.setTextStyle(TextStyle.getDefaultStyle()) ;
            defaultStyle.setLineStyle(LineStyle.getDefaultStyle()) ;
            defaultStyle.setFillStyle(FillStyle.getDefaultStyle()) ;
            defaultStyle.setVisible(true);
        }//end if
        return defaultStyle ;
    }

    /**
     * Starts from a clone of the argument, or of the shared default when the argument is null, so
     * the Style returned is never the one passed in or shared. The edits below act on the
     * sub-styles the clone holds.
     */
    public static Style getSelectedStyle(Style style){
        Style selectedStyle = null ;
        // With no input, all three sub-styles are replaced: a bold Dialog text style, a solid
        // magenta line, and a yellow fill with alpha 100.
        if(style == null){
            selectedStyle = getDefaultStyle().clone() ;
            selectedStyle.setName("selected") ;
            selectedStyle.setStyleType(SELECTED_STYLE) ;
            selectedStyle.setTextStyle(new TextStyle("Dialog", Font.BOLD, 12, 12, Color.BLACK, null, 0)) ;
            selectedStyle.setLineStyle(new LineStyle(StrokeManager.ONE_LINE_SOLID, 2.5f, Color.MAGENTA, false)) ;
            selectedStyle.setFillStyle(new FillStyle( new Color(255,255,0,100), null, 1)) ;
        }else{
            selectedStyle = style.clone() ;
            selectedStyle.setName("selected") ;
            selectedStyle.setStyleType(SELECTED_STYLE) ;

            // Line Style
            LineStyle ls = selectedStyle.getLineStyle();
            // A missing line style is added, but a missing fill below stays missing, and the text
            // style is kept as the input had it.
            if(ls == null){
                selectedStyle.setLineStyle(new LineStyle(StrokeManager.ONE_LINE_SOLID, 2.5f, Color.MAGENTA, false)) ;
            }else{
                ls.setWidth(2.5f);
                ls.setColor(Color.MAGENTA);
            }
            // Fill Style
            FillStyle fs = selectedStyle.getFillStyle();
            // Only the fill colour changes, to yellow with alpha 100 of 255.
            if(fs != null) fs.setColor(new Color(255,255,0,100));
        }//end if
        return selectedStyle ;
    }

    /**
     * Same steps as getSelectedStyle, but named "searched", typed SEARCHED_STYLE and with a red
     * line. Both use the same yellow fill and line width 2.5, so only the line colour tells the
     * two apart.
     */
    public static Style getSearchedStyle(Style style){
        Style searchStyle = null ;
        if(style == null){
            searchStyle = getDefaultStyle().clone() ;
            searchStyle.setName("searched") ;
            searchStyle.setStyleType(SEARCHED_STYLE) ;
            searchStyle.setTextStyle(new TextStyle("Dialog", Font.BOLD, 12, 12, Color.BLACK, null, 0)) ;
            searchStyle.setLineStyle(new LineStyle(StrokeManager.ONE_LINE_SOLID, 2.5f, Color.RED, false)) ;
            searchStyle.setFillStyle(new FillStyle( new Color(255,255,0,100), null, 1)) ;
        }else{
            searchStyle = style.clone() ;
            searchStyle.setName("searched") ;
            searchStyle.setStyleType(SEARCHED_STYLE) ;
            // Line Style
            LineStyle ls = searchStyle.getLineStyle();
            if(ls == null){
                searchStyle.setLineStyle(new LineStyle(StrokeManager.ONE_LINE_SOLID, 2.5f, Color.RED, false)) ;
            }else{
                ls.setWidth(2.5f);
                ls.setColor(Color.RED);
            }
            // Fill Style
            FillStyle fs = searchStyle.getFillStyle();
            if(fs != null) fs.setColor(new Color(255,255,0,100));

        }//end if
        return searchStyle ;
    }
/*----------------------------------------------------------------------------*/
    /** No arg Construct */
    public Style(){}
    public Style(String name){ this.name = name ; }
    /** getName */
    public String getName() { return name; }
    /** setName */
	public void setName(String name) { this.name = name ;  }
	public int getStyleType() { return styleType; }
	public void setStyleType(final int styleType) { this.styleType = styleType ;  }
	/** getFillStyle */
    public FillStyle getFillStyle() { return fillStyle; }
    /** setFillStyle */
    public void setFillStyle(FillStyle fillStyle) { this.fillStyle = fillStyle; }
    /** getTextStyle */
    public TextStyle getTextStyle() { return textStyle; }
    /** setTextStyle */
    public void setTextStyle(TextStyle textStyle) { this.textStyle = textStyle;  }
    /** getLineStyle */
    public LineStyle getLineStyle() { return lineStyle; }
    /** setLineStyle */
    public void setLineStyle(LineStyle lineStyle) { this.lineStyle = lineStyle; }
    /** getSymbolStyle */
    public SymbolStyle getSymbolStyle() { return symbolStyle; }
    /** setSymbolStyle */
    public void setSymbolStyle(SymbolStyle symbolStyle) { this.symbolStyle = symbolStyle;  }
    /** to XML Format */
	public String toXML() {
        // Sub-styles are written in the fixed order text, symbol, line, fill, and null ones are
        // left out. styleType and visible are not written.
        StringBuilder sb = new StringBuilder(400);
        sb.append("<Style name=").append(XMLUtil.cvt(getName())).append(">");
        if(textStyle != null) sb.append(textStyle.toXML());
        if(symbolStyle != null) sb.append(symbolStyle.toXML());
        if(lineStyle != null) sb.append(lineStyle.toXML());
        if(fillStyle != null) sb.append(fillStyle.toXML());
        sb.append("</Style>");
        return sb.toString();
    }
	public boolean isVisible() { return visible;  }
    public void setVisible(boolean visible) { this.visible = visible; }
    /** override */
    @Override
    public boolean equals(Object obj){
        // A null argument fails instanceof, so it returns false.
        if( obj instanceof Style){
            final String _name = ((Style)obj).getName();
            // Only names are compared; two styles without a name are equal.
            return Objects.equals(getName(), _name) ;
        }else{
            return false;
        }//end if
    }
    /** override */
    @Override
    public Style clone(){
        Style cstyle = null ;
        //styleType
        cstyle = new Style(this.name) ;
        cstyle.styleType = this.styleType ;
        cstyle.visible = this.visible;

        //textStyle
        if(this.textStyle != null) cstyle.textStyle = this.textStyle.clone() ;

        //symbolStyle
        if(this.symbolStyle != null) cstyle.symbolStyle = this.symbolStyle.clone() ;

        //lineStyle
        if(this.lineStyle != null) cstyle.lineStyle = this.lineStyle.clone() ;

        //fillStyle
        if(this.fillStyle != null) cstyle.fillStyle = this.fillStyle.clone() ;
        return cstyle ;
    }
	/** Random Color */
	public static Color getRandomColor(){
	    // The hue is random over the full circle while saturation 0.9 and brightness 1.0 are
	    // fixed, which gives strong, bright colours rather than greys or dark tones. A new Random
	    // is created on each call.
	    return Color.getHSBColor(new Random().nextFloat(), 0.9f, 1.0f);
	}
}
