/*
 * Collects a polyline in world coordinates from left clicks and draws it over the map view. The
 * first single click of a new line clears old vertices and starts marking, and each single click
 * appends a vertex. A double click passes its point to the doAfterDrawLine hook and ends marking.
 * Mouse movement keeps the end position at the pointer, so a rubber-band segment from the last
 * vertex follows it while marking. The shown subclasses override addMark, doAfterDrawLine and
 * drawViewPath0 to check vertices, finish the shape and label segments.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.style.LineStyle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * 线段折线绘制工具
 */
public class LineTool extends MapTool {
	/**
	 * Vertices as Point2D.Double in world units, in click order.
	 */
	protected ArrayList marks;
	/**
	 * True from the first click of a line until the double click that ends it; while false, the
	 * next single click starts a new line.
	 */
	protected boolean marking = false;

	/**
	 * 构造 <code>LineTool</code> 实例
	 */
	public LineTool(){
		super();
		marks = new ArrayList();
	}

	//--------------------------------------------------------------------------------
	// State ---------------------------------------------------------

	public void deactivate() {
		super.deactivate();
		this.clearScreen();
		clearMarking();
	}


	//--------------------------------------------------------------------------------
	// Marks & Marking ---------------------------------------------------------

	public void clearScreen(){
		super.clearScreen();
		clearMarking();
	}


	/**
	 * 清除所有标记点 
	 */
	protected void clearMarking() {
		marks.clear();
		setMarking( false );
	}

	protected int getMarkSize(){ return this.marks.size(); }

	protected boolean isMarking(){ return marking; }

	protected void setMarking(boolean b){ this.marking = b; }

	/**
	 * Copies the list into a new array on each call.
	 */
	public Point2D.Double[] getMarks(){
		return (Point2D.Double[])marks.toArray(new Point2D.Double[marks.size()]);
	}

	protected void addMark(Point2D.Double mark){
		// Point2D compares by coordinates, so a point equal to the last vertex adds nothing; an
		// earlier vertex, such as the start one closing the line, is added again.
		if(marks.isEmpty() || !mark.equals(marks.get(marks.size() - 1))){
			this.marks.add(mark);
		}
	}


	//--------------------------------------------------------------------------------
	// Event ---------------------------------------------------------

	/** 工具名称
	 * @see MapTool#getName()
	 * @return LineTool
	 */
	public String getName(){ return "LineTool"; }

	/** 工具类型
	 * @see MapTool#getType()
	 * @return DRAW_TOOL
	 */
	public int getType(){ return DRAW_TOOL; }

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if(!SwingUtilities.isLeftMouseButton(e)) return;
		ScaleCtrl sc = mapView.getScaleCtrl();
		int clicks = e.getClickCount();
		Point2D.Double mark = new Point2D.Double(sc.toWorldX(e.getX()), sc.toWorldY(e.getY()));
		// A double click delivers a press with count 1 first, so its point is already a vertex
		// when the count-2 press reaches the hook; counts above 2 also call the hook.
		if(clicks == 1){
			// 左键第一次单击,标识标绘开始
			if(!this.isMarking()){
				this.clearMarking();
				this.setMarking(true);
			}

			// 添加标记点
			this.addMark(mark);
		}else if(clicks >= 2){
			this.doAfterDrawLine(mark);

			// 双击后，结束标绘
			this.setMarking(false);
		}
		mapView.repaint();
	}

	protected void doAfterDrawLine(Point2D.Double mark){
	}

	/**
	 * end_x/end_y are the far end of the rubber band drawn in drawViewPath.
	 */
	public void mouseMoved(MouseEvent e) {
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();
		mapView.repaint();
	}

	//--------------------------------------------------------------------------------
	// Render ---------------------------------------------------------

	public void drawMapToolEvent(Graphics g) {
		super.drawDefaultMapToolEvent(g);
		drawViewPath(g, this.getMarks());
	}

	protected void drawViewPath(Graphics g, Point2D.Double[] marks){
		if(marks == null || marks.length == 0) return;
		int e_x = getEndX(), e_y = getEndY();
		ScaleCtrl sc = mapView.getScaleCtrl();
		LineStyle lineStyle = mapView.getLineStyle();
		Graphics2D g2d = (Graphics2D)g.create(); 
		g2d.setStroke(lineStyle.getStroke());
		// With one vertex only the rubber band to the pointer is drawn, and only while marking.
		if(marks.length == 1 && this.isMarking()){
			g2d.setColor(lineStyle.getColor());
			g2d.drawLine((int)sc.toViewX(marks[0].x), (int)sc.toViewY(marks[0].y), e_x, e_y);
		}else{
			// Subclass versions of drawViewPath0 add their labels here; the rubber band is drawn
			// after them, on top.
			drawViewPath0(g2d, marks, sc);

			if(this.isMarking()){
				g2d.setColor(lineStyle.getColor());
				g2d.drawLine((int)sc.toViewX(marks[marks.length - 1].x),
						(int)sc.toViewY(marks[marks.length - 1].y), e_x, e_y);
			}
		}
		g2d.dispose();
	}

	protected void drawViewPath0(Graphics2D g2d, Point2D.Double[] marks, 
			ScaleCtrl sc){
		LineStyle lineStyle = mapView.getLineStyle();
		g2d.setColor(lineStyle.getColor());
		g2d.setStroke(lineStyle.getStroke());
		for(int i=0;i<marks.length-1;i++){
			g2d.setColor(lineStyle.getColor());
			g2d.drawLine((int)sc.toViewX(marks[i].x), (int)sc.toViewY(marks[i].y),
					(int)sc.toViewX(marks[i+1].x), (int)sc.toViewY(marks[i+1].y));
		}
	}

}
