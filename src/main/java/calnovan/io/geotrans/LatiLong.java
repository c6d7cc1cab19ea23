package calnovan.io.geotrans;

/**
 * Geodetic position in decimal degrees; h is the ellipsoidal height in metres.
 */
public class LatiLong {

	public double latitude;

	public double longitude;

	public double h;

	public LatiLong(double lat, double lon) {
		this(lat, lon, 0.0);
	}

	public LatiLong(double lat, double lon, double h) {
		this.latitude = lat;
		this.longitude = lon;
		this.h = h;
	}
}
