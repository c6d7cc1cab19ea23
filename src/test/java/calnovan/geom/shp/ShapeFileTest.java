/*
 * Writes shapefiles with ShapeFileWriter through GEOM2SHP and reads them back with ShapeFileReader
 * through SHP2GEOM. It checks that points, lines, multi-part polygons with holes, null records,
 * wide numbers under a comma locale and case-blind field names all survive. write and read share
 * one row scheme, so each record's attributes are checked from its position alone. ShpDataStore
 * queries are run by extent, before and after its index is built, with and without a GeoTrans.
 */
package calnovan.geom.shp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.Envelope;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.GeoTrans;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShapeFileTest {

	@TempDir
	File dir;

	/**
	 * Expects an even number of values; a trailing odd value makes xy[i + 1] go out of bounds.
	 */
	static CoordinateSeq seq(double... xy) {
		CoordinateSeq s = new CoordinateSeq();
		for (int i = 0; i < xy.length; i += 2)
			s.append(xy[i], xy[i + 1]);
		return s;
	}

	/**
	 * Writes one shapefile of the given type, a null geometry as a null record; every row has the
	 * fields C, N, F, L, D.
	 */
	String write(String name, int shpType, XGeometry[] geoms) throws Exception {
		// The widths must hold the values written: NAME takes the name plus an index, and CNT
		// takes 1000 + i.
		ArrayList<DBaseField> fields = new ArrayList<>(Arrays.asList(
				new DBaseField("NAME", 'C', 20, 0), new DBaseField("CNT", 'N', 9, 0),
				new DBaseField("RATE", 'F', 12, 3), new DBaseField("OK", 'L', 1, 0),
				new DBaseField("DAY", 'D', 8, 0)));
		String path = new File(dir, name).getPath();
		ShapeFileWriter w = new ShapeFileWriter();
		w.open(path, new DBaseHeader(fields), shpType, true);
		// Row i stores name + i, 1000 + i, i + 0.125, whether i is even, and a string ending in i,
		// so read can recompute every value from i.
		for (int i = 0; i < geoms.length; i++)
			w.append(geoms[i] == null ? new ShpNull() : GEOM2SHP.convert(geoms[i]), new Object[] { name + i, Long.valueOf(1000 + i),
					Double.valueOf(i + 0.125), Boolean.valueOf(i % 2 == 0), "2024013" + i });
		w.close();
		return path;
	}

	/** Reads every record back, checking its attributes against what write() stored. */
	List<XGeometry> read(String path, String name) throws Exception {
		List<XGeometry> out = new ArrayList<>();
		ShapeFileReader r = new ShapeFileReader();
		r.open(path);
		while (r.next()) {
			// The record's index is the number already read, so this check holds only if records
			// come back in written order and null records are counted too.
			int i = out.size();
			assertEquals(name + i, r.getString(0));
			assertEquals(1000 + i, r.getLong(1));
			// Exact equality works because i + 0.125 is exact in binary and fits three decimals of
			// the F field.
			assertEquals(i + 0.125, r.getDouble(2));
			assertEquals(i % 2 == 0, r.getBoolean(3));
			assertEquals("2024013" + i, r.getString(4));
			out.add(SHP2GEOM.convert(r.getShape()));
		}
		r.close();
		return out;
	}

	@Test
	void writeAndReadBack() throws Exception {
		List<XGeometry> pts = read(write("pts", ShpShape.POINT,
				new XGeometry[] { new XPoint(1.5, 2.5), new XPoint(-3, 4) }), "pts");
		assertEquals(2, pts.size());
		assertEquals(-3, ((XPoint) pts.get(1)).x);
		assertEquals(4, ((XPoint) pts.get(1)).y);

		XMultiLineString ml = new XMultiLineString(new CoordinateSeq[] { seq(0, 0, 1, 1, 2, 0), seq(5, 5, 6, 7) });
		List<XGeometry> lines = read(write("lines", ShpShape.POLYLINE,
				new XGeometry[] { new XLineString(seq(0, 0, 10, 0)), ml }), "lines");
		// Both parts of the multi-line record come back in their written order.
		CoordinateSeq[] parts = ((XMultiLineString) lines.get(1)).getCoordinate();
		assertEquals(2, parts.length);
		assertEquals(seq(0, 0, 1, 1, 2, 0).toString(), parts[0].toString());
		assertEquals(seq(5, 5, 6, 7).toString(), parts[1].toString());
		// A single XLineString reads back as an XMultiLineString with one part.
		assertEquals(1, ((XMultiLineString) lines.get(0)).getNumLineString());

		// A counter-clockwise square, and two disjoint squares in one record.
		XPolygon square = new XPolygon(seq(0, 0, 4, 0, 4, 4, 0, 4, 0, 0));
		XMultiPolygon two = new XMultiPolygon(new CoordinateSeq[] { seq(10, 10, 10, 12, 12, 12, 12, 10, 10, 10),
				seq(20, 20, 20, 23, 23, 23, 23, 20, 20, 20) }, new int[] { 0, 1 });
		// A 20 x 10 polygon with a 5 x 4 hole; then the same beside a square that Area closes
		// between the hole and the exterior around it.
		CoordinateSeq[] rings = { seq(5, 3, 10, 3, 10, 7, 5, 7, 5, 3), seq(0, 0, 0, 10, 20, 10, 20, 0, 0, 0),
				seq(30, 5, 30, 9, 32, 9, 32, 5, 30, 5) };
		// rings[0] is the 5 x 4 hole and rings[1] the 20 x 10 exterior, so the area is 200 - 20 =
		// 180.
		XPolygon holed = new XPolygon(Arrays.copyOf(rings, 2));
		XMultiPolygon beside = new XMultiPolygon(rings, new int[] { 1, 2 });
		List<XGeometry> polys = read(write("polys", ShpShape.POLYGON, new XGeometry[] { square, two, holed, beside }),
				"polys");
		XMultiPolygon p0 = (XMultiPolygon) polys.get(0), p1 = (XMultiPolygon) polys.get(1);
		XMultiPolygon p2 = (XMultiPolygon) polys.get(2), p3 = (XMultiPolygon) polys.get(3);
		assertEquals(1, p2.getNumPolygon());
		assertEquals(180, p2.area(), 1e-9);
		// After reading, the holed polygon is the second of the two, and the hole still lies under
		// its exterior with the square at x = 30..32 in the same record.
		assertEquals(2, p3.getNumPolygon());
		assertEquals(1, p3.getPolygon(1).getNumHoles());
		assertEquals(180, p3.getPolygon(1).area(), 1e-9);
		assertEquals(1, p0.getNumPolygon());
		// The 4 x 4 square gives 16.
		assertEquals(16, p0.area(), 1e-9);
		assertEquals(2, p1.getNumPolygon());
		// The two squares, 2 x 2 and 3 x 3, add to 13, and the envelope below spans both.
		assertEquals(4 + 9, p1.area(), 1e-9);
		assertEquals("10.0,10.0,23.0,23.0", env(p1.getEnvelope()));
	}

	@Test
	void nullRecordInPolygonFile() throws Exception {
		XPolygon a = new XPolygon(seq(0, 0, 4, 0, 4, 4, 0, 4, 0, 0)), b = new XPolygon(seq(10, 10, 13, 10, 13, 13, 10, 13, 10, 10));
		String path = write("gaps", ShpShape.POLYGON, new XGeometry[] { a, null, b });
		List<XGeometry> polys = read(path, "gaps");
		assertEquals(3, polys.size());
		// The null record reads back as null and keeps its place, so b is still third with the row
		// values for index 2.
		assertNull(polys.get(1));
		assertEquals(9, ((XMultiPolygon) polys.get(2)).area(), 1e-9);
		ShpDataStore store = new ShpDataStore();
		store.open(path);
		// The store query returns the null-geometry row as well, and each geometry carries its
		// attributes by field name.
		List<XGeometry> all = query(store, new Envelope(-1, -1, 20, 20), null);
		assertEquals(3, all.size());
		assertEquals("gaps2", all.get(2).get("NAME"));
		store.close();
	}

	@Test
	void numbersWrittenToTheirFields() throws Exception {
		ArrayList<DBaseField> fields = new ArrayList<>(Arrays.asList(
				new DBaseField("BIG", 'N', 12, 0), new DBaseField("RATE", 'F', 8, 2)));
		String path = new File(dir, "nums").getPath();
		ShapeFileWriter w = new ShapeFileWriter();
		w.open(path, new DBaseHeader(fields), ShpShape.POINT, true);
		// The default locale is saved so that the finally block restores it even if an assertion
		// fails, which keeps other tests off the German locale.
		Locale locale = Locale.getDefault();
		try {
			// A long beyond the int range, and a decimal under a locale that writes a comma.
			Locale.setDefault(Locale.GERMANY);
			// 12345678901 has 11 digits and fits the 12-wide N field; 2.5 goes into the F field
			// with two decimals.
			w.append(new ShpPoint(new ShpCoord(1, 2)), new Object[] { Long.valueOf(12345678901L), Double.valueOf(2.5) });
			// A number wider than its field is refused instead of shifting the fields after it.
			assertThrows(ShpException.class, () -> w.append(new ShpPoint(new ShpCoord(3, 4)),
					new Object[] { Long.valueOf(1234567890123L), Double.valueOf(1) }));
		} finally {
			Locale.setDefault(locale);
			w.close();
		}
		ShapeFileReader r = new ShapeFileReader();
		r.open(path);
		assertTrue(r.next());
		assertEquals(12345678901L, r.getLong(0));
		assertEquals(2.5, r.getDouble(1));
		// Only the first append made a record; the refused append left none.
		assertFalse(r.next());
		r.close();
	}

	@Test
	void fieldNamesEqualButForCaseHashAlike() {
		DBaseField lower = new DBaseField("name", 'C', 10, 0), upper = new DBaseField("NAME", 'C', 10, 0);
		assertEquals(lower, upper);
		// The hash must agree with the case-blind equals, or equal fields could land in different
		// hash buckets.
		assertEquals(lower.hashCode(), upper.hashCode());
	}

	@Test
	void dataStoreQueryByExtent() throws Exception {
		// Points in Bessel TM (EPSG:2097): the reference point, the grid origin and one far off.
		String path = write("store", ShpShape.POINT, new XGeometry[] { new XPoint(198242.072, 451579.793),
				new XPoint(200000, 500000), new XPoint(300000, 400000) });
		ShpDataStore store = new ShpDataStore();
		store.open(path);
		// This envelope holds the first two points but not the one at (300000, 400000).
		Envelope near = new Envelope(198000, 451000, 201000, 501000);
		// The first pass reads every record in turn and builds the index.
		assertEquals(3, query(store, near, null).size());
		assertEquals(3, store.getIndexCounts());
		// Later passes go through the RTree.
		List<XGeometry> hits = query(store, near, null);
		// Through the index only the two points inside near are left, in file order.
		assertEquals(2, hits.size());
		assertEquals("store1", hits.get(1).get("NAME"));
		// N fields come back as Long and F fields as Double.
		assertEquals(1001L, hits.get(1).get("CNT"));
		assertEquals(1.125, hits.get(1).get("RATE"));
		// _gid is not among the written fields; the store supplies it, and for this second record
		// it is 101.
		assertEquals(101L, hits.get(1).get("_gid"));

		// View in GRS80 TM with FN 600000 (EPSG:5186): a 10 m box around the reference point.
		GeoTrans trans = new GeoTrans(
				new GeoParam(new Ellipsoid("Bessel", 6377397.155, 299.1528128), new Base("2097", 10, 500000, 200000, 38, 127, 1)),
				new GeoParam(new Ellipsoid("GRS80", 6378137.0, 298.257222101), new Base("5186", 10, 600000, 200000, 38, 127, 1)));
		// reverseTrans maps the view box into the store's system for the search, and
		// getGeometry(trans) maps each hit forward, so the returned point is in view coordinates.
		hits = query(store, trans.reverseTrans(new Envelope(198051, 551880, 198061, 551890)), trans);
		assertEquals(1, hits.size());
		XPoint p = (XPoint) hits.get(0);
		// The tolerance of 0.005 allows 5 mm in each axis.
		assertEquals(198056.370, p.x, 0.005);
		assertEquals(551885.026, p.y, 0.005);
		assertEquals("store0", p.get("NAME"));
		store.close();
	}

	@Test
	void dataStoreQueryAfterUnfinishedPass() throws Exception {
		String path = write("part", ShpShape.POINT, new XGeometry[] { new XPoint(1, 1), new XPoint(2, 2), new XPoint(5, 5) });
		ShpDataStore store = new ShpDataStore();
		store.open(path);
		Envelope all = new Envelope(0, 0, 10, 10);
		// The first query stops after one record, as an interrupted load does; the next query
		// still gets every record.
		store.execute(all);
		// The pass is left after one record, with two records not yet read.
		assertTrue(store.next());
		// All three points lie within all, so each later query must return every record, however
		// far the earlier pass got.
		List<XGeometry> hits = query(store, all, null);
		assertEquals(3, hits.size());
		assertEquals("part0", hits.get(0).get("NAME"));
		assertEquals(3, query(store, all, null).size());
		store.close();
	}

	/**
	 * execute starts a pass over the records in env, and next advances it. trans may be null, as
	 * most calls here pass.
	 */
	static List<XGeometry> query(ShpDataStore store, Envelope env, GeoTrans trans) throws Exception {
		List<XGeometry> out = new ArrayList<>();
		store.execute(env);
		while (store.next())
			out.add(store.getGeometry(trans));
		return out;
	}

	/**
	 * Joins the four bounds with commas using Double's default text, so a bound of 10 reads as
	 * "10.0".
	 */
	static String env(Envelope e) {
		return e.minx + "," + e.miny + "," + e.maxx + "," + e.maxy;
	}
}
