package calnovan.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.io.DirectConnector;
import calnovan.io.XColumn;
import calnovan.view.cfg.MapCfg;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/**
 * MapViewTest's path against the broker stand-in: the stored configuration loaded over
 * BrokerConnector and drawn, and the same layers read over DirectConnector. Positions come from
 * the coordinates in stubs/gmx.sql.
 */
class BrokerMapViewTest {

	static final int POI = 0xdc221e, SCHOOL = 0x1e3a8a, ROAD = 0xf06000, SUB_ROAD = 0x808080,
			BLOCK = 0xcccccc, PARK = 0x339933, OFFICE = 0x87cefa, DISTRICT = 0xffe4b5, DISTRICT_TEXT = 0x8b0000;

	@Test
	void drawsTheFourLayersWithStylesThemeAndLabels() throws Exception {
		MapView view = BrokerMap.open(800, 600, new BrokerMap.Events());
		try {
			ScaleCtrl sc = view.getScaleCtrl();
			BufferedImage img = BrokerMap.mapImage(view, false);
			// district: both parts of the multipolygons filled, labelled in its text colour
			assertEquals(DISTRICT, rgb(img, sc, 197200, 451450));
			assertEquals(DISTRICT, rgb(img, sc, 198800, 452650));
			assertTrue(count(img, sc, 197500, 451300, 60, DISTRICT_TEXT, 0) > 20, "district label");
			// block: themed on use_type (park, office), default style for the rest, hole left open
			assertEquals(PARK, rgb(img, sc, 197885, 451765));
			assertEquals(OFFICE, rgb(img, sc, 198580, 452230));
			assertEquals(BLOCK, rgb(img, sc, 197550, 452550));
			assertNotEquals(BLOCK, rgb(img, sc, 197400, 452450));
			assertTrue(count(img, sc, 198450, 452125, 40, 0, 0) > 20, "block label");
			// road: main roads solid in the default style, sub roads in the theme's grey
			assertEquals(ROAD, rgb(img, sc, 197500, 451612.5));
			assertTrue(count(img, sc, 197550, 452075, 6, SUB_ROAD, 40) > 0, "sub road");
			assertTrue(count(img, sc, 198200, 451655, 30, 0xffffff, 0) > 20, "road label halo");
			// poi: symbols in the default and the school theme colour, labels with a white halo
			assertEquals(POI, rgb(img, sc, 198000, 452600));
			assertEquals(SCHOOL, rgb(img, sc, 197500, 452050));
			assertTrue(count(img, sc, 198000, 452570, 30, 0xffffff, 0) > 20, "poi label halo");
			// the back map (DaumMap tiles through the broker) fills the empty places
			until(view, i -> rgb(i, sc, 198950, 452100) != (view.getBackground().getRGB() & 0xffffff));
		} finally {
			view.clearLayers();
		}
	}

	@Test
	void directConnectorGivesTheSameFeaturesAsBrokerConnector() throws Exception {
		MapCfg http = BrokerMap.loadCfg(), socket = BrokerMap.loadCfg();
		for (LayerInfo li : (ArrayList<LayerInfo>) socket.getLayerInfos())
			li.setConnector(new DirectConnector(li.getConnector().getName(), "127.0.0.1", BrokerMap.broker.getSocketPort()));
		MapView a = BrokerMap.open(http, 800, 600, new BrokerMap.Events());
		MapView b = BrokerMap.open(socket, 800, 600, new BrokerMap.Events());
		try {
			int[] sizes = { 2, 4, 4, 6 };
			String[] names = { "district", "block", "road", "poi" };
			for (int i = 0; i < names.length; i++) {
				FeatureLayer viaSocket = (FeatureLayer) b.getLayer(names[i]);
				assertEquals(sizes[i], viaSocket.size(), names[i]);
				assertEquals(features((FeatureLayer) a.getLayer(names[i])), features(viaSocket), names[i]);
			}
		} finally {
			a.clearLayers();
			b.clearLayers();
		}
	}

	/** Key value to the extent columns' values and the shape of each feature a layer holds. */
	static TreeMap<String, String> features(FeatureLayer layer) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		for (XGeometry g : layer.getGeometries()) {
			StringBuilder sb = new StringBuilder(g.asText());
			for (XColumn c : layer.getLayerInfo().getExtentColumns())
				if (!c.isGeom()) sb.append(' ').append(c.getName()).append('=').append(g.get(c.getName()));
			map.put(String.valueOf(g.get(layer.getLayerInfo().getKeyColumn())), sb.toString());
		}
		return map;
	}

	static int rgb(BufferedImage img, ScaleCtrl sc, double x, double y) {
		return img.getRGB((int) Math.round(sc.toScreenX(x)), (int) Math.round(sc.toScreenY(y))) & 0xffffff;
	}

	/** Pixels within r of the world point's pixel whose channels all lie within tol of color. */
	static int count(BufferedImage img, ScaleCtrl sc, double x, double y, int r, int color, int tol) {
		int cx = (int) Math.round(sc.toScreenX(x)), cy = (int) Math.round(sc.toScreenY(y)), n = 0;
		for (int i = Math.max(0, cx - r); i <= Math.min(img.getWidth() - 1, cx + r); i++)
			for (int j = Math.max(0, cy - r); j <= Math.min(img.getHeight() - 1, cy + r); j++)
				if (near(img.getRGB(i, j), color, tol))
					n++;
		return n;
	}

	static boolean near(int rgb, int color, int tol) {
		for (int s = 0; s <= 16; s += 8)
			if (Math.abs((rgb >> s & 0xff) - (color >> s & 0xff)) > tol)
				return false;
		return true;
	}

	/** The view's image once it passes the check (tiles arrive on their own threads), within 20 s. */
	static BufferedImage until(MapView view, Predicate<BufferedImage> check) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(100)) {
			BufferedImage img = BrokerMap.mapImage(view, false);
			if (check.test(img)) return img;
			if (System.currentTimeMillis() > end) throw new AssertionError("the view's image never passed the check");
		}
	}
}
