/*
 * Provides a background map built from numbered square tiles on a web tile service. reset turns an
 * application envelope into tile TM coordinates, picks the nearest supported scale, and works out
 * the tile grid (start column and row, number of columns and rows). getTileBound maps a tile index
 * back to application coordinates, and getImageURL builds the tile's address. Tile TM coordinates
 * are base-model TM values multiplied by 2.5 and shifted by INDEX_BASE_POINT; initParam must run
 * before reset so the coordinate models exist.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;
import calnovan.utils.StrUtil;

import java.awt.geom.Point2D;

/**
 * <strong> Public </strong> 다음 지도 타일 배경지도<BR>
 */
public class DaumMap extends OpenMap {

	
    /**
     * Tiles are spread over these hosts by column index; setBaseMapVersion can swap in
     * psHostPaths.
     */
    private static final String[] defaultHosts = new String[] {
      "s0.maps.daum-img.net", "s1.maps.daum-img.net",
      "s2.maps.daum-img.net", "s3.maps.daum-img.net"
    };
    
	private static final String[] psHostPaths = new String[] {
	      "ps0.maps.daum-img.net/map/image/G03/ps/",
	      "ps1.maps.daum-img.net/map/image/G03/ps/",
	      "ps2.maps.daum-img.net/map/image/G03/ps/",
	      "ps3.maps.daum-img.net/map/image/G03/ps/"
	    };
	    
      /**
       * Tile size in pixels; one tile spans 256 times mapScale in tile TM units.
       */
      public static final int STATIC_WIDTH = 256;
      public static final int STATIC_HEIGHT = 256;
      
       /* daum  start */
        public static final Point2D.Double INDEX_BASE_POINT = new Point2D.Double(75000,150000);
        
        // 스케일 종류
        protected static final double []  MAP_SCALE =
        	{0.3125, 0.625,1.25,2.5,5,10,20,40,80,160,320,640,1280,2560,5120};
        
        /**
         * Set by reset and read by getTileBound, so reset must run first.
         */
        private double tileWidth;
        private double tileHeight;
        
        private String[] hosts = defaultHosts;
        /**
         * When true the version is a path segment of the URL; otherwise it goes in a "?v=" query
         * parameter.
         */
        private boolean  versionInPath=false;
        
	public DaumMap() {
		this.version = "131210";	
	}
	
	public String getFormat() {
		return "jpg";
	}
	
	
	/**
	 * Empty versions are ignored; a 4-character version switches to psHostPaths, whose entries end
	 * in "/", so the version is appended right after them.
	 */
	public void setBaseMapVersion(String version){
		if(StrUtil.isEmpty(version)) return;
		this.version = version;
		
		if(this.version.length() == 4 )
		try{
			hosts = DaumMap.psHostPaths;
			this.versionInPath = true;
		}catch(Exception ignore){
			versionInPath = false;
		};
		
	}
	
	
	/**
	 * The base side is fixed to GRS80 and a fixed TM projection; only the application side comes
	 * from appParam.
	 */
	public void initParam(GeoParam baseParam,GeoParam appParam ){
            
		
		this.baseEllipsoid  = new Ellipsoid("GRS80", 6378137.0000000, 298.257222101);
		this.baseBase = new Base("5181", 10, 500000.000000000000, 200000.000000000000, 38.000000000000,127.000000000000, 1.000000000000);
                
                this.appEllipsoid = appParam.ellipsoid;
                this.appBase = appParam.base;
                
                setXYOffset(appParam.xnOffset,appParam.yeOffset);
                // Runs last, after both ellipsoid/base pairs and the offsets are in place.
                ensureModel();
		
	}
	
	
	protected void ensureModel(){
		super.ensureModel();
	}
	
	
	public void reset(int eWidth, int eHeight, Envelope env){

		// Adjust EnvelopeFriom Application to GeogMath
		double minX = env.miny - this.xnOffset;
		// Axes swap here: the envelope's y is paired with xnOffset and its x with yeOffset, so
		// minX below holds the envelope's y.
		double minY = env.minx - this.yeOffset;
		
		double maxX = env.maxy - this.xnOffset;
		double maxY = env.maxx - this.yeOffset;
		
		
		XnYe STM= transFrom(minX,minY);
		XnYe ETM= transFrom(maxX,maxY);
		
		double stepWidth = 0;
		double stepHeight= 0;
		
		// stepHeight is the extent along the tile y axis and stepWidth along the tile x axis.
		stepHeight = (ETM.y - STM.y);
		stepWidth  = (ETM.x - STM.x);
		
		double reqSc;
		
		// The larger extent is divided by a screen size in pixels to get the units per pixel that
		// getScale snaps to a table value.
		if(stepHeight>stepWidth){
			reqSc = stepHeight / eWidth;
		}else{
			reqSc = stepWidth / eHeight;
		}

		mapScale = getScale(reqSc);
		mapLevel = getLevel(mapScale);
		
		// One tile spans 256 pixels times mapScale units; at scale 2.5 that is 640.
		this.tileWidth = STATIC_WIDTH * mapScale;
		this.tileHeight= STATIC_HEIGHT* mapScale;
		
		// Adds one tile before rounding up to cover partly visible tiles; e.g. stepHeight 1000
		// with tileWidth 640 gives ceil(1640/640) = 3 columns.
		numCols = (int)Math.ceil((stepHeight+this.tileWidth)/this.tileWidth);
		numRows = (int)Math.ceil((stepWidth +this.tileHeight)/this.tileHeight);
		
		double x = STM.y + stepHeight / 2.0;
		double y = STM.x + stepWidth /  2.0;
		
		// Adds INDEX_BASE_POINT to move into tile index space; getTileBound subtracts it again, so
		// the two stay inverse.
		double ulX = x - stepHeight/2 + INDEX_BASE_POINT.x;
		double ulY = y + stepWidth /2 + INDEX_BASE_POINT.y;
		
		// floor also works for negative coordinates, giving the tile that contains the corner.
		startColIndex = (int)Math.floor(ulX/this.tileWidth);
		startRowIndex = (int)Math.floor(ulY/this.tileHeight);
		
	}
	
	
	public Point2D.Double[] getTileBound(int colIndex,int rowIndex){
    	
		// Corners in tile TM units; transTo takes y first, so each call below passes the y value,
		// then the x value.
		double sx = this.tileWidth *colIndex  - INDEX_BASE_POINT.x;
		double sy = this.tileHeight*rowIndex  - INDEX_BASE_POINT.y;
		double ex = sx + this.tileWidth ;
		double ey = sy + this.tileHeight;
		
		// SW
		XnYe SW = transTo(sy,sx);
		// SE
		XnYe SE = transTo(sy,ex);
		// NW
		XnYe NW = transTo(ey,sx);
		// NE
		XnYe NE = transTo(ey,ex);
		
    	// Corners come back as NW, NE, SE, SW, with axes swapped back and offsets added to match
    	// the application envelope used by reset.
    	return 	new Point2D.Double[] {
    			new Point2D.Double(NW.y +yeOffset+0.0 , NW.x +xnOffset+0.0),
    			new Point2D.Double(NE.y +yeOffset+0.0 , NE.x +xnOffset+0.0),
    			new Point2D.Double(SE.y +yeOffset+0.0 , SE.x +xnOffset+0.0),
    			new Point2D.Double(SW.y +yeOffset+0.0 , SW.x +xnOffset+0.0)
    	};
			
	}

	
	public String getImageChkedURL(int colIndex,int rowIndex){
		return getImageURL(colIndex,rowIndex);
	}
	
	public String getImageURL(int colIndex,int rowIndex){
		// abs of the remainder keeps negative columns in range: -5 % 4 is -1, giving host 1.
		int hostIndex = Math.abs(colIndex % hosts.length);
		if (hostIndex < 0)
			hostIndex = 0;

		StringBuilder baseURL = new StringBuilder(100);
		
		baseURL.append("http://").append(hosts[hostIndex]);
		
		if(this.versionInPath)
			baseURL.append(this.version);
		
		baseURL.append("/L").append(this.mapLevel);
		baseURL.append("/").append(rowIndex).append("/").append(colIndex);
		baseURL.append(".jpg");
		if( ! this.versionInPath)
			baseURL.append("?v=").append(this.version);
		return baseURL.toString();
	}

	
	/**
	 * Finds the exact table index of a scale; since getScale returns table values, this matches
	 * for its results, and anything else falls back to level 0.
	 */
	protected int getLevel(double givenScale){
		int rValue = -1;
		
		for(int i=0; i< DaumMap.MAP_SCALE.length; i++){
			if(givenScale == DaumMap.MAP_SCALE[i]){
				rValue = i;
				break;
			}
		}
		
		if( rValue < 0 ) rValue = 0;
		return rValue;
	}
	
	
	
	/**
	 * Snaps a requested units-per-pixel value to a table entry: outside the table it clamps to the
	 * ends; between two entries it picks the lower one only within the first third of the gap.
	 * E.g. 3 lies between 2.5 and 5; 3 is below 2.5 + 2.5/3 = 3.33, so 2.5 is returned, while 4
	 * gives 5.
	 */
	protected double getScale(double givenScale){
		// 해당 Scale이 Daum scale 과 일치하는지?
		
		double rValue = -1;
		
		if(givenScale <= DaumMap.MAP_SCALE[0]){
			return DaumMap.MAP_SCALE[0];
		}
		if(givenScale >= DaumMap.MAP_SCALE[DaumMap.MAP_SCALE.length-1]){
			return DaumMap.MAP_SCALE[DaumMap.MAP_SCALE.length-1];
		}
		
		int i = 0;
		for( i=0; i<DaumMap.MAP_SCALE.length; i++){
			if(givenScale == DaumMap.MAP_SCALE[i]) return givenScale;
			if(givenScale < DaumMap.MAP_SCALE[i]) break;
		}
		
		// Here i points to the first entry above givenScale and i-1 to the one below; the clamps
		// above keep i between 1 and the last index.
		rValue = DaumMap.MAP_SCALE[i-1];
		if( givenScale < rValue + (DaumMap.MAP_SCALE[i]-rValue)/3 ) i--;
			
		if(DaumMap.MAP_SCALE[i] < DaumMap.MAP_SCALE[0])
			return DaumMap.MAP_SCALE[0];
	
		return DaumMap.MAP_SCALE[i];
	
	}
	
	
	/**
	 * Goes through STM2TGP to latitude/longitude, then into scaled tile TM on the base model.
	 */
	protected XnYe STM2TTM(double x, double y){	
		LatiLong LLSTM = STM2TGP(x,y);
		return toScaledTm(LLSTM.latitude, LLSTM.longitude);
	}
	
	
	protected XnYe SGP2TTM(double Latitude,double Longitude){
		LatiLong LLSGP = SGP2TGP(Latitude, Longitude);
		return toScaledTm(LLSGP.latitude, LLSGP.longitude);
	}
	
	
	private XnYe toScaledTm(double latitude,double longitude){
		XnYe ttm = baseModel.GP2TM(latitude, longitude);
		// Tile TM is base-model TM scaled by 2.5; TTM2SGP divides by the same factor to invert it.
		ttm.x*=2.5d;
		ttm.y*=2.5d;
		return ttm;				
	}
	
	
	// TTM -> STM
	protected XnYe TTM2STM(double x,double y){
		// Reverse path: tile TM to latitude/longitude through TTM2SGP, then to application TM.
		LatiLong LLTSGP = TTM2SGP(x,y);
		return appModel.GP2TM(LLTSGP.latitude, LLTSGP.longitude);
	}
	
	
	// TTM -> SGP
	protected LatiLong TTM2SGP(double x,double y){
		
			x /=2.5d;
			y /=2.5d;
			
			LatiLong tgp = baseModel.TM2GP(x,y);
			return TGP2SGP(tgp.latitude, tgp.longitude); 
	}

}
