/*
 * Loads one map tile and draws it into the map service's off-screen image. run acts only while
 * state is 10 or 20 and enabled is set. It then gets the tile's image URL and corner coordinates
 * from the provider and turns the corners into screen pixels. Tiles outside the canvas are
 * skipped; otherwise the image is downloaded once and drawn stretched over the tile's screen
 * rectangle. State 20 also asks for a repaint of just that area.
 */
package calnovan.view.test;

import calnovan.geom.ScaleCtrl;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

// 瓦片图像加载任务
final class TileLoadTask implements Runnable {
	private OpenMapServiceTest mapService;

	protected final void finalize() throws Throwable {
		this.corners = null;
		this.tileImage = null;
		this.imageUrl = null;
		this.visibleImage = null;
		this.scaleCtrl = null;
		super.finalize();
	}

	public TileLoadTask(OpenMapServiceTest mapService, int tileX, int tileY,
			int tileZoom, ScaleCtrl scaleCtrl) {
		this.mapService = mapService;
		this.tileX = 0;
		this.tileY = 0;
		this.tileZoom = 0;

		this.visibleImage = null;

		this.screenX3 = this.screenY3 = 0;
		this.screenX2 = this.screenY2 = 0;
		this.screenX1 = this.screenY1 = 0;
		this.screenX0 = this.screenY0 = 0;

		this.enabled = false;
		// State -1 keeps run idle until the state is set to 10 or 20.
		this.state = -1;
		this.scaleCtrl = null;

		this.tileX = tileX;
		this.tileY = tileY;
		this.tileZoom = tileZoom;
		this.scaleCtrl = scaleCtrl;
		this.enabled = true;
	}

	public void run() {
		if (this.state == 10
				|| this.state == 20) {

			if (!this.enabled)
				return;

			if (this.needsLoading()) {
				// 取得瓦片的图像URL
				this.imageUrl = this.mapService.openMapProvider.getImageURL(
						this.tileX, this.tileY);
				// 取得瓦片的坐标系
				this.corners = this.mapService.openMapProvider.getTileBound(
						this.tileX, this.tileY);
			}
			// If the provider gave no URL or corners, the tile is skipped and a later run asks
			// again.
			if (this.needsLoading()) {
				this.mapService.repaint();
				return;
			}

			ScaleCtrl scale = this.scaleCtrl;
			// 计算屏幕坐标
			this.screenX3 = (int) Math.round(scale
					.toScreenX(this.corners[3].x));
			this.screenY3 = (int) Math.round(scale
					.toScreenY(this.corners[3].y));
			this.screenX2 = (int) Math.round(scale
					.toScreenX(this.corners[2].x));
			this.screenY2 = (int) Math.round(scale
					.toScreenY(this.corners[2].y));
			this.screenX1 = (int) Math.round(scale
					.toScreenX(this.corners[1].x));
			this.screenY1 = (int) Math.round(scale
					.toScreenY(this.corners[1].y));
			this.screenX0 = (int) Math.round(scale
					.toScreenX(this.corners[0].x));
			this.screenY0 = (int) Math.round(scale
					.toScreenY(this.corners[0].y));

			// 计算瓦片的屏幕矩形范围
			int sx = (this.screenX0 < this.screenX3 ? this.screenX0
					: this.screenX3);
			// The bounding box uses corners 0 and 3 for the left edge, 0 and 1 for the top, 1 and
			// 2 for the right, and 2 and 3 for the bottom.
			int sy = (this.screenY0 < this.screenY1 ? this.screenY0
					: this.screenY1);
			int ex = (this.screenX1 < this.screenX2 ? this.screenX2
					: this.screenX1);
			int ey = (this.screenY3 > this.screenY2 ? this.screenY3
					: this.screenY2);
			// 取得Canvas的尺寸
			int mw = this.scaleCtrl.getScreenWidth();
			int mh = this.scaleCtrl.getScreenHeight();
			// 检测图像是否在Canvas视图可见范围之内,不在可见范围内则返回为空图像
			if (sx > mw || sy > mh || ex < 0 || ey < 0) {
				this.visibleImage = null;
				this.mapService.repaint();
				return;
			}

			// 如果有必要, 下载瓦片图像到临时图像BufferedImage的实例
			if (this.tileImage == null && !this.needsLoading()) {
				try {
					// A failed read prints the error and leaves tileImage null, so nothing is
					// drawn and the next run tries again.
					this.tileImage = ImageIO.read(new URL(this.imageUrl));
				} catch (Exception ex2) {
					System.err.println(this.imageUrl + " : " + ex2);
				}
			}
			if (this.tileImage == null || !this.enabled) {
				this.visibleImage = null;
			} else {
				this.visibleImage = this.tileImage;
			}

			// 在离屏地图缓冲中绘制瓦片图像
			Graphics2D g = this.mapService.offScreen
					.getGraphic();

			if (this.enabled && this.visibleImage != null) {
				// The rectangle grows by one pixel on each side so neighbouring tiles overlap and
				// rounding leaves no gaps. A tile from x 100 to 356 is drawn at 99 with width 258.
				g.clipRect(sx - 1, sy - 1, ex - sx + 2, ey - sy + 2);
				g.drawImage(this.visibleImage, sx - 1, sy - 1, ex - sx + 2, ey
						- sy + 2, null);
				if (this.visibleImage != null) {
					this.visibleImage.flush();
					if (this.state == 20) {
						// 屏幕局部重绘
						this.mapService.repaint(sx - 1, sy - 1, ex - sx + 2, ey
								- sy + 2);
					}
				}
			}
		}
	}

	/** 瓦片图像是否需要加载 */
	private boolean needsLoading() {
		return (this.corners == null || this.imageUrl == null);
	}

	int tileX;
	int tileY;
	int tileZoom;

	public String toString() {
		// Gives x/y/zoom, such as "3/5/4".
		return String.valueOf(this.tileX) + "/" + this.tileY + "/"
				+ this.tileZoom;
	}

	int state;
	private String imageUrl;
	private Point2D.Double corners[];
	private BufferedImage tileImage;
	private BufferedImage visibleImage;
	private int screenX0, screenY0;
	private int screenX1, screenY1;
	private int screenX2, screenY2;
	private int screenX3, screenY3;
	boolean enabled;
	ScaleCtrl scaleCtrl;
}
