/*
 * Round-trips every geometry type through the codecs. GEOM2WKB and WKB2GEOM are tested in both
 * byte orders. WKB2GMX at scale 10 is followed by GMX2GEOM and by GMX2WKB back to WKB, and
 * WKB2GEOM is run with a GeoTrans that maps longitude/latitude into a TM grid. Geometries are
 * compared by toString, and a remaining() of zero shows that each decoder used exactly the bytes
 * written. geometries, wkb and bytes are also used by WireTest.
 */
package calnovan.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.GeoTrans;
import calnovan.utils.ExByteBuffer;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class GeometryCodecTest {

	static CoordinateSeq seq(double... xy) {
		CoordinateSeq s = new CoordinateSeq(xy.length / 2);
		for (int i = 0; i < xy.length; i += 2) s.append(xy[i], xy[i + 1]);
		return s;
	}

	/** Every type, with 0.1 precision (GMX scale 10) and float-exact points. */
	static XGeometry[] geometries() {
		CoordinateSeq hole = seq(2, 2, 2, 3, 3, 3, 2, 2);
		CoordinateSeq ext = seq(0, 0, 0, 10, 10, 10, 10, 0, 0, 0);
		// holes first, exterior last; deltas up to 50000 units use every GMX.zip width
		XPolygon polygon = new XPolygon(new CoordinateSeq[] { hole, ext });
		// With 0.1 precision at scale 10, the steps are 50002, -98 and 210 units in x and -6 and
		// 210 in y, which mixes large and small deltas.
		XLineString line = new XLineString(seq(0.1, 0.2, 5000.3, -0.4, 4990.5, 20.6));
		return new XGeometry[] {
			new XPoint(1.5, -2.25), line, polygon,
			new XMultiPoint(seq(1.5, 2.5, -3.25, 4)),
			new XMultiLineString(new CoordinateSeq[] { seq(0, 0, 1, 1), seq(2, 2, 3, 3.5) }),
			new XMultiPolygon(new CoordinateSeq[] { seq(2, 2, 2, 3, 3, 3, 2, 2),
					seq(0, 0, 0, 10, 10, 10, 10, 0, 0, 0), seq(20, 20, 20, 30, 30, 30, 20, 20) },
					new int[] { 1, 2 }),
			new XCollection(new XGeometry[] { new XPoint(7, 8), polygon, line }) };
	}

	static ExByteBuffer wkb(XGeometry g, ByteOrder order) {
		// 16 bytes is less than most of these encodings need, so conversion depends on the buffer
		// growing.
		ExByteBuffer b = ExByteBuffer.allocate(16).order(order);
		GEOM2WKB.convert(g, b);
		// flip sets the limit at the written length and the position at 0, ready for decoding.
		return b.flip();
	}

	@Test
	void geometryToWkbAndBack() {
		for (XGeometry g : geometries()) {
			for (ByteOrder order : new ByteOrder[] { ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN }) {
				ExByteBuffer b = wkb(g, order);
				assertEquals(g.toString(), WKB2GEOM.convert(b).toString());
				// No bytes may be left over after decoding.
				assertEquals(0, b.remaining());
			}
		}
		XPolygon p = (XPolygon) WKB2GEOM.convert(wkb(geometries()[2], ByteOrder.BIG_ENDIAN));
		assertEquals(1, p.getNumHoles());
		// The exterior keeps its 5 points and the hole is counted as a hole, even though the hole
		// was given first.
		assertEquals(5, p.getExterior().size());
	}

	@Test
	void wkbToGmxToGeometryAndBackToWkb() {
		for (XGeometry g : geometries()) {
			ExByteBuffer gmx = ExByteBuffer.allocate(16);
			// Scale 10 matches the 0.1 precision of the test coordinates.
			WKB2GMX.convert(wkb(g, ByteOrder.BIG_ENDIAN), gmx, 10);
			gmx.flip();
			// a little-endian WKB gives the same GMX, written in the output's order
			ExByteBuffer gmxLE = ExByteBuffer.allocate(16);
			WKB2GMX.convert(wkb(g, ByteOrder.LITTLE_ENDIAN), gmxLE, 10);
			// The output keeps the buffer's default big-endian order, whatever the input WKB
			// order.
			assertEquals(ByteOrder.BIG_ENDIAN, gmxLE.order());
			assertArrayEquals(bytes(gmx), bytes(gmxLE.flip()));
			// Rewinding lets the same GMX be decoded again after bytes consumed it.
			gmx.rewind();

			assertEquals(g.toString(), GMX2GEOM.get(gmx).toString());
			assertEquals(0, gmx.remaining());

			ExByteBuffer back = ExByteBuffer.allocate(16);
			GMX2WKB.convert(gmx.rewind(), back);
			// With the default big-endian buffer, GMX2WKB must give the big-endian WKB byte for
			// byte.
			assertArrayEquals(bytes(wkb(g, ByteOrder.BIG_ENDIAN)), bytes(back.flip()));
			// the WKB flag names the order the output is written in
			ExByteBuffer backLE = ExByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
			GMX2WKB.convert(gmx.rewind(), backLE);
			assertArrayEquals(bytes(wkb(g, ByteOrder.LITTLE_ENDIAN)), bytes(backLE.flip()));
		}
	}

	@Test
	void wkbWithGeoTransGivesNorthingInYEastingInX() {
		// lat/long degrees (GRS80) -> GRS80 TM 38N 127E, FN 500000, FE 200000 (EPSG:5181)
		Ellipsoid grs80 = new Ellipsoid("GRS80", 6378137, 298.257222101);
		GeoTrans trans = new GeoTrans(new GeoParam(grs80, new Base("GP", 11, 0, 0, 0, 0, 1)),
				new GeoParam(grs80, new Base("TM", 10, 500000, 200000, 38, 127, 1)));
		XGeometry g = new XCollection(new XGeometry[] { new XPoint(126.978, 37.5665),
				new XLineString(seq(127, 38, 126.978, 37.5665)) });

		// The input puts longitude in x and latitude in y; the output has easting in x and
		// northing in y.
		XCollection c = (XCollection) WKB2GEOM.convert(wkb(g, ByteOrder.LITTLE_ENDIAN), trans);
		XPoint p = (XPoint) c.getGeometryN(0);
		assertEquals(198056.367, p.x, 0.005);
		// 126.978 is west of 127 and 37.5665 south of 38, so both values fall below the false
		// easting and false northing.
		assertEquals(451885.031, p.y, 0.005);
		CoordinateSeq s = ((XLineString) c.getGeometryN(1)).getCoordinate();
		// The projection origin (127, 38) maps exactly to 200000 and 500000.
		assertEquals(200000, s.getX(0), 0.005);
		assertEquals(500000, s.getY(0), 0.005);
		assertEquals(451885.031, s.getY(1), 0.005);
	}

	/**
	 * Copies the bytes from position to limit and moves the position to the limit, leaving the
	 * buffer consumed.
	 */
	static byte[] bytes(ExByteBuffer b) {
		byte[] a = new byte[b.remaining()];
		b.get(a);
		return a;
	}
}
