/*
 * Checks geometry helpers: snapping a point to a line, finding the nearest point on a line,
 * finding the point at a given distance along a line, ScaleCtrl fitting an extent to the screen,
 * and the text and envelope of empty collections.
 */
package calnovan.geom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GeometryTest {

	static CoordinateSeq seq(double... xy) {
		CoordinateSeq s = new CoordinateSeq(xy.length / 2);
		for (int i = 0; i < xy.length; i += 2) s.append(xy[i], xy[i + 1]);
		return s;
	}

	/**
	 * x, y and len are compared together within 1e-9, and the vertex index is compared exactly.
	 */
	static void assertVertex(double x, double y, double len, int vertex, AnyVertex av) {
		assertArrayEquals(new double[] { x, y, len }, new double[] { av.getX(), av.getY(), av.getLen() }, 1e-9);
		assertEquals(vertex, av.getGeomVertexIndex());
	}

	@Test
	void aPointOnTheLineSnapsToItself() {
		CoordinateSeq line = seq(0, 0, 10, 0, 10, 10);
		assertVertex(5, 0, 0, 0, line.getLineSnap(5, 0, 1));
		// The corner (10,0) ends the first segment, so it still reports vertex 0.
		assertVertex(10, 0, 0, 0, line.getLineSnap(10, 0, 1));
		assertVertex(5, 0, 0, 0, Utility.findShortestPointOnLine(line, 5, 0));
		// (10,3) lies on the second segment, so the vertex index is 1.
		assertVertex(10, 3, 0, 1, Utility.findShortestPointOnLine(line, 10, 3));
	}

	@Test
	void awayPointLiesAtTheDistanceUpToTheLastPoint() {
		assertArrayEquals(new double[] { 0.025, 0 }, Utility.getAwayPoint(0, 0, 0.1, 0, 0.025), 1e-12);
		CoordinateSeq line = seq(0, 0, 10, 0, 10, 10);
		// 7.3 falls within the first segment, which is 10 long, so vertex 0 is reported with len
		// 7.3.
		assertVertex(7.3, 0, 7.3, 0, Utility.getAwayPoint(line, 7.3));
		// The line is 10 + 10 = 20 long, so a distance of 20 ends at the last point, vertex 2.
		assertVertex(10, 10, 0, 2, Utility.getAwayPoint(line, 20));
		// A one-point sequence returns that point at distance 0.
		assertVertex(3, 4, 0, 0, Utility.getAwayPoint(seq(3, 4), 0));
	}

	@Test
	void scaleCtrlWithoutExtentIsSetUpBySizeAndExtent() {
		for (ScaleCtrl sc : new ScaleCtrl[] { new ScaleCtrl(), new ScaleCtrl(96) }) {
			sc.setMapScaleFactor(0, Integer.MAX_VALUE);
			sc.setScreenSize(800, 600);
			sc.extent(new Envelope(0, 0, 1000, 900));
			Envelope w = sc.getWorldExtent();
			// The 800 x 600 screen is 4:3 and the 1000 x 900 extent is taller than that, so the
			// height 900 is kept. The width becomes 900 * 800 / 600 = 1200, centred on x = 500,
			// which gives -100..1100, and the scale is 900 / 600 = 1.5.
			assertArrayEquals(new double[] { -100, 0, 1100, 900 }, new double[] { w.minx, w.miny, w.maxx, w.maxy }, 1e-9);
			assertEquals(1.5, sc.getScreenScaleFactor(), 1e-12);
		}
	}

	@Test
	void emptyCollectionsPrintAndHaveANullEnvelope() {
		XCollection c = new XCollection(null);
		assertEquals("GEOMETRYCOLLECTION()", c.toString());
		assertTrue(c.getEnvelope().isNull());
		XMultiLineString m = new XMultiLineString(new CoordinateSeq[0]);
		assertEquals("MULTILINESTRING()", m.toString());
		assertTrue(m.getEnvelope().isNull());
	}
}
