/*
 * Turns one or more coordinate rings into a Java2D path. Each ring's points are first copied into
 * a double array, in screen coordinates when a scale control is given, and the iterator then walks
 * those arrays two values at a time. The first point of each ring is a move-to and the rest are
 * line-tos, with no close segment emitted. The optional affine transform is applied to each point
 * as it is read, and the walk state (current ring, its array and the position in it) advances only
 * through next().
 */
package calnovan.geom;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.Arrays;

public class XPathIterator implements PathIterator {
    /**
     * Holds one interleaved x, y array per ring, filled once in the constructor.
     */
    private double[][] coords;
    private AffineTransform transform;

    /*
     * Coordinates of the current ring, x and y interleaved
     */
    private double[] current;

    /* current Position for x, y*/
    private int pos;

    /*Current Length*/
    private int currentLength;

    /* Current Ring */
    private int ringIndex;

    XPathIterator(CoordinateSeq coordSeq, ScaleCtrl ctrl, AffineTransform at) {
        this(new CoordinateSeq[] { coordSeq }, ctrl, at);
    }

    XPathIterator(CoordinateSeq[] coordSeq, ScaleCtrl ctrl, AffineTransform at) {
        int ringLen = coordSeq.length;
        this.coords = new double[ringLen][];

        if (ctrl != null) {
            for (int i = 0; i < ringLen; ++i) {
                this.fillScreenCoords(i, coordSeq[i], ctrl);
            }
        } else {
            for (int i = 0; i < ringLen; ++i) {
                this.coords[i] = coordSeq[i].toArray();
            }
        }

        // The walk starts at ring 0, so at least one ring is needed.
        this.current = this.coords[0];
        this.currentLength = this.current.length;

        this.transform = at;
    }

    /**
     * @param ring of the geometry coordinates
     * @param seq geometry coordinate sequence.
     * @param ctrl converts model coordinates to screen coordinates
     */
    private void fillScreenCoords(int ring, final CoordinateSeq seq, ScaleCtrl ctrl) {
        int size = seq.size();
        this.coords[ring] = new double[size << 1];

        int index = 0;
        int s = 0;

        // When isDuplicatedPixels() is true every point is kept; otherwise a point that lands on
        // the same screen position as the last kept point is dropped.
        if (ctrl.isDuplicatedPixels()) {
            for (int i = 0; i < size; ++i, s += 2) {
                double x = ctrl.toScreenX(seq.coords[s]);
                double y = ctrl.toScreenY(seq.coords[s + 1]);

                this.coords[ring][index++] = x;
                this.coords[ring][index++] = y;
            }
        } else {
            for (int i = 0; i < size; ++i, s += 2) {
                double x = ctrl.toScreenX(seq.coords[s]);
                double y = ctrl.toScreenY(seq.coords[s + 1]);

                // index > 1 means at least one point is already stored; e.g. points mapping to
                // (10, 5), (10, 5), (11, 5) keep 4 values, and the 6-slot array is trimmed to 4.
                if ((index > 1) && (this.coords[ring][index - 2] == x) &&
                        (this.coords[ring][index - 1] == y)) {
                    // duplicated point.
                    continue;
                } else {
                    this.coords[ring][index++] = x;
                    this.coords[ring][index++] = y;
                }
            }

            // trim the slots left free by skipped points
            if (index < this.coords[ring].length) {
                this.coords[ring] = Arrays.copyOf(this.coords[ring], index);
            }
        }
    }

    @Override
    public int currentSegment(double[] coords) {
        // The point is copied out before transforming, so the transform never changes the stored
        // coordinates.
        coords[0] = this.current[this.pos];
        coords[1] = this.current[this.pos + 1];

        if (transform != null) {
            transform.transform(coords, 0, coords, 0, 1);
        }

        // Position 0 is the start of a ring, which begins a new subpath.
        if (this.pos == 0) {
            return PathIterator.SEG_MOVETO;
        }

        return PathIterator.SEG_LINETO;
    }

    @Override
    public int currentSegment(float[] coords) {
        coords[0] = (float) this.current[this.pos];
        coords[1] = (float) this.current[this.pos + 1];

        if (transform != null) {
            transform.transform(coords, 0, coords, 0, 1);
        }

        if (this.pos == 0) {
            return PathIterator.SEG_MOVETO;
        }

        return PathIterator.SEG_LINETO;
    }

    @Override
    public int getWindingRule() {
        return PathIterator.WIND_NON_ZERO;
    }

    @Override
    public boolean isDone() {
        // The iterator is not done while a later ring remains or the current ring still has
        // points; only on the last ring can pos run past its length.
        if ((this.ringIndex < (this.coords.length - 1)) ||
            (this.pos < this.currentLength)) {
            return false;
        }

        return true;
    }

    @Override
    public void next() {
        this.pos = this.pos + 2; // next point.

        /*reach the end of the ring, then move to next ring*/
        if ((this.ringIndex < (this.coords.length - 1)) &&
                (this.pos >= this.currentLength)) {
            this.pos = 0;
            this.current = this.coords[++this.ringIndex];
            this.currentLength = this.current.length;
        }
    }
}
