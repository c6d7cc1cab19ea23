/*
 * Applies a fixed seven-parameter similarity transform between two Cartesian frames, made of three
 * translations, three small rotations and a scale, all set as field initializers. WCTR2CTR adds to
 * the input the small-angle rotation terms, multiplied by 1 + scaleFactor, and then the
 * translations. CTR2WCTR subtracts the translations, multiplies by 1 + scaleFactor, applies the
 * rotation terms with opposite signs and divides by 1 + scaleFactor.
 */
package calnovan.io.geotrans;

public class BWCTR implements CTR {

	private double xOffset = 115.80;
	private double yOffset = -474.99;
	private double zOffset = -674.11;
	private double rxArcsec = 1.16;
	private double ryArcsec = -2.31;
	private double rzArcsec = -1.63;
	private double scalePpm = -6.43;
	/**
	 * Converts arc seconds to radians: atan(1)/45 is pi/180, so 1.16 seconds becomes about 5.62e-6
	 * rad.
	 */
	private double rxRad = rxArcsec / 3600. * (Math.atan(1.0) / 45.0);
	private double ryRad = ryArcsec / 3600. * (Math.atan(1.0) / 45.0);
	private double rzRad = rzArcsec / 3600. * (Math.atan(1.0) / 45.0);
	/**
	 * Converts parts per million to a unitless factor, so -6.43 becomes -6.43e-6, used as 1 +
	 * scaleFactor.
	 */
	private double scaleFactor = scalePpm * 1.0E-006;

	@Override
	public XnYe WCTR2CTR(double xnw, double yew, double zu) {
		double ctrX = xnw
				+ (1.0 + this.scaleFactor) * (this.rzRad * yew - this.ryRad * zu)
				+ this.xOffset;
		double ctrY = yew
				+ (1.0 + this.scaleFactor)
				* (-(this.rzRad * xnw) + this.rxRad * zu) + this.yOffset;
		double ctrZ = zu + (1.0 + this.scaleFactor)
				* (this.ryRad * xnw - this.rxRad * yew) + this.zOffset;
		return new XnYe(ctrX, ctrY, ctrZ);
	}

	@Override
	public XnYe CTR2WCTR(double ctrx, double ctry, double ctrz) {
		double xnw = (ctrx - this.xOffset) * (1.0 + this.scaleFactor);
		double yew = (ctry - this.yOffset) * (1.0 + this.scaleFactor);
		double zu = (ctrz - this.zOffset) * (1.0 + this.scaleFactor);
		double _xw = 1.0 / (1.0 + this.scaleFactor)
				* (xnw - this.rzRad * yew + this.ryRad * zu);
		double _yw = 1.0 / (1.0 + this.scaleFactor)
				* (this.rzRad * xnw + yew - this.rxRad * zu);
		double _zu = 1.0 / (1.0 + this.scaleFactor)
				* (-(this.ryRad * xnw) + this.rxRad * yew + zu);
		return new XnYe(_xw, _yw, _zu);
	}
}
