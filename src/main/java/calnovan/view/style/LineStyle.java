/*
 * Describes how a line is drawn: a stroke type, a width, a colour and an arrow flag, with the
 * Stroke object built from type and width by StrokeManager. Setting the type or the width rebuilds
 * the stroke, while setStroke installs a stroke directly without changing the type or width. toXML
 * writes the settings as a Line element, and reset and clone copy every field.
 */
package calnovan.view.style;

import calnovan.utils.XMLUtil;

import java.awt.Color;
import java.awt.Stroke;

public class LineStyle implements Cloneable{
	private Stroke stroke = null;
	private Color color = null;
	private int type=1;
	private float width=0.25f;
	private boolean arrow = false;
	
	/*****
	 * 
	 * 得到默认的StyleMeta
	 * */
	public static LineStyle getDefaultStyle(){
		return new LineStyle(StrokeManager.ONE_LINE_SOLID,1,Color.BLACK,false);
	}
	/**
	 * Unlike the no-argument default, which is black with width 1, this variant uses width 2.
	 */
	public static LineStyle getDefaultStyle(Color color){
		return new LineStyle(StrokeManager.ONE_LINE_SOLID,2,color,false);
	}
	
	/**
	 * Returns the given style unchanged, or a new default style when it is null.
	 */
	public static LineStyle check(LineStyle meta){
		if(meta==null){
			return LineStyle.getDefaultStyle();
		}else{
			return meta;
		}
	}
	public static LineStyle check(LineStyle meta,Color color){
		if(meta==null){
			return LineStyle.getDefaultStyle(color);
		}else{
			return meta;	
		}
	}
	/**
	 * Leaves stroke and colour null until setStyle or the setters fill them in.
	 */
	public LineStyle() {
		
	}
	public  LineStyle(int type,float width,Color color,boolean arrow) {
		setStyle(type,width,color,arrow);
	}
	/**
	 * The stroke is looked up before type and width are stored, so it always matches the arguments
	 * passed in.
	 */
	public void setStyle(int type,float width,Color color,boolean arrow){
		this.stroke = StrokeManager.getManager().getLine(type,width);
		this.type=type;
		this.width=width;
		this.arrow =  arrow;
		this.color = color;
	}
	
	public boolean isArrow() {
		return arrow;
	}
	public void setArrow(boolean arrow) {
		this.arrow = arrow;
	}
	public Color getColor() {
		return color;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	public Stroke getStroke() {
		return stroke;
	}
	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type=type;
		this.stroke = StrokeManager.getManager().getLine(this.getType(),this.width);
	}
	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width=width;
		this.stroke = StrokeManager.getManager().getLine(this.getType(),this.width);
	}
	
	/**
	 * Linestyle opiseniya v soot. xml fayl
	 */
	public String toXML() {
		StringBuilder sb=new StringBuilder(100);
		sb.append("<Line type=");
		sb.append(XMLUtil.cvt(StrokeManager.toString(this.type)));
		sb.append(" width=").append(XMLUtil.cvt(this.width));
		// The arrow attribute is written only when the flag is true.
		if(this.arrow){
			sb.append(" arrow=").append(XMLUtil.cvt(this.arrow));
		}
		sb.append(" color=").append(XMLUtil.cvt(this.color)).append("/>");
		return sb.toString();
	}
	/**
	 *Skopirovat style v seie styli 
	 */
	public void reset(LineStyle style) {
		// Stroke and colour are shared with the source, not duplicated.
		this.stroke = style.stroke;
		this.color = style.color;
		this.type = style.type;
		this.width = style.width;
		this.arrow = style.arrow;
	}
	@Override
	public LineStyle clone(){
		LineStyle clone = new LineStyle();
		// The copy shares the same Stroke and Color objects as the original.
		clone.stroke = this.stroke;
		clone.color = this.color;
		clone.type = this.type;
		clone.width = this.width;
		clone.arrow = this.arrow;
		return clone;
	}
}
