/*
 * Maps a view extent onto a tile grid over fixed bounds, with rows counting upward from minY and
 * zoom scales halving from a first scale. reset converts the extent into tile coordinates and
 * snaps its units per pixel to a zoom level. From that level it derives the tile size in map
 * units, the grid counts and the start column and row. getTileBound and the URL methods read those
 * values, so setMapSize, setZoomScale and setBaseURL must come first.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;

import java.awt.geom.Point2D;

public class TmsMap extends OpenMap {
	private int tileSize = 256;
	private double[] zoomScales;
	private double aspect = 1.;
	private double minX, minY, maxX, maxY;
	private String[] baseURLs;
	private String format = "jpg";
	private double tileWidth;
	private double tileHeight;

	public TmsMap() {
		super();
	}

	@Override
	public void setMapSize(double minx, double miny, double maxx, double maxy,
			int tileSize) {
		this.minX = minx;
		this.minY = miny;
		this.maxX = maxx;
		this.maxY = maxy;
		this.tileSize = tileSize;
		// Height over width of the bounds: for 1000 by 500 it is 0.5, so at scale 2 with 256-pixel
		// tiles a tile spans 512 units across and 256 up.
		aspect = (this.maxY - this.minY) / (this.maxX - this.minX);
	}

	@Override
	public void setZoomScale(double firstZoomScale, int zoomcount) {
		// zoomcount must be at least 1; a first scale of 1024 with count 4 gives 1024, 512, 256,
		// 128.
		zoomScales = new double[zoomcount];
		zoomScales[0] = firstZoomScale;
		for (int i = 1; i < zoomcount; i++) {
			zoomScales[i] = zoomScales[i - 1] / 2;
		}
	}

	@Override
	public void setBaseURL(String[] urls) {
		this.baseURLs = urls;
	}

	@Override
	public void setFormat(String fmt) {
		this.format = fmt;
	}

	@Override
	public String getFormat() {
		return this.format;
	}

	@Override
	public void reset(int mapWidth, int mapHeight, Envelope extent) {
		// Offsets are removed and y is passed before x; in the results .y is horizontal and .x
		// vertical, as the spans below use them.
		XnYe sxxy = transFrom(extent.miny - this.xnOffset, extent.minx
				- this.yeOffset);
		XnYe exxy = transFrom(extent.maxy - this.xnOffset, extent.maxx
				- this.yeOffset);

		double spanH = exxy.y - sxxy.y;
		double spanV = exxy.x - sxxy.x;
		double CTSUnit = 1;

		// The longer span sets units per pixel; for example, spanH 2000 over 800 pixels gives 2.5.
		if (spanH > spanV) {
			CTSUnit = spanH / mapWidth;
		} else {
			CTSUnit = spanV / mapHeight;
		}
		this.mapScale = getScale(CTSUnit);
		this.mapLevel = getLevel(this.mapScale);

		this.tileWidth = this.tileSize * this.mapScale;
		this.tileHeight = this.tileSize * (this.mapScale * this.aspect);
		// One extra tile covers a view not aligned to tile edges: spanH 2000 with tiles 512 wide
		// gives ceil(2512 / 512) = 5 columns.
		this.numCols = (int) Math.ceil((spanH + tileWidth) / tileWidth);
		this.numRows = (int) Math.ceil((spanV + tileHeight) / tileHeight);

		this.startColIndex = (int) Math.floor((sxxy.y - this.minX) / tileWidth);
		this.startRowIndex = (int) Math.floor((exxy.x - this.minY) / tileHeight);
	}

	@Override
	public Point2D.Double[] getTileBound(int col, int row) {

		double XMIN = this.minX + col * tileWidth;
		double YMIN = this.minY + row * tileHeight;
		double XMAX = XMIN + tileWidth;
		double YMAX = YMIN + tileHeight;
		XnYe sxxy = transTo(YMIN, XMIN);
		XnYe exxy = transTo(YMIN, XMAX);
		XnYe sxxy2 = transTo(YMAX, XMIN);
		XnYe exxy2 = transTo(YMAX, XMAX);

		// Corners come back top-left, top-right, bottom-right, bottom-left in view coordinates,
		// with the offsets restored.
		return new Point2D.Double[] {
				new Point2D.Double(sxxy2.y + this.yeOffset, sxxy2.x
						+ this.xnOffset),
				new Point2D.Double(exxy2.y + this.yeOffset, exxy2.x
						+ this.xnOffset),
				new Point2D.Double(exxy.y + this.yeOffset, exxy.x
						+ this.xnOffset),
				new Point2D.Double(sxxy.y + this.yeOffset, sxxy.x
						+ this.xnOffset) };
	}

	@Override
	public String getImageChkedURL(int col, int row) {

		if (col < 0 || row < 0)
			return null;

		double XMIN = this.minX + col * tileWidth;
		double YMIN = this.minY + row * tileHeight;

		// Tiles whose lower-left corner reaches or passes the bounds' maximum get no URL.
		if (XMIN >= maxX || YMIN >= maxY)
			return null;

		StringBuilder sbURL = new StringBuilder(100);
		// Tiles are spread over servers by (col + row) mod their count, so 3 URLs with col 4 and
		// row 7 give index 2. Base URLs are prepended as they are, so any separator must be part
		// of them.
		int index = Math.abs((col + row) % baseURLs.length);
		if (index < 0)
			index = 0;
		sbURL.append(baseURLs[index]).append(mapLevel).append("/");
		sbURL.append(col).append("/").append(row).append(".").append(format);

		return sbURL.toString();
	}

	@Override
	public String getImageURL(int col, int row) {
		StringBuilder sbURL = new StringBuilder(100);
		int index = Math.abs((col + row) % baseURLs.length);
		if (index < 0)
			index = 0;
		sbURL.append(baseURLs[index]).append(mapLevel).append("/");
		sbURL.append(col).append("/").append(row).append(".").append(format);
		return sbURL.toString();
	}

	@Override
	protected int getLevel(double scale) {
		int index = 0;
		for (int i = 0; i < zoomScales.length; i++) {
			// Exact comparison works because getScale returns an element of zoomScales; any other
			// value maps to level 0.
			if (scale == zoomScales[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public double getScale(double scale) {
		if (scale > zoomScales[0])
			return zoomScales[0];

		if (scale < zoomScales[(zoomScales.length - 1)])
			return zoomScales[(zoomScales.length - 1)];

		int index = 0;
		for (int i = 0; i < zoomScales.length; i++) {
			index = i;
			if (scale == zoomScales[i])
				return scale;
			if (scale > zoomScales[i])
				break;
		}

		if (index == 0)
			return zoomScales[0];

		double min = zoomScales[(index - 1)];
		double max = zoomScales[index];

		// The larger neighbour wins only above the smaller scale plus a third of the gap. With
		// 1024, 512, 256, an input of 400 beats 256 + 256/3 ≈ 341.3 and gives 512, while 300 gives
		// 256.
		if (max + (min - max) / 3.0 < scale)
			index -= 1;

		return zoomScales[index];
	}

	@Override
	protected XnYe STM2TTM(double xn, double ye) {
		// Goes through latitude and longitude, with baseModel producing the tile-side coordinates.
		LatiLong gpxy = STM2TGP(xn, ye);
		return this.baseModel.GP2TM(gpxy.latitude, gpxy.longitude);
	}

	@Override
	protected XnYe SGP2TTM(double xn, double ye) {
		LatiLong gpxy = SGP2TGP(xn, ye);
		return this.baseModel.GP2TM(gpxy.latitude, gpxy.longitude);
	}

	@Override
	protected XnYe TTM2STM(double tmx, double tmy) {
		LatiLong gpxy = TTM2SGP(tmx, tmy);
		// The reverse direction projects with appModel instead.
		return this.appModel.GP2TM(gpxy.latitude, gpxy.longitude);
	}

	@Override
	protected LatiLong TTM2SGP(double xn, double ye) {
		LatiLong gpxy = this.baseModel.TM2GP(xn, ye);
		return TGP2SGP(gpxy.latitude, gpxy.longitude);
	}

}
