package calnovan.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.Envelope;
import calnovan.geom.XPolygon;
import calnovan.geom.shp.DBaseField;
import calnovan.geom.shp.DBaseHeader;
import calnovan.geom.shp.GEOM2SHP;
import calnovan.geom.shp.ShapeFileWriter;
import calnovan.geom.shp.ShpShape;
import calnovan.view.cfg.MapCfg;
import calnovan.view.test.MapViewTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapViewShpTest {

	static final int RED = 0xff0000, BLUE = 0x0000ff, GREEN = 0x00ff00;

	@TempDir
	File dir;

	/** A shapefile layer (type 6) themed on USE, labelled with NAME; one world unit is one pixel. */
	static final String CFG = "<?xml version='1.0' encoding='UTF-8'?><MapConfiguration><StyleDefinition>"
		+ "<Style name='blue'><Text font='Dialog' style='1' minSize='24' maxSize='24' color='65280'/>"
		+ "<Line type='ONE_LINE_SOLID' width='1.0' color='0'/><Fill color='255'/></Style>"
		+ "<Style name='red'><Text font='Dialog' style='1' minSize='24' maxSize='24' color='65280'/>"
		+ "<Line type='ONE_LINE_SOLID' width='1.0' color='0'/><Fill color='16711680'/></Style>"
		+ "</StyleDefinition><MapDefinition><FullExtent minx='0' miny='0' maxx='400' maxy='300'/>"
		+ "<InitExtent minx='0' miny='0' maxx='400' maxy='300'/><Scale min='1' max='100000000'/>"
		+ "<ThreadPool value='10'/><DrawWithAutoRefresh value='false'/><LabelCollisionLevel value='LAYER'/>"
		+ "<DirectConnector name='none' host='127.0.0.1' port='9'/></MapDefinition><LayerDefinition>"
		+ "<Layer dataset='%s' layerId='Shp@File@Layer' layerName='shp' zIndex='1' type='6' connector='none'"
		+ " visible='true' minScale='0' maxScale='100000000'><Extent pkey='NAME'><ExtentItem name='_gid' type='LONG'/>"
		+ "<ExtentItem name='NAME' type='STRING'/><ExtentItem name='_geometry' type='GMX'/></Extent>"
		+ "<Style default='blue' theme='true' themeColumn='USE'><StyleItem name='Housing' value='H' style='red' visible='true'/></Style>"
		+ "<Label visible='true'><LabelItem column='NAME' minScale='0' maxScale='100000000'/></Label></Layer>"
		+ "</LayerDefinition></MapConfiguration>";

	@Test
	void drawsShapefileLayerWithStyleThemeAndLabels() throws Exception {
		// Two squares: A (USE H, red theme) at 50..150, B (USE O, default blue) at 250..350 x 150..250.
		String path = new File(dir, "parcels").getPath();
		ShapeFileWriter w = new ShapeFileWriter();
		w.open(path, new DBaseHeader(new ArrayList<>(Arrays.asList(new DBaseField("NAME", 'C', 10, 0),
				new DBaseField("USE", 'C', 1, 0)))), ShpShape.POLYGON, true);
		w.append(GEOM2SHP.convert(square(50, 50, 100)), new Object[] { "A", "H" });
		w.append(GEOM2SHP.convert(square(250, 150, 100)), new Object[] { "B", "O" });
		w.close();

		MapCfg cfg = new MapCfg();
		cfg.loadCfg(String.format(CFG, path));
		MapView view = new MapView();
		MapViewTest panel = new MapViewTest(view);
		panel.setBounds(0, 0, 400, 300);
		panel.doLayout();
		panel.init(cfg);
		LinkedBlockingQueue<MapEvent> events = new LinkedBlockingQueue<>();
		view.setMapEventListener(events::add);
		assertEquals(1, view.getLayerSize());
		assertTrue(view.getLayer(0) instanceof MPolygonLayer);

		view.initExtent();
		BufferedImage img = drawn(view, events);
		assertEquals(RED, rgb(img, 70, 230));   // world (70, 70): inside A, theme H
		assertEquals(BLUE, rgb(img, 270, 130)); // world (270, 170): inside B, default style
		assertEquals(0, rgb(img, 150, 200));    // A's outline at world x 150
		assertTrue(green(img, 100, 200) > 20, "label A");
		assertTrue(green(img, 300, 100) > 20, "label B");
		assertEquals(0, green(img, 70, 250));   // no text away from the label points

		// A second pass on a zoomed extent reloads from the (now indexed) file and draws again.
		view.moveExtent(new Envelope(0, 0, 200, 150));
		img = drawn(view, events);
		assertEquals(RED, rgb(img, 110, 190));  // world (55, 55), two pixels a unit now
		assertEquals(view.getBackground().getRGB() & 0xffffff, rgb(img, 380, 20)); // world (190, 140): empty
		assertTrue(green(img, 200, 100) > 20, "label A after zoom");
		view.clearLayers();
		cfg.destroy();
	}

	/** The label tasks' group counts every regist and finish, from however many threads. */
	@Test
	void execGroupCountsRegistAndFinishFromManyThreads() throws Exception {
		ExecGroup group = new ExecGroup("LabelMaker");
		Thread[] threads = new Thread[8];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(() -> {
				for (int j = 0; j < 20000; j++) {
					group.regist();
					group.finish();
				}
			});
			threads[i].start();
		}
		for (Thread t : threads)
			t.join();
		assertEquals(0, group.size());
	}

	static XPolygon square(double x, double y, double s) {
		CoordinateSeq seq = new CoordinateSeq();
		seq.append(x, y);
		seq.append(x + s, y);
		seq.append(x + s, y + s);
		seq.append(x, y + s);
		seq.append(x, y);
		return new XPolygon(seq);
	}

	/** Waits for the pass to report RenderMapFinished, then takes the view's image. */
	static BufferedImage drawn(MapView view, LinkedBlockingQueue<MapEvent> events) throws InterruptedException {
		MapEvent e;
		do {
			e = events.poll(20, TimeUnit.SECONDS);
			assertNotNull(e, "no RenderMapFinished");
		} while (!"RenderMapFinished".equals(e.getEventString()));
		return view.getMapImage(false);
	}

	static int rgb(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) & 0xffffff;
	}

	/** Label-coloured pixels within 20 px of (x, y). */
	static int green(BufferedImage img, int x, int y) {
		int n = 0;
		for (int i = x - 20; i <= x + 20; i++)
			for (int j = y - 20; j <= y + 20; j++)
				if (rgb(img, i, j) == GREEN)
					n++;
		return n;
	}
}
