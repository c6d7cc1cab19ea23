package calnovan.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * <pre>
 * 오프 스크린 버퍼 클래스로, 레이어 단위로 오프 스크린 버퍼 역활을 한다.
 * </pre>
 */
public class OffScreen {
	/** 오프 스크린 뷰 이미지 버퍼 */
	private BufferedImage image = null;
	/** 고해상도 모드 키  */
	private static RenderingHints.Key aliasKey = RenderingHints.KEY_ANTIALIASING;
	/** 고해상도 모드 On */
	private static Object aliasOn = RenderingHints.VALUE_ANTIALIAS_ON;
	/** 고해상도 모드 Off */
	private static Object aliasOff = RenderingHints.VALUE_ANTIALIAS_OFF;
	/** 배경색상 설정  */
	private Color bgColor = new Color(255, 255, 255, 0);
	/**
	 * Null until resetScreen runs; until then the clip methods do nothing.
	 */
	private Graphics2D graphics = null ;
	
	public void resetClip() {
		if(graphics != null) {
			graphics.setClip(0, 0, image.getWidth(), image.getHeight());
		}
	}	
	
	public void setClip(Shape clip) {
		if(graphics != null) {
			graphics.setClip(clip);
		}
	}

	 /**
     * <pre>
     * 오프 스크린 이미지 버퍼를 새로 생성한다.
     * </pre>
     * 
     * @param width 너비
     * @param height 높이
     */
	public synchronized void resetScreen(int width, int height) {
		// The buffer is reused when the size is unchanged, but every call clears it.
		if(image == null) {
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
		if(image.getWidth() != width || image.getHeight() != height)
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		graphics = (Graphics2D) image.getGraphics();
		graphics.setClip(null) ;
		onHighQuality(graphics);
		// clearRect writes the background colour as is, alpha included. With the default fully
		// transparent colour, the fillRect after it changes nothing.
		graphics.setBackground(bgColor);
		graphics.clearRect(0, 0, image.getWidth(), image.getHeight());
		graphics.setColor(bgColor);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
	}

	public Graphics2D getGraphic() {
		// Each caller gets its own copy, so hint and clip changes stay local. resetScreen must
		// have run first.
		return (Graphics2D)graphics.create() ;
	}
	
	public static void onHighQuality(Graphics2D g) {
		g.setRenderingHint(aliasKey, aliasOn);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	}

	public static void offHighQuality(Graphics2D g) {
		g.setRenderingHint(aliasKey, aliasOff);
	}

	/**
	 * <pre>
	 * 배경색으 설정하기
	 * </pre>
	 * @param bgColor the bgColor to set
	 */
	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	public BufferedImage getImage() {
		return image;
	}
	
	/**
	 * Returns null when there is no image or it has zero size.
	 */
	public BufferedImage copy() {
		int w = width();
		int h = height();
		if(w <= 0 || h <= 0) 
			return null;
		
		BufferedImage newImage = new BufferedImage( width(), height(), BufferedImage.TYPE_INT_ARGB);
		// TYPE_INT_ARGB rasters are backed by DataBufferInt. The row loop assumes rows packed at
		// stride w, which holds for images created as here.
		int[] srcData = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		int[] destData=((DataBufferInt)newImage.getRaster().getDataBuffer()).getData();
		int srcOff=0;
		int destOff=0;
		for(int y=0; y<h; y++) {
			System.arraycopy(srcData, srcOff, destData, destOff, w);
			destOff += w;
			srcOff += w;
		}
		return newImage;
	}
	/**
	 * <pre>
	 * 이미지 폭
	 * </pre>
	 */
	public int width() {
		return image == null ? 0 : image.getWidth();
	}
	/**
	 * <pre>
	 * 이미지 높이
	 * </pre>	 
	 */
	public int height() {
		return image == null ? 0 : image.getHeight();
	}

	
}
