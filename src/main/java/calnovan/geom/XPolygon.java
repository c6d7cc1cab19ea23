/*
 * A polygon kept as an array of rings with holes first and the exterior last, so the exterior's
 * index equals the hole count. Area, text, envelope, snapping and vertex edits all rely on that
 * layout: a non-negative vertexIndex addresses the exterior, and a negative one with innerIndex
 * addresses a hole. Containment and the label search build a java.awt.geom.Area from
 * getPathIterator after clearing the scale control, so both work in model coordinates. The label
 * comes from a horizontal scan across the envelope's middle that picks the longest inside span.
 */
package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public class XPolygon extends XGeometry {
    /*hole store in the front of the coordinate sequence*/
    private int numHoles = 0;
    /**
     * Index of the exterior in rings; it stays 0 for a single ring.
     */
    private int exteriorIndex = 0;
    /**
     * The ring array as passed in; multipolygon slices share their ring objects through it.
     */
    private CoordinateSeq[] rings;

    public XPolygon(final CoordinateSeq coord) {
        this(new CoordinateSeq[] { coord });
    }

    /**
     * @param rings the holes first, the exterior last.
     */
    public XPolygon(final CoordinateSeq[] rings) {
        // With one ring there are no holes and the exterior is ring 0; with n rings, rings 0..n-2
        // are holes and ring n-1 is the exterior. Reading the exterior later needs at least one
        // ring.
        this.rings = rings;

        if (rings.length > 1) {
            this.numHoles = rings.length - 1;
            this.exteriorIndex = this.numHoles;
        }
    }

    /**
     * @return number of holes
     */
    public int getNumHoles() {
        return this.numHoles;
    }

    /**
     * @return  get the polygon exterior line
     */
    public CoordinateSeq getExterior() {
        return this.rings[this.exteriorIndex];
    }

    /**
     * @return return empty array holes array if no hole exist in this polygon.
     */
    public CoordinateSeq[] getInterior() {
        if (this.numHoles == 0) {
            return new CoordinateSeq[0];
        }

        CoordinateSeq[] holes = new CoordinateSeq[this.numHoles];
        // The holes go into a new array, but the ring objects themselves are shared.
        System.arraycopy(this.rings, 0, holes, 0, this.numHoles);

        return holes;
    }

    public CoordinateSeq[] getCoordinate() {
        // Returns the live internal array.
        return this.rings;
    }

    /**
     * This polygon's area
     *
     * @return exterior area minus the holes' areas
     */
    public double area() {
        double area = 0;
        // Absolute values make the result independent of ring orientation; e.g. a 10 by 10
        // exterior with a 2 by 3 hole gives 100 - 6 = 94.
        area += Math.abs(Utility.signedArea(this.rings[this.exteriorIndex]));

        for (int i = 0; i < this.numHoles; ++i) {
            area -= Math.abs(Utility.signedArea(this.rings[i]));
        }

        return area;
    }

    /**
     * To Text
     */
    @Override
    public String asText() {
        StringBuilder sb = new StringBuilder(8192);

        // The exterior is written first and the holes after it, the reverse of the storage order.
        sb.append("(")
          .append(this.rings[this.exteriorIndex].toString());

        if (this.numHoles > 0) {
            for (int i = 0; i < this.numHoles; ++i) {
                sb.append(",")
                    .append(this.rings[i].toString());
            }
        }

        sb.append(")");

        return sb.toString();
    }

    @Override
    public int getType() {
        return TypeDef.POLYGON;
    }

    @Override
    public boolean isEmpty() {
        // Only the exterior decides emptiness; holes are ignored.
        return this.rings[this.exteriorIndex].isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(8192);

        sb.append("POLYGON").append(this.asText());

        return sb.toString();
    }

    @Override
    public Envelope getEnvelope() {
        // The exterior alone bounds the polygon.
        return this.rings[this.exteriorIndex].getEnvelope();
    }

    /**
     * sorted x coordinates where the given segment crosses the rings' edges
     */
    private static double[] intersectXCoords(double fromX, double fromY,
        double toX, double toY, CoordinateSeq[] rings) {
        // Each ring's edges run from point z to point z+1; no edge from the last point back to the
        // first is formed here.
        int pos = 0;

        /* 
         * unknown number of intersect points
         */
        double[] xCoords = new double[5];

        // The array starts with five slots and grows by one when full. It is then cut to the
        // filled count and sorted, so adjacent values bound spans along the line.
        for (CoordinateSeq crd : rings) {
            int len = crd.size();

            for (int z = 0; z < (len - 1); ++z) {
                Point2D.Double pt;

                if ((pt = Utility.intersect(fromX, fromY, toX, toY,
                                crd.getX(z), crd.getY(z), crd.getX(z + 1),
                                crd.getY(z + 1))) != null) {
                    if (pos > (xCoords.length - 1)) {
                        xCoords = Arrays.copyOf(xCoords, xCoords.length + 1);
                    }

                    xCoords[pos++] = pt.x;
                }
            }
        }

        // keep only the slots that were filled
        xCoords = Arrays.copyOf(xCoords, pos);
        Arrays.sort(xCoords);

        return xCoords;
    }

    @Override
    public Coordinate getLabelLocate() {
        Envelope env = this.getEnvelope();
        // The scan line crosses the envelope at its middle height.
        double labelY = (env.miny + env.maxy) / 2.0;

        /* 
         * work in model coordinates, without the scale control.
         */
        ScaleCtrl ctrl = this.ctrl;
        // With the scale control cleared, the Area and the crossing x values are both in model
        // coordinates; the control is restored before returning.
        this.ctrl = null; // null scale ctrl
        Area area = new Area(this);
        
        double[] xCoords = intersectXCoords(env.minx, labelY, env.maxx, labelY,
                this.rings);

        double currentLen = 0;
        double labelX = 0;

        // Each adjacent pair of crossings bounds a span, and the widest span whose midpoint lies
        // inside the Area wins, so spans over holes or gaps are skipped. E.g. crossings {0, 2, 5,
        // 9} with 3.5 in a hole: span 0..2 gives 1, span 2..5 is skipped, and span 5..9 gives 7.
        // If no midpoint is inside, labelX stays 0.
        for (int i = 0; i < (xCoords.length - 1); ++i) {
            double len = Point2D.distance(xCoords[i], labelY, xCoords[i + 1],
                    labelY);

            if (len > currentLen) {
                /* by interior point*/
                double median = (xCoords[i] + xCoords[i + 1]) / 2;

                if (area.contains(median, labelY)) {
                    labelX = median;
                    currentLen = len;
                }
            }
        }

        this.ctrl = ctrl;

        return new Coordinate(labelX, labelY);
    }

    @Override
    public void addVertex(double x, double y, int polygonIndex, int vertexIndex,
        int innerIndex, int subVertexIndex) {
        // A non-negative vertexIndex inserts into the exterior. Otherwise innerIndex picks the
        // hole and subVertexIndex the position, and a polygon without holes ignores the call.
        if (vertexIndex >= 0) {
            this.rings[this.exteriorIndex].add(vertexIndex, x, y);
        } else {
            if (this.numHoles == 0) {
                return;
            }

            this.rings[innerIndex].add(subVertexIndex, x, y);
        }
    }

    @Override
    public boolean canRemoveVertex(int polygonIndex, int vertexIndex,
        int innerIndex, int subVertexIndex) {
        if (vertexIndex >= 0) {
            // Removal is allowed only while the ring has more than four points, so at least four
            // remain.
            if (this.rings[this.exteriorIndex].size() > 4) {
                return true;
            }

            return false;
        } else {
            if (this.numHoles == 0) {
                return false;
            }

            if (this.rings[innerIndex].size() > 4) {
                return true;
            }

            return false;
        }
    }

    @Override
    public AnyVertex getLineSnap(double x, double y, double tolerance) {
        // The exterior is searched first and its result returned as is. A hole hit is re-indexed
        // with geometry vertex -1 and hole i, the negative vertex index that the edit methods read
        // as a hole edit.
        AnyVertex v = this.rings[this.exteriorIndex].getLineSnap(x, y, tolerance);

        if (v != null) {
            return v;
        }

        if (this.numHoles == 0) {
            return null;
        }

        for (int i = 0; i < this.numHoles; ++i) {
            v = this.rings[i].getLineSnap(x, y, tolerance);

            if (v != null) {
                v.setIndex(0, -1, i, v.getGeomVertexIndex());

                return v;
            }
        }

        return null;
    }

    @Override
    public AnyVertex getVertexSnap(double x, double y, double tolerance) {
        // Uses the same order and re-indexing as getLineSnap.
        AnyVertex v = this.rings[this.exteriorIndex].getVertexSnap(x, y,
                tolerance);

        if (v != null) {
            return v;
        }

        if (this.numHoles == 0) {
            return null;
        }

        for (int i = 0; i < this.numHoles; ++i) {
            v = this.rings[i].getVertexSnap(x, y, tolerance);

            if (v != null) {
                v.setIndex(0, -1, i, v.getGeomVertexIndex());

                return v;
            }
        }

        return null;
    }

    @Override
    public boolean isLineSnap(double x, double y, double tolerance) {
        for (int i = 0; i < this.rings.length; ++i) {
            if (this.rings[i].isLineSnap(x, y, tolerance)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void moveVertex(double dx, double dy, int polygonIndex, int vertexIndex,
        int innerIndex, int subVertexIndex) {
        // The exterior is always given vertexIndex; a hole is moved as well only when innerIndex
        // names an existing hole.
        this.rings[this.exteriorIndex].moveAtRing(dx, dy, vertexIndex);

        if ((this.numHoles > 0) && (innerIndex >= 0) &&
                (innerIndex < this.numHoles)) {
            this.rings[innerIndex].moveAtRing(dx, dy, subVertexIndex);
        }
    }

    /**
     * A polygon has no parts to add or remove, so both calls do nothing.
     */
    @Override
    public void add(XGeometry geom) {
        // do nothing
    }

    @Override
    public void remove(int pos) {
        // do nothing
    }

    @Override
    public void move(double dx, double dy) {
        for (int i = 0; i < this.rings.length; ++i) {
            this.rings[i].move(dx, dy);
        }
    }

    @Override
    public void removeVertex(int polygonIndex, int vertexIndex, int innerIndex,
        int subVertexIndex) {
        // Routes to a ring by the same rule as addVertex.
        if (vertexIndex >= 0) {
            this.rings[this.exteriorIndex].removeAtRing(vertexIndex);
        } else {
            if (this.numHoles == 0) {
                return;
            }

            this.rings[innerIndex].removeAtRing(subVertexIndex);
        }
    }

    @Override
    public boolean selected(double x, double y, double tolerance) {
        // Runs an envelope check first, then tests an Area in model coordinates, with the scale
        // control cleared for the test and put back after.
        if (!this.getEnvelope().contains(x, y)) {
            return false;
        }

        ScaleCtrl ctrl = this.ctrl;
        this.ctrl = null; // null scale ctrl

        boolean ret = new Area(this).contains(x, y);

        this.ctrl = ctrl;

        return ret;
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return new FlatteningPathIterator(this.getPathIterator(at), flatness);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        // Rings are emitted in storage order, holes before the exterior, in screen coordinates
        // when a scale control is set.
        return new XPathIterator(this.rings, ctrl, at);
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        throw new UnsupportedOperationException("Unsupported Method");
    }

    @Override
    public boolean contains(double x, double y) {
        throw new UnsupportedOperationException("Unsupported Method");
    }

    @Override
    public boolean contains(Point2D p) {
        throw new UnsupportedOperationException("Unsupported Method");
    }

    @Override
    public boolean contains(Rectangle2D r) {
        throw new UnsupportedOperationException("Unsupported Method");
    }

    @Override
    public Rectangle getBounds() {
        return new Rectangle();
    }

    @Override
    public Rectangle2D getBounds2D() {
        return this.getBounds();
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        throw new UnsupportedOperationException("Unsupported Method");
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        throw new UnsupportedOperationException("Unsupported Method");
    }
}
