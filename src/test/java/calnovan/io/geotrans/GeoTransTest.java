package calnovan.io.geotrans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import calnovan.geom.Envelope;

import org.junit.jupiter.api.Test;

/**
 * Reference values from PROJ for the EPSG definitions.
 */
class GeoTransTest {

	static final Ellipsoid GRS80 = new Ellipsoid("GRS80", 6378137.0, 298.257222101);
	static final Ellipsoid BESSEL = new Ellipsoid("Bessel", 6377397.155, 299.1528128);
	/** EPSG:2097 Bessel TM, EPSG:5181 / 5186 GRS80 TM (FN 500000 / 600000), WGS84 lat/lon. */
	static final GeoParam B2097 = new GeoParam(BESSEL, new Base("2097", 10, 500000, 200000, 38, 127, 1));
	static final GeoParam G5181 = new GeoParam(GRS80, new Base("5181", 10, 500000, 200000, 38, 127, 1));
	static final GeoParam G5186 = new GeoParam(GRS80, new Base("5186", 10, 600000, 200000, 38, 127, 1));
	static final GeoParam WGS84 = new GeoParam(new Ellipsoid("WGS84", 6378137.0, 298.257223563),
			new Base("4326", 11, 0, 0, 0, 0, 1));

	@Test
	void geoModelGridAndCartesian() {
		GeoModel grs = new GeoModel(GRS80.A, GRS80.F, 500000, 200000, 38, 127, 1);
		XnYe tm = grs.GP2TM(37.5665, 126.9780);
		assertEquals(451885.031, tm.x, 0.001);
		assertEquals(198056.367, tm.y, 0.001);
		XnYe origin = grs.GP2TM(38, 127);
		assertEquals(500000, origin.x, 1e-6);
		assertEquals(200000, origin.y, 1e-6);
		LatiLong gp = grs.TM2GP(tm.x, tm.y);
		assertEquals(37.5665, gp.latitude, 1e-9);
		assertEquals(126.9780, gp.longitude, 1e-9);

		GeoModel bes = new GeoModel(BESSEL.A, BESSEL.F, 500000, 200000, 38, 127, 1);
		XnYe c = bes.GP2CTR(38, 127, 0);
		assertEquals(-3028228.7492, c.x, 0.001);
		assertEquals(4018595.2803, c.y, 0.001);
		assertEquals(3905054.7601, c.z, 0.001);
		// CTR2GP's fixed 31-pass iteration stops within a few millimetres.
		gp = bes.CTR2GP(c.x, c.y, c.z);
		assertEquals(38, gp.latitude, 1e-7);
		assertEquals(127, gp.longitude, 1e-9);
		assertEquals(0, gp.h, 0.01);
	}

	@Test
	void molodenskyBadekasBothWays() {
		MBCTR ctr = new MBCTR();
		XnYe w = ctr.CTR2WCTR(-3028228.7492, 4018595.2803, 3905054.7601);
		assertEquals(-3028375.9918, w.x, 0.001);
		assertEquals(4019098.1025, w.y, 0.001);
		assertEquals(3905742.7262, w.z, 0.001);
		XnYe b = ctr.WCTR2CTR(w.x, w.y, w.z);
		assertEquals(-3028228.7492, b.x, 1e-6);
		assertEquals(4018595.2803, b.y, 1e-6);
		assertEquals(3905054.7601, b.z, 1e-6);
	}

	@Test
	void layerTransform() {
		// Bessel TM to GRS80 TM: datum shift towards the world frame.
		GeoTrans trans = new GeoTrans(B2097, G5186);
		XnYe p = trans.STM2TTM(451579.793, 198242.072);
		assertEquals(551885.026, p.x, 0.005);
		assertEquals(198056.370, p.y, 0.005);
		// Same ellipsoid: no datum shift, only the false northing moves.
		p = new GeoTrans(G5181, G5186).STM2TTM(451885.031, 198056.367);
		assertEquals(551885.031, p.x, 1e-6);
		assertEquals(198056.367, p.y, 1e-6);
		// Mode 11 on either side, and the shift back to Bessel.
		p = new GeoTrans(WGS84, B2097).STM2TTM(37.5665, 126.9780);
		assertEquals(451579.793, p.x, 0.005);
		assertEquals(198242.072, p.y, 0.005);
		p = new GeoTrans(B2097, WGS84).STM2TTM(500000, 200000);
		assertEquals(38.002746, p.x, 1e-6);
		assertEquals(126.997894, p.y, 1e-6);

		// A 1 km view extent maps back to about 1 km of Bessel TM from the reference point; the
		// datum rotation tilts the grid by about 1 cm per km.
		Envelope view = new Envelope(198056.370, 551885.026, 199056.370, 552885.026);
		Envelope data = trans.reverseTrans(view);
		assertNotSame(view, data);
		assertEquals(198242.072, data.minx, 0.02);
		assertEquals(451579.793, data.miny, 0.02);
		assertEquals(1000, data.width(), 0.05);
		assertEquals(1000, data.height(), 0.05);
		assertEquals(198056.370, view.minx);
		assertEquals(552885.026, view.maxy);
	}

	@Test
	void dmsConversions() {
		DMS dms = DMS.valueOf("127.302512");
		assertEquals(127, dms.d);
		assertEquals(30, dms.m);
		assertEquals(25.12, dms.s, 1e-9);
		assertEquals(127 + 30 / 60.0 + 25.12 / 3600, DMS.DMS2DEG("127.302512"), 1e-12);
		assertEquals(-(37 + 5 / 60.0 + 3.5 / 3600), DMS.DMS2DEG("-37.050350"), 1e-12);
		// 127.507 degrees is 127 30' 25.2"; negative angles keep their sign.
		assertEquals(127.302520, Double.parseDouble(DMS.DEG2DMS(127.507)), 1e-9);
		assertEquals(-37.050350, Double.parseDouble(DMS.DEG2DMS(-37.08430555555556)), 1e-9);
		assertEquals("127-30-25.2", DMS.formatDEG(127.507));
		// whole minutes and whole degrees keep the four MMSS digits valueOf reads
		assertEquals("127-30-00", DMS.formatDEG(127.5));
		// angles under one degree keep their minutes, seconds and sign
		assertEquals(0.5, DMS.DMS2DEG("0.3000"), 1e-12);
		assertEquals(-0.5, DMS.DMS2DEG(DMS.DEG2DMS(-0.5)), 1e-12);
		assertEquals(0.5 + 1 / 3600.0, DMS.DMS2DEG(0, 30, 1), 1e-12);
		assertEquals("-0-30-00", DMS.formatDEG(-0.5));
	}

	@Test
	void geoParamXmlRoundTrip() throws Exception {
		GeoParam p = new GeoParam(BESSEL, new Base("Korean TM", 10, 500000, 200000, 38, 127, 1));
		p.setEpsg(2097);
		GeoParam q = GeoParam.parseXML(p.toXML());
		assertEquals(2097, q.getEpsg());
		assertEquals("BESSEL", q.ellipsoid.name);
		assertEquals(BESSEL.A, q.ellipsoid.A);
		assertEquals(BESSEL.OF, q.ellipsoid.OF);
		assertEquals("Korean TM", q.base.name);
		assertEquals(10, q.base.mode);
		assertEquals(500000, q.base.xn);
		assertEquals(200000, q.base.ye);
		assertEquals(38, q.base.lat);
		assertEquals(127, q.base.lon);
		assertEquals(1, q.base.sf);
	}
}
