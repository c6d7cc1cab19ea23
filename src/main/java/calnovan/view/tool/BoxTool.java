/*
 * Lets the user drag out an axis-aligned rectangle on the map view. A left press stores one corner
 * and the left release stores the opposite corner, both in world coordinates in the inherited
 * LineTool mark list. A complete pair calls the doAfterDrawBox hook. While only one corner exists,
 * the box stretches to the last recorded end position. Panning cancels the box.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/**
 * 矩形绘制工具
 */
public class BoxTool extends LineTool {

	/** 工具名称
	 * @see MapTool#getName()
	 * @return BoxTool
	 */
	public String getName() { return "BoxTool"; }

	/**
	 * Collapses the start, current and end positions to the click point and drops any marks, so no
	 * stale corner is left for drawing.
	 */
	public void mouseClicked(MouseEvent e){
        cur_x = e.getX();
        end_x = start_x = cur_x;
        cur_y = e.getY();
        end_y = start_y = cur_y;
        if (SwingUtilities.isRightMouseButton(e)) {
            showLayerMenu();
        }
        clearMarking();
        mapView.repaint();
	}

	public void mousePressed(MouseEvent e){
        super.mousePressed(e);
		clearMarking();
		// In the PANNING state no corner is recorded; the release handler resets instead.
		if(state == PANNING) return;
		if(SwingUtilities.isLeftMouseButton(e)){
			this.addMark(new Point2D.Double(
					mapView.getScaleCtrl().toWorldX(getStartX()),
					mapView.getScaleCtrl().toWorldY(getStartY())
			));
			setMarking(true);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if(state == PANNING){
			super.mouseReleased(e);
			reset();
			clearMarking();
			return;
		}

		if (SwingUtilities.isLeftMouseButton(e)) {
			cur_x = end_x = e.getX();
			cur_y = end_y = e.getY();
			ScaleCtrl sc = mapView.getScaleCtrl();
			this.addMark(new Point2D.Double(
					sc.toWorldX(getEndX()),
					sc.toWorldY(getEndY())
			));
			// Only a full pair of corners runs the hook. addMark skips a point equal to the
			// last one, so releasing exactly on the press point leaves a single mark.
			if(this.getMarkSize() == 2){ doAfterDrawBox(); }
			mapView.repaint();
		}
	}

	/**
	 * Empty hook for subclasses, called once both corners are recorded; the two marks are still in
	 * the list when it runs.
	 */
	protected void doAfterDrawBox() {
	}

	public void drawMapToolEvent(Graphics g){
		this.drawDefaultMapToolEvent(g);
		if(state == PANNING){
			clearMarking();
			return;
		}
		// 绘制矩形
		this.drawBox(g, this.getMarks());
	}

	/**
	 * With one mark the opposite corner is the end position, converted back to world units for the
	 * area; with two, the area comes from the world corners directly, e.g. (0,0) and (30,20) give
	 * 600. Any other count draws nothing, and a box collapsed to one view point is skipped.
	 */
	protected void drawBox(Graphics g, Point2D.Double[] marks){
		if(marks == null || marks.length == 0) return;
		ScaleCtrl sc = mapView.getScaleCtrl();
		int s_x = 0, s_y = 0, e_x = 0, e_y = 0;
		double area = 0;
		if(marks.length == 1){
			s_x = (int)sc.toViewX(marks[0].x);
			s_y = (int)sc.toViewY(marks[0].y);
			e_x = getEndX();
			e_y = getEndY();
			area = Math.abs(sc.toWorldX(e_x) - sc.toWorldX(s_x))* Math.abs(sc.toWorldY(e_y) - sc.toWorldY(s_y));
		}else if(marks.length == 2){
			area = Math.abs(marks[1].x - marks[0].x)* Math.abs(marks[1].y - marks[0].y);
			s_x = (int)sc.toViewX(marks[0].x);
			s_y = (int)sc.toViewY(marks[0].y);
			e_x = (int)sc.toViewX(marks[1].x);
			e_y = (int)sc.toViewY(marks[1].y);
		}else{
			return;
		}

		if(s_x == e_x && s_y == e_y) return;

		// 交换坐标,使起点位于左上角
		if(e_x < s_x){
			s_x += e_x;
			e_x = s_x - e_x;
			s_x = s_x - e_x;
		}
		if(e_y < s_y){
			s_y += e_y;
			e_y = s_y - e_y;
			s_y = s_y - e_y;
		}

		this.drawBox0(g, area, s_x, s_y, e_x, e_y);
	}

	protected void drawBox0(Graphics g, double area, int s_x, int s_y, int e_x, int e_y){
		LineStyle lineStyle = mapView.getLineStyle();
		FillStyle fillStyle = mapView.getFillStyle();	
		// Works on a copy so colour and stroke changes end at dispose; the brightened fill colour
		// at alpha 100 of 255 is painted first, then the outline over it.
		Graphics2D g2d = (Graphics2D)g.create();
		
		Color color = fillStyle.getColor().brighter();
		g2d.setColor(new Color( color.getRed(), color.getGreen(), color.getBlue(), 100));
		g2d.fillRect(s_x, s_y, e_x - s_x, e_y - s_y);
		
		g2d.setColor(lineStyle.getColor());
		g2d.setStroke(lineStyle.getStroke());
		g2d.drawRect(s_x, s_y, e_x - s_x, e_y - s_y);

		g2d.dispose();
	}
}
