/*
 * Measures a polygon's area. Single left clicks add vertices, rejecting one whose new edge would
 * cross an existing edge, and a double click closes the ring, turning three or more vertices into
 * an AddOnArea shape on the map view before clearing the marks. In non-persistent mode the first
 * press of a new polygon removes earlier area shapes; in persistent mode a press on a shape's
 * close button removes that shape. The label shows the shoelace area at the polygon's centroid.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnArea;
import calnovan.view.AddOnShape;
import calnovan.view.MapView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/**
 * 面积计算工具
 */
public class CalcArea extends PolyTool {
	/**
	 * Passed to each AddOnArea; also decides whether a press deletes old area shapes or checks
	 * close buttons.
	 */
	private boolean persistent;

	/**
	 * 构造<code>CalcArea</code>实例
	 */
	public CalcArea(){
		persistent = false;
	}

	public CalcArea(boolean persistent){
		this.persistent = persistent;
	}
	
	/** 工具名称
	 * @see MapTool#getName()
	 * @return CalcArea
	 */
	public String getName(){ return "CalcArea"; }

	public void mousePressed(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (!persistent && marks.size() == 0) {
				mapView.removeAddOnShape(AddOnArea.class);
				mapView.redrawAddOnScreen();
			}
			
			if (persistent) {
				boolean con = false;
				for (AddOnShape shape : mapView.getAddOnShape()) {
					// Tests the pointer position already held in cur_x/cur_y, since
					// super.mousePressed runs later; a hit consumes the press so no vertex is
					// added.
					if (shape.isCloseButton(mapView, cur_x, cur_y)) {
						mapView.removeAddOnShape(shape.getName());
						con = true;
					}
				}
				mapView.redrawAddOnScreen();
				if (con) {
					return;
				}
			}
		}
		super.mousePressed(e);
	}

	/**
	 * Single-click vertices get the crossing check without the closing-edge test.
	 */
	protected void addMark(Point2D.Double mark){
		addUnCrossedMark(mark, false);
	}

	/**
	 * If the closing edge crossed an edge, addUnCrossedMark has emptied the list, so no shape is
	 * made.
	 */
	protected void doAfterDrawLine(Point2D.Double mark){
		if(isMarking()){
			addUnCrossedMark(mark, true);
			if (marks.size() > 2) {  
				AddOnArea aa = new AddOnArea("AREA"+System.currentTimeMillis(), persistent);  
				aa.setVisible(true);  
				aa.set(getMarks());  
				mapView.insertAddOnShape(aa);  
				clearMarking();  
				mapView.redrawAddOnScreen();
			}
		}
	}

	public void drawMapToolEvent(Graphics g) {
		super.drawDefaultMapToolEvent(g);
		this.drawViewPoly(g, getMarks());
		drawPolyString(g, getMarks(), mapView, true);
	}

	public static void drawPolyString(Graphics g, Point2D.Double[] path, MapView mapView, boolean inView){
		if(path == null || path.length == 0) return;
		if(path.length < 3) return;
		Graphics2D g2d = (Graphics2D)g.create();
		double area = 0;
		// Shoelace sum of (x[i-1]+x[i])*(y[i]-y[i-1]) plus the closing edge; halving and negating
		// gives the signed area, and only its absolute value is shown.
		for(int i=1;i<path.length;i++)
			area += (path[i-1].x + path[i].x)*(path[i].y - path[i - 1].y);
		area += (path[path.length - 1].x + path[0].x)*(path[0].y - path[path.length - 1].y);
		area = - area / 2;
		String msg = "";
		// More than six integer digits switches to square kilometres: 2,500,000 shows as 2.5,
		// while 999,999 stays 999999.0 in square metres.
		if(StrUtil.format(Math.abs(area), "##########").length() > 6){
			msg = StrUtil.format(Math.abs(area) / 1000000, "0.0") + " \u33a2";
		}else{
			msg = StrUtil.format(Math.abs(area), "0.0") + " \u33a1";
		}

		Point2D.Double pnt = CalcArea.centriod(path);
		int w = g2d.getFontMetrics().stringWidth(msg)/2;
		ScaleCtrl sc = mapView.getScaleCtrl();
		int s_x = inView? (int)sc.toViewX(pnt.x) : (int)sc.toScreenX(pnt.x);
		int s_y = inView? (int)sc.toViewY(pnt.y) : (int)sc.toScreenY(pnt.y);
		// Moving down 10 pixels offsets drawBorderString's lift of h+2, so the 20-pixel box spans
		// from 12 above to 8 below the centroid.
		s_y += 10;

		CalcDist.drawBorderString(g2d, msg, s_x, s_y, w, 20, mapView);
		g2d.dispose();
	}
	
	protected void addUnCrossedMark(Point2D.Double mark, boolean checkEndCrossed){
		// 判断折点是否合法
		if(marks.size() < 3){
			super.addMark(mark);
			return;
		}
		if(isCross( (Point2D.Double)marks.get(marks.size() - 1), mark)) return;
		
		super.addMark(mark);
		
		boolean rst = false;
		// On the closing step, if the edge from the new last vertex back to the first crosses any
		// edge, the whole polygon is discarded.
		if(checkEndCrossed)
			rst = isCross((Point2D.Double)marks.get(marks.size() - 1), (Point2D.Double)marks.get( 0));
		if(rst){
			this.marks.clear();
		}	
	}

	/**
	 * Tests segment p1–p2 against each edge between consecutive marks and stops at the first
	 * crossing.
	 */
	protected boolean isCross(Point2D.Double p1, Point2D.Double p2){
		boolean cross = false;
		int len = marks.size() - 1;
		Point2D.Double begin, end;
		for(int i=0;i<len;i++){
			begin = (Point2D.Double)marks.get(i);
			end   = (Point2D.Double)marks.get(i + 1);
			cross = Utility.isCross(begin.x, begin.y, end.x, end.y, p1.x, p1.y, p2.x, p2.y);
			if(cross)  break;
		}
		return cross;
	}
	

	/**
	 * Splits the polygon into a fan of triangles from path[0]. Each triangle's vertex sum is
	 * weighted by its signed doubled area m, and dividing by 3 times the total m gives the
	 * area-weighted centroid.
	 */
	public static Point2D.Double centriod(Point2D.Double[] path) {
		Point2D.Double cer = new Point2D.Double(0, 0);
		Point2D.Double temp = new Point2D.Double(0, 0);
		double area = 0, m;
		for(int i=0;i<path.length-1;i++){
			temp.x = path[0].x+path[i].x+path[i+1].x;
			temp.y = path[0].y+path[i].y+path[i+1].y;
			m = (path[i].x - path[0].x)*(path[i+1].y-path[0].y) - 
					(path[i+1].x-path[0].x)*(path[i].y-path[0].y);
			cer.x += temp.x*m;
			cer.y += temp.y*m;
			area += m;
		}
		return new Point2D.Double(cer.x / 3.0 / area, cer.y / 3.0 / area);
	}
	
}
