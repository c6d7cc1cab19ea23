/*
 * Measures a polyline's length on top of LineTool's click-to-add vertices. Each drawn vertex is
 * labelled with the running total and the length of the segment ending there. A double click with
 * at least two vertices turns the line into an AddOnDist shape and clears the marks. Persistent
 * mode keeps earlier distance shapes until their close button is pressed; otherwise the first
 * press of a new line removes them. CalcArea also uses drawBorderString for its label.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnDist;
import calnovan.view.AddOnShape;
import calnovan.view.MapView;
import calnovan.view.OffScreen;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LineStyle;
import calnovan.view.style.TextStyle;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

/**
 * 长度计算工具
 */
public class CalcDist extends LineTool {
	private boolean persistent;

	/**
	 * 构造<code>CalcDist</code>实例
	 */
	public CalcDist(){
		persistent = false;
	}

	public CalcDist(boolean persistent){
		this.persistent = persistent;
	}
	
	/** 工具名称
	 * @see MapTool#getName()
	 * @return CalcDist
	 */
	public String getName(){ return "CalcDist"; }

	public void mousePressed(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (!persistent && marks.size() == 0) {
				mapView.removeAddOnShape(AddOnDist.class);
				mapView.redrawAddOnScreen();
			}

			if (persistent) {
				boolean con = false;
				if(SwingUtilities.isLeftMouseButton(e)){
					for (AddOnShape shape : mapView.getAddOnShape()) {
						// Uses cur_x/cur_y from the previous pointer event, because
						// super.mousePressed runs afterwards; a hit consumes the press.
						if (shape.isCloseButton(mapView, cur_x, cur_y)) {
							mapView.removeAddOnShape(shape.getName());
							con = true;
						}
					}
					mapView.redrawAddOnScreen();
				}
				if (con) {
					return;
				}
			}
		}
		super.mousePressed(e);
	}

	protected void doAfterDrawLine(Point2D.Double mark){
		// A double click on the first vertex leaves a single mark, so nothing is created.
		if (isMarking() && marks.size() > 1) {
			AddOnDist ad = new AddOnDist("DISTANCE"+System.currentTimeMillis(), persistent);
			ad.setVisible(true);
			ad.set(getMarks());
			mapView.insertAddOnShape(ad);
			clearMarking();
			mapView.redrawAddOnScreen();
		}
	}


	protected void drawViewPath0(Graphics2D g2d, Point2D.Double[] marks, 
			ScaleCtrl sc){
		LineStyle lineStyle = mapView.getLineStyle();
		g2d.setColor(lineStyle.getColor());
		g2d.setStroke(lineStyle.getStroke());
		
		StringBuilder sb = new StringBuilder(50);
		double length = 0, distance;
		FontMetrics fm = g2d.getFontMetrics();
		int w = 0;
		String num_fmt = "######.##";
		
		for(int i=0;i<marks.length-1;i++){
			// The colour is set again on each pass because drawBorderString leaves the graphics on
			// the fill and text colours.
			g2d.setColor(lineStyle.getColor());
			g2d.drawLine((int)sc.toViewX(marks[i].x), (int)sc.toViewY(marks[i].y),
					(int)sc.toViewX(marks[i+1].x), (int)sc.toViewY(marks[i+1].y));

			distance = Point2D.distance(marks[i].x, marks[i].y, marks[i+1].x, marks[i+1].y);
			length += distance;

			//总长度
			if(length >= 1000){
				float km = (float)(length / 1000);
				sb.append(km<=0? "0":StrUtil.format(km, num_fmt)).append(" km");
			}else{
				sb.append(length<=0? "0":StrUtil.format(length, num_fmt)).append(" m");
			}
			
			//当前小计
			if(distance >= 1000){
				distance = distance / 1000;
				sb.append(" [").append(distance<=0? "0":StrUtil.format(distance, num_fmt)).append(" km]");
			}else{
				sb.append(" [").append(distance<=0? "0":StrUtil.format(distance, num_fmt)).append(" m]");
			}

			// Half the text width is passed so the box is centred on the vertex.
			w = fm.stringWidth(sb.toString())/2;
			drawBorderString(g2d, sb.toString(), (int)sc.toViewX(marks[i+1].x),
					(int)sc.toViewY(marks[i+1].y), w, 20, mapView);
			sb.setLength(0);
		}
	}

	/**
	 * Draws msg in a filled, outlined box centred on s_x and sitting above s_y: with w=30 and h=20
	 * at (100,200) the box spans x 65–135 and y 178–198, with the baseline at 193. The left edge
	 * moves to 1 when it would fall at or left of 0. The colour and font stay changed afterwards.
	 */
	public static void drawBorderString(Graphics2D g2d, String msg, int s_x, 
			int s_y, int w, int h, MapView mapView){
		int box_x = s_x - w - 5;
		if(box_x <= 0) box_x = 1;
		s_y = s_y - h - 2;

		FillStyle fillStyle = mapView.getFillStyle();	
		TextStyle textStyle = mapView.getTextStyle();	
		LineStyle lineStyle = mapView.getLineStyle();
		
		g2d.setColor(fillStyle.getColor().brighter());
		g2d.fillRect(box_x, s_y, (w <<1) + 10, h);
		g2d.setColor(lineStyle.getColor());
		g2d.drawRect(box_x, s_y, (w <<1) + 10, h);

		g2d.setFont(textStyle.getMaxFont());
		g2d.setColor(textStyle.getFillColor());
		OffScreen.offHighQuality(g2d);
		g2d.drawString(msg, box_x + 5, s_y + h - 5);
		OffScreen.onHighQuality(g2d);
	}

}
