/*
 * Polygon feature layer that fills each shape from its FillStyle and outlines it with
 * LineStringLayer.drawPath. resetRenderOption decides whether 2.5D drawing applies. renderShape
 * then draws either an extruded stack using a per-feature height or a flat polygon.
 */
package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * 폴리곤 레이어.
 */
public class PolygonLayer extends FeatureLayer {

    protected boolean is25dDraw = false;

    public PolygonLayer(MapView mapView, LayerInfo layerInfo) {
        super(mapView, layerInfo);
    }

    @Override
    public void resetRenderOption() {
        super.resetRenderOption();
        // 2.5D needs the map in DRAW_25D mode and a height column name longer than one character;
        // a one-character name counts as none.
        if (mapView.getDrawMode() == MapView.DRAW_25D && layerInfo.getHeightColumn().length() > 1) {
            is25dDraw = true;
        } else {
            is25dDraw = false;
        }
    }

    /**
     * 폴리곤을 그려준다.
     */
    @Override
    public void renderShape(XGeometry gobj, Style style, Graphics2D g2d) {
        FillStyle fs = style.getFillStyle();
        LineStyle ls = style.getLineStyle();
        int height = 0;
        if (is25dDraw) {
            try {
                // Any failure here, such as a missing attribute or non-numeric text, is swallowed
                // and leaves height 0, which drawPolygon turns into thickness 1.
                String heightStr = gobj.get(layerInfo.getHeightColumn()).toString();
                height = ((heightStr == null) ? 0 : Integer.parseInt(heightStr));
            } catch (Exception ex) {
            }
            PolygonLayer.drawPolygon(gobj, ls, fs, g2d, height);
        } else {
            PolygonLayer.drawPolygon(gobj, ls, fs, g2d);
        }
    }

    /**
     * 입체 polygon을 그려준다.
     *
     * @param path
     * @param ls
     * @param fs
     * @param g2d
     * @param height
     */
    public static void drawPolygon(Shape path, LineStyle ls, FillStyle fs, Graphics2D g2d, int height) {
        // A zero or negative height is drawn with thickness 1, so every 2.5D polygon gets at least
        // one stacked layer.
        int tickness = height;
        if (height <= 0) {
            tickness = 1;
        }


        AffineTransform oldAf = g2d.getTransform();
        // af starts as the identity transform and is shifted 2 units up on each pass, then set on
        // g2d so each copy is drawn higher.
        AffineTransform af = new AffineTransform();

        // For example, height 3 gives 6, so the loop runs 5 times at offsets -2 through -10, and
        // the top face is then drawn at -10.
        int verticalLineNum = (tickness << 1);
        double TI = 2;
        for (int k = 0; k < verticalLineNum - 1; k++) {
            af.translate(0, -TI);
            g2d.setTransform(af);

            // Stacked layers use the plain fill color; only the top face below uses the FillStyle
            // paint when one is present.
            g2d.setColor(fs.getColor());
            g2d.fill(path);

            //2. 외곽선을 그린다.
            LineStringLayer.drawPath(path, ls, g2d);
        }

        Paint paint;
        if ((paint = fs.getPaint()) != null) {
            g2d.setPaint(paint);
        } else {
            g2d.setColor(fs.getColor());
        }
        g2d.fill(path);

        //2. 외곽선을 그린다.
        LineStringLayer.drawPath(path, ls, g2d);
        // Restores the transform that was in effect on entry, so later drawing is not shifted.
        g2d.setTransform(oldAf);

    }

    /**
     * polygon을 그려준다.
     *
     * @param path
     * @param ls
     * @param fs
     * @param g2d
     */
    public static void drawPolygon(Shape path, LineStyle ls, FillStyle fs, Graphics2D g2d) {

        //1. 내부를 채운다.
        Paint paint;
        // A paint such as a gradient or texture takes precedence over the plain color.
        if ((paint = fs.getPaint()) != null) {
            g2d.setPaint(paint);
        } else {
            g2d.setColor(fs.getColor());
        }
        g2d.fill(path);

        //2. 외곽선을 그린다.
        LineStringLayer.drawPath(path, ls, g2d);

    }
}
