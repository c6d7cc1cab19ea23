/*
 * Projects between geodetic latitude and longitude and a Transverse Mercator grid, and converts
 * geodetic coordinates to and from geocentric Cartesian ones, for one ellipsoid and one projection
 * origin. The constructor derives the semi-minor axis, both eccentricities squared, the
 * meridian-arc series coefficients and the scale powers once, and no conversion changes that
 * state. GP2TM and TM2GP share the meridianArc, primeVerticalRadius and meridianRadius helpers.
 * Angles go in and come out in degrees and are turned into radians inside.
 */
package calnovan.io.geotrans;

public class GeoModel {

	private double semiMajor;
	private double semiMinor;
	private double falseNorthing;
	private double falseEasting;
	/**
	 * atan(1)/45 = (pi/4)/45 = pi/180, the factor from degrees to radians.
	 */
	private double degToRad = Math.atan(1.0) / 45.0;
	private double originLatRad;
	private double originLonRad;
	private double scale;
	private double eccSquared;

	/**
	 * Second eccentricity squared, (a^2 - b^2)/b^2. Multiplied by cos^2 of latitude it gives the
	 * eta^2 terms of both series.
	 */
	private double eccSquaredSecond;

	/**
	 * Meridian-arc series coefficients in powers of n = (a - b)/(a + b), read by meridianArc.
	 */
	private double arcCoef0;
	private double arcCoef2;
	private double arcCoef4;
	private double arcCoef6;
	private double arcCoef8;

	/**
	 * scalePow2 to scalePow8 are precomputed for the denominators of the TM2GP series.
	 */
	private double scalePow2;

	private double scalePow3;

	private double scalePow4;

	private double scalePow5;

	private double scalePow6;

	private double scalePow7;

	private double scalePow8;

	public static final int TM = 10;
	public static final int GP = 11;

	/**
	 * x and y become the false northing and false easting, and lat and lon are in degrees.
	 */
	public GeoModel(double a, double f, double x, double y, double lat, double lon, double sf) {
		this.semiMajor = a;
		this.falseNorthing = x;
		this.falseEasting = y;
		this.originLatRad = (lat * this.degToRad);
		this.originLonRad = (lon * this.degToRad);
		this.scale = sf;

		// accepts either the flattening or its inverse
		double ivsf = 1.0 / (f > 1.0 ? 1.0 / f : f);
		this.semiMinor = (a * (ivsf - 1.0) / ivsf);

		double aPow = Math.pow(a, 2.0);
		double bPow = Math.pow(this.semiMinor, 2.0);
		this.eccSquared = ((aPow - bPow) / aPow);
		this.eccSquaredSecond = ((aPow - bPow) / bPow);

		double ratio = ((a - this.semiMinor) / (a + this.semiMinor));
		double ratioPow2 = Math.pow(ratio, 2.0);
		double ratioPow3 = Math.pow(ratio, 3.0);
		double ratioPow4 = Math.pow(ratio, 4.0);
		double ratioPow5 = Math.pow(ratio, 5.0);

		this.arcCoef0 = (a * (1.0 - ratio + 5.0
				* (ratioPow2 - ratioPow3) / 4.0 + 81.0
				* (ratioPow4 - ratioPow5) / 64.0));

		this.arcCoef2 = (a * 3.0 * (ratio - ratioPow2 + 7.0
				* (ratioPow3 - ratioPow4) / 8.0 + ratioPow5 * 55.0
				/ 64.0) / 2.0);
		this.arcCoef4 = (a * 15.0 * (ratioPow2 - ratioPow3 + 3.0
				* (ratioPow4 - ratioPow5) / 4.0) / 16.0);
		this.arcCoef6 = (a * 35.0 * (ratioPow3 - ratioPow4 + ratioPow5 * 11.0 / 16.0) / 48.0);
		this.arcCoef8 = (a * 315.0 * (ratioPow4 - ratioPow5) / 512.0);

		this.scalePow2 = Math.pow(this.scale, 2.0);
		this.scalePow3 = Math.pow(this.scale, 3.0);
		this.scalePow4 = Math.pow(this.scale, 4.0);
		this.scalePow5 = Math.pow(this.scale, 5.0);
		this.scalePow6 = Math.pow(this.scale, 6.0);
		this.scalePow7 = Math.pow(this.scale, 7.0);
		this.scalePow8 = Math.pow(this.scale, 8.0);
	}

	public XnYe GP2CTR(double lati, double longi, double h) {

		double lambda = longi * this.degToRad;
		double phi = lati * this.degToRad;

		double N = primeVerticalRadius(this.semiMajor, this.eccSquared, phi);
		double x = ((N + h) * Math.cos(phi) * Math.cos(lambda));

		double y = (N + h) * Math.cos(phi) * Math.sin(lambda);

		// b^2/a^2 times N is (1 - e^2)N, which gives the Z term of the geocentric formula.
		double z = (Math.pow(this.semiMinor, 2.0) / Math.pow(this.semiMajor, 2.0)
				* N + h)
						* Math.sin(phi);

		return new XnYe(x, y, z);
	}

	public LatiLong CTR2GP(double x, double y, double z) {
		// atan(y/x) spans only -90 to 90 degrees, and the quadrant is fixed after the loop. x = 0
		// gives +-90, while x = y = 0 gives NaN.
		double longi = Math.atan(y / x);
		double h = 0.0D;
		double geodlat = 0.0D;
		int icnt = 0;
		double R = Math.sqrt(x * x + y * y);
		double N = this.semiMajor;
		do {
			icnt++;
			// For most latitudes 1e-18 is smaller than the gap between adjacent doubles, so this
			// exit needs two identical results. Otherwise the loop ends after 31 passes, once icnt
			// exceeds 30.
			double limit = 1.0E-018D;
			double lat = Math
					.atan(z
							/ Math.sqrt(Math.pow(
									Math.pow(this.semiMinor, 2.0)
											/ Math.pow(this.semiMajor, 2.0) * N
											+ h,
									2.0) - Math.pow(z, 2.0)));
			if (Math.abs(lat - geodlat) < limit) {
				geodlat = lat;
				break;
			}
			geodlat = lat;
			// Skipped on the converging pass, so h stays the height computed from the latitude
			// just matched.
			N = primeVerticalRadius(this.semiMajor, this.eccSquared, geodlat);
			h = R / Math.cos(geodlat) - N;
		} while (icnt <= 30);

		double lati = geodlat / this.degToRad;
		double longi_deg = longi / this.degToRad;

		// x = -1, y = -1: atan(1) = 45, plus 180 gives 225. x = 1, y = -1: -45, plus 360 gives
		// 315. The result lies in [0, 360).
		if (x < 0.0D)
			longi_deg += 180.0D;

		if (longi_deg < 0.0D)
			longi_deg += 360.0D;

		return new LatiLong(lati, longi_deg, h);
	}

	public XnYe GP2TM(double lati, double longi) {
		double latitude = lati * this.degToRad;
		double longitude = longi * this.degToRad;
		// Offset from the central meridian in radians; the northing uses its even powers and the
		// easting its odd ones.
		double dp = longitude - this.originLonRad;
		// Scaled arc from the equator to the origin latitude, subtracted so that northings count
		// from the origin.
		double m0 = meridianArc(this.arcCoef0, this.arcCoef2, this.arcCoef4,
				this.arcCoef6, this.arcCoef8, this.originLatRad) * this.scale;

		double phi = latitude;
		double slatd = Math.sin(latitude);
		double clatd = Math.cos(latitude);
		double tlatd = slatd / clatd;
		double es2l = this.eccSquaredSecond * Math.pow(clatd, 2.0);

		double N = primeVerticalRadius(this.semiMajor, this.eccSquared, phi);
		double mk = meridianArc(this.arcCoef0, this.arcCoef2, this.arcCoef4,
				this.arcCoef6, this.arcCoef8, phi);

		double clatd3 = Math.pow(clatd, 3.0);
		double clatd5 = Math.pow(clatd, 5.0);
		double clatd7 = Math.pow(clatd, 7.0);
		double tlatd2 = Math.pow(tlatd, 2.0);
		double tlatd4 = Math.pow(tlatd, 4.0);
		double tlatd6 = Math.pow(tlatd, 6.0);
		double es2l2 = Math.pow(es2l, 2.0);

		double es2l3 = Math.pow(es2l, 3.0);

		double es2l4 = Math.pow(es2l, 4.0);

		double term1 = mk * this.scale;
		double term2 = N * slatd * clatd * this.scale / 2.0;
		double term3 = N * slatd * clatd3 * this.scale
				* (5.0 - tlatd2 + es2l * 9.0 + es2l2 * 4.0) / 24.0;

		double term4 = N
				* slatd
				* clatd5
				* this.scale
				* (61.0 - tlatd2 * 58.0 + tlatd4 + es2l * 270.0 - tlatd2 * 330.0
						* es2l + es2l2 * 445.0 + es2l3 * 324.0 - tlatd2 * 680.0
						* es2l2 + es2l4 * 88.0 - tlatd2 * 600.0 * es2l3 - tlatd2 * 192.0
						* es2l4) / 720.0;
		double term5 = N * slatd * clatd7 * this.scale
				* (1385.0 - tlatd2 * 3111.0 + tlatd4 * 543.0 - tlatd6) / 40320.0;

		// At the origin point dp is 0 and mk * scale equals m0, so the result is falseNorthing and
		// falseEasting.
		double y = term1 + Math.pow(dp, 2.0) * term2
				+ Math.pow(dp, 4.0) * term3 + Math.pow(dp, 6.0) * term4
				+ Math.pow(dp, 8.0) * term5 - m0 + this.falseNorthing;

		double eastTerm1 = N * clatd * this.scale;
		double eastTerm2 = N * clatd3 * this.scale * (1.0 - tlatd2 + es2l) / 6.0;
		double eastTerm3 = N
				* clatd5
				* this.scale
				* (5.0 - tlatd2 * 18.0 + tlatd4 + es2l * 14.0 - tlatd2 * 58.0 * es2l
						+ es2l2 * 13.0 + es2l3 * 4.0 - tlatd2 * 64.0 * es2l2 - tlatd2
						* 24.0 * es2l3) / 120.0;
		double eastTerm4 = N * clatd7 * this.scale
				* (61.0 - tlatd2 * 479.0 + tlatd4 * 179.0 - tlatd6) / 5040.0;

		double x = this.falseEasting + eastTerm1 * dp + Math.pow(dp, 3.0) * eastTerm2
				+ Math.pow(dp, 5.0) * eastTerm3 + Math.pow(dp, 7.0) * eastTerm4;

		// Northing comes first, then easting.
		return new XnYe(y, x);
	}

	public LatiLong TM2GP(double y, double x) {
		double m0 = meridianArc(this.arcCoef0, this.arcCoef2, this.arcCoef4,
				this.arcCoef6, this.arcCoef8, this.originLatRad) * this.scale;

		// Unscaled meridian arc of the footpoint, the latitude on the central meridian that has
		// the same northing.
		double mk = (y + m0 - this.falseNorthing) / this.scale;

		double phi1 = mk / meridianRadius(this.semiMajor, this.eccSquared, 0.0);

		double delPhi = phi1;
		// Takes a fixed five Newton steps solving meridianArc(phi) = mk, with the meridian radius
		// as the derivative, and has no convergence test.
		for (int i = 0; i < 5; i++) {
			delPhi += (mk - meridianArc(this.arcCoef0, this.arcCoef2,
					this.arcCoef4, this.arcCoef6, this.arcCoef8, delPhi))
					/ meridianRadius(this.semiMajor, this.eccSquared, delPhi);
		}

		double M1 = meridianRadius(this.semiMajor, this.eccSquared, delPhi);
		double N1 = primeVerticalRadius(this.semiMajor, this.eccSquared,
				delPhi);
		double slatd = Math.sin(delPhi);
		double clatd = Math.cos(delPhi);
		double tlatd = slatd / clatd;
		double es2l = this.eccSquaredSecond * Math.pow(clatd, 2.0);

		// Grid distance from the central meridian.
		double dp = x - this.falseEasting;

		double tlatd2 = Math.pow(tlatd, 2.0);
		double tlatd4 = Math.pow(tlatd, 4.0);
		double tlatd6 = tlatd2 * tlatd4;

		double es2l2 = Math.pow(es2l, 2.0);

		double es2l3 = Math.pow(es2l, 3.0);

		double es2l4 = Math.pow(es2l, 4.0);

		double n1Pow3 = Math.pow(N1, 3.0);

		double n1Pow5 = Math.pow(N1, 5.0);

		double n1Pow7 = Math.pow(N1, 7.0);

		double term1 = tlatd / (M1 * 2.0 * N1 * this.scalePow2);
		double term2 = tlatd
				* (5.0 + tlatd2 * 3.0 + es2l - es2l2 * 4.0 - tlatd2 * 9.0 * es2l)
				/ (M1 * 24.0 * n1Pow3 * this.scalePow4);
		double term3 = tlatd
				* (61.0 + tlatd2 * 90.0 + es2l * 46.0 + tlatd4 * 45.0 - tlatd2
						* 252.0 * es2l - es2l2 * 3.0 + es2l3 * 100.0 - tlatd2 * 66.0
						* es2l2 - tlatd4 * 90.0 * es2l + es2l4 * 88.0 + tlatd4 * 225.0
						* es2l2 + tlatd2 * 84.0 * es2l3 - tlatd2 * 192.0 * es2l4)
						/ (M1 * 720.0 * n1Pow5 * this.scalePow6);
		double term4 = tlatd
				* (1385.0 + tlatd2 * 3633.0 + tlatd4 * 4095.0 + tlatd6 * 1575.0)
				/ (M1 * 40320.0 * n1Pow7 * this.scalePow8);

		double lat = delPhi - Math.pow(dp, 2.0) * term1 + Math.pow(dp, 4.0)
				* term2 - Math.pow(dp, 6.0) * term3 + Math.pow(dp, 8.0) * term4;

		term1 = 1.0 / (N1 * clatd * this.scale);
		term2 = (1.0 + tlatd2 * 2.0 + es2l)
				/ (n1Pow3 * 6.0 * clatd * this.scalePow3);
		term3 = (5.0 + es2l * 6.0 + tlatd2 * 28.0 - es2l2 * 3.0 + tlatd2 * 8.0
				* es2l + tlatd4 * 24.0 - es2l3 * 4.0 + tlatd2 * 4.0 * es2l2 + tlatd2
				* 24.0 * es2l3)
				/ (n1Pow5 * 120.0 * clatd * this.scalePow5);
		term4 = (61.0 + tlatd2 * 662.0 + tlatd4 * 1320.0 + tlatd6 * 720.0)
				/ (n1Pow7 * 5040.0 * clatd * this.scalePow7);

		double lon = dp * term1 - Math.pow(dp, 3.0) * term2 + Math.pow(dp, 5.0)
				* term3 - Math.pow(dp, 7.0) * term4;

		// Not wrapped into a range, unlike CTR2GP, and no height is returned.
		lon += this.originLonRad;

		// y = falseNorthing and x = falseEasting give back the origin latitude and longitude,
		// since the footpoint converges to it and dp is 0.
		return new LatiLong(lat / this.degToRad, lon / this.degToRad);
	}

	private static double meridianArc(double c0, double c2, double c4,
			double c6, double c8, double lat) {
		// Arc length from the equator to lat in radians, which is zero at lat = 0.
		return c0 * lat - c2 * Math.sin(lat * 2.0) + c4 * Math.sin(lat * 4.0)
				- c6 * Math.sin(lat * 6.0) + c8 * Math.sin(lat * 8.0);
	}

	private static double primeVerticalRadius(double a, double es, double phi) {
		// N = a / sqrt(1 - e^2 sin^2 phi), which equals a at the equator.
		return a
				/ Math.sqrt(1.0 - es * Math.pow(Math.sin(phi), 2.0));
	}

	private static double meridianRadius(double a, double es, double phi) {
		// M = a(1 - e^2) / (1 - e^2 sin^2 phi)^(3/2), the rate at which the meridian arc changes
		// with latitude.
		return a * (1.0 - es)
				/ Math.pow(
						Math.sqrt(1.0 - es * Math.pow(Math.sin(phi), 2.0)),
						3.0);
	}
}
