package calnovan.view.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.view.DaumMap;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.TileServer;

/**
 * OpenMapServiceTest's tile path (DaumMap.reset, TileLoadTask) against the tile server stand-in,
 * reached through the JVM proxy setting, headless and without a frame.
 */
class OpenMapTileTest {

	static DaumMap besselDaumMap() {
		DaumMap map = new DaumMap();
		map.initParam(null, new GeoParam(new Ellipsoid("BESSEL", 6377397.155, 299.1528128),
				new Base("tm127", 10, 500000.000, 200000.000, 38d, 127d, 1)));
		return map;
	}

	/** The tiles cover the whole view and each lands where getTileBound puts it, zoomed and panned. */
	@Test
	void tilesCoverViewWhereTileBoundPutsThem() throws Exception {
		HttpServer server = TileServer.start(0);
		// Another test's tile server may be set already; it is set back at the end.
		String oldPort = System.getProperty("http.proxyPort");
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		OpenMapServiceTest view = new OpenMapServiceTest(besselDaumMap());
		try {
			view.setSize(900, 600);
			view.initExtent();
			checkTiles(view, base);
			// Panning by a third of the view goes through requestTiles and the tile cache.
			ScaleCtrl sc = view.getScaleCtrl();
			view.moveMapTo(sc.toWorldX(750), sc.toWorldY(400));
			checkTiles(view, base);
		} finally {
			view.executor.shutdownNow();
			server.stop(0);
			if (oldPort != null) {
				System.setProperty("http.proxyPort", oldPort);
			} else {
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
			}
		}
	}

	private static void checkTiles(OpenMapServiceTest view, String base) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (view.executor.getCompletedTaskCount() < view.executor.getTaskCount() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		BufferedImage img = view.getOffScreen().getImage();
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				assertEquals(255, img.getRGB(x, y) >>> 24, "uncovered pixel " + x + "," + y);
		ScaleCtrl sc = view.getScaleCtrl();
		int sampled = 0;
		for (TileLoadTask[] column : view.imgArrays) {
			for (TileLoadTask t : column) {
				// A plain background point of the tile: 80% across, 55% down.
				Point2D.Double[] c = view.openMapProvider.getTileBound(t.tileX, t.tileY);
				int x = (int) Math.round(sc.toScreenX(c[0].x + 0.8 * (c[2].x - c[0].x)));
				int y = (int) Math.round(sc.toScreenY(c[0].y + 0.55 * (c[2].y - c[0].y)));
				if (x < 0 || y < 0 || x >= img.getWidth() || y >= img.getHeight())
					continue;
				// The stand-in's own tile for this level, row and column, fetched by a plain path.
				int want = ImageIO.read(new URL(base + "L" + t.tileZoom + "/" + t.tileY + "/" + t.tileX + ".jpg")).getRGB(205, 141);
				int got = img.getRGB(x, y);
				for (int s = 0; s < 24; s += 8)
					assertTrue(Math.abs((want >> s & 255) - (got >> s & 255)) < 24,
							"tile " + t + " at " + x + "," + y + ": " + Integer.toHexString(got) + " != " + Integer.toHexString(want));
				sampled++;
			}
		}
		assertTrue(sampled >= 6, "sampled " + sampled);
	}

	/** A view scale snaps down to a Daum scale only within the first third of the gap above it. */
	@Test
	void levelSnapsToDaumScale() {
		DaumMap map = besselDaumMap();
		// 1000 px over 1280 m is 3.2 Daum units (2.5 per metre) a pixel, below 2.5 + 2.5/3; 1400 m gives 3.5.
		map.reset(1000, 800, new Envelope(200000, 450000, 201280, 451000));
		assertEquals(2.5, map.getMapScale());
		assertEquals(3, map.getMapLevel());
		map.reset(1000, 800, new Envelope(200000, 450000, 201400, 451000));
		assertEquals(5.0, map.getMapScale());
		assertEquals(4, map.getMapLevel());
	}

	/** A Bessel point lands in the Daum tile of its GRS80 position, so MBCTR is applied. */
	@Test
	void besselPointFallsInItsGrs80Tile() {
		DaumMap map = besselDaumMap();
		// 32 m over 256 px is level 0: 80 Daum units a tile.
		map.reset(256, 256, new Envelope(198226, 451564, 198258, 451596));
		assertEquals(0, map.getMapLevel());
		// GRS80 TM of the point: E 198056.370, N 451885.026; tile index = (2.5 * TM + INDEX_BASE_POINT) / 80.
		int col = (int) ((198056.370 * 2.5 + 75000) / 80), row = (int) ((451885.026 * 2.5 + 150000) / 80);
		// The grid reset requests (rows counting down from the start row) holds that tile, and its bound holds the point.
		assertTrue(map.getStartCol() <= col && col < map.getStartCol() + map.getCols()
				&& map.getStartRow() - map.getRows() < row && row <= map.getStartRow());
		Point2D.Double[] c = map.getTileBound(col, row);
		assertTrue(c[0].x < 198242.072 && 198242.072 < c[1].x && c[3].y < 451579.793 && 451579.793 < c[0].y);
	}
}
