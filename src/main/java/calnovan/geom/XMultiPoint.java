package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Points held in one CoordinateSeq, where point i is vertex i. Editing methods therefore take the
 * point index from geomIndex, unlike line strings, which use geomVertexIndex.
 */
public class XMultiPoint extends XGeometry {

	private CoordinateSeq coordinates = null;

	public XMultiPoint(final CoordinateSeq coordinates) {
		super();
		this.coordinates = coordinates;
	}

	/**
	 * get number of point
	 * 
	 * @return number of point
	 */
	public int getNumPoint() {
		return this.coordinates.size();
	}

	/**
	 * get point for index
	 * 
	 * @param index index
	 * @return point
	 */
	public XPoint getPoint(final int index) {
		// The new XPoint receives coordinate values, so changing it does not move the point stored
		// here.
		XPoint point = new XPoint(this.coordinates.getX(index), this.coordinates.getY(index));
		point.setScaleCtrl(this.ctrl);
		return point;
	}

	public int getScrX(final int index){
		// Needs ctrl to be set. The int cast truncates toward zero, so 12.9 becomes 12 and -0.5
		// becomes 0.
		return (int)this.ctrl.toScreenX(this.coordinates.getX(index));
	}
	
	public int getScrY(final int index){
		return (int)this.ctrl.toScreenY(this.coordinates.getY(index));
	}
	
	/**
	 * Gets type value
	 * 
	 * @return type value
	 */
	@Override
	public int getType() {
		return TypeDef.MULTIPOINT;
	}
	
	@Override
	public String asText() {
		return "";
	}

	@Override
	public boolean isEmpty() {
		return this.coordinates.isEmpty();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(1024);

		sb.append("MULTIPOINT");
		sb.append(this.coordinates.toString());

		return sb.toString();
	}

	@Override
	public Envelope getEnvelope() {
		return this.coordinates.getEnvelope();
	}

	@Override
	public Coordinate getLabelLocate() {
		// Uses the first point and needs at least one.
		return new Coordinate(this.coordinates.getX(0), this.coordinates.getY(0));
	}

	/**
	 * get all points
	 * @return all points
	 */
	public CoordinateSeq getCoordinate() {
		return this.coordinates;
	}

	@Override
	public void add(XGeometry geometry){
		// Only XPoint is accepted; others are ignored. Its x and y are appended as values, so
		// later changes to that XPoint are not seen here.
		if(geometry instanceof XPoint){
			XPoint point = (XPoint)geometry;
			this.coordinates.append(point.x, point.y);
		}
	}
	
	@Override
	public void remove(int index){
		// Same effect as removeVertex with this index as geomIndex.
		this.coordinates.remove(index);
	}

	/**
	 * Does nothing for points.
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
		
	}

	/**
	 * Vertices of points cannot be removed.
	 * 
	 * @param geomIndex
	 *            geomIndex
	 * @param geomVertexIndex
	 *            geomVertexIndex
	 * @param holeIndex
	 *            holeIndex
	 * @param holeVertexIndex
	 *            holeVertexIndex
	 * @return always false
	 */
	@Override
	public boolean canRemoveVertex(final int geomIndex, final int geomVertexIndex, final int holeIndex, final int holeVertexIndex) {
		return false;
	}

	/**
	 * Points have no lines to snap to.
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param tolerance
	 *            search with tolerance
	 * @return always null
	 */
	@Override
	public AnyVertex getLineSnap(final double x, final double y, final double tolerance) {
		return null;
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
			// The sequence's vertex index is moved into geomIndex, and geomVertexIndex is set to
			// 0. This matches moveVertex and removeVertex, which read the point index from
			// geomIndex.
			av.setIndex(av.getGeomVertexIndex(), 0, -1, -1);
		}
		return av;
	}

	/**
	 * Points have no lines to snap to.
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param tolerance
	 *            search with tolerance
	 * @return always false
	 */
	@Override
	public boolean isLineSnap(final double x, final double y, final double tolerance) {
		return false;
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
		// geomIndex is the point index here, as set by getVertexSnap.
		this.coordinates.move(x, y, geomIndex);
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
	 * Removes the point at geomIndex.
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
		this.coordinates.remove(geomIndex);
	}

	/**
	 * checks this geometry selected
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param tolerance
	 *            search with tolerance
	 * @return true if a point is snapped
	 */
	@Override
	public boolean selected(final double x, final double y, final double tolerance) {
		// Selection means some point lies within tolerance.
		if (this.coordinates.getVertexSnap(x, y, tolerance) != null) {
			return true;
		}
		return false;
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
	 * @see java.awt.Shape#getPathIterator(java.awt.geom.AffineTransform, double)
	 */
	@Override
	public PathIterator getPathIterator(final AffineTransform at, final double flatness) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#getPathIterator(java.awt.geom.AffineTransform)
	 */
	@Override
	public PathIterator getPathIterator(final AffineTransform at) {
		throw new UnsupportedOperationException("Unsupported Method");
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
