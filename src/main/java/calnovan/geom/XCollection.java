package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * Model class for collection of any geometry
 * 
 */
public class XCollection extends XGeometry {

	/**
	 * collection
	 */
	protected XGeometry[] geometries = null;

	/**
	 * Constructor
	 * 
	 * @param geometries
	 *            geometries
	 */
	public XCollection(final XGeometry[] geometries) {
		// A null array is replaced by an empty one, so the field is never null and the loops below
		// see zero sub geometries instead of failing.
		super();
		this.geometries = geometries == null ? new XGeometry[0] : geometries;
	}

	/**
	 * Gets geometry for index
	 * 
	 * @param index
	 *            index
	 * @return geometry for index
	 */
	public XGeometry getGeometryN(final int index) {
		// Returns the stored sub geometry itself, not a copy. Setting this collection's ScaleCtrl
		// on it changes that shared instance, so it converts with the same scale as its parent.
		XGeometry geom = this.geometries[index];
		geom.setScaleCtrl(this.ctrl);
		return geom;
	}

	/**
	 * Get number of geometry
	 * 
	 * @return number of geometry
	 */
	public int getNumGeometry() {
		return this.geometries.length;
	}

	/**
	 * Get text in typical string representation.
	 * 
	 * @return text in typical string representation
	 */
	@Override
	public String asText() {
		return "";
	}

	/**
	 * Returns the envelope enclosing all sub geometries.
	 * 
	 * @return envelope of all sub geometries
	 */
	@Override
	public Envelope getEnvelope() {
		// An empty collection gives a null envelope. The result starts from the first sub
		// geometry's envelope and grows to cover each of the rest.
		Envelope env = this.geometries.length == 0 ? new Envelope() : this.geometries[0].getEnvelope();
		for (int i = 1; i < this.geometries.length; i++) {
			env.expandToInclude(this.geometries[i].getEnvelope());
		}
		return env;
	}

	/**
	 * Gets coordinate for label location
	 * 
	 * @return coordinate for label location
	 */
	@Override
	public Coordinate getLabelLocate() {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/**
	 * Gets type value
	 * 
	 * @return type value
	 */
	@Override
	public int getType() {
		// Type codes used by the shown subclasses: 2 line string, 4 multipoint, 5 multi line
		// string, 7 collection.
		return TypeDef.COLLECTION;
	}

	/**
	 * Returns true if the Geometry is the empty geometry
	 * 
	 * @return true if the Geometry is the empty geometry
	 */
	@Override
	public boolean isEmpty() {
		// Empty means no sub geometries at all. A collection holding only empty sub geometries is
		// not empty.
		if (this.geometries != null && this.geometries.length != 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Gets to string
	 * 
	 * @return to string
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(8192);
		sb.append("GEOMETRYCOLLECTION(");
		// Sub geometries are joined with commas inside one pair of parentheses; none gives
		// GEOMETRYCOLLECTION().
		if (this.geometries.length > 0) {
			sb.append(this.geometries[0].toString());
		}
		for (int i = 1; i < this.geometries.length; i++) {
			sb.append(",").append(this.geometries[i].toString());
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Add vertex at index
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
		// geomIndex selects the sub geometry and is also forwarded unchanged with the other
		// indices.
		XGeometry geom = this.geometries[geomIndex];
		geom.addVertex(x, y, geomIndex, geomVertexIndex, holeIndex, holeVertexIndex);
	}

	/**
	 * Determines whether this vertex can be removed, as decided by the sub geometry.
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
	public boolean canRemoveVertex(final int geomIndex, final int geomVertexIndex, final int holeIndex, final int holeVertexIndex) {
		XGeometry geom = this.geometries[geomIndex];
		return geom.canRemoveVertex(geomIndex, geomVertexIndex, holeIndex, holeVertexIndex);
	}
	
	/**
	 * Get the point on a line of the first sub geometry snapped by position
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
		AnyVertex av = null;
		final int size = this.geometries.length;
		for (int index = 0; index < size; index++) {
			// The first sub geometry in array order that reports a hit wins, even if a later one
			// lies closer.
			if ((av = this.geometries[index].getLineSnap(x, y, tolerance)) != null) {
				// Only geomIndex is rewritten, to the position in this collection. The vertex and
				// hole indices stay as the sub geometry set them, so moveVertex and removeVertex
				// reach the same vertex through this collection.
				av.setIndex(index, av.getGeomVertexIndex(), av.getHoleIndex(), av.getHoleVertexIndex());
				return av;
			}
		}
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
		AnyVertex av = null;
		final int size = this.geometries.length;
		for (int index = 0; index < size; index++) {
			// As in getLineSnap, the first hit in array order wins and geomIndex becomes this
			// collection's position.
			if ((av = this.geometries[index].getVertexSnap(x, y, tolerance)) != null) {
				av.setIndex(index, av.getGeomVertexIndex(), av.getHoleIndex(), av.getHoleVertexIndex());
				return av;
			}
		}
		return null;
	}

	/**
	 * checks if position is line snap
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param tolerance
	 *            search with tolerance
	 * @return true if position is line snap
	 */
	@Override
	public boolean isLineSnap(final double x, final double y, final double tolerance) {
		final int size = this.geometries.length;
		for (int index = 0; index < size; index++) {
			if (this.geometries[index].isLineSnap(x, y, tolerance)) {
				return true;
			}
		}
		return false;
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
		final int size = this.geometries.length;
		for (int index = 0; index < size; index++) {
			this.geometries[index].move(dx, dy);
		}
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
		XGeometry geom = this.geometries[geomIndex];
		geom.moveVertex(x, y, geomIndex, geomVertexIndex, holeIndex, holeVertexIndex);
	}

	/**
	 * remove sub geometry at index
	 * 
	 * @param index
	 *            index
	 */
	@Override
	public void remove(final int index) {
		final int len = this.geometries.length;
		// An out-of-range index is ignored silently.
		if (index < 0 || index > len - 1) {
			return;
		}
		// The array is reallocated one shorter, and later elements shift down one place. For
		// example, removing index 1 from [g0, g1, g2] leaves [g0, g2], so g2 is now at index 1 and
		// indices held by callers go stale.
		XGeometry[] newGeoms = new XGeometry[len - 1];
		int nIndex = 0;
		for (int i = 0; i < len; i++) {
			if (i != index) {
				newGeoms[nIndex++] = this.geometries[i];
			}
		}
		this.geometries = newGeoms;
	}

	/**
	 * add a sub geometry
	 * 
	 * @param geometry
	 *            sub geometry
	 */
	@Override
	public void add(final XGeometry geometry) {
		// The array grows by exactly one per call, which copies all references each time. The
		// geometry is stored as given, without a null check.
		this.geometries = Arrays.copyOf(this.geometries, this.geometries.length + 1);
		this.geometries[this.geometries.length - 1] = geometry;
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
		XGeometry geom = this.geometries[geomIndex];
		geom.removeVertex(geomIndex, geomVertexIndex, holeIndex, holeVertexIndex);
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
		final int size = this.geometries.length;
		for (int index = 0; index < size; index++) {
			if (this.geometries[index].selected(x, y, tolerance)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Not supported; always throws <code>UnsupportedOperationException</code>.
	 */
	@Override
	public boolean contains(final double x, final double y) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/**
	 * Not supported; always throws <code>UnsupportedOperationException</code>.
	 */
	@Override
	public boolean contains(final Point2D p) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/**
	 * Not supported; always throws <code>UnsupportedOperationException</code>.
	 */
	@Override
	public boolean contains(final double x, final double y, final double w, final double h) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/**
	 * Not supported; always throws <code>UnsupportedOperationException</code>.
	 */
	@Override
	public boolean contains(final Rectangle2D r) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/**
	 * Not supported; always returns <code>null</code>.
	 */
	@Override
	public Rectangle getBounds() {
		return null;
	}

	/**
	 * Not supported; always returns <code>null</code>.
	 */
	@Override
	public Rectangle2D getBounds2D() {
		return null;
	}

	/**
	 * Not supported; always throws <code>UnsupportedOperationException</code>.
	 */
	@Override
	public PathIterator getPathIterator(final AffineTransform at) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/**
	 * Not supported; always throws <code>UnsupportedOperationException</code>.
	 */
	@Override
	public PathIterator getPathIterator(final AffineTransform at, final double flatness) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/**
	 * Not supported; always throws <code>UnsupportedOperationException</code>.
	 */
	@Override
	public boolean intersects(final double x, final double y, final double w, final double h) {
		throw new UnsupportedOperationException("Unsupported Method");
	}

	/**
	 * Not supported; always throws <code>UnsupportedOperationException</code>.
	 */
	@Override
	public boolean intersects(final Rectangle2D r) {
		throw new UnsupportedOperationException("Unsupported Method");
	}
}
