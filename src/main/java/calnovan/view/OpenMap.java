/*
 * Base for tile providers that map between the application's coordinate system (app) and the tile
 * service's (base). Each side has an ellipsoid and a Base, which ensureModel turns into GeoModel
 * projections, so both sides must be set before any conversion. A subclass's reset fills the
 * level, scale and grid fields the getters return. transTo and transFrom choose the geographic or
 * projected path by appBase.mode, and datum changes pass through earth-centred coordinates and
 * ctr.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.CTR;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoModel;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.MBCTR;
import calnovan.io.geotrans.XnYe;
import calnovan.utils.StrUtil;

import java.awt.geom.Point2D;

public abstract class OpenMap {
	
	protected GeoModel appModel;
	protected GeoModel baseModel;
	
	protected CTR ctr = new MBCTR();

	protected Ellipsoid  baseEllipsoid;
	protected Base baseBase;
	
	protected String version;
	
	protected Ellipsoid  appEllipsoid;
	protected Base appBase;
	
	protected double xnOffset;
	protected double yeOffset;
	
	
	protected int mapLevel;
	protected double mapScale;
	
	protected int numCols;     // 그려줘야 할 타일의 x 카운트
	protected int numRows;     // 그려줘야 할 타일의 y 카운트    
	protected int startColIndex; // 타일의 시작 X 위치
	protected int startRowIndex; // 타일의 시작 Y 위치		
	

	/**
	 * Default does nothing; subclasses may override.
	 */
	public void setMapSize(double minx, double miny, double maxx, double maxy, int tileSize) {
	}

	public void setZoomScale(double firstZoomScale, int zoomcount) {
	}	
	
	public void setBaseURL(String[] urls) {
	}

	public void setFormat(String fmt) {
	}

	public abstract String getFormat();
	
	public void initParam(GeoParam base, GeoParam app) {
		baseEllipsoid = base.ellipsoid;
		baseBase = base.base ;
		
		appEllipsoid = app.ellipsoid;
		appBase = app.base ;
		
		setXYOffset(app.xnOffset, app.yeOffset);
		
		ensureModel();
	}
	
	protected void ensureModel() {
			// Both models are rebuilt on every call, so each ellipsoid and Base must already be
			// set or this throws NullPointerException.
			baseModel = new GeoModel(baseEllipsoid.A, baseEllipsoid.F, baseBase.xn, baseBase.ye, baseBase.lat, baseBase.lon, baseBase.sf);
			appModel = new GeoModel(appEllipsoid.A, appEllipsoid.F, appBase.xn, appBase.ye, appBase.lat, appBase.lon, appBase.sf);
	}
	
	/**
	 * Keeps the current version when StrUtil.isEmpty reports the argument empty.
	 */
	public void setBaseMapVersion(String version) {
		if (!StrUtil.isEmpty(version)) {
			this.version = version ;
		}
	}
	
	public void setAppParam(Ellipsoid ellipsoid, Base base) {
		this.appEllipsoid = ellipsoid ;
		this.appBase = base ;
		
		ensureModel();
	}
	
	public void setBaseParam(Ellipsoid ellipsoid, Base base) {
		this.baseEllipsoid = ellipsoid ;
		this.baseBase = base ;
		
		ensureModel();
	}
	
	public void setXYOffset(double xnOffset, double yeOffsset) {
		this.xnOffset = xnOffset;
		this.yeOffset = yeOffsset;
	}
	
	public double getXnOffset() {
		return xnOffset;
	}

	public double getYeOffset() {
		return yeOffset;
	}	

	public abstract void reset(int width, int height, Envelope wenv);
	public abstract Point2D.Double[] getTileBound(int col, int row);
	public abstract String getImageChkedURL(int col, int row);
	public abstract String getImageURL(int col, int row);
	protected abstract double getScale(double screenScale);
	protected abstract int getLevel(double mapScale);
	


	public double getMapScale() {
		return mapScale;
	}
	
	public int getMapLevel() {
		return mapLevel;
	}
	
	public int getCols() {
		return numCols;
	}
	
	public int getRows() {
		return numRows;
	}
	
	public int getStartCol() {
		return startColIndex;
	}
	
	public int getStartRow() {
		return startRowIndex;    	
	}

	
	/**
	 * Turns a base projected point into app coordinates. In mode 11 the result holds latitude in x
	 * and longitude in y, not projected values.
	 */
	protected XnYe transTo(double sy, double sx) {
		// 11: 경위도 좌표 모드
		if (appBase.mode == 11) {
			LatiLong p1 = TTM2SGP(sy, sx);
			return new XnYe(p1.latitude, p1.longitude);    		
		} else {
			return TTM2STM(sy, sx) ;
		}
	}
	
	protected abstract LatiLong TTM2SGP(double sy, double sx);
	protected abstract XnYe TTM2STM(double sy, double sx);

	/**
	 * Inverse direction of transTo: app coordinates, geographic in mode 11, to base projected
	 * units.
	 */
	protected XnYe transFrom(double py, double px) {
		if (appBase.mode == 11) {
			return SGP2TTM(py, px);
		} else {
			return STM2TTM(py, px);
		}
	}	

	protected abstract XnYe SGP2TTM(double lat, double lon);	
	protected abstract XnYe STM2TTM(double py, double px);

	protected LatiLong STM2TGP(double py, double px) {
		LatiLong p1 = appModel.TM2GP(py, px);
		
		return SGP2TGP(p1.latitude, p1.longitude);    	
	}

	
	protected LatiLong SGP2TGP(double lat, double lon) {
		// The same ellipsoid name, ignoring case, means no datum shift, and the point is returned
		// unchanged.
		if (baseEllipsoid.name.equalsIgnoreCase(appEllipsoid.name)) {
			return new LatiLong(lat, lon);
		}
		
		XnYe pt1 = null;
		
		// Otherwise the point goes to earth-centred coordinates at height 0 on the app ellipsoid,
		// is shifted by ctr, and comes back on the base ellipsoid. The direction of the shift
		// depends on whether the base ellipsoid name contains WGS or GRS.
		if (baseEllipsoid.name.toUpperCase().contains("WGS") ||
    			baseEllipsoid.name.toUpperCase().contains("GRS")) {
    		pt1 = appModel.GP2CTR(lat, lon, 0);
    		pt1 = ctr.CTR2WCTR(pt1.x, pt1.y, pt1.z);
    		return baseModel.CTR2GP(pt1.x, pt1.y, pt1.z);
    	} else {
    		pt1 = appModel.GP2CTR(lat, lon, 0);
    		pt1 = ctr.WCTR2CTR(pt1.x, pt1.y, pt1.z);
    		return baseModel.CTR2GP(pt1.x, pt1.y, pt1.z);
    	}
	}
	
	protected LatiLong TGP2SGP(double lat, double lon) {
		// Mirror of SGP2TGP from base to app, with each branch making the opposite ctr call.
		if (baseEllipsoid.name.equalsIgnoreCase(appEllipsoid.name)) {
			return new LatiLong(lat, lon);
		}
		
		XnYe pt1 = null ;
		if (baseEllipsoid.name.toUpperCase().contains("WGS") || 
				baseEllipsoid.name.toUpperCase().contains("GRS")) {
			pt1 = baseModel.GP2CTR(lat, lon, 0);
			pt1 = ctr.WCTR2CTR(pt1.x, pt1.y, pt1.z);
			return appModel.CTR2GP(pt1.x, pt1.y, pt1.z);
		} else {
			pt1 = baseModel.GP2CTR(lat, lon, 0);
			pt1 = ctr.CTR2WCTR(pt1.x, pt1.y, pt1.z);
			return appModel.CTR2GP(pt1.x, pt1.y, pt1.z);
		}
		
	}	
	
}
