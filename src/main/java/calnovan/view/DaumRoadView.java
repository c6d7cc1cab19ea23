/*
 * Supplies PNG tiles of another layer on the same tile grid as the background map, reusing all of
 * its scale and coordinate logic. Only the host list, the format and the address change.
 */
package calnovan.view;

/**
 * <strong> Public </strong> 다음 지도 로드뷰 타일<BR>
 */
public class DaumRoadView extends DaumMap {

	
	private static final String[] tileHosts = new String[] {
		      "t0.maps.daum-img.net",
		      "t1.maps.daum-img.net",
		      "t2.maps.daum-img.net",
		      "t3.maps.daum-img.net"
		    };

	
	public DaumRoadView() {
		this.version = "108025";
	}
	
	public String getFormat() {
		return "png";
	}
	
	
	public String getImageURL(int colIndex,int rowIndex){
		// Spreads columns over the hosts; abs keeps negative columns in range, e.g. -1 maps to
		// host 1.
		int hostIndex = Math.abs(colIndex % DaumRoadView.tileHosts.length);
		if (hostIndex < 0)
			hostIndex = 0;

		StringBuilder baseURL = new StringBuilder(55);
		
		baseURL.append("http://").append(DaumRoadView.tileHosts[hostIndex]);
		
		baseURL.append("/L").append(this.mapLevel);
		baseURL.append("/").append(rowIndex).append("/").append(colIndex);
		baseURL.append(".png");
		baseURL.append("?v=").append(this.version);
		
		return baseURL.toString();
	}

}
