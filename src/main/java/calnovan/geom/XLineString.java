package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A single line string over one CoordinateSeq. The sequence is held by reference, so edits through
 * this object, through getCoordinate, or through any other holder of the same sequence all change
 * the same vertices. XMultiLineString.getLineString relies on this.
 */
public class XLineString extends XGeometry {

	private CoordinateSeq coordinates = null;

	public XLineString(final CoordinateSeq coordinates) {
		super();
		this.coordinates = coordinates;
	}

	@Override
	public String asText() {
		return this.coordinates.toString();
	}

	@Override
	public int getType() {
		return TypeDef.LINESTRING;
	}

	@Override
	public boolean isEmpty() {
		return this.coordinates.isEmpty();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(8192);
		sb.append("LINESTRING");
		sb.append(this.asText());

		return sb.toString();
	}

	@Override
	public Envelope getEnvelope() {
		return this.coordinates.getEnvelope();
	}

	/**
	 * One vertex gives that vertex. Otherwise the label sits half the total length along the line;
	 * for example, a line 10 units long gets a point 5 units from its start.
	 */
	@Override
	public Coordinate getLabelLocate() {
		if (this.coordinates.size() == 1) {
			return new Coordinate(this.coordinates.getX(0), this.coordinates.getY(0));
		} else {
			AnyVertex av = Utility.getAwayPoint(this.coordinates, this.length() / 2.0);
			return new Coordinate(av.getX(), av.getY());
		}
	}

	public CoordinateSeq getCoordinate() {
		return this.coordinates;
	}

	public double length() {
		return Utility.length(this.coordinates);
	}

	public int getLongest() {
		return Utility.getLongest(this.coordinates);
	}

	/**
	 * add vertex at index
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param geomIndex
	 *            geomIndex
	 * @param geomVertexIndex
	 *            geomVertexIndex
	 * @param holeIndex
	 *            holeIndex
	 * @param holeVertexIndex
	 *            holeVertexIndex
	 */
	@Override
	public void addVertex(final double x, final double y, final int geomIndex, final int geomVertexIndex, final int holeIndex,
			final int holeVertexIndex) {
		// Only geomVertexIndex is used, because a single line has no sub geometry or hole indices.
		this.coordinates.add(geomVertexIndex, x, y);
	}

	/**
	 * A vertex can be removed while more than two remain.
	 * 
	 * @param geomIndex
	 *            geomIndex
	 * @param geomVertexIndex
	 *            geomVertexIndex
	 * @param holeIndex
	 *            holeIndex
	 * @param holeVertexIndex
	 *            holeVertexIndex
	 * @return true if the vertex can be removed
	 */
	@Override
	public boolean canRemoveVertex(final int geomIndex, final int geomVertexIndex, final int holeIndex, final int holeVertexIndex) {
		// Keeps at least two vertices so the line still has a segment: size 3 gives true, size 2
		// gives false.
		if (this.coordinates.size() > 2) {
			return true;
		}
		return false;
	}

	/**
	 * Get the point on the line snapped by position
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param tolerance
	 *            search with tolerance
	 * @return snapped point, or null if none
	 */
	@Override
	public AnyVertex getLineSnap(final double x, final double y, final double tolerance) {
		AnyVertex av = this.coordinates.getLineSnap(x, y, tolerance);
		if (av != null) {
			// A single line is always sub geometry 0, and -1 marks no hole.
			av.setIndex(0, av.getGeomVertexIndex(), -1, -1);
		}
		return av;
	}

	/**
	 * Get vertex index snapped by position
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param tolerance
	 *            search with tolerance
	 * @return vertex index
	 */
	@Override
	public AnyVertex getVertexSnap(final double x, final double y, final double tolerance) {
		AnyVertex av = this.coordinates.getVertexSnap(x, y, tolerance);
		if (av != null) {
			av.setIndex(0, av.getGeomVertexIndex(), -1, -1);
		}
		return av;
	}

	@Override
	public boolean isLineSnap(final double x, final double y, final double tolerance) {
		// Line snapping and selection are the same test for a line string.
		return selected(x, y, tolerance);
	}

	/**
	 * move vertex in a sub geometry type.
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param geomIndex
	 *            geomIndex
	 * @param geomVertexIndex
	 *            geomVertexIndex
	 * @param holeIndex
	 *            holeIndex
	 * @param holeVertexIndex
	 *            holeVertexIndex
	 */
	@Override
	public void moveVertex(final double x, final double y, final int geomIndex, final int geomVertexIndex, final int holeIndex,
			final int holeVertexIndex) {
		this.coordinates.move(x, y, geomVertexIndex);
	}

	/**
	 * remove sub geometry at index
	 * 
	 * @param index
	 *            index
	 */
	@Override
	public void remove(final int index) {

	}

	/**
	 * add a sub geometry
	 * 
	 * @param geometry
	 *            sub geometry
	 */
	@Override
	public void add(final XGeometry geometry) {

	}

	/**
	 * move geometry by distance
	 * 
	 * @param dx
	 *            x
	 * @param dy
	 *            y
	 */
	@Override
	public void move(final double dx, final double dy) {
		this.coordinates.move(dx, dy);
	}

	/**
	 * remove vertex at index
	 * 
	 * @param geomIndex
	 *            geomIndex
	 * @param geomVertexIndex
	 *            geomVertexIndex
	 * @param holeIndex
	 *            holeIndex
	 * @param holeVertexIndex
	 *            holeVertexIndex
	 */
	@Override
	public void removeVertex(final int geomIndex, final int geomVertexIndex, final int holeIndex, final int holeVertexIndex) {
		this.coordinates.remove(geomVertexIndex);
	}

	/**
	 * checks this geometry selected
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @return true if geometry selected
	 */
	@Override
	public boolean selected(final double x, final double y, final double tolerance) {
		return this.coordinates.isLineSnap(x, y, tolerance);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#getPathIterator(java.awt.geom.AffineTransform, double)
	 */
	@Override
	public PathIterator getPathIterator(final AffineTransform at, final double flatness) {
		// Flattening is applied over the already transformed path from the method below.
		return new FlatteningPathIterator(this.getPathIterator(at), flatness);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#getPathIterator(java.awt.geom.AffineTransform)
	 */
	@Override
	public PathIterator getPathIterator(final AffineTransform at) {
		// The iterator receives the current ctrl reference. Replacing ctrl afterwards does not
		// affect an iterator already created.
		return new XPathIterator(this.coordinates, this.ctrl, at);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#contains(double, double)
	 */
	@Override
	public boolean contains(final double x, final double y) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#contains(java.awt.geom.Point2D)
	 */
	@Override
	public boolean contains(final Point2D p) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#contains(double, double, double, double)
	 */
	@Override
	public boolean contains(final double x, final double y, final double w, final double h) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#contains(java.awt.geom.Rectangle2D)
	 */
	@Override
	public boolean contains(final Rectangle2D r) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#getBounds()
	 */
	@Override
	public Rectangle getBounds() {
		return new Rectangle();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#getBounds2D()
	 */
	@Override
	public Rectangle2D getBounds2D() {
		return this.getBounds();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#intersects(double, double, double, double)
	 */
	@Override
	public boolean intersects(final double x, final double y, final double w, final double h) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#intersects(java.awt.geom.Rectangle2D)
	 */
	@Override
	public boolean intersects(final Rectangle2D r) {
		throw new UnsupportedOperationException("Unsupported Method");
	}
}
