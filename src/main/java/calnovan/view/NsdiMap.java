/*
 * Supplies satellite JPEG tiles on a grid anchored at INDEX_BASE_POINT in a fixed WGS84 transverse
 * Mercator base system. initParam sets that base side and takes the app side from its argument.
 * reset turns the view envelope into base units and snaps the scale to one of scaleSteps. It then
 * stores the tile size, counts and start indices that getTileBound and getImageURL read, so it
 * must run before them. Conversions go through geographic coordinates, with a datum change only
 * when the ellipsoid names differ.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;

import java.awt.geom.Point2D;

public class NsdiMap extends OpenMap {
	
	private static final String[] satHosts = {
		"www.nsdi.go.kr/satdata", 
		"www.nsdi.go.kr/satdata",
		"www.nsdi.go.kr/satdata",
		"www.nsdi.go.kr/satdata"
	};
	
	public static final int STATIC_WIDTH = 256 ;
	public static final int STATIC_HEIGHT = 256 ;

	/**
	 * Origin of the tile grid in base units: column c starts at x = c * tileWidth - 30000 and row
	 * r at y = r * tileHeight - 60000.
	 */
	public static final Point2D.Double INDEX_BASE_POINT = new Point2D.Double(-30000,-60000);
	
	private static final double[] scaleSteps = {
		0.25, 0.5, 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048
	};

    private double tileWidth ;
    private double tileHeight ;		


	@Override
	public String getFormat() {
		return "jpg";
	}

	@Override
	public void initParam(GeoParam base, GeoParam app) {
		// The base argument is not read; the base side is set to this ellipsoid and Base, and both
		// models are rebuilt by ensureModel afterwards.
		baseEllipsoid = new Ellipsoid("WGS84", 6378137.0, 298.257222101) ;
		baseBase = new Base("tm127", 10, 500000.0, 200000.0, 38.0, 127.0, 1.0) ;

		appEllipsoid = app.ellipsoid;
		appBase = app.base ;					
		
		setXYOffset(app.xnOffset, app.yeOffset);		
		ensureModel();
	}

	@Override
	protected void ensureModel() {
		super.ensureModel() ;
	}

	
	
	@Override
	public void reset(int width, int height, Envelope wenv) {
		
		// 화면 소스 좌표 검색
		XnYe pt1 = transFrom(wenv.miny, wenv.minx);
		XnYe pt2 = transFrom(wenv.maxy, wenv.maxx);

		// Extents in base units; y of XnYe is the horizontal axis.
		double spanX = pt2.y - pt1.y;
		double spanY = pt2.x - pt1.x;
		double tileXCen = pt1.y + spanX/2;
		double tileYCen = pt1.x + spanY/2;
		Point2D.Double sbpt = new Point2D.Double(tileXCen - spanX/2, tileYCen - spanY/2);
		Point2D.Double ebpt = new Point2D.Double(tileXCen + spanX/2, tileYCen + spanY/2);
		
		// ScaleCtrl의 현재 스케일을 구한다.
		double scale ;
		// The longer span decides the scale, not the larger ratio: 2000 by 1000 units on 800 by
		// 600 pixels gives 2000 / 800 = 2.5 units per pixel.
		if (spanX > spanY) {
        	scale = spanX / width;
		} else {
        	scale = spanY / height;
		}
		// 2. 스케일을 가지고, 캐시 스케일을 찾는다.
		mapScale = getScale(scale);

		// 4. 해당 스케일을 이용해서 레이어 인덱스를 구한다.
		mapLevel = getLevel(mapScale);
		// 5. 캐시 스케일아 레이어 인덱스를 이용해서 현재 좌표계에서의 타일의 너비와 높이를 구한다.
        tileWidth = STATIC_WIDTH * mapScale;
        tileHeight = STATIC_HEIGHT * mapScale;
		
		// One tile more than the span needs, to cover a view that does not start on a tile edge:
		// spanX 1000 at mapScale 2 gives tileWidth 512 and ceil(1512 / 512) = 3 columns.
		numCols = (int)Math.ceil((spanX + tileWidth) / tileWidth);
		numRows = (int)Math.ceil((spanY + tileHeight) / tileHeight);
		
		double diffMinX = sbpt.x - INDEX_BASE_POINT.x;
		// The start row comes from the top edge ebpt.y, so the grid is numbered from the top of
		// the view and the layer counts rows down from it.
		double diffMinY = ebpt.y - INDEX_BASE_POINT.y;
        
        startColIndex = (int) Math.floor(diffMinX / tileWidth) ;
        startRowIndex = (int) Math.floor(diffMinY / tileHeight) ;
	}

	@Override
	public Point2D.Double[] getTileBound(int col, int row) {

		// The four corners are converted from base units to app coordinates and returned as
		// (horizontal, vertical) with the offsets added, starting at (minx, maxy) and going
		// through (maxx, maxy), (maxx, miny) and (minx, miny).
		double minx = col * tileWidth + INDEX_BASE_POINT.x ;
		double miny = row * tileHeight + INDEX_BASE_POINT.y;
		double maxx = minx + tileWidth ;
		double maxy = miny + tileHeight;
      
		XnYe lEn = transTo(miny, minx);
		XnYe uEn = transTo(miny, maxx);
		XnYe lSt = transTo(maxy, minx);
		XnYe uSt = transTo(maxy, maxx);

		Point2D.Double[] pts =  new Point2D.Double[4];
		pts[0] = new Point2D.Double(lSt.y + yeOffset, lSt.x + xnOffset);
		pts[1] = new Point2D.Double(uSt.y + yeOffset, uSt.x + xnOffset);
		pts[2] = new Point2D.Double(uEn.y + yeOffset, uEn.x + xnOffset);
		pts[3] = new Point2D.Double(lEn.y + yeOffset, lEn.x + xnOffset);
		return pts;
	}

	@Override
	public String getImageChkedURL(int col, int row) {
		return getImageURL(col, row) ;
	}

	@Override
	public String getImageURL(int col, int row) {
		StringBuilder sb = new StringBuilder(55);

		// The host is picked by column modulo 4, and the level in the path is one-based, so
		// mapLevel 0 becomes L1.
		int i = Math.abs(col % 4) ;
		if (i < 0) i = 0 ;
		sb.append("http://").append(satHosts[i]) ;
		
		sb.append("/L").append(mapLevel+1);
		sb.append("/").append(row).append("/").append(col);
		sb.append(".jpg") ;

		return sb.toString() ;		
	}

	@Override
	protected int getLevel(double scale) {
        // Returns the index of the first step not below scale, so a value from getScale matches
        // exactly: 4 gives index 4. Anything above 2048 falls back to 0.
        for (int i = 0; i < 14; i++) {
            if (scale <= scaleSteps[i]) {
            	if (i < 0) i = 0 ;
                return i;
            }
        }
        return 0;
	}
	
	@Override
	public double getScale(double scale) {

		if ( scale < scaleSteps[0] ) {
			return scaleSteps[0] ;
		}
		
		if ( scale > scaleSteps[13] ) {
			return scaleSteps[13] ;
		}

		int j = 0;
		for (int i = 0; i < 14; i++) {
			j=i;
			if (scale == scaleSteps[i]) {
				return scale;
			} else if (scale < scaleSteps[i]) {
				break;
			}
		}		
		
		if ( j > 13 ) {
			j = 13 ;
		}

		// The result is the next step up, or the one above that when scale lies in the upper third
		// of the gap. For 3, between 2 and 4, the threshold is 3.33, so it stays at 4, while 3.5
		// moves on to 8. The early returns keep j at 1 or more here.
		double ss = scaleSteps[j - 1];
		double es = scaleSteps[j];
		// 상위 스케일의 1/3 구간 안이면 한 단계 더 올린다.
		if (es - (es-ss) / 3 <= scale && j < 13) {
			j++ ;
		}

		if (scaleSteps[j] < scaleSteps[0]) {
			return scaleSteps[0] ;
		}

		return scaleSteps[j];
	}

	@Override
	protected XnYe STM2TTM(double x, double y) {
		LatiLong p1 = STM2TGP(x, y);
		return baseModel.GP2TM(p1.latitude, p1.longitude);
	}
	
	@Override
	protected XnYe SGP2TTM(double lat, double lon) {
		LatiLong p1 = SGP2TGP(lat, lon);
		return baseModel.GP2TM(p1.latitude, p1.longitude);
	}	

	@Override
	protected XnYe TTM2STM(double x, double y) {
		LatiLong p1 = TTM2SGP(x, y);
		return appModel.GP2TM(p1.latitude, p1.longitude);
	}

	@Override
	protected LatiLong TTM2SGP(double x, double y) {
		LatiLong p1 = baseModel.TM2GP(x,y);
		return TGP2SGP(p1.latitude, p1.longitude);
	}

	
}
