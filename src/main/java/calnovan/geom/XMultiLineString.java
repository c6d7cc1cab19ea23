package calnovan.geom;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * Model class for array of line string
 * 
 */
public class XMultiLineString extends XGeometry {

	/**
	 * array of coordinates
	 */
	private CoordinateSeq[] coordinateSeqs = null;

	/**
	 * Constructor
	 * 
	 * @param coordinateSeqs
	 *            coordinates
	 */
	public XMultiLineString(final CoordinateSeq[] coordinateSeqs) {
		super();
		// The array is stored by reference and, unlike XCollection, null is not replaced, so most
		// methods need a non-null array.
		this.coordinateSeqs = coordinateSeqs;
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
	 * Gets type value
	 * 
	 * @return type value
	 */
	@Override
	public int getType() {
		return TypeDef.MULTILINESTRING;
	}

	/**
	 * Returns true if the Geometry is the empty geometry
	 * 
	 * @return true if the Geometry is the empty geometry
	 */
	@Override
	public boolean isEmpty() {

		// Empty means no line strings. Line strings without vertices still count as present.
		if (this.coordinateSeqs.length == 0) {
			return true;
		} else {
			return false;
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

		sb.append("MULTILINESTRING(");
		// An empty array gives MULTILINESTRING().
		if (this.coordinateSeqs.length > 0) {
			sb.append(this.coordinateSeqs[0].toString());
		}

		final int length = this.coordinateSeqs.length;
		for (int i = 1; i < length; i++) {
			sb.append(",").append(this.coordinateSeqs[i].toString());
		}

		sb.append(")");

		return sb.toString();
	}

	/**
	 * Returns the envelope enclosing all line strings.
	 * 
	 * @return envelope of all line strings
	 */
	@Override
	public Envelope getEnvelope() {
		// No line string gives a null envelope.
		Envelope env = this.coordinateSeqs.length == 0 ? new Envelope() : this.coordinateSeqs[0].getEnvelope();
		for (int i = 1; i < this.coordinateSeqs.length; i++) {
			env.expandToInclude(this.coordinateSeqs[i].getEnvelope());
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
		// The label is placed on the longest line string, half its length along it.
		return this.getLongest().getLabelLocate();
	}

	/**
	 * Get number of line strings
	 * 
	 * @return number of line strings
	 */
	public int getNumLineString() {
		return this.coordinateSeqs.length;
	}

	/**
	 * Gets line string for index
	 * 
	 * @param index
	 *            index
	 * @return line string for index
	 */
	public XLineString getLineString(final int index) {
		// Each call builds a new wrapper around the stored sequence itself. Vertex edits on the
		// returned line therefore change this geometry, while add or remove on it do nothing here.
		XLineString lineString = new XLineString(this.coordinateSeqs[index]);
		lineString.setScaleCtrl(this.ctrl);
		return lineString;
	}

	/**
	 * Gets coordinate
	 * 
	 * @return coordinate
	 */
	public CoordinateSeq[] getCoordinate() {
		return this.coordinateSeqs;
	}

	/**
	 * Get longest line string
	 * 
	 * @return longest line string
	 */
	public XLineString getLongest() {

		// Strict > keeps the first of equal lengths. Lengths 3, 7, 7 give index 1, and all zero
		// lengths give index 0. An empty array throws at the return.
		double maxLength = 0;
		double length = 0;
		int maxIndex = 0;

		final int numLineStrings = this.coordinateSeqs.length;
		for (int i = 0; i < numLineStrings; i++) {
			length = Utility.length(this.coordinateSeqs[i]);
			if (length > maxLength) {
				maxIndex = i;
				maxLength = length;
			}
		}
		// Unlike getLineString, no ScaleCtrl is set on this wrapper.
		return new XLineString(this.coordinateSeqs[maxIndex]);
	}

	/**
	 * remove sub geometry at index
	 * 
	 * @param index
	 *            index
	 */
	@Override
	public void remove(final int index) {
		// An out-of-range index is ignored silently.
		if (index < 0 || index > this.coordinateSeqs.length - 1) {
			return;
		}
		// The array is reallocated one shorter and later line strings shift down one place, so
		// geomIndex values held by callers go stale.
		CoordinateSeq[] newGeoms = new CoordinateSeq[this.coordinateSeqs.length - 1];
		int nIndex = 0;
		for (int i = 0; i < this.coordinateSeqs.length; i++) {
			if (i != index) {
				newGeoms[nIndex++] = this.coordinateSeqs[i];
			}
		}
		this.coordinateSeqs = newGeoms;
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
		// geomIndex picks the line string and geomVertexIndex the position in it. Hole indices are
		// ignored.
		this.coordinateSeqs[geomIndex].add(geomVertexIndex, x, y);
	}

	/**
	 * A vertex can be removed while its line string keeps more than two vertices.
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
		// Only the chosen line string is checked; it must keep at least two vertices.
		if (this.coordinateSeqs[geomIndex].size() > 2) {
			return true;
		}
		return false;
	}

	/**
	 * Get the point on the first line string snapped by position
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
		for (int i = 0; i < this.coordinateSeqs.length; i++) {
			// The first line string in array order with a hit wins, not the nearest one.
			if ((av = this.coordinateSeqs[i].getLineSnap(x, y, tolerance)) != null) {
				// geomIndex becomes the line string's position, so moveVertex and removeVertex
				// address the same line.
				av.setIndex(i, av.getGeomVertexIndex(), -1, -1);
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
		for (int i = 0; i < this.coordinateSeqs.length; i++) {
			if ((av = this.coordinateSeqs[i].getVertexSnap(x, y, tolerance)) != null) {
				av.setIndex(i, av.getGeomVertexIndex(), -1, -1);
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
		for (int i = 0; i < this.coordinateSeqs.length; i++) {
			if (this.coordinateSeqs[i].isLineSnap(x, y, tolerance)) {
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
		for (int i = 0; i < this.coordinateSeqs.length; i++) {
			this.coordinateSeqs[i].move(dx, dy);
		}
	}

	/**
	 * add a line string from sub geometry
	 * 
	 * @param geometry
	 *            sub geometry
	 */
	@Override
	public void add(final XGeometry geometry) {
		// Only XLineString is accepted. Any other geometry is ignored without error.
		if (geometry instanceof XLineString) {
			XLineString lineString = (XLineString) geometry;
			this.coordinateSeqs = Arrays.copyOf(this.coordinateSeqs, this.coordinateSeqs.length + 1);
			// Its sequence is stored by reference, so later edits through that XLineString also
			// change this geometry.
			this.coordinateSeqs[this.coordinateSeqs.length - 1] = lineString.getCoordinate();
		}
	}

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
	@Override
	public void moveVertex(final double x, final double y, final int geomIndex, final int geomVertexIndex, final int holeIndex,
			final int holeVertexIndex) {
		coordinateSeqs[geomIndex].move(x, y, geomVertexIndex);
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
		coordinateSeqs[geomIndex].remove(geomVertexIndex);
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
		// Same test as isLineSnap: selected when the position snaps to any line string.
		for (int i = 0; i < this.coordinateSeqs.length; i++) {
			if (this.coordinateSeqs[i].isLineSnap(x, y, tolerance)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#getPathIterator(java.awt.geom.AffineTransform, double)
	 */
	@Override
	public PathIterator getPathIterator(final AffineTransform at, final double flatness) {
		return new FlatteningPathIterator(this.getPathIterator(at), flatness);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Shape#getPathIterator(java.awt.geom.AffineTransform)
	 */
	@Override
	public PathIterator getPathIterator(final AffineTransform at) {
		// All line strings go into a single iterator, using the ctrl current at creation.
		return new XPathIterator(this.coordinateSeqs, this.ctrl, at);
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
