/*
 * Tile model for a service with fixed zoom scales. It sets its own base projection, chooses the
 * nearest supported scale for a view, works out which 256-pixel tiles cover that view, builds tile
 * URLs, and maps each tile back to application coordinates. reset must run before getTileBound and
 * getImageURL, because it sets mapScale, mapLevel, the start indices and the grid counts they
 * read. Coordinates go between systems through transFrom/transTo, with the xn/ye offsets removed
 * on the way in and added back on the way out.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.LatiLong;
import calnovan.io.geotrans.XnYe;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;

public class NaverMap extends OpenMap{
  /**
   * Tiles per low-level directory and low-level directories per high-level directory, used to
   * build URL paths.
   */
  protected static final int DIR_LOW_COUNT = 64;//256/4;
  protected static final int DIR_HIGH_COUNT = 16;//256/16;
  
  private static final String[] tileHosts = {
    "satimg1.map.naver.com/base/",
    "satimg2.map.naver.com/base/",
    "satimg3.map.naver.com/base/",
    "satimg4.map.naver.com/base/",
  };
  
  /**
   * Supported scales, each double the one before; a scale's level is its index + 1, so 1/20480 is
   * level 1 and 1/2.5 is level 14.
   */
  protected static final double[] SCALES = new double[]{
    1/20480.0, 1/10240.0, 1/5120.0, 1/2560.0, 1/1280.0, 1/640.0, 1/320.0,
    1/160.0, 1/80.0, 1/40.0, 1/20.0, 1/10.0, 1/5.0, 1/2.5};
  
  private double grid_width;
  private double grid_height;
  
  public NaverMap(){
    this.version = "1.40";
  }
  
  @Override
  public String getFormat(){
    return "jpg";
  }
  
  @Override
  public void initParam(GeoParam baseParam, GeoParam appParam){
    // baseParam is ignored; the base ellipsoid and projection are always these fixed values.
    baseEllipsoid = new Ellipsoid("GRS80", 6378137, 298.257222101);
    baseBase = new Base("utmk", 10, 2000000, 1000000, 38, 127.5, 0.9996);

    appEllipsoid = appParam.ellipsoid;
    appBase = appParam.base;

    setXYOffset(appParam.xnOffset, appParam.yeOffset);
    
    // Called last, once both sides' ellipsoid and base are set.
    ensureModel();
  }//end initParam...
  
  @Override
  public void reset(int w, int h, Envelope env){
    // Envelope y is passed as xn and x as ye, with the offsets removed first.
    XnYe minPoint = transFrom(env.miny-xnOffset, env.minx-yeOffset);
    XnYe maxPoint = transFrom(env.maxy-xnOffset, env.maxx-yeOffset);
    
    double diff_y = maxPoint.y - minPoint.y;
    double diff_x = maxPoint.x - minPoint.x;

    // The span per pixel is inverted, and mapScale becomes the nearest supported scale to it.
    double pixel_res = (diff_y>diff_x)?(diff_y/w):(diff_x/h);

    this.mapScale = getScale(1/pixel_res);
    this.mapLevel = getLevel(mapScale);

    //Naver Coordinate to Screen Coordinate..
    Point2D.Double scr1 = scaleFromOrigin(new Point2D.Double(minPoint.y, maxPoint.x), mapScale);
    // scr1 takes min ye and max xn; scr2 takes max ye and min xn, so the height is scr1.y -
    // scr2.y.
    Point2D.Double scr2 = scaleFromOrigin(new Point2D.Double(maxPoint.y, minPoint.x), mapScale);
    
    grid_width = scr2.x - scr1.x;
    grid_height = scr1.y - scr2.y;
    
    // One extra tile covers partial tiles at both edges: a grid width of 600 gives ceil(856/256) =
    // 4 columns.
    numCols = (int)Math.ceil((grid_width+256.0)/256.0);
    numRows = (int)Math.ceil((grid_height+256.0)/256.0);
    
    startColIndex = (int)Math.floor(scr1.x/256.0);
    startRowIndex = (int)Math.floor(scr1.y/256.0);
  }//end reset...
  
  @Override
  public Point2D.Double[] getTileBound(int col, int row){
    // Rows count downward from startRowIndex, and <<8 multiplies by the 256-pixel tile size.
    int col_minus = col - startColIndex;
    int row_minus = startRowIndex - row;
    
    double xMargin = startColIndex << 8;
    double yMargin = startRowIndex << 8;

    double scr1_x = xMargin + (col_minus << 8);
    double scr1_y = yMargin - (row_minus << 8);
    
    double scr2_x = scr1_x + 256.0;
    double scr2_y = scr1_y + 256.0;
    
    // Reverses scaleFromOrigin: divides by the scale and adds the fixed origin back.
    scr1_x = scr1_x / this.mapScale + 340901120.0;
    scr1_y = scr1_y / this.mapScale + 141928960.0;
    scr2_x = scr2_x / this.mapScale + 340901120.0;
    scr2_y = scr2_y / this.mapScale + 141928960.0;
    
    XnYe leftTop = transTo(scr2_y, scr1_x);
    XnYe rightTop = transTo(scr2_y, scr2_x);
    XnYe rightBottom = transTo(scr1_y, scr2_x);
    XnYe leftBottom = transTo(scr1_y, scr1_x);

    // Corners are returned in the order leftTop, rightTop, rightBottom, leftBottom, as (ye, xn)
    // with the offsets added back.
    return new Point2D.Double[]{
        new Point2D.Double(leftTop.y+yeOffset, leftTop.x+xnOffset),
        new Point2D.Double(rightTop.y+yeOffset, rightTop.x+xnOffset),
        new Point2D.Double(rightBottom.y+yeOffset, rightBottom.x+xnOffset),
        new Point2D.Double(leftBottom.y+yeOffset, leftBottom.x+xnOffset)
    };
  }//end getTileBound...
  
  /**
   * Shifts by a fixed origin and multiplies by the scale; getTileBound applies the exact inverse.
   */
  private static Point2D.Double scaleFromOrigin(Point2D.Double pt, double scale){
    double x = (pt.x - 340901120.0)*scale;
    double y = (pt.y - 141928960.0)*scale;
    
    return new Point2D.Double(x,y);
  }//end scaleFromOrigin..

  @Override
  public String getImageChkedURL(int col, int row){
    // No separate availability check; the plain tile URL is returned.
    return getImageURL(col, row);
  }//end getImageChkedURL...
  
  @Override
  public String getImageURL(int col, int row){
  	StringBuilder sbuf = new StringBuilder(100);
  
  	int rmod = 0;
  	if( (rmod=(col+row)%4) < 0) rmod = 0;
  
  	sbuf.append("http://").append(tileHosts[rmod]);
  	
  	sbuf.append(version).append("/");
  	
  	int dirCol = (int)Math.floor(col / DIR_LOW_COUNT);
  	int dirRow = (int)Math.floor(row / DIR_LOW_COUNT);
  	
  	int rdirCol = (int)Math.floor(dirCol / DIR_HIGH_COUNT);
  	int rdirRow = (int)Math.floor(dirRow / DIR_HIGH_COUNT);
  	
  	sbuf.append(format(mapLevel, "00")).append("/");

  	sbuf.append(format(rdirCol, "00000")).append("-");
  	sbuf.append(format(rdirRow, "00000")).append("/");

  	sbuf.append(format(dirCol, "00000")).append("-");
  	sbuf.append(format(dirRow, "00000")).append("/");

  	sbuf.append(format(col, "00000")).append("-");
  	sbuf.append(format(row, "00000"));
  
  	sbuf.append(".jpg");
  	
  	return sbuf.toString();
  }//end getImageURL...

	/**
	 * Zero-pads to the pattern's width, so format(7,"00000") gives "00007".
	 */
	protected String format(int num, String pattern){
		DecimalFormat formatter = new DecimalFormat(pattern);
		return formatter.format(num);
	}
  
  /**
   * get Level from a scale.
   *
   */
  @Override
  protected int getLevel(double scale){
    // Needs an exact match, so it works with values from getScale, which always returns a SCALES
    // entry; any other value gives level 1.
    for(int i=0; i<SCALES.length; i++){
      if(scale == SCALES[i]) return i+1;
    }
    
    return 1;
  }//end getLevel...

  /** get nearest supported scale from a scale.
   *
   */
  @Override
  public double getScale(double scale){
    // Values outside the table are clamped to its first or last entry.
    if(scale <= SCALES[0]) return SCALES[0];
    if(scale >= SCALES[SCALES.length-1]) return SCALES[SCALES.length-1];
    
    // Finds the first entry above the scale, then picks it or its predecessor by the midpoint. For
    // 1/3000: the bracket is 1/5120..1/2560, the midpoint is about 0.000293, and 0.000333 is above
    // it, so the result is 1/2560.
    int pos=0;
    for(int i=0; i<SCALES.length; i++){
      pos = i;
      if(scale == SCALES[i]) return scale;
      if(scale < SCALES[i]){
        break;
      }
    }
    
    double tval = SCALES[pos-1];
    
    if(scale < tval+(SCALES[pos]-tval)/2) --pos;
    
    if(pos < 0) pos = 0;
    if(pos > SCALES.length-1) pos = SCALES.length-1;
    
    return SCALES[pos];
  }//end.

  @Override
  protected XnYe STM2TTM(double xn, double ye){
    // Source TM to source geographic to tile TM.
    LatiLong latilong = STM2TGP(xn, ye);
    return geoToTm(latilong.latitude, latilong.longitude);
  }//end STM2TTM..

  
  @Override
  protected XnYe SGP2TTM(double lat, double lng){
    LatiLong latilong = SGP2TGP(lat, lng);
    return geoToTm(latilong.latitude, latilong.longitude);
  }//end SGP2TTM..

  private XnYe geoToTm(double lat, double lng){
    XnYe pos = baseModel.GP2TM(lat,lng);
    // Tile TM is base TM multiplied by 10 and shifted by fixed offsets; TTM2SGP undoes this
    // exactly by subtracting and dividing by 10.
    pos.x = pos.x*10 + 130000000;
    pos.y = pos.y*10 + 340000000;
    return pos;
  }//end geoToTm..

  @Override
  protected XnYe TTM2STM(double xn, double ye){
    // Tile TM goes back to source geographic, then forward through the application model to source
    // TM.
    LatiLong latilong = TTM2SGP(xn, ye);

    return appModel.GP2TM(latilong.latitude, latilong.longitude);
  }//end TTM2STM..

  @Override
  protected LatiLong TTM2SGP(double xn, double ye){
    LatiLong latilong = baseModel.TM2GP((xn-130000000)/10, (ye-340000000)/10);
    return TGP2SGP(latilong.latitude, latilong.longitude);
  }
  
}//end NaverMap
