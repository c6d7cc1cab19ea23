package calnovan.geom.shp;

import java.nio.ByteBuffer;

/**
 * Base of the record shapes; each subclass constructor sets env and sType.
 */
public abstract class ShpShape {

	// Shape types (as defined in the shapefile spec)
	public static final int NULL_SHAPE = 0;
	public static final int POINT = 1;
	public static final int POLYLINE = 3;
	public static final int POLYGON = 5;
	public static final int MULTI_POINT = 8;

	// Rest of the components common to all classes: -

	// Bounding box that encloses this shape
	public ShpEnvelope env;

	// Type of shape represented by this object
	public int sType;

	// Write out (and update the pointer within) the ByteBuffer to contain this
	// object as a shapefile record
	public abstract void write(ByteBuffer bb);

	/**
	 * Start index of each part in the flat point list; null for point, multipoint and null shapes.
	 */
	public abstract int[] getParts();

	public abstract int getNumParts();

	public abstract int getNumPoints();

	/**
	 * Record content size in bytes, without the 8-byte record header.
	 */
	public abstract int getSize();

	public ShpEnvelope getEnvelope() {
		return env;
	}

	public int getShpType() {
		return sType;
	}

	/**
	 * Unknown codes map to INVALID_TYPE instead of throwing.
	 */
	public static String asStringType(int type) {
		if (type == NULL_SHAPE)
			return "NULL_SHAPE";
		else if (type == POINT)
			return "POINT";
		else if (type == MULTI_POINT)
			return "MULTI_POINT";
		else if (type == POLYLINE)
			return "POLYLINE";
		else if (type == POLYGON)
			return "POLYGON";
		else
			return "INVALID_TYPE";
	}

}
