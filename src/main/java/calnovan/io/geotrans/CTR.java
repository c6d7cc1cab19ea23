/*
 * Declares conversion both ways between two three-dimensional Cartesian frames, as BWCTR
 * implements.
 */
package calnovan.io.geotrans;

public interface CTR {

	public XnYe WCTR2CTR(double xnw, double yew, double zu);

	public XnYe CTR2WCTR(double ctrx, double ctry, double ctrz);
}
