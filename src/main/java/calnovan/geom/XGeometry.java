package calnovan.geom;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

/**
 * Abstact model class for geometry of any kind
 * 
 */
public abstract class XGeometry implements Shape {

	/**
	 * Feature identifier.
	 */
	protected long fid = 0l;

	/**
	 * properties 
	 */
	protected HashMap prop = null; 
	
	/**
	 * Scale control that subclasses use for screen conversion and path iteration. It stays null
	 * until setScaleCtrl or copyAttr assigns it, and it is shared by reference, never copied.
	 */
	protected ScaleCtrl ctrl; 
	
	/**
	 * Copies attributes from src into dest. ctrl is shared by reference, and fid is copied. The
	 * property map is copied shallowly: later puts on either map do not show in the other, but the
	 * values are shared. When src has no map, dest keeps whatever map it already had.
	 */
	public static void copyAttr(XGeometry src, XGeometry dest){
		dest.ctrl = src.ctrl; 
		dest.fid = src.fid;
		if(src.prop != null){
			dest.prop = new HashMap(src.prop);
		}
	}
	
	/**
	 * Replaces only the reference. Iterators or callers already holding the old ScaleCtrl keep
	 * using it.
	 */
	public void setScaleCtrl(ScaleCtrl scaleCtrl){
		this.ctrl = scaleCtrl; 
	}

	/**
	 * Sets the feature identifier.
	 * 
	 * @param fid
	 *            The feature id value.
	 */
	public void setFID(final long fid) {
		this.fid = fid;
	}

	/**
	 * Gets the feature identifier of this feature.
	 * 
	 * @return feature identifier of this feature.
	 */
	public long getFID() {
		return this.fid;
	}
	
	/**
	 * sets properties
	 * 
	 * @param prop
	 *            map of properites
	 */
	public void setProperties(final HashMap prop) {
		// Copies the given map, so later changes to the caller's map do not show here. A null
		// argument makes the HashMap constructor throw NullPointerException.
		this.prop = new HashMap(prop);
	}

	/**
	 * set value of property by key
	 * 
	 * @param key
	 *            key for value
	 * @param value
	 *            value of property
	 */
	public void set(final String key, final Object value) {
		// The map is created lazily on the first set, so geometries without properties carry no
		// map.
		if (this.prop == null) {
			this.prop = new HashMap();
		}
		this.prop.put(key, value);
	}

	/**
	 * get property for key
	 * 
	 * @param key
	 *            key
	 * @return value of property
	 */
	public Object get(final String key) {
		// Returns null both when no map exists and when the key is absent. A stored null value
		// cannot be told apart from a missing key.
		if (this.prop == null) {
			return null;
		}
		return this.prop.get(key);
	}

	/**
	 * Gets type value
	 * 
	 * @return type value
	 */
	public abstract int getType();

	/**
	 * Gets envelope
	 * 
	 * @return envelope
	 */
	public abstract Envelope getEnvelope();

	/**
	 * Gets coordinate for label location
	 * 
	 * @return coordinate for label location
	 */
	public abstract Coordinate getLabelLocate();
	
	/**
	 * Returns true if the Geometry is the empty geometry
	 * 
	 * @return true if the Geometry is the empty geometry
	 */
	public abstract boolean isEmpty();

	/**
	 * Releases the properties.
	 */
	public void cleanUp() {
		// Only the property map is dropped. fid and ctrl are kept, a later get returns null, and a
		// later set creates a new map.
		if(prop != null){
			prop = null;
		}
	}

	/**
	 * Get text in typical string representation.
	 * 
	 * @return text in typical string representation
	 */
	public abstract String asText();

	/**
	 * Gets to string
	 * 
	 * @return to string
	 */
	@Override
	public abstract String toString();

	/**
	 * checks this geometry selected
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @return true if geometry selected
	 */
	public abstract boolean selected(final double x, final double y, final double tolerance);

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
	public abstract boolean isLineSnap(final double x, final double y, final double tolerance);

	/**
	 * Get the point on a line snapped by position
	 * 
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param tolerance
	 *            search with tolerance
	 * @return snapped point, or null if none
	 */
	public abstract AnyVertex getLineSnap(final double x, final double y, final double tolerance);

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
	public abstract AnyVertex getVertexSnap(final double x, final double y, final double tolerance);

	/**
	 * move geometry by distance
	 * 
	 * @param dx
	 *            x
	 * @param dy
	 *            y
	 */
	public abstract void move(final double dx, final double dy);

	/**
	 * remove sub geometry at index
	 * 
	 * @param index
	 *            index
	 */
	public abstract void remove(final int index);

	/**
	 * add a sub geometry
	 * 
	 * @param geometry
	 *            sub geometry
	 */
	public abstract void add(final XGeometry geometry);

	/**
	 * set vertex position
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
	public abstract void moveVertex(double x, double y, final int geomIndex, final int geomVertexIndex, final int holeIndex,
			final int holeVertexIndex);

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
	public abstract void addVertex(final double x, final double y, final int geomIndex, final int geomVertexIndex, final int holeIndex,
			final int holeVertexIndex);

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
	public abstract void removeVertex(final int geomIndex, final int geomVertexIndex, final int holeIndex, final int holeVertexIndex);

	/**
	 * Determines whether the vertex at index can be removed.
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
	public abstract boolean canRemoveVertex(final int geomIndex, final int geomVertexIndex, final int holeIndex, final int holeVertexIndex);

	/**
	 * Checks if the specified coordinates are inside the boundary of this <code>Shape</code>.
	 * 
	 * @param x
	 *            the specified X coordinate
	 * @param y
	 *            the specified Y coordinate
	 * @return <code>true</code> if the specifed coordinates are inside the <code>Shape</code> boundary; <code>false</code>
	 *         otherwise.
	 */
	@Override
	public abstract boolean contains(final double x, final double y);

	/**
	 * Checks if the specified <code>Point2D</code> is inside the boundary of this <code>Shape</code>.
	 * 
	 * @param p
	 *            the specified <code>Point2D</code>
	 * @return <code>true</code> if the specifed <code>Point2D</code> is inside the boundary of this
	 *         <code>Shape</code>; <code>false</code> otherwise.
	 */
	@Override
	public abstract boolean contains(final Point2D p);

	/**
	 * Checks if the specified coordinates are inside the boundary of the <code>Shape</code>.
	 * 
	 * @param x
	 *            the specified X coordinate to be checked
	 * @param y
	 *            the specified Y coordinate to be checked
	 * @param w
	 *            the width of the specified area to be checked
	 * @param h
	 *            the height of the specified area to be checked
	 * @return <code>true</code> if the <code>Shape</code> boundary contains the specified rectangular area;
	 *         <code>false</code> otherwise.
	 */
	@Override
	public abstract boolean contains(final double x, final double y, final double w, final double h);

	/**
	 * Checks if the specified <code>Rectangle2D</code> is inside the boundary of this <code>Shape</code>.
	 * 
	 * @param r
	 *            the specified <code>Rectangle2D</code>
	 * @return <code>true</code> if the specified <code>Rectangle2D</code> is inside the boundary of this
	 *         <code>Shape</code>; <code>false</code> otherwise.
	 */
	@Override
	public abstract boolean contains(final Rectangle2D r);

	/**
	 * Returns an integer {@link Rectangle} that encloses the <code>Shape</code>.
	 * 
	 * @return an integer <code>Rectangle</code> that encloses the <code>Shape</code>.
	 */
	@Override
	public abstract Rectangle getBounds();

	/**
	 * Returns a high precision bounding box of the <code>Shape</code>.
	 * 
	 * @return an instance of <code>Rectangle2D</code> that is a bounding box of the <code>Shape</code>.
	 */
	@Override
	public abstract Rectangle2D getBounds2D();

	/**
	 * Returns an iterator object that iterates along the <code>Shape</code> boundary. If an optional
	 * <code>AffineTransform</code> is specified, the coordinates returned in the iteration are transformed accordingly.
	 * 
	 * @param at
	 *            an optional <code>AffineTransform</code> to be applied to the coordinates as they are returned in the
	 *            iteration, or <code>null</code> if untransformed coordinates are desired.
	 * @return a new <code>PathIterator</code> object.
	 */
	@Override
	public abstract PathIterator getPathIterator(AffineTransform at);

	/**
	 * Returns an iterator object that iterates along the <code>Shape</code> object's boundary and provides access to a
	 * flattened view of the <code>Shape</code> object's geometry.
	 * 
	 * @param at
	 *            an optional <code>AffineTransform</code> to be applied to the coordinates as they are returned in the
	 *            iteration, or <code>null</code> if untransformed coordinates are desired.
	 * @param flatness
	 *            the maximum distance that the line segments used to approximate the curved segments are allowed to
	 *            deviate from any point on the original curve
	 * @return a new <code>PathIterator</code> object that flattens the geometry of the <code>Shape</code>.
	 */
	@Override
	public abstract PathIterator getPathIterator(AffineTransform at, double flatness);

	/**
	 * Tests if the interior of the <code>Shape</code> intersects the interior of a specified set of rectangular
	 * coordinates.
	 * 
	 * @param x
	 *            the X coordinate of the upper-left corner of the specified rectangular area
	 * @param y
	 *            the Y coordinate of the upper-left corner of the specified rectangular area
	 * @param w
	 *            the width of the specified rectangular area
	 * @param h
	 *            the height of the specified rectangular area
	 * @return <code>true</code> if the interior of the <code>Shape</code> and the interior of the rectangular
	 *         coordinates intersect; <code>false</code> otherwise.
	 */
	@Override
	public abstract boolean intersects(final double x, final double y, final double w, final double h);

	/**
	 * Tests if the interior of the <code>Shape</code> intersects the interior of a specified <code>Rectangle2D</code>.
	 * 
	 * @param r
	 *            the specified <code>Rectangle2D</code>
	 * @return <code>true</code> if the interior of the <code>Shape</code> and the interior of the specified
	 *         <code>Rectangle2D</code> intersect; <code>false</code> otherwise.
	 */
	@Override
	public abstract boolean intersects(final Rectangle2D r);
}
