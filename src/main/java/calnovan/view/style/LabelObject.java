/*
 * Holds one map label: an anchor point, a rotation angle, text items, optional symbol, line and
 * text styles, and an outline area that grows through expandBounds. The draw method renders the
 * label in a fixed order: text laid along textPath when one is set, then, under a rotation about
 * the anchor, the symbol and plain text, then a box around the bounds for point layers. Any text
 * that is drawn needs textStyle set, because both drawing paths read it without a null check.
 */
package calnovan.view.style;

import calnovan.view.LayerInfo;
import calnovan.view.OffScreen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

public class LabelObject{
	/**
	 * Alignment codes run from 10 to 15; both getAlign overloads convert between these codes and
	 * their names.
	 */
	public static final int ALIGN_LEFT = 10;
	public static final int ALIGN_CENTER = 11;
	public static final int ALIGN_RIGHT = 12;
	public static final int ALIGN_BOTTOM = 13;
	public static final int ALIGN_TOP = 14;
	public static final int ALIGN_LINEAR = 15;

	private int annoX;
	private int annoY;
	private double angle;
	/**
	 * Null until the first expandBounds call, and isValid reports a label as invalid while it
	 * stays null.
	 */
	private Area bounds;
	private SymbolStyle symStyle;
	private LineStyle lineStyle;
	private TextStyle textStyle;
	private LabelItem text[];
	private int layerType;
	/**
	 * When set, draw lays text along this path instead of at the item locations, and isLinear
	 * returns true.
	 */
	private GeneralPath textPath;
	private boolean fixed=false;
	
	
	public static boolean isValid(LabelObject labelObj){
		if(labelObj==null||labelObj.bounds==null){
			return false;
		}
		return true;
	}
	/**
	 * Matching ignores case, so "left" gives 10; null gives CENTER, and an unrecognised name gives
	 * -1, which matches none of the codes.
	 */
	public static final int getAlign(String type){
		if(type==null){
			return LabelObject.ALIGN_CENTER;
		}else if(type.equalsIgnoreCase("LEFT")){
			return LabelObject.ALIGN_LEFT;
		}else if(type.equalsIgnoreCase("CENTER")){
			return LabelObject.ALIGN_CENTER;
		}else if(type.equalsIgnoreCase("RIGHT")){
			return LabelObject.ALIGN_RIGHT;
		}else if(type.equalsIgnoreCase("BOTTOM")){
			return LabelObject.ALIGN_BOTTOM;
		}else if(type.equalsIgnoreCase("TOP")){
			return LabelObject.ALIGN_TOP;
		}else if(type.equalsIgnoreCase("LINEAR")){
			return LabelObject.ALIGN_LINEAR;
		}else{
			return -1;
		}
	}
	/**
	 * The inverse mapping: 13 gives "BOTTOM", and -1 or any other unlisted code gives "UNKNOWN".
	 */
	public static final String getAlign(int align){
		switch(align){
		case LabelObject.ALIGN_LEFT:
			return "LEFT";
		case LabelObject.ALIGN_CENTER:
			return "CENTER";
		case LabelObject.ALIGN_RIGHT:
			return "RIGHT";
		case LabelObject.ALIGN_BOTTOM:
			return "BOTTOM";
		case LabelObject.ALIGN_TOP:
			return "TOP";
		case LabelObject.ALIGN_LINEAR:
			return "LINEAR";
		default:
			return "UNKNOWN";
		}
	}
	public LabelObject(int annoX, int annoY, double angle,int layerType) {
		this.annoX = annoX;
		this.annoY = annoY;
		this.angle = angle;
		this.layerType = layerType;
	}
	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public void draw(Graphics2D g) {
		if(this.textPath!=null && this.text!=null && this.text.length != 0)
		{
			OffScreen.onHighQuality(g);
			Font font = textStyle.getScaledFont();
			Color haloColour = textStyle.getHaloColor();
			float haloSize = textStyle.getHaloSize();
			
			Stroke oldStroke = g.getStroke();
			// Only the value of the first text item is laid along the path; any further items are
			// not drawn in this mode.
			Stroke stroke = new TextStroke( text[0].getValue(), font );
			
			 // The halo strokes the outline of the glyph shapes with a wider pen before the fill,
			 // so the fill is drawn on top of it.
			 if( haloSize != 0 ){
				 g.setStroke( new BasicStroke( haloSize, BasicStroke.CAP_BUTT,  BasicStroke.JOIN_ROUND ) );
				 Area strokeOutline = new Area( stroke.createStrokedShape(textPath) );
				 g.setColor( haloColour );
				 g.draw( strokeOutline );
			 }
			
			g.setColor( textStyle.getFillColor() );
			g.setStroke( stroke );
			g.draw( textPath );
			
			g.setStroke( oldStroke );
			OffScreen.offHighQuality(g);
		}
		
		// The transform is saved and restored under the same angle != 0 test, so the restore never
		// sees a null.
		AffineTransform at = null;
		if(this.angle!=0){
			at = g.getTransform();
			// This replaces the whole transform with a rotation of -angle radians about the anchor
			// rather than adding to the current one.
			g.setTransform(AffineTransform.getRotateInstance(-angle, this.annoX, this.annoY));
		}
		if(this.symStyle!=null){
			OffScreen.onHighQuality(g);
			// The symbol is centred on the anchor: for size 9 and annoX 100, 9/2 is 4, so it spans
			// x 96 to 104.
			int size = this.symStyle.getScaledSize();
			
			BufferedImage image = null;
			if( (image = this.symStyle.getImage()) == null )
			{
				Stroke old = g.getStroke();
				g.setStroke(StrokeManager.getManager().getDefaultLine());
				
				// A symbol with no image and no colour draws nothing.
				if(this.symStyle.getColor()!=null){
					g.setColor(this.symStyle.getColor());
					g.fillRect(annoX-size/2,annoY-size/2,size,size);
				}
				g.setStroke(old);
			}
			else
			{
				g.drawImage(image, this.annoX-(size/2), this.annoY-(size/2),size,size,  null);
			}
			
		}
		// Plain text is drawn while the rotation is active, so it turns together with the symbol.
		if(this.textPath==null){
			drawText(g);
		}
		if(this.angle!=0){
			g.setTransform(at);
		}
		
		// This runs after the transform is restored, so the box is axis-aligned. It pads 4 on each
		// side: bounds (100,50,10,20) give the rectangle (96,46,18,28).
		if(LayerInfo.isPoint(this.layerType)&&this.bounds!=null&&this.lineStyle!=null){
			g.setColor(this.lineStyle.getColor());
			g.setStroke(this.lineStyle.getStroke());
			
			Rectangle rect = this.bounds.getBounds2D().getBounds();
			rect.x -= 4;
			rect.y -= 4;
			rect.width += 8;
			rect.height += 8;
			g.draw(rect);
		}
	}
	/**
	 * Each item is drawn at its own location. With a halo, all outlines are drawn before any fill,
	 * so one line's halo never covers another line's text; the stroke is haloSize*2 wide because
	 * it is centred on the glyph edge.
	 */
	private void drawText( Graphics2D g) {
		if( this.text == null || this.text.length == 0 ) {
			return;
		}
		
		Font font = textStyle.getScaledFont();
		Color haloColour = textStyle.getHaloColor();
		float haloSize = textStyle.getHaloSize();
		
		int textlen = this.text.length;
		
		if( haloSize > 0 ) {
			FontRenderContext frcx = g.getFontRenderContext();
			LabelItem li;
			
			//set for text outline
			g.setStroke( new BasicStroke( haloSize*2, BasicStroke.CAP_ROUND, 
											BasicStroke.JOIN_ROUND ) );
			
			if( textlen == 1 ) {
				OffScreen.onHighQuality(g);
				li = this.text[0];
				//render outline
				g.setColor( haloColour );
				g.draw( new TextLayout(li.getValue(), font, frcx).getOutline(
						AffineTransform.getTranslateInstance(
								li.getLocX(), li.getLocY())));
				//reset
				OffScreen.offHighQuality(g);
				
				g.setColor( this.textStyle.getFillColor() );
				g.setFont(font);
				g.drawString(li.getValue(), li.getLocX(), li.getLocY() );
				return;
			}
			
			OffScreen.onHighQuality(g);
			g.setColor( haloColour );
			for(int i = 0; i < this.text.length ; i++ ) {
				li = this.text[i];
				//render outline
				g.draw( new TextLayout(li.getValue(), font, frcx).getOutline(
						AffineTransform.getTranslateInstance(
								li.getLocX(), li.getLocY())));
			}
			//reset
			OffScreen.offHighQuality(g);
			g.setColor( this.textStyle.getFillColor() );
			g.setFont(font);
			for(int i = 0; i < this.text.length ; i++ ) {
				li = this.text[i];
				g.drawString(li.getValue(), li.getLocX(), li.getLocY() );	
			}
		}
		else {
			// With no positive halo size, the items are only filled in the fill colour.
			OffScreen.offHighQuality(g);
			
			g.setFont(font);
			LabelItem li = null;
			for(int i = 0; i < textlen; i++){
				li = this.text[i];
				
				g.setColor( this.textStyle.getFillColor() );
				g.drawString(li.getValue(), li.getLocX(), li.getLocY() );
			}
		}
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	public void setTextStyle(TextStyle textStyle) {
		this.textStyle = textStyle;
	}

	public void setText(LabelItem[] items) {
		this.text = items;
	}
	
	public LabelItem[] getText() {
		return text;
	}
	
	/**
	 * Only null counts as empty; a zero-length array returns false.
	 */
	public boolean isEmptyText() {
		if(text==null){
			return true;
		}
		return false;
	}
	
	public LabelItem getText(int i) {
		return this.text[i];
	}
	
	public void setTextPath(GeneralPath path){
		this.textPath = path;
	}
	public boolean isLinear(){
		if(this.textPath!=null){
			return true;
		}
		return false;
	}
	public int getAnnoX() {
		return annoX;
	}
	public void setAnnoX(int annoX) {
		this.annoX = annoX;
	}
	public int getAnnoY() {
		return annoY;
	}
	public void setAnnoY(int annoY) {
		this.annoY = annoY;
	}
	public double getAngle() {
		return angle;
	}
	public void setAngle(double angle) {
		this.angle = angle;
	}
	public Area getBounds() {
		return bounds;
	}
	/**
	 * The first area is stored as given rather than copied, so each later add also changes the
	 * caller's object.
	 */
	public void expandBounds(Area area) {
		if(this.bounds==null){
			this.bounds = area;
		}else{
			this.bounds.add(area);
		}
	}
	public int getSymbolSize(){
		if(this.symStyle==null){
			return 0;
		}
		return this.symStyle.getScaledSize();
	}
	public void setSymStyle(SymbolStyle symStyle) {
		this.symStyle = symStyle;
	}
	
	/**
	 * A symbol drawn as a coloured square, with no image, does not count as symbolic.
	 */
	public boolean isSymbolic()
	{
		if( this.symStyle != null && this.symStyle.getImage() != null )
			return true;
		else
			return false;
	}
	
	public SymbolStyle getSymStyle(){
		return this.symStyle;
	}
	@Override
	public LabelObject clone(){
		LabelObject object = new LabelObject(annoX, annoY, angle,
				layerType);
		if(this.bounds!=null){
			object.bounds = (Area) this.bounds.clone();
		}
		if(this.symStyle!=null){
			object.symStyle = this.symStyle.clone();
		}
		if(this.lineStyle!=null){
			object.lineStyle = this.lineStyle.clone();
		}
		if(this.textStyle!=null){
			object.textStyle = this.textStyle.clone();
		}
		if(this.text!=null){
			object.text = this.text.clone();
		}
		if(this.textPath!=null){
			object.textPath = (GeneralPath) this.textPath.clone();
		}
		object.fixed = this.fixed;
		return object;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("annoXY= ").append(this.annoX).append(",").append(this.annoY);
		sb.append(" ,angle=").append(this.angle);
		sb.append(" ,bounds=").append(this.bounds);
		
		// Item entries are appended right after the bounds with no separator between them.
		LabelItem []eText = this.getText();
		if( eText != null ){
			for(int i = 0; i < eText.length; i++){
				sb.append("item[").append(eText[i].getColumn());
				sb.append("]=").append(eText[i].getValue());
			}
		}
		
		return sb.toString();
	}
}
