package calnovan.view.tool;

/**
 * An integer screen extent: (x1, y1) and (x2, y2) are the corners, used as given.
 */
public class IntExtent {
	public int x1, y1, x2, y2;

	public IntExtent(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
}
