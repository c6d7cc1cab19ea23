/*
 * Holds an axis-aligned bounding box as four doubles that callers read and change directly. It can
 * grow by single points or by another box, and it writes itself as 32 little-endian bytes in
 * min-x, min-y, max-x, max-y order. The no-argument form starts empty: minimums sit above any
 * value and maximums below it, so the first point added sets all four bounds.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpEnvelope {

	public double minx = Double.MAX_VALUE;
	public double miny = Double.MAX_VALUE;

	public double maxx = -Double.MAX_VALUE;
	public double maxy = -Double.MAX_VALUE;
	
	public ShpEnvelope () {
		this.minx = Double.MAX_VALUE;
		this.miny = Double.MAX_VALUE;
		this.maxx = -Double.MAX_VALUE;
		this.maxy = -Double.MAX_VALUE;
	}
	
	public ShpEnvelope(ShpCoord min, ShpCoord max) {

		this.minx = min.x;
		this.miny = min.y;
		this.maxx = max.x;
		this.maxy = max.y;

	}

	/**
	 * Swaps each pair that comes in reverse, so (5, 1, 2, 7) gives x 2..5 and y 1..7. The
	 * two-coordinate constructor takes its bounds as given.
	 */
	public ShpEnvelope(double minx, double miny, double maxx, double maxy) {

		// BBox values are formal: min <= max
		if (minx < maxx) {
			this.minx = minx;
			this.maxx = maxx;
		} else {
			this.minx = maxx;
			this.maxx = minx;
		}

		if (miny < maxy) {
			this.miny = miny;
			this.maxy = maxy;
		} else {
			this.miny = maxy;
			this.maxy = miny;
		}

	}

	/**
	 * Widens this box to the union of both boxes; an empty box passed in changes nothing.
	 */
	public void update(ShpEnvelope env) {

		this.minx = (this.minx < env.minx) ? this.minx : env.minx;
		this.miny = (this.miny < env.miny) ? this.miny : env.miny;

		this.maxx = (this.maxx > env.maxx) ? this.maxx : env.maxx;
		this.maxy = (this.maxy > env.maxy) ? this.maxy : env.maxy;

	}
	
	public void expandToInclude(double x, double y)
	{
		if (x < minx)
		{
			minx = x;
		}
		if (x > maxx)
		{
			maxx = x;
		}
		if (y < miny)
		{
			miny = y;
		}
		if (y > maxy)
		{
			maxy = y;
		}
	}

	public void write(ByteBuffer bb) {

		bb.order(ByteOrder.LITTLE_ENDIAN);

		bb.putDouble(minx);
		bb.putDouble(miny);

		bb.putDouble(maxx);
		bb.putDouble(maxy);

	}

	public boolean equals(ShpEnvelope env) {

		if (this.minx == env.minx && this.miny == env.miny && this.maxx == env.maxx && this.maxy == env.maxy)
			return true;
		else
			return false;
	}
	
	public String toString() {
		
		StringBuilder sb = new StringBuilder("Env[");
		sb.append(minx).append(",").append(miny).append(":");
		sb.append(maxx).append(",").append(maxy).append("]");

		return sb.toString();
	}

}
