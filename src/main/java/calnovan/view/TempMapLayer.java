package calnovan.view;

import calnovan.geom.Coordinate;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XPoint;
import calnovan.utils.LiteList;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

/**
 * 보내지는 좌표를 점, 선, 폴리곤 등의 도형으로 표시만 해주는 간단한 형태의 레이어.
 * <P>
 * 축척 설정값 (minScale, maxScale)과 그리기모드에 따라 표시 여부가 결정된다.
 * </P>
 * 
 */
public class TempMapLayer {

    /**
     * ALL_SCALE always draws. OUTSIDE_SCALE hides the layer while the scale factor is within
     * [minScale, maxScale]. INSIDE_SCALE hides it while the factor is outside that range. Any
     * other value always draws.
     */
    public static final int INSIDE_SCALE = 100;
    public static final int OUTSIDE_SCALE = 101;
    public static final int ALL_SCALE = 102;

    /**
     * 축척관련 제어기능
     */
    private ScaleCtrl scaleCtrl = null;

    /**
     * 화면에 출력될 도형들.
     */
    private LiteList geometries = new LiteList();

    /**
     * 화면에 출력될 도형들 범위.
     */
    private Envelope envelope = new Envelope();

    /**
     * 스타일 정보.
     */
    private Style style = null;

    private int minScale = 0;
    private int maxScale = 0;
    /**
     * With the default min and max of 0, OUTSIDE_SCALE hides only at scale factor 0.
     */
    private int drawMode = OUTSIDE_SCALE;

    public TempMapLayer(ScaleCtrl scaleCtrl) {
        this(scaleCtrl, OUTSIDE_SCALE);
    }

    public TempMapLayer(ScaleCtrl scaleCtrl, int drawMode) {
        this.scaleCtrl = scaleCtrl;
        this.drawMode = drawMode;
    }
    /**
     * scaleCtrl stays null here. It must be set with setScaleCtrl or init before drawing anything
     * except when the layer is empty.
     */
    public TempMapLayer(int drawMode) {
        this.drawMode = drawMode;
    }

    public void setScaleCtrl(ScaleCtrl scaleCtrl) {
        this.scaleCtrl = scaleCtrl;
    }

    public int getDrawMode() {
        return drawMode;
    }

    /**
     * 그리기모드 설정.
     * @param drawMode
     */
    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * Layer 스타일 및 축척범위 초기화.
     * @param style
     * @param minScale
     * @param maxScale
     */
    public void init(Style style, int minScale, int maxScale) {
        this.style = style;
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /**
     * Layer 스타일 및 축척범위 초기화.
     * @param scaleCtrl
     * @param style
     * @param minScale
     * @param maxScale
     */
    public void init(ScaleCtrl scaleCtrl, Style style, int minScale, int maxScale) {
        this.scaleCtrl = scaleCtrl;
        this.style = style;
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    public Envelope getEnvelope() {
        return this.envelope;
    }

    public boolean isEmpty() {
        return this.geometries.isEmpty();
    }

    public int size() {
        return this.geometries.size();
    }

    public XGeometry getGeometry(int index) {
        return (XGeometry) this.geometries.get(index);
    }

    /**
     * style is dropped as well, so init must run again before the next draw with geometries.
     */
    public void clear() {
        if (this.geometries != null) {
            this.geometries.clear();
        }
        this.envelope.setToNull();
        style = null;
    }

    /**
     * The envelope only grows; clear is the only way to shrink it. xg must not be null.
     */
    public void addGeometry(XGeometry xg) {
        this.geometries.add(xg);
        this.envelope.expandToInclude(xg.getEnvelope());
    }

    public void drawLayer(Graphics2D g2d) {
        // Returns before the scale check, so an empty layer needs neither scaleCtrl nor style.
        if (geometries.isEmpty()) {
            return;
        }

        //축적에 따른 적용여부 판단.        
        boolean isScaleContain;
        //전부포함면 그려준다.
        if (drawMode == ALL_SCALE) {
            isScaleContain = true;
        } else if (drawMode == OUTSIDE_SCALE
                && minScale <= scaleCtrl.getMapScaleFactor() && scaleCtrl.getMapScaleFactor() <= maxScale) {
            isScaleContain = false;
        } else if (drawMode == INSIDE_SCALE
                && (minScale > scaleCtrl.getMapScaleFactor() || scaleCtrl.getMapScaleFactor() > maxScale)) {
            isScaleContain = false;
        } else {
            isScaleContain = true;
        }
        //적용되지 않는다면 그려주지 않는다.
        if (!isScaleContain){
            return;
        }

        XGeometry gobj;
        int size = geometries.size();

        for (int i = 0; i < size; i++) {
            gobj = (XGeometry) geometries.get(i);
            switch (gobj.getType()) {
                case 1: { // point
                    // style must be non-null even though markers do not use it.
                    style.getLineStyle();
                    XPoint p = (XPoint) gobj;
                    // Uses screen coordinates already stored on the point.
                    this.drawMarker(p.getScrX(), p.getScrY(), g2d);
                    break;
                }
                case 4: { // multi point
                    XMultiPoint mp = (XMultiPoint) gobj;
                    this.style.getLineStyle();
                    int size2 = mp.getNumPoint();
                    for (int j = 0; j < size2; j++) {
                        this.drawMarker(mp.getScrX(j), mp.getScrY(j), g2d);
                    }
                    break;
                }
                case 2: // line string
                case 5: { // multi line string
                    LineStringLayer.drawPath(gobj, this.style.getLineStyle(), g2d);
                    break;
                }
                // Type codes follow the case comments; any other type is skipped.
                case 3: // polygon
                case 6: { // multi polygon

                    //최소 면적.
                    int minSize = 50;
                    FillStyle fs = style.getFillStyle();
                    LineStyle ls = style.getLineStyle();

                    Envelope env = gobj.getEnvelope();
                    double minx = this.scaleCtrl.toScreenX(env.minx);
                    double miny = this.scaleCtrl.toScreenY(env.miny);
                    double maxx = this.scaleCtrl.toScreenX(env.maxx);
                    double maxy = this.scaleCtrl.toScreenY(env.maxy);
                    //면적이 작을경우 중심에 마커만 그린다.
                    Envelope env2 = new Envelope(minx, miny, maxx, maxy);
                    int area = (int) Math.round(env2.area());
                    if (area <= minSize) {
                        // The centre is taken in map coordinates and converted to the screen
                        // afterwards.
                        Coordinate pos = env.center();                        
                        double px =   Math.round(this.scaleCtrl.toScreenX(pos.x));
                        double py =   Math.round(this.scaleCtrl.toScreenY(pos.y));
                        drawMarker((int)px, (int)py, g2d);
                    } else {
                        PolygonLayer.drawPolygon(gobj, ls, fs, g2d);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 원과 십자 모양의 마커를 그린다.
     *
     * @param px
     * @param py
     * @param g2d
     */
    private static void drawMarker(int px, int py, Graphics2D g2d) {
        //바깥원.
        BasicStroke stroke = new BasicStroke(3);
        // The stroke and the green colour stay set on g2d after return and affect later drawing.
        g2d.setStroke(stroke);
        g2d.setColor(new Color(0, 255, 0, 255));
        Shape sp = new Ellipse2D.Double(px - 10, py - 10, 20, 20);
        g2d.draw(sp);


        //십자 그리기.
        Path2D.Double path = new Path2D.Double();
        // The cross arms reach 20 px on each side, twice the circle radius of 10.
        path.moveTo((px - 20), py);
        path.lineTo((px + 20), py);
        path.moveTo(px, (py - 20));
        path.lineTo(px, (py + 20));

        path.closePath();
        g2d.draw(path);
    }
}
