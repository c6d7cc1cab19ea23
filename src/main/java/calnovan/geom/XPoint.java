/*
 * A single point held as public x and y in model coordinates. Its editing operations either move
 * the whole point or do nothing, and selection and vertex snapping use a plain distance test
 * against the tolerance. The screen and view getters convert through the inherited scale control.
 * The Java2D shape methods that would need an outline throw UnsupportedOperationException, so a
 * point cannot be turned into an Area or a path.
 */
package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * <b>The Point Geometry</b>
 */
public class XPoint extends XGeometry {
    public double x;
    public double y;

    public XPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String asText() {
        // Gives "x y" in Java's default double text, e.g. 1.5 and 2.0 give "1.5 2.0", and toString
        // wraps it in POINT(...).
        return new StringBuilder(String.valueOf(this.x)).append(" ")
                                                        .append(this.y).toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(44);
        sb.append("POINT(");
        sb.append(this.asText()).append(")");

        return sb.toString();
    }

    @Override
    public int getType() {
        return TypeDef.POINT;
    }

    @Override
    public boolean isEmpty() {
        // A point always has a position, so it is never empty.
        return false;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public int getScrX() {
        // These getters need the scale control to be set. The int cast truncates toward zero, so
        // 12.9 becomes 12 and -0.5 becomes 0.
        return (int) this.ctrl.toScreenX(this.x);
    }

    public int getViewX() {
        return (int) this.ctrl.toViewX(this.x);
    }

    public int getViewY() {
        return (int) this.ctrl.toViewY(this.y);
    }

    public int getScrY() {
        return (int) this.ctrl.toScreenY(this.y);
    }

    /**
     * @param x new x
     * @param y new y
     */
    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Envelope getEnvelope() {
        // A degenerate envelope whose min and max corners are equal.
        return new Envelope(this.x, this.y, this.x, this.y);
    }

    @Override
    public Coordinate getLabelLocate() {
        return new Coordinate(this.x, this.y);
    }

    @Override
    public void addVertex(double x, double y, int polygonIndex, int vertexIndex,
        int subIndex, int subVertexIndex) {
    }

    @Override
    public boolean canRemoveVertex(int polygonIndex, int vertexIndex, int subIndex,
        int subVertexIndex) {
        return false;
    }

    @Override
    public AnyVertex getLineSnap(double x, double y, double tolerance) {
        return null;
    }

    @Override
    public AnyVertex getVertexSnap(double x, double y, double tolerance) {
        if (this.selected(x, y, tolerance)) {
            // The snapped vertex sits at the point itself, not at the query location.
            return new AnyVertex(this.x, this.y, tolerance, 0, 0, -1, -1);
        }

        return null;
    }

    @Override
    public boolean isLineSnap(double x, double y, double tolerance) {
        return false;
    }

    @Override
    public void moveVertex(double dx, double dy, int polygonIndex, int vertexIndex,
        int subIndex, int subVertexIndex) {
        // The indices are ignored because the only vertex is the point, so moving it moves the
        // whole geometry.
        this.x += dx;
        this.y += dy;
    }

    @Override
    public void move(double dx, double dy) {
        this.x += dx;
        this.y += dy;
    }

    @Override
    public void remove(int pos) {
        // do nothing
    }

    @Override
    public void add(XGeometry geom) {
        // do nothing
    }

    @Override
    public void removeVertex(int polygonIndex, int vertexIndex, int subIndex,
        int subVertexIndex) {
    }

    @Override
    public boolean selected(double x, double y, double tolerance) {
        // Euclidean distance from the query to the point, compared inclusively: with the point at
        // (0, 0), the query (3, 4) is at distance 5, so tolerance 5 selects it and 4.9 does not.
        double distance = this.x - x;
        distance *= distance;

        double y1 = this.y - y;
        distance += (y1 * y1);
        distance = Math.sqrt(distance);

        if (tolerance >= distance) {
            return true;
        }

        return false;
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
        // Returns an empty rectangle, not the point's location; getEnvelope gives that.
        return new Rectangle();
    }

    @Override
    public Rectangle2D getBounds2D() {
        return this.getBounds();
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        throw new UnsupportedOperationException("Unsupported Method");
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        throw new UnsupportedOperationException("Unsupported Method");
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
