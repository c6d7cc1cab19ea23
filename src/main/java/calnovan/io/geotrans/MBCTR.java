package calnovan.io.geotrans;

/**
 * Molodensky-Badekas transform Korean 1985 (Bessel) to KGD2002 (EPSG:5189): three offsets,
 * three rotations in the coordinate frame convention and a scale change, applied about a pivot
 * point. CTR2WCTR maps Bessel Cartesian to WGS84/GRS80 Cartesian; WCTR2CTR solves the same
 * linear map backwards, so a round trip returns its input.
 */
public class MBCTR implements CTR {

	private double xOffset = -145.907;
	private double yOffset = 505.034;
	private double zOffset = 685.756;
	private double xPivot = -3159521.31;
	private double yPivot = 4068151.32;
	private double zPivot = 3748113.85;
	/**
	 * Arcseconds to radians, atan(1)/45 being pi/180.
	 */
	private double rxRad = -1.162 / 3600. * (Math.atan(1.0) / 45.0);
	private double ryRad = 2.347 / 3600. * (Math.atan(1.0) / 45.0);
	private double rzRad = 1.592 / 3600. * (Math.atan(1.0) / 45.0);
	private double scale = 1.0 + 6.342 * 1.0E-006;

	/**
	 * Coordinate frame rotation matrix, rows R[i]: [1 rz -ry; -rz 1 rx; ry -rx 1].
	 */
	private double[][] rot = { { 1.0, rzRad, -ryRad }, { -rzRad, 1.0, rxRad }, { ryRad, -rxRad, 1.0 } };

	@Override
	public XnYe CTR2WCTR(double ctrx, double ctry, double ctrz) {
		double[] d = { ctrx - xPivot, ctry - yPivot, ctrz - zPivot };
		double[] w = new double[3];
		for (int i = 0; i < 3; i++)
			w[i] = scale * (rot[i][0] * d[0] + rot[i][1] * d[1] + rot[i][2] * d[2]);
		return new XnYe(w[0] + xPivot + xOffset, w[1] + yPivot + yOffset, w[2] + zPivot + zOffset);
	}

	@Override
	public XnYe WCTR2CTR(double xnw, double yew, double zu) {
		// Undoes offsets, pivot and scale, then solves rot * d = b by Cramer's rule.
		double[] b = { (xnw - xOffset - xPivot) / scale, (yew - yOffset - yPivot) / scale,
				(zu - zOffset - zPivot) / scale };
		double det = det(rot[0], rot[1], rot[2]);
		double[] d = new double[3];
		for (int k = 0; k < 3; k++) {
			double[][] m = new double[3][];
			for (int i = 0; i < 3; i++) {
				m[i] = rot[i].clone();
				m[i][k] = b[i];
			}
			d[k] = det(m[0], m[1], m[2]) / det;
		}
		return new XnYe(d[0] + xPivot, d[1] + yPivot, d[2] + zPivot);
	}

	private static double det(double[] a, double[] b, double[] c) {
		return a[0] * (b[1] * c[2] - b[2] * c[1]) - a[1] * (b[0] * c[2] - b[2] * c[0])
				+ a[2] * (b[0] * c[1] - b[1] * c[0]);
	}
}
