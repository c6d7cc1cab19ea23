/*
 * Models a single-coordinate record whose box collapses to that coordinate. It is built from a
 * coordinate or parsed from record content positioned at its type field, and written back as the
 * type followed by the coordinate.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpPoint extends ShpShape {

	public ShpCoord coord = null;

	public ShpPoint(ShpCoord coord) {

		this.coord = coord;

		this.env = new ShpEnvelope(this.coord, this.coord);

		this.sType = ShpShape.POINT;

	}

	/**
	 * The type field is skipped without a check; the caller picks this class before parsing.
	 */
	public ShpPoint(ByteBuffer bb) {

		// skip shape type ("int")
		bb.position(bb.position() + 4);

		this.coord = new ShpCoord(bb);

		this.env = new ShpEnvelope(this.coord, this.coord);

		this.sType = ShpShape.POINT;

	}

	public void write(ByteBuffer bb) {

		bb.order(ByteOrder.LITTLE_ENDIAN);

		bb.putInt(this.sType);

		this.coord.write(bb);

	}

	public double getX() {
		return coord.x;
	}

	public double getY() {
		return coord.y;
	}

	public int getNumPoints() {
		return 1;
	}

	public int[] getParts() {
		return null;
	}

	public int getNumParts() {
		return 1;
	}

	public int getSize() {
		// 4 int (Type)
		// 8 double (x) + 8 double (y)
		return 20;
	}
	
	public String toString() {

		return new String(new StringBuilder("ShpPoint(").append(this.coord).append(")").toString());

	}

}
