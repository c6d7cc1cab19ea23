/*
 * Maps between world coordinates and pixel coordinates of a screen window of given size, with one
 * uniform scale for both axes. The shown world extent, its center and the screen scale (world
 * units per pixel, plus its reciprocal) are shared state. extent, centerTo, setScreenSize and
 * setScreenSizeNoWorld change that state, and the world-to-screen and screen-to-world methods read
 * it. Each scale change passes through applyScreenScale. It turns the scale into an integer map
 * scale factor via the pixels-per-centimeter density and clamps it to the limits given to
 * setMapScaleFactor, so those limits must be set before a scale is applied.
 */
package calnovan.geom;

import calnovan.utils.StrUtil;

import java.awt.Rectangle;

public class ScaleCtrl {
	/** 浏览窗口宽度(单位:像素), screen window width * */
	protected int screenWidth = 0;
	/** 浏览窗口高度(单位:像素), screen window height * */
	protected int screenHeight = 0;
	/** 浏览窗口放大系数(每像素所代表的地理范围), screen scale factor * */
	protected double screenScaleFactor = 0;
	/** 浏览窗口缩小系数(该值为screenScaleFactor的反数), fraction of screen scale * */
	protected double fracScrScaleFactor = 0;
	/** 地图比例尺系数, map scale factor * */
	protected int mapScaleFactor = 0;
	/** 地图最大比例尺系数, minimum map scale factor * */
	protected int minMapScaleFactor = 0;
	/** 地图最小比例尺系数, maximum map scale factor * */
	protected int maxMapScaleFactor = 0;

	/** 地图全图范围, map full envelope * */
	protected Envelope fullExtent = null;
	/** 浏览窗口初始的地图范围, map initial envelope * */
	protected Envelope initExtent = null;
	/** 浏览窗口对应的世界范围, world window envelope * */
	protected Envelope worldExtent = new Envelope();
	/** 浏览窗口的地图中心X坐标, map center x value * */
	protected double mapCenterX = 0;
	/** 浏览窗口的地图中心Y坐标, map center y value * */
	protected double mapCenterY = 0;
	/** 每厘米对应的像素系数, pixels per centimeter * */
	protected double pixelsPerCentiMeter = -1;
	/** 设置像素是否重叠 * */
	protected boolean duplicatedPixels = false;

	/**
	 * @return the duplicatedPixels
	 */
	public boolean isDuplicatedPixels() {
		return duplicatedPixels;
	}

	/**
	 * 设置像素是否重叠
	 */
	public void setDuplicatedPixels(boolean duplicatedPixels) {
		this.duplicatedPixels = duplicatedPixels;
	}

	/** 标准dpi,像素/英寸单位 * */
	public static final double STD_DPI = 72;

	/** 拷贝对象 * */
	@Override
	public ScaleCtrl clone() {
		// Copies each scalar field; each extent that is not null is replaced by the result of its
		// own clone, and a null extent stays null.
		ScaleCtrl instance = new ScaleCtrl();
		instance.screenWidth = this.screenWidth;
		instance.screenHeight = this.screenHeight;
		instance.screenScaleFactor = this.screenScaleFactor;
		instance.fracScrScaleFactor = this.fracScrScaleFactor;
		instance.mapScaleFactor = this.mapScaleFactor;
		instance.minMapScaleFactor = this.minMapScaleFactor;
		instance.maxMapScaleFactor = this.maxMapScaleFactor;
		instance.fullExtent = fullExtent == null ? null : fullExtent.clone();
		instance.initExtent = initExtent == null ? null : initExtent.clone();
		instance.worldExtent = worldExtent == null ? null : worldExtent.clone();
		instance.mapCenterX = this.mapCenterX;
		instance.mapCenterY = this.mapCenterY;
		instance.pixelsPerCentiMeter = this.pixelsPerCentiMeter;
		instance.duplicatedPixels = this.duplicatedPixels;
		return instance;
	}

	/** 构造函数，参数dpi指定dpi * */
	public ScaleCtrl(double dpi) {
		// 0.393701 is the number of inches in one centimeter, so 72 dpi gives 28.346472 pixels per
		// centimeter, the value the no-argument constructor sets.
		this.pixelsPerCentiMeter = dpi * 0.393701;
	}

	/** 构造函数(标准dpi) * */
	public ScaleCtrl() {
		this.pixelsPerCentiMeter = 28.346472;
	}

	/** 构造函数，并设置窗口大小 * */
	public ScaleCtrl(int screenWidth, int screenHeight, Envelope initEnv,
			Envelope fullEnv, int minMapScaleFactor, int maxMapScaleFactor) {
		// this() sets the pixel density first, because setScreenSize below converts the scale
		// through it.
		this();
		fullExtent = fullEnv;
		initExtent = initEnv;
		setMapScaleFactor(minMapScaleFactor, maxMapScaleFactor);
		worldExtent = new Envelope();
		// worldExtent gets its own Envelope reset to initEnv's bounds instead of holding initEnv
		// itself, so later pans and zooms of worldExtent leave initExtent as given.
		worldExtent.reset(initEnv.minx, initEnv.miny, initEnv.maxx, initEnv.maxy);
		// Screen size and scale are still 0 here, so setScreenSize adds no padding and only
		// derives the scale from the initial extent.
		setScreenSize(screenWidth, screenHeight);
	}

	/** 构造函数，并设置窗口大小 * */
	public ScaleCtrl(int screenWidth, int screenHeight, Envelope initEnv,
			Envelope fullEnv, int minMapScaleFactor, int maxMapScaleFactor, double dpi) {
		// Same steps as the constructor above, with the density taken from dpi.
		this(dpi);
		fullExtent = fullEnv;
		initExtent = initEnv;
		setMapScaleFactor(minMapScaleFactor, maxMapScaleFactor);
		worldExtent = new Envelope();
		worldExtent.reset(initEnv.minx, initEnv.miny, initEnv.maxx, initEnv.maxy);
		setScreenSize(screenWidth, screenHeight);
	}

	/** 按照浏览器窗口大小设置地图显示范围 * */
	public void extent(Envelope extent) {
		int sw = screenWidth, sh = screenHeight;
		// Pads the side that is short for the screen's aspect ratio around its center, so the extent
		// matches that ratio and is never cut.
		// The argument itself is changed. Screen 800x600 and extent 1000x200 give a half height of
		// 600/800 * 1000 * 0.5 = 375, so the height becomes 750. Screen width and height must be
		// nonzero.
		if (extent.width() * sh >= extent.height() * sw) {
			double dblHeight = (double) sh / sw * (extent.maxx - extent.minx) * 0.5;
			double dblMapCenterY = extent.miny + (extent.maxy - extent.miny) * 0.5;
			extent.miny = dblMapCenterY - dblHeight;
			extent.maxy = dblMapCenterY + dblHeight;
		} else {
			double dblWidth = (double) sw / sh * (extent.maxy - extent.miny) * 0.5;
			double dblMapCenterX = extent.minx + (extent.maxx - extent.minx) * 0.5;
			extent.minx = dblMapCenterX - dblWidth;
			extent.maxx = dblMapCenterX + dblWidth;
		}
		// After padding, the extent has the screen's aspect ratio, so its scale is the same
		// whichever side getScreenScale measures.
		double dblScreenScaleFactor = getScreenScale(extent, screenWidth, screenHeight);
		applyScreenScale(extent, dblScreenScaleFactor);
	}

	/** 将地图定位于指定的中心点, 不改变地图的大小 * */
	public void centerTo(double mapX, double mapY) {
		// Width and height of worldExtent are kept, so the scale and map scale factor stay as they
		// were and no clamping runs.
		mapCenterX = mapX;
		mapCenterY = mapY;

		double dx = worldExtent.width() * 0.5;
		double dy = worldExtent.height() * 0.5;
		worldExtent.reset(mapX - dx, mapY - dy, mapX + dx, mapY + dy);
	}

	/** 设置当前屏幕大小, 以应对当前屏幕大小的调整 * */
	public void setScreenSize(int width, int height) {
		// env is worldExtent itself, so the growth below changes the shared extent in place.
		Envelope env = worldExtent;
		int dw = width - screenWidth;
		int dh = height - screenHeight;
		// 结合起始点像素的位置，也可以直接计算mapCenterX,mapCenterY值
		double mapEnvIncX = (toWorldX(dw) - toWorldX(0)) * 0.5;
		// Screen rows grow downward, so the operands are swapped to keep the increment positive
		// when the height grows.
		double mapEnvIncY = (toWorldY(0) - toWorldY(dh)) * 0.5;

		env.minx -= mapEnvIncX;
		env.maxx += mapEnvIncX;
		env.miny -= mapEnvIncY;
		env.maxy += mapEnvIncY;

		// The new size is stored before the scale is recomputed, since getScreenScale and any
		// clamping in scaledExtent read it.
		screenWidth = width;
		screenHeight = height;
		double dblScreenScaleFactor = getScreenScale(worldExtent, screenWidth, screenHeight);
		applyScreenScale(worldExtent, dblScreenScaleFactor);
	}

	/** 设置当前屏幕大小, 以应对当前屏幕大小的调整(不改变地图范围) * */
	public void setScreenSizeNoWorld(int width, int height) {
		// Unlike setScreenSize, the extent is not padded, so the same extent is fitted into the
		// new size and the scale changes.
		screenWidth = width;
		screenHeight = height;
		double dblScreenScaleFactor = getScreenScale(worldExtent, screenWidth, screenHeight);
		applyScreenScale(worldExtent, dblScreenScaleFactor);
	}

	/** 按照世界范围图形窗口的len(像素)计算放大因子 * */
	protected double getScreenScale(Envelope mapExt, int w, int h) {
		// The longer side of the extent sets the scale. Example: 1000 x 750 units on an 800-pixel
		// width gives 1000 / 800 = 1.25 units per pixel.
		if (mapExt.width() > mapExt.height()) {
			return mapExt.width() / w;
		}
		return mapExt.height() / h;
	}

	/** 按照浏览范围设置比例尺、世界范围等 * */
	private void applyScreenScale(Envelope mapExt, double dblScreenScaleFactor) {
		Envelope env = mapExt;
		double s = dblScreenScaleFactor;
		// 比例尺范围控制
		int mapScaleFactor = 0;
		// The local mapScaleFactor hides the field and holds the unclamped value only for this
		// range test.
		if ((mapScaleFactor = toMapScaleFactor(s)) < minMapScaleFactor
				|| mapScaleFactor > maxMapScaleFactor) {
			// Outside the range, the scale of the limit that was crossed is used, and the extent
			// is rebuilt around its own center to screen size times that scale.
			s = (mapScaleFactor < minMapScaleFactor) ? //
					toScreenScaleFactor(minMapScaleFactor)
					: toScreenScaleFactor(maxMapScaleFactor);
			// scaledExtent changes mapExt in place, so the caller's envelope is resized too.
			env = scaledExtent(mapExt, s);
			// Measured from the rebuilt extent, this gives back about the clamped units per pixel.
			s = getScreenScale(env, screenWidth, screenHeight);
		}

		screenScaleFactor = s;
		// The reciprocal is stored so the world-to-screen methods multiply instead of divide; a
		// scale of 0 makes it infinite.
		fracScrScaleFactor = 1 / screenScaleFactor;
		// Example at 28.346472 pixels per centimeter: a scale of 0.5 units per pixel gives
		// round(0.5 * 100 * 28.346472) = 1417.
		this.mapScaleFactor = toMapScaleFactor(s);
		mapCenterX = env.width() * 0.5 + env.minx;
		mapCenterY = env.height() * 0.5 + env.miny;
		// 重置世界坐标系
		worldExtent.reset(env.minx, env.miny, env.maxx, env.maxy);
	}

	/** 增大或缩小地图的比例尺 * */
	public Envelope scaledExtent(Envelope env, double factor) {
		// Half the screen size times factor gives the half extents, placed around env's own
		// center; env is changed and also returned.
		double x = getScreenWidth() * factor * 0.5;
		double y = getScreenHeight() * factor * 0.5;
		double cx = env.width() * 0.5 + env.minx;
		double cy = env.height() * 0.5 + env.miny;
		env.reset(cx - x, cy - y, cx + x, cy + y);
		return env;
	}

	/** 由地图比例尺系数转换为缩放系数 * */
	public double toScreenScaleFactor(int mapScale) {
		// Inverse of toMapScaleFactor without rounding: 1417 gives 1417 / 100 / 28.346472, about
		// 0.4999 units per pixel.
		return mapScale / 100.0 / pixelsPerCentiMeter;
	}

	/** 由缩放系数转换为地图比例尺系数 * */
	public int toMapScaleFactor(double screenScale) {
		return (int) Math.round(screenScale * 100.0 * pixelsPerCentiMeter);
	}

	/** 设置地图最小、最大比例尺系数, 以控制放大缩小的范围 * */
	public void setMapScaleFactor(int minMapScale, int maxMapScale) {
		minMapScaleFactor = minMapScale;
		maxMapScaleFactor = maxMapScale;
	}

	/** 获取地图初始浏览范围 * */
	public Envelope getInitExtent() {
		return initExtent;
	}

	/** 获取地图全图浏览范围 * */
	public Envelope getFullExtent() {
		return fullExtent;
	}

	/** 获取世界 (浏览窗口坐标系)的范围 * */
	public Envelope getWorldExtent() {
		return worldExtent;
	}

	/** 获取当前浏览窗口中心的X坐标 * */
	public double getMapCenterX() {
		return mapCenterX;
	}

	/** 获取当前浏览窗口中心的Y坐标 * */
	public double getMapCenterY() {
		return mapCenterY;
	}

	/** 获取地图最小比例尺 * */
	public int getMinMapScaleFactor() {
		return minMapScaleFactor;
	}

	/** 获取地图最大比例尺 * */
	public int getMaxMapScaleFactor() {
		return maxMapScaleFactor;
	}

	/** 获取缩放比例 * */
	public double getScreenScaleFactor() {
		return screenScaleFactor;
	}

	/** 获取地图比例尺 * */
	public int getMapScaleFactor() {
		return mapScaleFactor;
	}

	/** 获取比例尺描述 * */
	public String getMapScaleString() {
		String scaleString = null;
		// The digit count of the integer factor picks the unit. One or two digits are shown as cm,
		// three to five are divided by 100 for m, and six or more are divided by 100000 for km.
		// Example: 1417 has four digits, so 14.17 gets the m suffix.
		double scale = mapScaleFactor;
		String strscale = StrUtil.format(scale, "#####");
		int len = strscale.length();
		if (len < 3) {
			scaleString = //
					StrUtil.format(scale, "0.0") + "cm";
		} else if (len < 6) {
			scaleString = //
					StrUtil.format(scale / 100.0, "0.0") + "m";
		} else {
			scaleString = //
					StrUtil.format(scale / 100.0 / 1000.0, "0.0") + "km";
		}
		return scaleString;
	}

	/** 获取每厘米对应的像素系数 * */
	public double getPixelsPerCentiMeter() {
		return pixelsPerCentiMeter;
	}

	/** 获取屏幕窗口高度 * */
	public int getScreenHeight() {
		return screenHeight;
	}

	/** 获取屏幕窗口宽度 * */
	public int getScreenWidth() {
		return screenWidth;
	}

	/** 将世界X坐标变换成浏览器窗口X坐标 * */
	public double toScreenX(double x) {
		// The offset from the center in pixels is taken from half the screen width, so mapCenterX
		// lands on the middle column.
		double dx = (mapCenterX - x) * fracScrScaleFactor;
		return screenWidth * 0.5 - dx;
	}

	/** 将世界Y坐标变换成浏览器窗口Y坐标 * */
	public double toScreenY(double y) {
		double dy = (mapCenterY - y) * fracScrScaleFactor;
		// Y is flipped since screen rows grow downward. Example: center y 0, 2 units per pixel,
		// height 600: y 100 gives dy -50 and row 250, above the middle.
		return screenHeight * 0.5 + dy;
	}

	/** 将世界X坐标变换成浏览器窗口X坐标 * */
	public double toViewX(double x) {
		// Same formula as toScreenX.
		double dx = (mapCenterX - x) * fracScrScaleFactor;
		return screenWidth * 0.5 - dx;
	}

	/** 将世界Y坐标变换成浏览器窗口Y坐标 * */
	public double toViewY(double y) {
		double dy = (mapCenterY - y) * fracScrScaleFactor;
		return screenHeight * 0.5 + dy;
	}

	/** 将浏览器窗口X坐标变换成世界X坐标 * */
	public double toWorldX(int x) {
		// Inverse of toScreenX, for whole-pixel positions.
		double dx = (screenWidth * 0.5 - x) * screenScaleFactor;
		return mapCenterX - dx;
	}

	/** 将浏览器窗口Y坐标变换成世界Y坐标 * */
	public double toWorldY(int y) {
		// Inverse of toScreenY: rows above the middle give y values above mapCenterY.
		double dy = (screenHeight * 0.5 - y) * screenScaleFactor;
		return mapCenterY + dy;
	}

	/** 将浏览器矩形窗口坐标变换成世界范围 * */
	public static Envelope toWorld(int x1, int y1, int x2, int y2,
			ScaleCtrl scaler) {
		return new Envelope(scaler.toWorldX(x1), scaler.toWorldY(y1),
				scaler.toWorldX(x2), scaler.toWorldY(y2));
	}

	/** 将世界范围变换成浏览器矩形窗口 * */
	public static Rectangle toScreen(Envelope mapExt, ScaleCtrl vct) {
		Envelope ext = new Envelope(vct.toScreenX(mapExt.minx), vct.toScreenY(mapExt.miny),
				vct.toScreenX(mapExt.maxx), vct.toScreenY(mapExt.maxy));

		// The int casts truncate the screen coordinates rather than rounding them.
		return new Rectangle((int) ext.minx, (int) ext.miny,
				(int) (ext.maxx - ext.minx), (int) (ext.maxy - ext.miny));
	}

	/** 独立于组件，Geometry坐标也能变换成组件的坐标 * */
	public static CoordinateSeq toScreen(CoordinateSeq src, ScaleCtrl vct) {
		CoordinateSeq tgt = new CoordinateSeq(src.size());
		for (int i = 0; i < src.size(); i++) {
			tgt.append(vct.toScreenX(src.getX(i)), vct.toScreenY(src.getY(i)));
		}
		return tgt;
	}
}
