package calnovan.io.geotrans;

/**
 * A point in a grid or Cartesian frame: x is the northing (or latitude, or ECEF X), y the easting
 * (or longitude, or ECEF Y), z the ECEF Z or 0.
 */
public class XnYe {

	public double x;

	public double y;

	public double z;

	public XnYe(double x, double y) {
		this(x, y, 0.0);
	}

	public XnYe(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
