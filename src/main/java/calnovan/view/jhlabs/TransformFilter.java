/*
 * Resamples a source image through an inverse coordinate mapping that a subclass supplies. filter
 * first lets transformSpace size the output. For each output pixel it then asks transformInverse
 * for the source position and reads either one pixel (nearest neighbour) or four pixels blended
 * together (bilinear). Source positions outside the image are filled according to edgeAction.
 * originalSpace and transformedSpace are rewritten on each filter call, so concurrent calls on one
 * instance share them.
 */
package calnovan.view.jhlabs;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import com.jhlabs.image.AbstractBufferedImageOp;
import com.jhlabs.image.ImageMath;

public abstract class TransformFilter extends AbstractBufferedImageOp {

	/**
	 * Edge actions for source positions outside the image: ZERO yields 0 (transparent black in
	 * ARGB), CLAMP repeats the nearest border pixel and WRAP tiles the image. Unknown values
	 * behave like ZERO.
	 */
	public final static int ZERO = 0;
	public final static int CLAMP = 1;
	public final static int WRAP = 2;

	protected int edgeAction = ZERO;

    /**
     * Any interpolation value other than NEAREST_NEIGHBOUR takes the bilinear path in filter.
     */
    public final static int NEAREST_NEIGHBOUR = 0;
    public final static int BILINEAR = 1;

	protected int interpolation = BILINEAR;

    /**
     * Output bounds in transformed coordinates; x and y are added to each output pixel index
     * before the inverse mapping.
     */
    protected Rectangle transformedSpace;
    protected Rectangle originalSpace;

	public TransformFilter() {
	}

	public void setEdgeAction(int edgeAction) {
		this.edgeAction = edgeAction;
	}

	public int getEdgeAction() {
		return edgeAction;
	}

	public void setInterpolation(int interpolation) {
		this.interpolation = interpolation;
	}

	public int getInterpolation() {
		return interpolation;
	}

	/**
	 * Must write the source x and y for transformed point (x, y) into out[0] and out[1].
	 * Fractional values drive the bilinear weights.
	 */
	abstract protected void transformInverse( int x, int y, float[] out );

    /**
     * Hook to grow, shrink or move the output rectangle. The default leaves it equal to the source
     * bounds, so the output matches the source size.
     */
    protected void transformSpace(Rectangle rect) {
    }

    public BufferedImage filter( BufferedImage src, BufferedImage dst ) {
		int width = src.getWidth();
		int height = src.getHeight();

        originalSpace = new Rectangle(0, 0, width, height);
        transformedSpace = new Rectangle(0, 0, width, height);
        transformSpace(transformedSpace);

        // Outputs above one million pixels are refused with null instead of being allocated; for
        // example, 1001 by 1000 returns null.
        if( transformedSpace.width*transformedSpace.height > 1000000 )
            return null;
        
		if ( dst == null ) {
			dst = new BufferedImage(transformedSpace.width, transformedSpace.height, BufferedImage.TYPE_INT_ARGB);
		}
		int[] inPixels = getRGB( src, 0, 0, width, height, null );
		if ( interpolation == NEAREST_NEIGHBOUR )
			return filterPixelsNN( dst, width, height, inPixels, transformedSpace );

		int srcWidth = width;
		int srcHeight = height;
		int srcWidth1 = width-1;
		int srcHeight1 = height-1;
		int outWidth = transformedSpace.width;
		int outHeight = transformedSpace.height;
		int outX, outY;
		int[] outPixels = new int[outWidth];

        outX = transformedSpace.x;
		outY = transformedSpace.y;
		float[] out = new float[2];

		for (int y = 0; y < outHeight; y++) {
			for (int x = 0; x < outWidth; x++) {
				transformInverse(outX+x, outY+y, out);
				// Floor, not a cast, keeps negative positions correct: out (3.25, -0.5) gives srcX
				// 3, srcY -1, xWeight 0.25 and yWeight 0.5.
				int srcX = (int)Math.floor( out[0] );
				int srcY = (int)Math.floor( out[1] );
				float xWeight = out[0]-srcX;
				float yWeight = out[1]-srcY;
				int nw, ne, sw, se;

				// The upper bounds use width-1 and height-1 so the east and south neighbours at
				// i+1 and i+srcWidth stay inside the array.
				if ( srcX >= 0 && srcX < srcWidth1 && srcY >= 0 && srcY < srcHeight1) {
					// Easy case, all corners are in the image
                    int i = srcWidth*srcY + srcX;
					nw = inPixels[i];
					ne = inPixels[i+1];
					sw = inPixels[i+srcWidth];
					se = inPixels[i+srcWidth+1];
				} else {
					// Some of the corners are off the image
					nw = getPixel( inPixels, srcX, srcY, srcWidth, srcHeight );
					ne = getPixel( inPixels, srcX+1, srcY, srcWidth, srcHeight );
					sw = getPixel( inPixels, srcX, srcY+1, srcWidth, srcHeight );
					se = getPixel( inPixels, srcX+1, srcY+1, srcWidth, srcHeight );
				}
				outPixels[x] = ImageMath.bilinearInterpolate(xWeight, yWeight, nw, ne, sw, se);
			}
            // outPixels is reused for every row, so each row must be written out before the next
            // row overwrites it.
            setRGB( dst, 0, y, transformedSpace.width, 1, outPixels );
		}
		return dst;
	}

	/**
	 * With width 10 and x of -1, WRAP reads column 9 and CLAMP reads column 0.
	 */
	private final int getPixel( int[] pixels, int x, int y, int width, int height ) {
		if ( x < 0 || x >= width || y < 0 || y >= height ) {
			switch (edgeAction) {
			case ZERO:
			default:
				return 0;
			case WRAP:
				return pixels[(ImageMath.mod(y, height) * width) + ImageMath.mod(x, width)];
			case CLAMP:
				return pixels[(ImageMath.clamp(y, 0, height-1) * width) + ImageMath.clamp(x, 0, width-1)];
			}
		}
		return pixels[ y*width+x ];
    }

    protected BufferedImage filterPixelsNN( BufferedImage dst, int width, int height, int[] inPixels, Rectangle transformedSpace ) {
		int srcWidth = width;
		int srcHeight = height;
		int outWidth = transformedSpace.width;
		int outHeight = transformedSpace.height;
		int[] outPixels = new int[outWidth];
		int outX, outY;
		outX = transformedSpace.x;
		outY = transformedSpace.y;
		int[] rgb = new int[4];
		float[] out = new float[2];

		for (int y = 0; y < outHeight; y++) {
			for (int x = 0; x < outWidth; x++) {
				transformInverse(outX+x, outY+y, out);
				int srcX = (int)out[0];
				int srcY = (int)out[1];

				// int casting rounds towards zero, so we check out[0] < 0, not srcX < 0
				if ( out[0] < 0 || srcX >= srcWidth || out[1] < 0 || srcY >= srcHeight) {
					// WRAP and CLAMP use the truncated srcX here, so an out[0] of -0.5 wraps or
					// clamps to column 0.
					int casedColor = 0;
					switch (edgeAction) {
					case ZERO:
					default:
						break;
					case WRAP:
						casedColor = inPixels[(ImageMath.mod(srcY, srcHeight) * srcWidth) + ImageMath.mod(srcX, srcWidth)];
						break;
					case CLAMP:
						casedColor = inPixels[(ImageMath.clamp(srcY, 0, srcHeight-1) * srcWidth) + ImageMath.clamp(srcX, 0, srcWidth-1)];
						break;
					}
					outPixels[x] = casedColor;
				} else {
                    int i = srcWidth*srcY + srcX;
                    rgb[0] = inPixels[i];
					outPixels[x] = inPixels[i];
				}
			}
            setRGB( dst, 0, y, transformedSpace.width, 1, outPixels );
		}
		return dst;
    }

}
