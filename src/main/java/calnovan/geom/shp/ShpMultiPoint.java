/*
 * Models a multipoint record of loose coordinates that share one bounding box. It is built from
 * coordinates, from given fields, or by parsing record content whose position starts at the type
 * field. Writing emits the type, box, count and coordinates little-endian, in the same order
 * parsing reads them.
 */
package calnovan.geom.shp;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpMultiPoint extends ShpShape {

	public int numPoints = 0;
	public ShpCoord[] points = null;

	public ShpMultiPoint(ShpCoord[] points) {

		this.sType = ShpShape.MULTI_POINT;

		this.numPoints = points.length;

		this.points = points;

		this.env = new ShpEnvelope();

		for (int i = 0; i < points.length; i++)
			this.env.expandToInclude(points[i].x, points[i].y);

	}
	
	/**
	 * Stores the box and count as given, without checking them against the points.
	 */
	public ShpMultiPoint(ShpEnvelope env, int numPoints, ShpCoord[] points) {

		this.env = env;

		this.sType = ShpShape.MULTI_POINT;

		this.numPoints = numPoints;

		this.points = points;

	}

	public ShpMultiPoint(ByteBuffer bb) {

		// skip shape type ("int")
		bb.position(bb.position() + 4);

		this.env = new ShpEnvelope(new ShpCoord(bb), new ShpCoord(bb));

		this.sType = ShpShape.MULTI_POINT;

		bb.order(ByteOrder.LITTLE_ENDIAN);

		this.numPoints = bb.getInt();

		// Rejects a negative count, or one needing more than the remaining bytes at 16 per point,
		// before allocating, so a corrupt count cannot request a huge array.
		if (numPoints < 0 || numPoints > bb.remaining() / 16)
			throw new BufferUnderflowException();
		
		this.points = new ShpCoord[numPoints];

		for(int i=0; i< numPoints; i++)
			points[i] = new ShpCoord(bb);
			

	}

	public void write(ByteBuffer bb) {

		bb.order(ByteOrder.LITTLE_ENDIAN);

		bb.putInt(ShpShape.MULTI_POINT);

		this.env.write(bb);

		bb.putInt(numPoints);
		
		for (int i = 0; i < points.length; i++)
			points[i].write(bb);

	}

	public ShpCoord[] getPoints() {
		return this.points;
	}

	public ShpCoord[][] getShpPoints() {
		ShpCoord[][] po = new ShpCoord[1][];

		po[0] = this.points;

		return po;
	}

	public int getNumPoints() {
		return numPoints;
	}

	public int[] getParts() {
		return null;
	}

	public int getNumParts() {
		return 0;
	}

	/**
	 * Type, 32-byte box, count and 16 bytes per point, so three points give 88 bytes.
	 */
	public int getSize() {
		return 4 + 32 + 4 + (points.length * 16);
	}

	public String toString() {

		StringBuffer sb = new StringBuffer();

		sb.append("ShpMultiPoint(");

		sb.append(this.points[0]);
		
		for (int i = 1; i < points.length; i++) {
			sb.append(",");
			sb.append(this.points[i]);
		}
		
		sb.append(")");

		return sb.toString();
	}

}
