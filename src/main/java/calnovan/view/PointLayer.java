/*
 * Feature layer for points whose renderShape draws nothing. The static drawPoint fills a 14-pixel
 * circle at a screen position in the symbol style's color.
 */
package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * 점레이어.
 */
public class PointLayer extends FeatureLayer {

    public PointLayer(MapView mapView, LayerInfo layerInfo) {
        super(mapView, layerInfo);
    }

    /**
     * 아무것도 그리지 않는다.
     */
    @Override
    public void renderShape(XGeometry geom, Style style, Graphics2D g2d) {
    }
    
    
    public static void drawPoint(int px,int py, SymbolStyle ss, Graphics2D g2d) {
        g2d.setColor(ss.getColor());
        // The bounding box starts 7 pixels left of and above (px, py), so the circle is centred
        // there.
        Shape sp = new Ellipse2D.Double(px-7, py-7, 14, 14 );
        g2d.fill(sp);
    }
}
