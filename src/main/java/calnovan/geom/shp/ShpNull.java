/*
 * Represents an empty record with a zero box, no points and no parts, written as nothing but its
 * little-endian type code.
 */
package calnovan.geom.shp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShpNull extends ShpShape {
	
	public ShpNull() {

		this.env = new ShpEnvelope(0,0,0,0);
		
		this.sType = ShpShape.NULL_SHAPE;

	}

	public void write(ByteBuffer bb) {

		bb.order(ByteOrder.LITTLE_ENDIAN);

		bb.putInt(this.sType);

	}

	public int getNumPoints() {
		return 0;
	}

	public int[] getParts() {
		return null;
	}

	public int getNumParts() {
		return 0;
	}
	
	/**
	 * Matches write: the 4-byte type alone.
	 */
	public int getSize() {
		return 4;
	}
	
}
