package calnovan.view;

public class NaverOverlay extends NaverMap {
	private static final String[] overlayHosts = {
		"satimg1.map.naver.net/overlay/",
		"satimg2.map.naver.net/overlay/",
		"satimg3.map.naver.net/overlay/",
		"satimg4.map.naver.net/overlay/"		
	};

	public NaverOverlay() {
		this.version = "1.57";
	}
	
	@Override
	public String getImageURL(int col, int row) {
		StringBuilder sb = new StringBuilder(100);

		// Host index is (col + row) % 4; a negative sum gives a negative remainder, which is sent
		// to the first host. For example, col 5 and row 2 give 7 % 4 = 3.
		int i = (col + row) % 4 ;
		if (i < 0) i = 0 ;
		sb.append("http://").append(overlayHosts[i]) ;		
		
		sb.append(version).append("/") ;
		
		// col/DIR_LOW_COUNT is integer division, so floor has nothing left to round. For example,
		// col 1000 gives tileRow 15 and tableRow 0. tileRow comes from col and tileCol from row.
		int tileRow = (int)Math.floor(col/DIR_LOW_COUNT) ;
		int tileCol = (int)Math.floor(row/DIR_LOW_COUNT) ;
		int tableRow = (int)Math.floor(tileRow/DIR_HIGH_COUNT) ;
		int tableCol = (int)Math.floor(tileCol/DIR_HIGH_COUNT) ;
		
		sb.append(format(mapLevel, "00")).append("/") ;
		sb.append(format(tableRow, "00000")).append("-") ;
		sb.append(format(tableCol, "00000")).append("/") ;
		sb.append(format(tileRow, "00000")).append("-") ;
		sb.append(format(tileCol, "00000")).append("/") ;
		sb.append(format(col, "00000")).append("-") ;
		sb.append(format(row, "00000")) ;		
		
		sb.append(".png") ;
		
		return sb.toString() ;
	}
	
}
