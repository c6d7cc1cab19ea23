/*
 * Maps a view extent onto a tile grid anchored at the top-left corner (minx, maxy), with rows
 * counting downward and zoom scales halving from a first scale. reset snaps the view's units per
 * pixel to a level, stores the view's first tile as tileIndex and sizes the grid with spare tiles.
 * getTileBound and getImageURL take a column and row relative to that tile, so reset must run
 * before them. getImageURL reuses the urlBuilder field across calls.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * This class is a WMTS implementation.
 */
public class WmtsMap extends OpenMap {

	private int tileSize = 256;
	private double originX, originY;

	/**
	 * Absolute column and row of the tile holding the view's left and top edges; it is added to
	 * the relative indices.
	 */
	private Point tileIndex;
	private double[] zoomScales;
	private String[] baseURLs;
	private String format;
	private StringBuilder urlBuilder = new StringBuilder(100);

	public WmtsMap() {
		super();
	}

	@Override
	public void setMapSize(double minx, double miny, double maxx, double maxy,
			int tileSize) {
		this.originX = minx;
		this.originY = maxy;
		this.tileSize = tileSize;
	}

	@Override
	public void setZoomScale(double firstZoomScale, int zoomcount) {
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
		XnYe sxxy = transFrom(extent.miny - this.xnOffset, extent.minx
				- this.yeOffset);
		XnYe exxy = transFrom(extent.maxy - this.xnOffset, extent.maxx
				- this.yeOffset);

		double spanH = exxy.y - sxxy.y;
		double spanV = exxy.x - sxxy.x;
		double CTSUnit;
		if (spanH > spanV) {
			CTSUnit = spanH / mapWidth;
		} else {
			CTSUnit = spanV / mapHeight;
		}
		this.mapScale = getScale(CTSUnit);
		this.mapLevel = getLevel(this.mapScale);

		int sXIndex = (int) Math.floor((sxxy.y - this.originX) / (tileSize * this.mapScale));
		// Rows count down from originY: with tiles of 1024 units and the top edge 3000 below the
		// origin, the row is floor(2.93) = 2.
		int sYIndex = (int) Math.floor((this.originY - exxy.x) / (tileSize * this.mapScale));
		this.tileIndex = new Point(sXIndex, sYIndex);

		double ssize = tileSize * this.mapScale;
		int eXIndex = (int) Math.ceil(spanH / (tileSize * this.mapScale));
		int eYIndex = (int) Math.ceil(spanV / (tileSize * this.mapScale));

		// Adds one spare tile, or two when the last covering tile overhangs by less than a third.
		// With ssize 1024, spanH 3000 needs 3 tiles with 72 units over, giving 5 columns; spanH
		// 2500 leaves 572 over, giving 4.
		this.numCols = ((eXIndex * ssize) - spanH < (ssize / 3) ? eXIndex + 2
				: eXIndex + 1);
		this.numRows = ((eYIndex * ssize) - spanV < (ssize / 3) ? eYIndex + 2
				: eYIndex + 1);

	}

	@Override
	public Point2D.Double[] getTileBound(int col, int row) {
		row += tileIndex.y;
		col += tileIndex.x;

		// Negative absolute indices lie left of or above the origin and have no tile.
		if (col < 0 || row < 0)
			return null;

		double ssize = tileSize * this.mapScale;

		double XMIN = this.originX + col * ssize;
		// YMAX steps down from the origin, and the corners come back top-left, top-right,
		// bottom-right, bottom-left.
		double YMAX = this.originY - row * ssize;
		double XMAX = XMIN + ssize;
		double YMIN = YMAX - ssize;

		XnYe sxxy = transTo(YMIN, XMIN);
		XnYe exxy = transTo(YMIN, XMAX);
		XnYe sxxy2 = transTo(YMAX, XMIN);
		XnYe exxy2 = transTo(YMAX, XMAX);

		Point2D.Double[] vertexs = new Point2D.Double[4];
		vertexs[0] = new Point2D.Double(sxxy2.y + this.yeOffset, sxxy2.x
				+ this.xnOffset);
		vertexs[1] = new Point2D.Double(exxy2.y + this.yeOffset, exxy2.x
				+ this.xnOffset);
		vertexs[2] = new Point2D.Double(exxy.y + this.yeOffset, exxy.x
				+ this.xnOffset);
		vertexs[3] = new Point2D.Double(sxxy.y + this.yeOffset, sxxy.x
				+ this.xnOffset);
		return vertexs;
	}

	@Override
	public String getImageChkedURL(int col, int row) {
		// Gives the same URL as getImageURL; only negative indices are rejected.
		return getImageURL(col, row);
	}

	@Override
	public String getImageURL(int col, int row) {
		row += tileIndex.y;
		col += tileIndex.x;

		if (col < 0 || row < 0)
			return null;

		urlBuilder.setLength(0);
		// server is chosen by the requested (unshifted) column
		int index = Math.abs((col - tileIndex.x) % this.baseURLs.length);
		if (index < 0)
			index = 0;
		// Addresses put the row before the column: level 5, row 10, col 7 yields base + "5/10/7."
		// + format.
		urlBuilder.append(baseURLs[index]).append(mapLevel).append("/");
		urlBuilder.append(row).append("/").append(col).append(".")
				.append(format);
		return urlBuilder.toString();
	}

	@Override
	protected int getLevel(double scale) {
		int index = 0;
		for (int i = 0; i < zoomScales.length; i++) {
			// Exact match works because getScale returns an element of zoomScales; other values
			// give level 0.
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

		// With scales 8, 4, 2, 1, an input of 3 exceeds 2 + 2/3 ≈ 2.67 and snaps to 4, while 2.5
		// snaps to 2.
		if (max + (min - max) / 3.0 < scale)
			index -= 1;

		return zoomScales[index];
	}

	@Override
	protected XnYe STM2TTM(double xn, double ye) {
		// Converts through latitude and longitude, projecting with baseModel.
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
		// The reverse conversion projects with appModel.
		return this.appModel.GP2TM(gpxy.latitude, gpxy.longitude);
	}

	@Override
	protected LatiLong TTM2SGP(double xn, double ye) {
		LatiLong gpxy = this.baseModel.TM2GP(xn, ye);
		return TGP2SGP(gpxy.latitude, gpxy.longitude);
	}

}
