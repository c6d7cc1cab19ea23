/*
 * Fetches one map tile image, warps it onto the tile's four projected screen corners, and paints
 * it onto the layer's off-screen graphics. The run method dispatches on the package-visible stage
 * field: stage 10 only prepares the tile through update, stage 20 prepares it if needed and then
 * draws it. Preparation turns the tile's corner coordinates into screen pixels through the
 * ScaleCtrl, drops tiles lying wholly off screen by clearing visible, loads the image once and
 * re-applies the perspective warp on every pass. The load method does the same preparation
 * synchronously without the off-screen check, and draw can also be called directly with another
 * Graphics2D.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.io.DirectConnector;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.view.jhlabs.PerspectiveFilter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

final class MapTileTask implements Runnable {
	private OpenMapLayer layer = null;
	private int tileX = 0;
	private int tileY = 0;
	private int zoom = 0;
	private ScaleCtrl scaleCtrl = null;
	private Point2D.Double[] tileCorners = null;
	private String imageUrl = null;
	private BufferedImage image = null;
	/**
	 * Either the same object as image when no reprojection is needed, or a new warped copy; null
	 * when there is no image or the tile is not visible.
	 */
	BufferedImage transformedImage = null;
	private PerspectiveFilter perspectiveFilter = null;
	/**
	 * Pixel positions of tileCorners[i] for i = 0..3, rounded to whole pixels; draw and update
	 * treat corners 0 and 3 as the left side, 0 and 1 as the top, 1 and 2 as the right and 2 and 3
	 * as the bottom.
	 */
	int screenX3, screenY3;
	int screenX2, screenY2;
	int screenX1, screenY1;
	int screenX0, screenY0;
	/**
	 * Set to true by the constructor; update only ever sets it to false, after which update,
	 * applyPerspective and draw all do nothing for this tile.
	 */
	boolean visible = false;
	private boolean finished = false;
	/**
	 * With the default of -1, run matches no case and does nothing until a caller sets 10 or 20.
	 */
	int stage = -1;
	
	public MapTileTask(OpenMapLayer layer, int tileX, int tileY, int zoom, ScaleCtrl ctrl) {
		this.layer = layer;
		this.tileX = tileX;
		this.tileY = tileY;
		this.zoom = zoom;
		scaleCtrl = ctrl;
		visible = true;
	}

	@Override
	protected final void finalize() throws Throwable {
		tileCorners = null;
		image = null;
		imageUrl = null;
		transformedImage = null;
		perspectiveFilter = null;
		scaleCtrl = null;
		super.finalize();
	}
	
	@Override
	public final void run() {
		switch (stage) {
			case 10:
				update();
				break;
			case 20:
				if (!visible) break;
				// The visible check is repeated because update can clear visible when the tile
				// turns out to be off screen.
				if (!finished) update();
				if (!visible) break;
				
				// A child Graphics2D is created and then disposed so draw cannot change the shared
				// off-screen context's state.
				Graphics2D g2d = (Graphics2D) layer.mapView.getOffScreen().getGraphic().create();
				draw(g2d);
				g2d.dispose();
		}
	}

	/**
	 * Draws the prepared tile into g; OpenMapLayer.printLayer calls it directly.
	 */
	final void draw(Graphics2D g2d) {
		if (!visible || transformedImage == null || g2d == null) return;
		
		// Axis-aligned box around the quad, e.g. x0=10, x3=12, x1=300, x2=298 gives drawX=10 and
		// drawW=300-10=290.
		int drawX = screenX0 < screenX3 ? screenX0: screenX3;
		int drawY = screenY0 < screenY1 ? screenY0: screenY1;
		int drawW = (screenX1 < screenX2 ? screenX2: screenX1) - drawX;
		int drawH = (screenY3 > screenY2 ? screenY3: screenY2) - drawY;
		// The image is stretched one pixel past the box on each side, so neighbouring tiles
		// overlap by a pixel.
		g2d.drawImage(transformedImage, drawX - 1, drawY - 1, drawW + 2, drawH + 2, null);
		
		// Flushing only frees cached copies of the image; the pixel data stays, so the tile can be
		// drawn again.
		if (transformedImage != null)
			transformedImage.flush();
	}
	
	/**
	 * 스레드 없이 동기 호출하여 이미지 로딩 및 perspective 적용을 수행한다。
	 */
	public final void load(ScaleCtrl ctrl) {
		scaleCtrl = ctrl;
		// Corners must be fetched before computeScreenCorners, and both URL and corners before
		// loadImage, which does nothing while either is null.
		imageUrl = this.layer.openMap.getImageURL(tileX, tileY);
		tileCorners = this.layer.openMap.getTileBound(tileX, tileY);
		computeScreenCorners(scaleCtrl);
		if (image == null) loadImage();
		applyPerspective(layer.needsReprojection);
		finished = true;
	}
	
	/**
	 * 화면 영역 안의 타일이면 이미지 로딩 및 perspective 를 적용하고, 아니면 visible 을 false 로 한다。
	 */
	private void update() { 
		finished = false;
		if (!visible) {
			finished = true;
			return;
		}
		
		// Without a URL and corners nothing can be located or loaded, so both are requested again
		// on each update until present.
		if (isIncomplete()) {
			//a) ImageURL 과 타일 경계점이 없으면 다시 얻어온다。
			imageUrl = this.layer.openMap.getImageChkedURL(tileX, tileY);
			tileCorners = this.layer.openMap.getTileBound(tileX, tileY);
		}
		
		computeScreenCorners(scaleCtrl);
		int drawX = screenX0 < screenX3 ? screenX0: screenX3;
		int drawY = screenY0 < screenY1 ? screenY0: screenY1;
		int drawW = (screenX1 < screenX2 ? screenX2: screenX1) - drawX;
		int drawH = (screenY3 > screenY2 ? screenY3: screenY2) - drawY;
		int sw = scaleCtrl.getScreenWidth();
		int sh = scaleCtrl.getScreenHeight();
		
		// Off-screen test with strict comparisons: with sw=800 a box starting at drawX=805 is
		// dropped, while one starting exactly at 800 is kept.
		if (drawX > sw || drawY > sh || (drawX + drawW) < 0 || (drawY + drawH) < 0) {
			//b) 필요 없는 항목은 visible = false 로 처리하여 걸러낸다。
			visible = false;
			finished = true;
		} else {
			//c) Image 가 없을 때만 Loading 하며 Perspective 적용은 항상 수행한다。
			if (image == null) loadImage();
			// The warp is redone even when the image is cached, since the screen corners just
			// computed may have moved.
			applyPerspective(layer.needsReprojection);
			//완료 표시
			finished = true;
		}
	}
	
	private void computeScreenCorners(ScaleCtrl ctrl) {
		// Without corners the previous screen positions are kept unchanged.
		if (tileCorners == null) return;
		screenX3 = (int) Math.round(ctrl.toScreenX(tileCorners[3].x));
		screenY3 = (int) Math.round(ctrl.toScreenY(tileCorners[3].y));

		screenX2 = (int) Math.round(ctrl.toScreenX(tileCorners[2].x));
		screenY2 = (int) Math.round(ctrl.toScreenY(tileCorners[2].y));

		screenX1 = (int) Math.round(ctrl.toScreenX(tileCorners[1].x));
		screenY1 = (int) Math.round(ctrl.toScreenY(tileCorners[1].y));

		screenX0 = (int) Math.round(ctrl.toScreenX(tileCorners[0].x));
		screenY0 = (int) Math.round(ctrl.toScreenY(tileCorners[0].y));
	}

	private void applyPerspective(boolean needsReprojection) {
		if (image == null || !visible) {
			transformedImage = null;
			return;
		} else if (needsReprojection) {
			if (perspectiveFilter == null) {
				perspectiveFilter = new PerspectiveFilter();
			}
			// Corners are given relative to screen corner 0, so the warped image has corner 0 at
			// its origin; e.g. x0=10, x1=300 sets the second corner's x to 290.
			perspectiveFilter.setCorners(0.0F, 0.0F,
					screenX1 - screenX0, screenY1 - screenY0,
					screenX2 - screenX0, screenY2 - screenY0,
					screenX3 - screenX0, screenY3 - screenY0);
			transformedImage = perspectiveFilter.filter(image, null);
		} else {
			transformedImage = image;
		}
	}

	private void loadImage() {
		// Image stays null here; a later update tries again because it loads whenever image is
		// null.
		if (isIncomplete()) return;
		Connector con = layer.layerInfo.getConnector();
		
		if (con instanceof DirectConnector) {
			try {
				// On any failure only a debug line is written and image stays null, so
				// applyPerspective leaves transformedImage null and draw skips the tile.
				image = ImageIO.read(new URL(imageUrl));
			} catch (Exception e) {
				Debug.debug(imageUrl + " : " + IOUtil.getStackTrace(e));
			}
		} else if (con instanceof BrokerConnector) {
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			InputStream instr = null;
			StringBuilder builder = new StringBuilder(200);
			try {
				// The broker request is the connector's URL plus the fixed service query, with the
				// tile URL UTF-8 URL-encoded as the BODY value.
				builder.append(((BrokerConnector) con).getURL());
				builder.append("?SVC=GetOpenMap2&BODY=");
				builder.append(URLEncoder.encode(imageUrl, "UTF-8"));
				instr = (new URL(builder.toString())).openStream();
				int bsz = 0; byte[] buf = new byte[4096];
				// The whole response is copied into memory in 4096-byte chunks; the loop stops
				// when read returns 0 or -1.
				while ((bsz = instr.read(buf)) > 0) {
					outstr.write(buf, 0, bsz);
				}
				image = ImageIO.read(new ByteArrayInputStream(outstr.toByteArray()));
			} catch (Exception e) {
				Debug.debug(builder.toString() + " : " + IOUtil.getStackTrace(e));
			} finally {
				IOUtil.close(instr);
			}
		}
	}
	
	private boolean isIncomplete() {
		return tileCorners == null || imageUrl == null;
	}
	
	@Override
	public final String toString() {
		return new StringBuilder().append(tileX).append("/").append(tileY).append("/").append(zoom)
				.toString();
	}
}
