/*
 * Stores several polygons as one flat array of rings plus an array of ring-end indices, where each
 * polygon's holes come first and its exterior is the ring its ring-end points at. Most per-polygon
 * work goes through getPolygon, which copies one polygon's slice of ring references into a new
 * XPolygon that shares the same ring objects and scale control, so vertex edits and snapping on
 * that temporary polygon act on this geometry's rings. remove and add rebuild both arrays together
 * and shift later ring ends to match. selected and getPathIterator feed every ring to
 * XPathIterator so Java2D can test and draw the shape.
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

/**
 * <b>Multi Polygon Geometry</b>
 */
public class XMultiPolygon extends XGeometry {
    /** rings of all polygons; each polygon stores its holes first and its exterior last */
    private CoordinateSeq[] coordSeqs;

    /**  index of coordinates for exterior of every polygon in coordinates list*/
    private int[] ringEnds;

    /**
     * @param coordSeq rings of all polygons
     * @param ringEnds index of the exterior ring of every polygon, or null for a single polygon
     */
    public XMultiPolygon(final CoordinateSeq[] coordSeq, int[] ringEnds) {
        this.coordSeqs = coordSeq;
        // A null ringEnds becomes {0}: one polygon whose exterior is ring 0, with no holes.
        this.ringEnds = ringEnds == null ? new int[1] : ringEnds;
    }

    /**
     * get number of polygon this feature holding.
     *
     * @return number of polygons
     */
    public int getNumPolygon() {
        // Counts one polygon per entry of ringEnds, not per ring, so an empty ringEnds gives zero
        // even if rings remain.
        return ringEnds.length;
    }

    /**
     * get specific polygon of this multipolygon feature
     *
     * @param polygonIndex index of polygon
     * @return the polygon sharing this geometry's rings
     */
    public XPolygon getPolygon(int polygonIndex) {
        // Polygon i spans the rings from just after the previous polygon's exterior up to its own
        // exterior; e.g. with ringEnds {2, 3}, polygon 0 is rings 0..2 (holes 0 and 1, exterior 2)
        // and polygon 1 is ring 3 alone.
        int start = 0;
        int end = ringEnds[polygonIndex];

        if (polygonIndex > 0) {
            start = ringEnds[polygonIndex - 1] + 1;
        }

        // Only the references are copied, so the returned polygon edits the same CoordinateSeq
        // objects as this geometry, and the slice keeps the holes-first, exterior-last layout that
        // XPolygon expects.
        CoordinateSeq[] rings = new CoordinateSeq[end - start + 1];
        int index = 0;

        for (int i = start; i <= end; i++) {
            rings[index++] = this.coordSeqs[i];
        }

        XPolygon polygon = new XPolygon(rings);
        // The scale control is passed on so the polygon's path iteration maps to the same screen
        // coordinates as this geometry.
        polygon.setScaleCtrl(this.ctrl);

        return polygon;
    }

    @Override
    public int getType() {
        return TypeDef.MULTIPOLYGON;
    }

    @Override
    public String asText() {
        return "";
    }

    @Override
    public Envelope getEnvelope() {
        Envelope env = new Envelope();

        for (int i = 0; i < this.ringEnds.length; ++i) {
            // Only each polygon's exterior ring is added and holes are skipped; with no polygons
            // the new, unexpanded Envelope is returned.
            env.expandToInclude(this.coordSeqs[this.ringEnds[i]].getEnvelope());
        }

        return env;
    }

    /**
     * The label goes where the polygon with the largest area places it, using XPolygon's scan-line
     * search.
     */
    @Override
    public Coordinate getLabelLocate() {
        // get the widest 
        return this.getWidest().getLabelLocate();
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged only by ring count, so rings with no points still count as present.
        if (this.coordSeqs.length == 0) {
            return true;
        }

        return false;
    }

    /**
     * To Text
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(8192);

        sb.append("MULTIPOLYGON(");

        // s marks the first ring of the current polygon. Each polygon prints its exterior (ring e)
        // first and then its holes s..e-1; with ringEnds {2, 3}, polygon 0 prints ring 2 then
        // rings 0 and 1 and sets s to 3, and polygon 1 prints ring 3 alone.
        int s = 0;
        for (int i = 0; i < this.ringEnds.length; ++i) {
            if (i > 0) {
                sb.append(",");
            }

            int e = this.ringEnds[i];
            sb.append("(").append(this.coordSeqs[e].toString());

            for (; s < e; ++s) {
                sb.append(",")
                    .append(this.coordSeqs[s].toString());
            }

            sb.append(")");
            s = e + 1;
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * @return coordinate
     */
    public CoordinateSeq[] getCoordinate() {
        // Returns the live internal array, so changes to it change this geometry.
        return this.coordSeqs;
    }

    /**
     * the area of this multipolygon
     * @return sum of the polygons' areas
     */
    public double area() {
        // Each polygon's area already has its holes subtracted, so the sum is the net area.
        int numPolygon = this.getNumPolygon();
        double area = 0;

        for (int i = 0; i < numPolygon; ++i) {
            area += this.getPolygon(i).area();
        }

        return area;
    }

    /**
     * get widest polygon in this multipolygon geometry
     *
     * @return Polygon feature
     */
    public XPolygon getWidest() {
        int numPolygon = this.getNumPolygon();

        // A single polygon is returned directly, even when its area is zero.
        if (numPolygon == 1) {
            return this.getPolygon(0);
        } else {
            XPolygon widest = null;
            double widestArea = 0.0;

            // The strict comparison keeps the earliest polygon on ties; if no polygon has positive
            // area, widest stays null and null is returned.
            for (int i = 0; i < numPolygon; ++i) {
                XPolygon poly = this.getPolygon(i);
                double polyArea = poly.area();

                if (polyArea > widestArea) {
                    widest = poly;
                    widestArea = polyArea;
                }
            }

            return widest;
        }
    }

    @Override
    public void addVertex(double x, double y, int polygonIndex, int vertexIndex,
        int interiorIndex, int subVertexIndex) {
        int numPolygon = this.getNumPolygon();

        // Out-of-range polygon indices are ignored. The index passed on is 0 because the extracted
        // XPolygon holds just one polygon, while vertexIndex, interiorIndex and subVertexIndex
        // keep their meaning within it.
        if ((polygonIndex >= 0) && (polygonIndex <= (numPolygon - 1))) {
            this.getPolygon(polygonIndex)
                .addVertex(x, y, 0, vertexIndex, interiorIndex, subVertexIndex);
        }
    }

    @Override
    public boolean canRemoveVertex(int polygonIndex, int vertexIndex, int interiorIndex,
        int subVertexIndex) {
        int numPolygon = this.getNumPolygon();

        if ((polygonIndex >= 0) && (polygonIndex <= (numPolygon - 1))) {
            // Here the multipolygon's own index is passed through, but XPolygon.canRemoveVertex
            // does not read its first argument.
            return this.getPolygon(polygonIndex)
                       .canRemoveVertex(polygonIndex, vertexIndex, interiorIndex, subVertexIndex);
        }

        return false;
    }

    @Override
    public AnyVertex getLineSnap(double x, double y, double tolerance) {
        int numPolygon = this.getNumPolygon();

        // Polygons are tried in order and the first hit is returned, not the nearest. The
        // polygon's result carries polygon index 0, so that index is replaced with i while the
        // vertex and hole indices are kept.
        for (int i = 0; i < numPolygon; ++i) {
            AnyVertex v = this.getPolygon(i).getLineSnap(x, y, tolerance);

            if (v != null) {
                v.setIndex(i, v.getGeomVertexIndex(), v.getHoleIndex(),
                    v.getHoleVertexIndex());

                return v;
            }
        }

        return null;
    }

    @Override
    public AnyVertex getVertexSnap(double x, double y, double tolerance) {
        int numPolygon = this.getNumPolygon();

        // Uses the same search order and re-indexing as getLineSnap.
        for (int i = 0; i < numPolygon; ++i) {
            AnyVertex v = this.getPolygon(i).getVertexSnap(x, y, tolerance);

            if (v != null) {
                v.setIndex(i, v.getGeomVertexIndex(), v.getHoleIndex(),
                    v.getHoleVertexIndex());

                return v;
            }
        }

        return null;
    }

    @Override
    public boolean isLineSnap(double x, double y, double tolerance) {
        // Tests every ring directly, holes included, without building polygons.
        for (int i = 0; i < this.coordSeqs.length; ++i) {
            if (this.coordSeqs[i].isLineSnap(x, y, tolerance)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void move(double dx, double dy) {
        // Shifts every ring, so all holes and exteriors move together.
        for (int i = 0; i < this.coordSeqs.length; ++i) {
            this.coordSeqs[i].move(dx, dy);
        }
    }

    @Override
    public void moveVertex(double dx, double dy, int polygonIndex, int vertexIndex,
        int interiorIndex, int subVertexIndex) {
        int numPolygon = this.getNumPolygon();

        // Delegated as in addVertex; the polygon's index becomes 0 inside the extracted polygon.
        if ((polygonIndex >= 0) && (polygonIndex <= (numPolygon - 1))) {
            XPolygon poly = this.getPolygon(polygonIndex);
            poly.moveVertex(dx, dy, 0, vertexIndex, interiorIndex, subVertexIndex);
        }
    }

    @Override
    public void remove(int pos) {
        int numPolygon = this.getNumPolygon();

        if ((pos >= 0) && (pos <= (numPolygon - 1))) {
            // Finds the polygon's ring slice [s, e] and rebuilds both arrays without it. Ring ends
            // after pos drop by the number of removed rings; e.g. ringEnds {2, 3, 5} with pos 1
            // removes ring 3 (removed = 1) and gives {2, 4}. An out-of-range pos leaves the
            // geometry unchanged.
            int s = 0;
            int e = this.ringEnds[pos];

            if (pos > 0) {
                s = this.ringEnds[pos - 1] + 1;
            }

            int removed = (e - s) + 1;

            // drop the rings of the removed polygon
            CoordinateSeq[] seq = new CoordinateSeq[this.coordSeqs.length -
                removed];

            // update coordinate sequence
            int index = 0;

            for (int i = 0; i < this.coordSeqs.length; ++i) {
                if ((i < s) || (i > e)) {
                    seq[index++] = this.coordSeqs[i];
                }
            }

            // update polygon bounding
            int[] ringEnds = new int[this.ringEnds.length - 1];
            index = 0;

            for (int i = 0; i < this.ringEnds.length; ++i) {
                if (i != pos) {
                    ringEnds[index++] = (i > pos) ? this.ringEnds[i] - removed
                                                  : this.ringEnds[i];
                }
            }

            // Both arrays are replaced together so the ring ends always index into the current
            // ring array.
            this.coordSeqs = seq;
            this.ringEnds = ringEnds;
        }
    }

    @Override
    public void add(XGeometry geom) {
        // Only XPolygon input is taken; any other geometry is silently ignored.
        if (geom instanceof XPolygon) {
            XPolygon xp = (XPolygon) geom;

            // get coordinates
            CoordinateSeq[] seq = xp.getCoordinate();
            int len = this.coordSeqs.length;
            // The polygon's rings are appended in their own order (holes, then exterior), and they
            // are the same ring objects.
            this.coordSeqs = Arrays.copyOf(this.coordSeqs,
                    this.coordSeqs.length + seq.length);

            // store new geometry
            System.arraycopy(seq, 0, this.coordSeqs, len, seq.length);

            // update boundings; the exterior is the last ring of the polygon
            this.ringEnds = Arrays.copyOf(this.ringEnds, this.ringEnds.length + 1);
            // The new ring end is the last appended ring, the exterior; e.g. with 4 rings stored
            // and a two-ring polygon added, the rings land at 4 and 5 and 5 is recorded.
            this.ringEnds[this.ringEnds.length - 1] = len + seq.length - 1;
        }
    }

    @Override
    public void removeVertex(int polygonIndex, int vertexIndex, int interiorIndex,
        int subVertexIndex) {
        int numPolygon = this.getNumPolygon();

        if ((polygonIndex >= 0) && (polygonIndex <= (numPolygon - 1))) {
            // As in addVertex, the polygon index becomes 0 within the extracted polygon.
            this.getPolygon(polygonIndex)
                .removeVertex(0, vertexIndex, interiorIndex, subVertexIndex);
        }
    }

    @Override
    public boolean selected(double x, double y, double tolerance) {
        // The cheap envelope test rules out points outside every exterior before an Area is built.
        if (!this.getEnvelope().contains(x, y)) {
            return false;
        }

        ScaleCtrl ctrl = this.ctrl;
        // Clearing the scale control makes XPathIterator read raw model coordinates, which match x
        // and y; the control is put back after the test.
        this.ctrl = null; // null scale ctrl

        // Area builds its outline from getPathIterator, with every ring of every polygon as a
        // subpath.
        boolean ret = new Area(this).contains(x, y);

        this.ctrl = ctrl;

        return ret;
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        // XPathIterator emits only straight segments, so the flattening wrapper passes them
        // through unchanged.
        return new FlatteningPathIterator(this.getPathIterator(at), flatness);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        // Emits all rings in stored order, mapped to screen coordinates when a scale control is
        // set.
        return new XPathIterator(this.coordSeqs, ctrl, at);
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
        // Returns an empty rectangle, not the geometry's extent; getEnvelope gives the real
        // bounds, and getBounds2D returns the same empty rectangle.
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
