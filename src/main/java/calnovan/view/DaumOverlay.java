/*
 * Draws an overlay tile layer on top of the background map, keeping the parent's grid, scale and
 * coordinate handling. Only the image format and the tile address differ: tiles are PNG, and the
 * version is always a path segment.
 */
package calnovan.view;

/**
 * <strong> Public </strong> 다음 지도 중첩(하이브리드) 타일<BR>
 */
public class DaumOverlay extends DaumMap {

	
	private static final String[] tileHostPaths = new String[] {
		      "h0.maps.daum-img.net/map/image/G03/h",
		      "h1.maps.daum-img.net/map/image/G03/h",
		      "h2.maps.daum-img.net/map/image/G03/h",
		      "h3.maps.daum-img.net/map/image/G03/h"
		    };

	
	public DaumOverlay() {
		this.version = "1.03";
	}
	
	public String getFormat() {
		return "png";
	}
	

	public String getImageURL(int colIndex,int rowIndex){

		// Spreads columns over the four hosts the same way as the parent; negative columns still
		// land in range through abs.
		int hostIndex = Math.abs(colIndex % DaumOverlay.tileHostPaths.length);
		if (hostIndex < 0)
			hostIndex = 0;

		StringBuilder baseURL = new StringBuilder(55);
		
		baseURL.append("http://").append(DaumOverlay.tileHostPaths[hostIndex]);
		
		baseURL.append("/").append(this.version);
		baseURL.append("/L").append(this.mapLevel);
		baseURL.append("/").append(rowIndex).append("/").append(colIndex);
		baseURL.append(".png");
		
		return baseURL.toString();
	}

}
