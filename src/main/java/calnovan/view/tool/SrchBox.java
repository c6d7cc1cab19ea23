/*
 * Lets the user drag a search rectangle and publishes it as a search area. A left press clears
 * earlier search shapes before BoxTool handles the drag, and drawBox0 paints the box with its area
 * while it is drawn. doAfterDrawBox inserts an AddOnSrchBox and fires a "SearchRectangle" event
 * with the box as a closed polygon. It then clears the marks for the next box.
 */
package calnovan.view.tool;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.XPolygon;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnSrchBox;
import calnovan.view.MapEvent;
import calnovan.view.SrchAreaEvent;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class SrchBox extends BoxTool {

	public SrchBox() { }
	
	public String getName() { return "SrchBox"; }
	@Override
	public void mousePressed(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			// 재검색 처리시 이전 검색박스 객체를 삭제한다.
			mapView.removeAddOnTypes("Srch");
			mapView.redrawAddOnScreen();			
		}
		super.mousePressed(e);
	}
	
	protected void doAfterDrawBox() {
		Point2D.Double[] pts = getMarks();
		// With fewer than two marks there is no rectangle, so nothing is inserted or fired.
		if (pts.length < 2) {
			return;
		}

		double xmin = pts[0].x;
		double ymin = pts[0].y;
		double xmax = pts[1].x;
		double ymax = pts[1].y;
		
		AddOnSrchBox mo = new AddOnSrchBox("SrchBox"+System.currentTimeMillis());
		mo.setVisible(true);	
		mo.set(xmin, ymin, xmax, ymax);
		mapView.insertAddOnShape(mo);
		mapView.redrawAddOnScreen();
		// Five points form the ring: the four corners starting at (xmin, ymax), then that first
		// corner again to close it.
		CoordinateSeq seq = new CoordinateSeq( 5);
		seq.append(xmin, ymax);
		seq.append(xmax, ymax);
		seq.append(xmax, ymin);
		seq.append(xmin, ymin);
		seq.append(xmin, ymax);
		MapEvent ev = new MapEvent(this, new SrchAreaEvent(new XPolygon(seq)), "SearchRectangle");
		mapView.fireMapEvent(ev);
		clearMarking();
	}

	// 검색 박스와 면적(㎡ 또는 ㎢)을 그린다.
	protected void drawBox0(Graphics g, double area, int x1, int y1, int x2, int y2) {
		LineStyle ls = mapView.getLineStyle();
		FillStyle fs = mapView.getFillStyle();
		Graphics2D g2 = (Graphics2D) g.create();
		
		Color col2 = fs.getColor().brighter();
		// The fill takes a brighter version of the fill colour with alpha 100 of 255, so the map
		// stays visible under the box.
		Color col = new Color(col2.getRed(), col2.getGreen(), col2.getBlue(), 100);
		g2.setColor(col);
		g2.fillRect(x1, y1, x2-x1, y2-y1);
		g2.setColor(ls.getColor());
		g2.drawRect(x1, y1, x2-x1, y2-y1);
		
		StringBuilder buf = new StringBuilder();
		// Areas of 1,000,000 m² or more are shown in km², so 2,500,000 becomes 2.5 ㎢. Smaller
		// positive areas stay in m², and zero or less prints 0.
		if (area >= 1000000) {
			double sz = area / 1000000;
			if (sz <= 0) {
				buf.append("0");
			} else {
				buf.append(StrUtil.format(sz, "#######.##"));
			}
			buf.append(" ㎢");
		} else {
			if (area <= 0) {
				buf.append("0");
			} else {
				buf.append(StrUtil.format(area, "#######.##"));
			}
			buf.append(" ㎡");
		}

		FontMetrics fm = g2.getFontMetrics();
		int wp = fm.stringWidth(buf.toString()) / 2;
		// The label is centred horizontally on the box, using half the text width, and placed 10
		// px below the box centre.
		int wx = Math.abs(x1 + ((x2 - x1) / 2));
		int wy = Math.abs(y1 + ((y2 - y1) / 2)) + 10;

		CalcDist.drawBorderString(g2, buf.toString(), wx, wy, wp, 20, mapView);
		buf.setLength(0);
		g2.dispose();
	}
}
