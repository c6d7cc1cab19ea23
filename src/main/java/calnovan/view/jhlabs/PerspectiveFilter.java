package calnovan.view.jhlabs;

import java.awt.Rectangle;

/**
 * Warps an image onto a quadrilateral. The source's corners go to corner 0..3 in the order
 * top-left, top-right, bottom-right, bottom-left. The output covers the quad's bounding box, so
 * its pixel (0,0) is the box's top-left.
 */
public class PerspectiveFilter extends TransformFilter {

	private float x0, y0, x1, y1, x2, y2, x3, y3;

	/**
	 * Inverse (adjoint) of the unit-square-to-quad matrix, row-vector form: [x y 1] times it gives
	 * [u*w v*w w].
	 */
	private float A, B, C, D, E, F, G, H, I;

	public void setCorners(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
		this.x0 = x0; this.y0 = y0;
		this.x1 = x1; this.y1 = y1;
		this.x2 = x2; this.y2 = y2;
		this.x3 = x3; this.y3 = y3;

		// Square-to-quad mapping: x = (a11 u + a21 v + a31) / (a13 u + a23 v + 1), y likewise with
		// a12, a22, a32. A parallelogram has dx3 = dy3 = 0, so a13 = a23 = 0 and it is affine.
		float dx1 = x1-x2, dy1 = y1-y2;
		float dx2 = x3-x2, dy2 = y3-y2;
		float dx3 = x0-x1+x2-x3, dy3 = y0-y1+y2-y3;
		float det = dx1*dy2 - dy1*dx2;
		float a13 = (dx3*dy2 - dx2*dy3) / det;
		float a23 = (dx1*dy3 - dy1*dx3) / det;
		float a11 = x1-x0 + a13*x1, a21 = x3-x0 + a23*x3, a31 = x0;
		float a12 = y1-y0 + a13*y1, a22 = y3-y0 + a23*y3, a32 = y0;

		A = a22 - a32*a23;
		B = a31*a23 - a21;
		C = a21*a32 - a31*a22;
		D = a32*a13 - a12;
		E = a11 - a31*a13;
		F = a31*a12 - a11*a32;
		G = a12*a23 - a22*a13;
		H = a21*a13 - a11*a23;
		I = a11*a22 - a21*a12;
	}

	protected void transformSpace(Rectangle rect) {
		// Whole pixels that hold the quad, at least 1 x 1 so a collapsed quad still gives an image.
		int minX = (int)Math.floor(Math.min(Math.min(x0, x1), Math.min(x2, x3)));
		int minY = (int)Math.floor(Math.min(Math.min(y0, y1), Math.min(y2, y3)));
		int maxX = (int)Math.ceil(Math.max(Math.max(x0, x1), Math.max(x2, x3)));
		int maxY = (int)Math.ceil(Math.max(Math.max(y0, y1), Math.max(y2, y3)));
		rect.x = minX;
		rect.y = minY;
		rect.width = Math.max(1, maxX - minX);
		rect.height = Math.max(1, maxY - minY);
	}

	protected void transformInverse(int x, int y, float[] out) {
		// The unit square point is scaled to the source size, so (1,1) is the source's far corner.
		float w = G*x + H*y + I;
		out[0] = originalSpace.width * (A*x + B*y + C) / w;
		out[1] = originalSpace.height * (D*x + E*y + F) / w;
	}

}
