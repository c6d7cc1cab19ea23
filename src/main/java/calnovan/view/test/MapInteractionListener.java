/*
 * Turns mouse input on the map view into panning and wheel zooming, drawing a quick preview until
 * the map service redraws. A left or middle press stores the off-screen image as a snapshot and
 * enters mode 12. Drags shift that snapshot in paint, and release moves the map center by the
 * world distance dragged. Wheel notches grow or shrink a pending zoom factor and set source and
 * target rectangles for a scaled preview. They also start a 200 ms timer whose listener calls
 * applyZoom. Mode, pointer points and the two extents are shared by these handlers and paint,
 * which picks what to draw by mode.
 */
package calnovan.view.test;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.view.tool.IntExtent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** MouseListener，MouseMotionListener，MouseWheelListener实现 */
final class MapInteractionListener implements MouseListener,
		MouseMotionListener, MouseWheelListener {

	/**
	 * Pixel rectangle of the image to draw and where to draw it. Wheel zooming and paint set both,
	 * paint reads them, and null means there is no preview.
	 */
	private volatile IntExtent sourceExtent;
	private volatile IntExtent targetExtent;

	/** 左键/中键拖曳开始时的屏幕坐标 */
	protected int startX, startY;
	/**
	 * Last known pointer position; setZoomExtents and applyZoom scale around this point.
	 */
	private int mouseX, mouseY;
	/** 左键/中键拖曳结束时的屏幕坐标 */
	protected int endX, endY;

	/** 当前鼠标操作状态 */
	private int mode;

	/** 鼠标左键/中键拖曳前的地图图像快照 */
	private BufferedImage snapshot;
	/** 同步对象锁 */
	private Object lock;
	/** 地图服务视图 */
	private OpenMapServiceTest mapService;
	/**
	 * 鼠标滚轮缩放因子
	 * */
	private double zoomFactor;
	/**
	 * 鼠标滚轮缩放计时器
	 * */
	Timer zoomTimer;

	public MapInteractionListener(OpenMapServiceTest mapService) {
		this.mapService = mapService;

		this.startX = this.startY = 0;
		this.endX = this.endY = 0;
		this.mouseX = this.mouseY = 0;
		// Mode -1 is idle, 12 is a button drag and 13 is wheel zooming.
		this.mode = -1;
		this.snapshot = null;
		this.lock = new Object();
		this.zoomFactor = 1;
		this.zoomTimer = null;
	}

	private void clearExtents() {
		this.sourceExtent = null;
		this.targetExtent = null;
	}

	/** 鼠标单击处理 */
	public final void mouseClicked(java.awt.event.MouseEvent e) {
		this.mouseX = this.endX = this.startX = e.getX();
		this.mouseY = this.endY = this.startY = e.getY();
	}

	/** 鼠标移动处理 */
	public final void mouseMoved(java.awt.event.MouseEvent e) {
		this.mouseX = e.getX();
		this.mouseY = e.getY();
	}

	/** 鼠标进入处理 */
	public final void mouseEntered(java.awt.event.MouseEvent e) {
	}

	/** 鼠标离开处理 */
	public final void mouseExited(java.awt.event.MouseEvent e) {
	}

	/** 鼠标按下处理 */
	public final void mousePressed(java.awt.event.MouseEvent e) {
		this.mouseX = this.endX = this.startX = e.getX();
		this.mouseY = this.endY = this.startY = e.getY();

		// Left and middle buttons both start a drag; other buttons leave the mode as it is, so
		// their release changes nothing.
		if (SwingUtilities.isLeftMouseButton(e)) {
			this.mode = 12;
			takeSnapshot();
		}
		if (SwingUtilities.isMiddleMouseButton(e)) {
			this.mode = 12;
			takeSnapshot();
		}
	}

	/** 鼠标释放处理 */
	public final void mouseReleased(java.awt.event.MouseEvent e) {
		this.endX = this.mouseX = e.getX();
		this.endY = this.mouseY = e.getY();

		// 中/左键拖曳
		if (this.mode == 12) {
			// A press and release on the same pixel only repaints, so a plain click does not move
			// the map.
			if (this.startX == this.endX && this.startY == this.endY) {
				this.mapService.repaint();
			} else {
				ScaleCtrl scale = this.mapService.getScaleCtrl();
				double cx = scale.getMapCenterX();
				double cy = scale.getMapCenterY();
				// 取得按下时刻与鼠标释放时刻鼠标位置的世界坐标差异
				cx -= scale.toWorldX(this.endX) - scale.toWorldX(this.startX);
				cy -= scale.toWorldY(this.endY) - scale.toWorldY(this.startY);
				// 移动地图
				this.mapService.moveMapTo(cx, cy);
			}
			// 清除图像快照
			synchronized (this.lock) {
				if (this.snapshot != null) {
					this.snapshot = null;
				}
			}

			// Resetting the points to -1 and the mode to idle means later paints draw no drag
			// preview.
			this.endX = this.endY = -1; // 确认操作结束
			this.startX = this.startY = -1;
			this.mode = -1;
		}
	}

	/** 鼠标拖动处理 */
	public final void mouseDragged(java.awt.event.MouseEvent e) {
		this.endX = this.mouseX = e.getX();
		this.endY = this.mouseY = e.getY();

		// 中/左键拖曳
		if (this.mode == 12) {
			if (this.startX == this.endX && this.startY == this.endY) {
				this.mapService.repaint();
			} else {
				this.mapService.panningMapTo();
			}
		}
		// 快速重绘屏幕
		this.mapService.renderImmediately();
	}

	/** 鼠标滚轮处理 */
	public final void mouseWheelMoved(MouseWheelEvent e) {
		// Stopping the running timer on each notch delays the zoom until 200 ms after the last
		// notch. The factor gathered over all the notches is then applied in one step.
		if (this.zoomTimer != null) {
			this.zoomTimer.stop();
			this.zoomTimer = null;
		}

		this.clearExtents();

		ScaleCtrl scale = this.mapService.getScaleCtrl();

		this.mode = 13;

		this.endX = this.mouseX = this.startX = e.getX();
		this.endY = this.mouseY = this.startY = e.getY();

		// 滚轮上滑放大
		if (e.getWheelRotation() < 0) {
			// Each notch changes the factor by 1.5, so two notches up give 2.25. The step is
			// undone when the scale factor would pass its minimum or maximum, which keeps the zoom
			// inside the scale limits.
			this.zoomFactor *= 1.5;
			if (scale.getMapScaleFactor() / zoomFactor < scale
					.getMinMapScaleFactor()) {
				// 无法再放大
				this.zoomFactor /= 1.5;
			}
		}
		// 滚轮下滑缩小
		else {
			this.zoomFactor /= 1.5;
			if (scale.getMapScaleFactor() / this.zoomFactor > scale
					.getMaxMapScaleFactor()) {
				// 无法再缩小
				this.zoomFactor *= 1.5;
			}
		}

		// 新建计时器
		if (this.zoomTimer == null) {
			// 设置源显示范围和目标显示范围
			this.setZoomExtents(this.mouseX, this.mouseY, this.zoomFactor);

			this.zoomTimer = new Timer(200,
					new ZoomTimerListener(this));
			this.zoomTimer.start();
			// Only one firing is wanted; the listener also stops and clears the timer.
			this.zoomTimer.setRepeats(false);
		} else {
			// 重启计时器
			this.zoomTimer.restart();
		}

	}

	/**
	 * 设置源显示范围和目标显示范围
	 * */
	private void setZoomExtents(int tx, int ty, double zoomFactor) {
		// Scales the whole canvas about the pointer so the pixel under it stays fixed. For an
		// 800x600 canvas, factor 1.5 and pointer (600,300): mcx=-200, mcy=-150, cx=200, ox=-100,
		// giving a target of (-300,-150)-(900,750). Source x 600 then lands at -300+600*1.5=600.
		double mw = this.mapService.getWidth();
		double mh = this.mapService.getHeight();
		double mcx = (mw - mw * zoomFactor) / 2;
		double mcy = (mh - mh * zoomFactor) / 2;

		double scx = mw / 2;
		double scy = mh / 2;

		double cx = tx - scx;
		double cy = ty - scy;
		double ox = cx - cx * zoomFactor;
		double oy = cy - cy * zoomFactor;
		double dx = mcx + ox;
		double dy = mcy + oy;
		double dw = mw * zoomFactor;
		double dh = mh * zoomFactor;

		// 源范围
		this.sourceExtent = new IntExtent(0, 0, (int) mw, (int) mh);
		// 目标范围
		this.targetExtent = new IntExtent((int) dx, (int) dy,
				(int) (dx + dw), (int) (dy + dh));

		this.mapService.repaint();
	}

	/**
	 * 执行滚轮缩放操作
	 * */
	protected final void applyZoom() {
		// Without a target extent there is no pending zoom to apply.
		if (this.targetExtent == null) {
			return;
		}
		this.setZoomExtents(this.mouseX, this.mouseY, this.zoomFactor);
		int mw = this.mapService.getWidth();
		int mh = this.mapService.getHeight();
		// Finds the screen rectangle that the preview showed, the inverse of setZoomExtents. With
		// 800x600, factor 1.5 and pointer (600,300): tx=133.3 and ty=0, giving about
		// (200,100)-(733,500). That rectangle is 800/1.5 wide, and the pointer pixel keeps its
		// place in it.
		double tx = (this.mouseX - mw / 2) / this.zoomFactor;
		double ty = (this.mouseY - mh / 2) / this.zoomFactor;
		int x0 = (int) Math.floor(this.mouseX - 0.5 * (mw / this.zoomFactor)
				- tx);
		int y0 = (int) Math.floor(this.mouseY - 0.5 * (mh / this.zoomFactor)
				- ty);
		int x1 = (int) Math.floor(this.mouseX + 0.5 * (mw / this.zoomFactor)
				- tx);
		int y1 = (int) Math.floor(this.mouseY + 0.5 * (mh / this.zoomFactor)
				- ty);
		Envelope mapExtent = null;
		// Clearing the extents before zoomMapTo makes paint in mode 13 stop drawing the old
		// preview over the new map.
		this.clearExtents();

		// 计算地图新显示范围的地理坐标
		mapExtent = ScaleCtrl.toWorld(x0, y0, x1, y1, this.mapService
				.getScaleCtrl());
		// 缩放地图
		this.mapService.zoomMapTo(mapExtent);

		// 重置鼠标滚轮缩放因子
		this.zoomFactor = 1;
	}

	/** 确认图像快照不存在 */
	private boolean hasNoSnapshot() {
		synchronized (this.lock) {
			return (this.snapshot == null);
		}
	}

	/** 取得当前地图图像 */
	private void takeSnapshot() {
		synchronized (this.lock) {
			// Set under the lock that hasNoSnapshot and the release handler also use.
			this.snapshot = this.mapService.getOffScreen().copy();
		}
	}

	/**
	 * 缩放绘制图像
	 * */
	private void drawScaledImage(BufferedImage image, IntExtent sourceExtent,
			IntExtent targetExtent, Graphics graphic) {
		int mw = this.mapService.getWidth();
		int mh = this.mapService.getHeight();

		// Drawing goes through a created context that is disposed at the end, so the background
		// and clearing do not change the caller's Graphics.
		Graphics2D g2d = (Graphics2D) graphic.create();
		g2d.setBackground(Color.WHITE);
		g2d.clearRect(0, 0, mw, mh);
		// 鼠标中/左键拖曳
		if (this.mode == 12) {
			// 最新地图图像
			BufferedImage newImage = this.mapService.getOffScreen().getImage();
			// During a drag the newest off-screen image is drawn first, cropped around its center
			// to the canvas size. Areas the shifted snapshot no longer covers then show the
			// redrawn map rather than white.
			int cx = newImage.getWidth() / 2;
			int cy = newImage.getHeight() / 2;
			g2d.drawImage(newImage, 0, 0, mw, mh, cx - mw / 2, cy - mh / 2,
					cx + mw / 2, cy + mh / 2, null);
		}
		g2d.drawImage(image, targetExtent.x1, targetExtent.y1, targetExtent.x2,
				targetExtent.y2, sourceExtent.x1, sourceExtent.y1,
				sourceExtent.x2, sourceExtent.y2, null);
		g2d.dispose();
	}

	/** Canvas绘制处理 */
	public final void paint(Graphics g) {

		// Modes 10, 11 and 13 draw the current off-screen image scaled by the two extents.
		switch (this.mode) {

		// 按源/目标范围绘制当前离屏图像
		case 10:
		case 11: {
			if (this.sourceExtent == null || this.targetExtent == null) {
				return;
			}
			this.drawScaledImage(this.mapService.getOffScreen().getImage(),
					this.sourceExtent, this.targetExtent, g);
		}
			break;

		// 鼠标拖曳效果实现
		case 12: {
			// 取得Canvas尺寸
			int cw = this.mapService.getWidth();
			int ch = this.mapService.getHeight();
			// 鼠标拖曳偏移
			Point dragRate = new Point(endX - startX, endY - startY);
			// 在快照模式下绘制
			if (!hasNoSnapshot()) {
				int cx = this.snapshot.getWidth() / 2;
				int cy = this.snapshot.getHeight() / 2;

				// Moving the source window against the drag moves the content with the pointer.
				// With a 1000x800 snapshot, an 800x600 canvas and a drag of (+50,-20), the source
				// is (50,120)-(850,720), so the picture shows 50 right and 20 up.
				this.sourceExtent = new IntExtent(cx - cw / 2 - dragRate.x, cy
						- ch / 2 - dragRate.y, cx + cw / 2 - dragRate.x, cy + ch
						/ 2 - dragRate.y);
				this.targetExtent = new IntExtent(0, 0, cw, ch);

				this.drawScaledImage(this.snapshot, this.sourceExtent,
						this.targetExtent, g);
			}
		}
			break;

		// 实时缩放效果
		case 13: {
			if (this.sourceExtent == null || this.targetExtent == null) {
				return;
			}
			this.drawScaledImage(this.mapService.getOffScreen().getImage(),
					this.sourceExtent, this.targetExtent, g);
		}
			break;

		default:
			break;
		}
	}
}
