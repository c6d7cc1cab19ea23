/*
 * A tile source that reuses all of its parent's projection and tiling logic and changes only the
 * tile hosts, the version path segment and the image extension.
 */
package calnovan.view;

public class NaverBicycle extends NaverMap {
  private static final String[] tileHosts = {
    "img1.map.naver.net/bicycle/image/",
    "img2.map.naver.net/bicycle/image/",
    "img3.map.naver.net/bicycle/image/",
    "img4.map.naver.net/bicycle/image/",    
  };
  
  public NaverBicycle(){
    super();
    this.version = "1.29";
  }
  
  @Override
  public String getImageURL(int col, int row){
    StringBuilder sbuf = new StringBuilder(100);

    // (col+row)%4 spreads requests over the four hosts, so col 5, row 6 gives 11%4 = 3. Negative
    // remainders fall back to host 0.
    int rmod = 0;
    if( (rmod=(col+row)%4) < 0) rmod = 0;

    sbuf.append("http://").append(tileHosts[rmod]);
    
    sbuf.append(version).append("/");
    
    // Tiles are grouped into nested directories: for column 2000, 2000/64 = 31 and 31/16 = 1,
    // giving the path .../00001-.../00031-.../02000-....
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

    // This variant requests PNG images.
    sbuf.append(".png");
    
    return sbuf.toString();
  }//end getImageURL...

}//end CLASS.
