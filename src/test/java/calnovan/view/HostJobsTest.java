package calnovan.view;

import static calnovan.view.BrokerMapViewTest.OFFICE;
import static calnovan.view.BrokerMapViewTest.PARK;
import static calnovan.view.BrokerMapViewTest.POI;
import static calnovan.view.BrokerMapViewTest.SCHOOL;
import static calnovan.view.BrokerMapViewTest.near;
import static calnovan.view.BrokerMapViewTest.rgb;
import static calnovan.view.BrokerMapViewTest.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.DirectConnector;
import calnovan.io.ReqDelete;
import calnovan.io.ReqExecute;
import calnovan.io.ReqInsert;
import calnovan.io.ReqTransaction;
import calnovan.io.ReqUpdate;
import calnovan.io.Request;
import calnovan.io.XColumn;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.io.geotrans.GeoTrans;
import calnovan.utils.ExByteBuffer;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.TileServer;

/**
 * MapView run as a host program runs it, against the broker and tile stand-ins: images,
 * the default style and connectors, a tile layer, a feed layer, a reprojected layer and edits.
 */
class HostJobsTest {

	/** A map configuration with the given initial extent, styles and layers, its connector on the broker. */
	static MapCfg cfg(String initExtent, String styles, String layers) {
		MapCfg cfg = new MapCfg();
		// initExtent is spliced in as raw attributes, and styles and layers as raw XML. Callers
		// must therefore escape '&' themselves, as the feed tests do with &amp;. Every layer
		// snippet refers to the single connector by the name acme.
		cfg.loadCfg("<?xml version='1.0' encoding='UTF-8'?><MapConfiguration name='host'><StyleDefinition>" + styles
				+ "</StyleDefinition><MapDefinition><FullExtent minx='190000' miny='440000' maxx='210000' maxy='460000'/>"
				+ "<InitExtent " + initExtent + "/><Scale min='100' max='200000'/><ThreadPool value='10'/>"
				+ "<DrawWithAutoRefresh value='false'/><LabelCollisionLevel value='LAYER'/><Connectors>"
				+ "<BrokerConnector name='acme' url='" + BrokerMap.URL + "' node='gmx'/></Connectors></MapDefinition>"
				+ "<LayerDefinition>" + layers + "</LayerDefinition></MapConfiguration>");
		return cfg;
	}

	/** The stored configuration without its back map, so empty places show the view's background. */
	static MapCfg storedWithoutBackMap() throws Exception {
		MapCfg cfg = BrokerMap.loadCfg();
		// Only layers whose type is 200 are hidden; the tile layer in TMS_LAYER uses that type
		// too.
		for (LayerInfo li : (ArrayList<LayerInfo>) cfg.getLayerInfos())
			if (li.getLayerType() == 200) li.setLayerVisible(false);
		return cfg;
	}

	/**
	 * Rounds to the nearest pixel the same way BrokerMapViewTest.rgb does, so px and rgb look at
	 * the same pixel for a given world point.
	 */
	static int[] px(ScaleCtrl sc, double x, double y) {
		return new int[] { (int) Math.round(sc.toScreenX(x)), (int) Math.round(sc.toScreenY(y)) };
	}

	static int at(BufferedImage img, int x, int y) {
		// Masking off the alpha byte lets results compare equal to the 0xRRGGBB constants such as
		// POI and PARK.
		return img.getRGB(x, y) & 0xffffff;
	}

	static Connection db() throws Exception {
		// Uses the same broker.jdbcUrl property and credentials as BrokerMap.startServers, so rows
		// written here are the ones the broker reads.
		return DriverManager.getConnection(System.getProperty("broker.jdbcUrl", "jdbc:postgresql://127.0.0.1:5432/gmx"), "gmx", "gmx");
	}

	// ---------------------------------------------------------------- 1. symbol and pattern images

	@Test
	void symbolAndPatternImagesFromTheBrokersImageTable() throws Exception {
		MapCfg cfg = storedWithoutBackMap();
		// Images are loaded from the broker's table before open, so symbols and patterns are in
		// place for the first draw.
		MapCfgManager.loadImages(cfg, "gmx", BrokerMap.connector());
		MapView view = BrokerMap.open(cfg, 800, 600, new BrokerMap.Events());
		try {
			BufferedImage img = view.getMapImage(false);
			// With the back map hidden, any pixel no layer paints shows this colour.
			int bg = view.getBackground().getRGB() & 0xffffff;
			// the red disc, tinted in the style colour: its box's corner stays empty
			int[] p = px(view.getScaleCtrl(), 198000, 452600);
			assertEquals(POI, at(img, p[0], p[1]));
			// The offset is 7 px on each axis, about 9.9 px diagonally, so it probes a corner of
			// the symbol's box rather than its edge.
			assertEquals(bg, at(img, p[0] - 7, p[1] - 7));
			// the park is filled with the diagonal-line pattern: pattern and background in one 8x8 cell
			p = px(view.getScaleCtrl(), 197860, 451950);
			// The 64 pixels of the 8x8 block are sorted by colour. Pixels that are neither the
			// background nor near PARK, such as blended edges, count as neither. Requiring both
			// counts above 4 rules out a solid fill and an unfilled area.
			int fill = 0, empty = 0;
			for (int i = 0; i < 8; i++)
				for (int j = 0; j < 8; j++) {
					int c = at(img, p[0] + i, p[1] + j);
					if (c == bg) empty++;
					else if (near(c, PARK, 40)) fill++;
				}
			assertTrue(fill > 4 && empty > 4, fill + " pattern, " + empty + " empty pixels");
		} finally {
			view.clearLayers();
		}
	}

	@Test
	void symbolAndPatternImagesFromAFolderAndHatches(@TempDir File dir) throws Exception {
		// A new TYPE_INT_ARGB image starts fully transparent. Only half's left 8 columns and bars'
		// column 0 become opaque black.
		BufferedImage half = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), bars = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				if (x < 8) half.setRGB(x, y, 0xff000000);
		for (int y = 0; y < 4; y++) bars.setRGB(0, y, 0xff000000);
		// The file names match the image names the stored styles look up: poi for the symbol and
		// grass for the park pattern checked below.
		ImageIO.write(half, "png", new File(dir, "poi.png"));
		ImageIO.write(bars, "png", new File(dir, "grass.png"));
		MapCfg cfg = storedWithoutBackMap();
		// Only the office style's fill is switched to a hatch; the hatch check below expects
		// horizontal lines in that style's colour.
		cfg.getStyle("block_office").getFillStyle().setPaintName("@HATCH_H_LINE");
		MapCfgManager.loadImages(cfg, dir.getPath() + File.separator);
		MapView view = BrokerMap.open(cfg, 800, 600, new BrokerMap.Events());
		try {
			BufferedImage img = view.getMapImage(false);
			int bg = view.getBackground().getRGB() & 0xffffff;
			// symbol: only the image's left half is drawn, in the style colour
			int[] p = px(view.getScaleCtrl(), 198000, 452600);
			// The symbol is centred on the point: 4 px left lies in the opaque half, 5 px right in
			// the transparent half, and 4 px down stays inside the 16 px box.
			assertEquals(POI, at(img, p[0] - 4, p[1] + 4));
			assertEquals(bg, at(img, p[0] + 5, p[1] + 4));
			// the park's pattern: a bar every fourth column
			p = px(view.getScaleCtrl(), 197860, 451950);
			// Painted columns are expected where the screen x is a multiple of 4, e.g. 400 and 404
			// but not 401 to 403. That requires the 4 px pattern to repeat in step with the
			// image's own columns.
			for (int x = p[0]; x < p[0] + 8; x++)
				assertEquals(x % 4 == 0, near(at(img, x, p[1]), PARK, 40), "column " + x);
			// the office block's horizontal hatch: one line in every six rows, running across
			p = px(view.getScaleCtrl(), 198580, 452230);
			int lines = 0;
			// Twelve rows with a line every six rows hold exactly two lines wherever the window
			// starts. Each row must match across six columns, which makes the lines horizontal.
			for (int y = p[1]; y < p[1] + 12; y++) {
				boolean line = near(at(img, p[0], y), OFFICE, 40);
				if (line) lines++;
				for (int x = p[0] + 1; x < p[0] + 6; x++)
					assertEquals(line, near(at(img, x, y), OFFICE, 40), x + "," + y);
			}
			assertEquals(2, lines);
		} finally {
			view.clearLayers();
		}
	}

	@Test
	void imagesMissingFromTheFolderOrTheTableAreReported(@TempDir File dir) throws Exception {
		// Only grass.png is written, so loading from the folder fails on the poi symbol. The
		// message names the image after '> '.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "grass.png"));
		MapCfg cfg = BrokerMap.loadCfg();
		Exception e = assertThrows(Exception.class, () -> MapCfgManager.loadImages(cfg, dir.getPath() + File.separator));
		assertEquals("SymbolImage is not found. > poi", e.getMessage());
		// cfg is reused from the first check. The added style asks for a symbol named nosuch, and
		// loading from the broker's table reports that name in the same message form.
		Style style = new Style("lost");
		style.setSymbolStyle(new SymbolStyle("nosuch", 16, 16, Color.RED, 1f));
		cfg.addStyle(style);
		e = assertThrows(Exception.class, () -> MapCfgManager.loadImages(cfg, "gmx", BrokerMap.connector()));
		assertEquals("SymbolImage is not found. > nosuch", e.getMessage());
	}

	// ---------------------------------------------------------------- 2. default style, connectors

	@Test
	void appliedStyleOfAnOwnerAndItsConnectorsRepointed() throws Exception {
		BrokerMap.startServers();
		// Each copy takes the admin row, sets owner, name and flag, and replaces 'Seoul sample' in
		// the contents with its own name. The loaded title therefore tells which copy was chosen,
		// and only live is flagged T.
		String copy = "INSERT INTO _gmx_style SELECT ?, ?, ?, replace(_contents, 'Seoul sample', ?) FROM _gmx_style WHERE _owner = 'admin' AND _title = '<password>'";
		try (Connection db = db(); PreparedStatement ps = db.prepareStatement(copy)) {
			for (String[] row : new String[][] { { "draft", "F" }, { "live", "T" }, { "old", "F" } }) {
				ps.setString(1, "i78");
				ps.setString(2, row[0]);
				ps.setString(3, row[1]);
				ps.setString(4, row[0]);
				ps.executeUpdate();
			}
			MapCfg cfg = MapCfgManager.loadDefaultStyle("gmx", BrokerMap.connector(), "i78");
			assertEquals("live", cfg.getTitle());

			String url = "http://127.0.0.1:" + BrokerMap.PORT + "/gmx/HOST";
			// The assertions below show that every connector takes this URL but keeps the name
			// acme and node gmx. So only the URL of the given connector is applied.
			MapCfgManager.ensureConnector(cfg, new BrokerConnector("host", new URL(url), "other"));
			ArrayList<Connector> all = new ArrayList<Connector>();
			for (String key : cfg.getConnectorKeys()) all.add(cfg.getConnector(key));
			for (LayerInfo li : (ArrayList<LayerInfo>) cfg.getLayerInfos()) all.add(li.getConnector());
			// Connectors are collected from the configuration's own map and from every layer,
			// duplicates included.
			assertEquals(6, all.size());
			for (Connector c : all) {
				assertEquals("acme", c.getName());
				assertEquals(url, ((BrokerConnector) c).getURL());
				assertEquals("gmx", ((BrokerConnector) c).getBrokerNode());
			}
			// The repointed URL ends in /gmx/HOST, yet the layers still load the sample counts of
			// 6 and 2, so the broker serves the same data on that path.
			MapView view = BrokerMap.open(cfg, 800, 600, new BrokerMap.Events());
			try {
				assertEquals(6, view.getLayer("poi").size());
				assertEquals(2, view.getLayer("district").size());
			} finally {
				view.clearLayers();
			}
		} finally {
			// Runs whether or not the assertions passed, removing all three copies by owner.
			try (Connection db = db(); PreparedStatement ps = db.prepareStatement("DELETE FROM _gmx_style WHERE _owner = ?")) {
				ps.setString(1, "i78");
				ps.executeUpdate();
			}
		}
	}

	// ---------------------------------------------------------------- 3. tile layer as a map layer

	static final String DISTRICT_LAYER = "<Layer dataset='gmx_district' layerId='district' layerName='district' zIndex='1' type='6'"
			+ " nodeName='gmx' connector='acme' cachable='true' visible='true' minScale='0' maxScale='200000'><Extent pkey='dist_id'>"
			+ "<ExtentItem name='_gid' type='LONG'/><ExtentItem name='dist_id' type='STRING'/><ExtentItem name='geom' type='GMX'/>"
			+ "</Extent><Style default='fill'/></Layer>";

	/**
	 * The first %s is the tile grid's Ellipsoid element, the second the grid's Base longitude, and
	 * %d the tile server's port. The AppParam always describes the map's own GRS80 grid.
	 */
	static final String TMS_LAYER = "<Layer dataset='TmsMap' layerName='tms' zIndex='2' type='200' connector='acme' visible='true'"
			+ " minScale='0' maxScale='10000000'><AppParam xOffset='0' yOffset='0' ver=''>"
			+ "<Ellipsoid name='GRS80' a='6378137.0' f='298.257222101'/>"
			+ "<Base name='5181' xn='500000.0' ye='200000.0' lat='38.0' lon='127.0' sf='1.0'/></AppParam>"
			+ "<TileBaseParam tileSize='256' minx='0' miny='0' maxx='2000000' maxy='2000000' format='png'>%s"
			+ "<Base name='tiles' xn='500000.0' ye='200000.0' lat='38.0' lon='%s' sf='1.0'/>"
			+ "<BaseURL>http://127.0.0.1:%d/tms/</BaseURL><ZoomScale level='8' scale='64'/></TileBaseParam></Layer>";

	static final String GRS80 = "<Ellipsoid name='GRS80' a='6378137.0' f='298.257222101'/>";

	/**
	 * Fill colour 16711935 is 0xff00ff; the checks compare against that magenta.
	 */
	static final String FILL = "<Style name='fill'><Line type='ONE_LINE_SOLID' width='1' color='0'/><Fill color='16711935'/></Style>";

	@Test
	void tmsLayerAboveAFeatureLayerDrawnInPlaceAndWarpedForAnotherDatum() throws Exception {
		BrokerMap.startServers();
		// A second tile server on its own port serves the TMS requests directly and is stopped in
		// the finally block.
		HttpServer tiles = TileServer.start(0);
		int port = tiles.getAddress().getPort();
		try (Connection db = db()) {
			// the map's own grid: tiles drawn as they come
			drawTiles(String.format(TMS_LAYER, GRS80, "127.0", port), p -> p);
			// Bessel tiles on the same TM grid: near City Hall the tile grid lies at the map's
			// E + 185.705, N - 305.238 (PROJ), drawn through PerspectiveFilter
			drawTiles(String.format(TMS_LAYER, "<Ellipsoid name='BESSEL' a='6377397.155' f='299.1528128'/>", "127.0", port),
					p -> new double[] { p[0] + 185.705, p[1] - 305.238 });
			// tiles of a TM grid on 120E: turned by about 4 degrees on the map, so PerspectiveFilter
			// must turn them back; PostGIS maps three points, which fix the (here affine) mapping
			double[][] q = new double[3][];
			// PostGIS transforms three map points: (198000, 452000), 1 km east of it and 1 km
			// north of it. The results q[0], q[1] and q[2] anchor the interpolation in the lambda
			// below.
			try (PreparedStatement ps = db.prepareStatement("SELECT ST_X(p), ST_Y(p) FROM (SELECT ST_Transform(ST_SetSRID(ST_MakePoint(?, ?), 5181),"
					+ " '+proj=tmerc +lat_0=38 +lon_0=120 +k=1 +x_0=200000 +y_0=500000 +ellps=GRS80 +units=m +no_defs') p) t")) {
				for (int i = 0; i < 3; i++) {
					ps.setDouble(1, 198000 + (i == 1 ? 1000 : 0));
					ps.setDouble(2, 452000 + (i == 2 ? 1000 : 0));
					ResultSet rs = ps.executeQuery();
					rs.next();
					q[i] = new double[] { rs.getDouble(1), rs.getDouble(2) };
				}
			}
			drawTiles(String.format(TMS_LAYER, GRS80, "120.0", port), p -> {
				// u and v are kilometres east and north of the first point. For example, (198500,
				// 452000) gives u = 0.5, v = 0, halfway between q[0] and q[1].
				double u = (p[0] - 198000) / 1000, v = (p[1] - 452000) / 1000;
				return new double[] { q[0][0] + u * (q[1][0] - q[0][0]) + v * (q[2][0] - q[0][0]),
						q[0][1] + u * (q[1][1] - q[0][1]) + v * (q[2][1] - q[0][1]) };
			});
		} finally {
			tiles.stop(0);
		}
	}

	/**
	 * Draws the district layer with the tile layer above it and checks the tiles where toTile, from
	 * map to tile grid coordinates, puts them.
	 */
	static void drawTiles(String tmsLayer, UnaryOperator<double[]> toTile) throws Exception {
		MapCfg cfg = cfg("minx='197000' miny='451000' maxx='199200' maxy='452800'", FILL, DISTRICT_LAYER + tmsLayer);
		MapView view = BrokerMap.open(cfg, 800, 600, new BrokerMap.Events());
		try {
			assertTrue(view.getLayer("tms") instanceof OpenMapLayer);
			// An empty name shows the tile layer was not taken up as the back map.
			assertEquals("", view.backMapService.getVisibleLayerName()); // a map layer, not the back map
			assertEquals(2, view.getLayer("district").size());
			TmsMap tms = (TmsMap) ((OpenMapLayer) view.getLayer("tms")).getOpenMapProvider();
			// The cache lives across until's retries, so each tile is fetched once per drawTiles
			// call.
			HashMap<String, BufferedImage> cache = new HashMap<String, BufferedImage>();
			BufferedImage img = until(view, i -> tilesInPlace(i, view.getScaleCtrl(), tms, toTile, cache));
			// Magenta would show only if the district were drawn above the tiles.
			assertNotEquals(0xff00ff, rgb(img, view.getScaleCtrl(), 197200, 451450)); // the district lies under the tiles
		} finally {
			view.clearLayers();
		}
	}

	/**
	 * Every 11th pixel whose place in its tile lies in a plain part of that tile shows the tile's
	 * colour there, and more than 500 were checked.
	 */
	static boolean tilesInPlace(BufferedImage img, ScaleCtrl sc, TmsMap tms, UnaryOperator<double[]> toTile, HashMap<String, BufferedImage> cache) {
		// One tile covers 256 pixels at the map scale, so grid coordinates divided by size give
		// fractional column and row. With a map scale of 64, size is 16384, and e = 198000 / 16384
		// = 12.08 falls in column 12.
		double size = 256 * tms.getMapScale();
		int checked = 0;
		for (int sx = 3; sx < img.getWidth(); sx += 11)
			for (int sy = 3; sy < img.getHeight(); sy += 11) {
				double[] t = toTile.apply(new double[] { sc.toWorldX(sx), sc.toWorldY(sy) });
				double e = t[0] / size, n = t[1] / size;
				int col = (int) Math.floor(e), row = (int) Math.floor(n);
				// Rows count upward with northing, but tile images count downward. So v is
				// measured from the row's top edge: n = 27.25 gives row 27 and v = 192.
				int u = (int) ((e - col) * 256), v = (int) ((row + 1 - n) * 256);
				// A failed tile read throws IllegalStateException out of the check, which ends
				// until at once instead of retrying.
				BufferedImage tile = cache.computeIfAbsent(col + "/" + row, k -> read(tms.getImageURL(col, row)));
				// Pixels near a tile edge or a colour change are skipped, since placing and
				// warping the image can blend them.
				if (!plain(tile, u, v, 4)) continue;
				// One mismatched sample fails this pass; until then redraws and tries again until
				// the tiles have arrived.
				if (at(img, sx, sy) != (tile.getRGB(u, v) & 0xffffff)) return false;
				checked++;
			}
		// An 800x600 image gives 73 x 55 = 4015 samples. Demanding more than 500 matches keeps a
		// view with little plain tile area from passing by default.
		return checked > 500;
	}

	static BufferedImage read(String url) {
		try {
			return ImageIO.read(new URL(url));
		} catch (Exception e) {
			throw new IllegalStateException(url, e);
		}
	}

	static boolean plain(BufferedImage tile, int u, int v, int r) {
		// r keeps the 9x9 window inside the 256 px tile; for example, u = 3 with r = 4 returns
		// false.
		if (u < r || v < r || u >= 256 - r || v >= 256 - r) return false;
		for (int i = u - r; i <= u + r; i++)
			for (int j = v - r; j <= v + r; j++)
				if (tile.getRGB(i, j) != tile.getRGB(u, v)) return false;
		return true;
	}

	// ---------------------------------------------------------------- 4. feed layer

	static final String FEED_LAYER = "<Layer dataset='%s' layerId='Shp@Net@Layer' layerName='feed' zIndex='1' type='3'"
			+ " connector='acme' visible='true' minScale='0' maxScale='200000'><Extent pkey='%s'/>"
			+ "<Style default='fill' theme='true' themeColumn='use_type'><StyleItem name='Park' value='park' style='park' visible='true'/></Style>"
			+ "<Label visible='true'><LabelItem column='name' minScale='0' maxScale='200000'/></Label></Layer>";

	@Test
	void feedLayerReadsTheBrokersFeedWithinTheView() throws Exception {
		BrokerMap.startServers();
		// The URL goes into an XML attribute, so its '&' must be escaped.
		String feed = (BrokerMap.URL + "?SVC=GetFeature&TABLE=gmx_block").replace("&", "&amp;");
		MapCfg cfg = cfg("minx='197000' miny='451000' maxx='199200' maxy='452800'",
				FILL + "<Style name='park'><Line type='ONE_LINE_SOLID' width='1' color='0'/><Fill color='3381555'/></Style>", String.format(FEED_LAYER, feed, "block_id"));
		BrokerMap.Events events = new BrokerMap.Events();
		MapView view = BrokerMap.open(cfg, 800, 600, events);
		try {
			assertEquals(4, view.getLayer("feed").size());
			BufferedImage img = view.getMapImage(false);
			assertEquals(0xff00ff, rgb(img, view.getScaleCtrl(), 198580, 452230)); // office: default style
			assertEquals(PARK, rgb(img, view.getScaleCtrl(), 197885, 451765));     // park: themed on use_type
			assertNotEquals(0xff00ff, rgb(img, view.getScaleCtrl(), 197400, 452450)); // the hole of B004
			// the feed is asked for the view's extent only
			events.run(() -> view.moveExtent(new Envelope(198250, 451950, 198650, 452300)), "RenderMapFinished");
			assertEquals(1, view.getLayer("feed").size());
			assertEquals("B003", view.getLayer("feed").find("block_id", new String[] { "B003" })[0].get("block_id"));
		} finally {
			view.clearLayers();
		}
	}

	// ---------------------------------------------------------------- 5. reprojected layer

	@Test
	void layerWithAGeoTransDrawsDataOfAnotherCrsInPlace() throws Exception {
		BrokerMap.startServers();
		// a 80 m square in Bessel TM (EPSG:2097) around City Hall, whose GRS80 TM (EPSG:5181)
		// position is E 198056.370, N 451885.026 (PROJ)
		try (Connection db = db()) {
			// Dropping first lets CREATE TABLE succeed even if an earlier run left the table.
			db.createStatement().execute("DROP TABLE IF EXISTS gmx_i78_bessel");
			db.createStatement().execute("CREATE TABLE gmx_i78_bessel (_gid bigint PRIMARY KEY, pid varchar(10), name varchar(40), use_type varchar(20), geom geometry(Polygon))");
			// ST_Expand by 40 makes an 80 m square around the point, stored without an SRID.
			try (PreparedStatement ps = db.prepareStatement("INSERT INTO gmx_i78_bessel VALUES (1, 'K1', 'City Hall', 'park', ST_Expand(ST_MakePoint(?, ?), 40))")) {
				// ST_MakePoint takes easting first. This is the pair GeoTransTest holds as x =
				// 451579.793, y = 198242.072.
				ps.setDouble(1, 198242.072);
				ps.setDouble(2, 451579.793);
				ps.executeUpdate();
			}
			String feed = (BrokerMap.URL + "?SVC=GetFeature&TABLE=gmx_i78_bessel").replace("&", "&amp;");
			MapCfg cfg = cfg("minx='197856' miny='451735' maxx='198256' maxy='452035'",
					FILL + "<Style name='park'><Line type='ONE_LINE_SOLID' width='1' color='0'/><Fill color='3381555'/></Style>", String.format(FEED_LAYER, feed, "pid"));
			BrokerMap.Events events = new BrokerMap.Events();
			MapView view = BrokerMap.open(cfg, 800, 600, events);
			try {
				FeatureLayer layer = (FeatureLayer) view.getLayer("feed");
				// The square spans N 451539.793 to 451619.793, below the view's minimum of 451735,
				// so nothing is fetched.
				assertEquals(0, layer.size()); // the Bessel square lies outside the view's own extent
				layer.setGeoTrans(new GeoTrans(
						new GeoParam(new Ellipsoid("BESSEL", 6377397.155, 299.1528128), new Base("2097", 10, 500000, 200000, 38, 127, 1)),
						new GeoParam(new Ellipsoid("GRS80", 6378137.0, 298.257222101), new Base("5181", 10, 500000, 200000, 38, 127, 1))));
				// After the transform is set, resetExtent redraws the view, and the square is now
				// counted.
				events.run(view::resetExtent, "RenderMapFinished");
				assertEquals(1, layer.size());
				BufferedImage img = view.getMapImage(false);
				ScaleCtrl sc = view.getScaleCtrl();
				// Offsets of ±36 m stay inside the 40 m half-width around the transformed centre.
				for (double[] d : new double[][] { { 0, 0 }, { 36, 36 }, { -36, -36 }, { 36, -36 }, { -36, 36 } })
					assertEquals(PARK, rgb(img, sc, 198056.370 + d[0], 451885.026 + d[1]), d[0] + "," + d[1]);
				int bg = view.getBackground().getRGB() & 0xffffff;
				// Offsets of 44 m lie 4 m beyond each edge, which must show the background.
				for (double[] d : new double[][] { { 44, 0 }, { -44, 0 }, { 0, 44 }, { 0, -44 } })
					assertEquals(bg, rgb(img, sc, 198056.370 + d[0], 451885.026 + d[1]), d[0] + "," + d[1]);
			} finally {
				view.clearLayers();
			}
		} finally {
			try (Connection db = db()) {
				db.createStatement().execute("DROP TABLE IF EXISTS gmx_i78_bessel");
			}
		}
	}

	// ---------------------------------------------------------------- 6. edits through the broker

	/** Sends a request; the sum of the reply's counts, or the error reply's message thrown. */
	static int send(Connector connector, Request req) throws Exception {
		// Opens the connector and executes the request into an 8192-byte buffer. It then reads
		// reply blocks, adding each OK block's count and appending each other block's message.
		DataInput in = new DataInput();
		connector.open();
		try {
			connector.execute(req, in, ExByteBuffer.allocate(8192));
			in.readHeader();
			int n = 0;
			String msg = "";
			while (in.readMore()) {
				if (in.getStatus() == DataInput.STATUS_OK) n += in.getInt(1);
				else msg += in.getString(1);
			}
			// The status left after the loop is that of the last block read, and it decides
			// between returning the sum and throwing.
			if (in.getStatus() != DataInput.STATUS_OK) throw new IllegalStateException(msg);
			return n;
		} finally {
			connector.close();
		}
	}

	static ReqInsert insert(String id, String kind, double x, double y) {
		ReqInsert req = new ReqInsert("gmx");
		req.setTargetName("gmx_poi");
		for (String[] c : new String[][] { { "_gid", "24" }, { "poi_id", "27" }, { "name", "27" }, { "kind", "27" }, { "geom", "14" } })
			req.addColumn(new XColumn(c[0], Integer.parseInt(c[1])));
		// _gid is 78000 plus the code of the id's fourth character: 'A' (65) gives 78065. Reusing
		// an id therefore repeats its _gid.
		for (String v : new String[] { String.valueOf(78000 + id.charAt(3)), id, "Test " + id, kind, "POINT(" + x + " " + y + ")" })
			req.addValue(v);
		return req;
	}

	static ReqDelete delete(String id) {
		ReqDelete req = new ReqDelete("gmx");
		req.setTargetName("gmx_poi");
		req.setClause("poi_id = ?");
		// The unnamed column supplies the value bound to the clause's '?'.
		req.addSetter(new XColumn("", 27, id));
		return req;
	}

	static int rows(String id) throws Exception {
		// Counts through JDBC, so the result does not depend on the broker or the layer cache.
		try (Connection db = db(); PreparedStatement ps = db.prepareStatement("SELECT count(*) FROM gmx_poi WHERE poi_id = ?")) {
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void editsSentThroughTheBrokerChangeTheTableAndTheLayer() throws Exception {
		// the test's points lie at E 205000, N 455000, away from the sample data
		MapCfg cfg = storedWithoutBackMap();
		// With caching off, each resetExtent re-reads the layers and shows the edits.
		for (LayerInfo li : (ArrayList<LayerInfo>) cfg.getLayerInfos()) li.setCachable(false);
		BrokerMap.Events events = new BrokerMap.Events();
		MapView view = BrokerMap.open(cfg, 800, 600, events);
		// The same broker is reached over HTTP and over its socket port, so edits can be sent
		// either way.
		Connector broker = BrokerMap.connector(), direct = new DirectConnector("127.0.0.1", BrokerMap.broker.getSocketPort());
		try {
			// Moves the view to a 400 x 300 m window around the test's points, which starts empty.
			events.run(() -> view.moveExtent(new Envelope(204800, 454850, 205200, 455150)), "RenderMapFinished");
			MapLayer poi = view.getLayer("poi");
			ScaleCtrl sc = view.getScaleCtrl();
			int bg = view.getBackground().getRGB() & 0xffffff;
			assertEquals(0, poi.size());

			// Each single insert reports a count of 1, so the two together sum to 2.
			assertEquals(2, send(broker, insert("T78A", "shop", 205000, 455000)) + send(broker, insert("T78B", "office", 205100, 455000)));
			events.run(view::resetExtent, "RenderMapFinished");
			assertEquals(2, poi.size());
			assertEquals(POI, rgb(view.getMapImage(false), sc, 205000, 455000));

			ReqUpdate update = new ReqUpdate("gmx");
			update.setTargetName("gmx_poi");
			// Setting kind to school makes the theme draw T78A in the SCHOOL colour.
			update.addValue(new XColumn("kind", 27, "school"));
			update.setClause("poi_id = ?");
			update.addSetter(new XColumn("", 27, "T78A"));
			assertEquals(1, send(broker, update));
			assertEquals(1, send(broker, delete("T78B")));
			ReqExecute move = new ReqExecute("gmx");
			// Raw SQL moves T78A 60 m north, which is why it is checked at N 455060.
			move.setSQL("UPDATE gmx_poi SET geom = ST_Translate(geom, 0, 60) WHERE poi_id = 'T78A'");
			assertEquals(1, send(broker, move));
			assertEquals(0, rows("T78B"));
			events.run(view::resetExtent, "RenderMapFinished");
			BufferedImage img = view.getMapImage(false);
			assertEquals(1, poi.size());
			assertEquals(SCHOOL, rgb(img, sc, 205000, 455060)); // moved and themed as a school
			assertEquals(bg, rgb(img, sc, 205000, 455000));
			assertEquals(bg, rgb(img, sc, 205100, 455000));

			// a transaction applies all its requests, over the socket as over HTTP
			ReqTransaction tx = new ReqTransaction("gmx");
			tx.addRequest(insert("T78C", "shop", 205100, 454950));
			tx.addRequest(delete("T78A"));
			// One insert plus one delete sum to 2.
			assertEquals(2, send(direct, tx));
			// or none of them, when one fails (T78C exists already)
			ReqTransaction failing = new ReqTransaction("gmx");
			failing.addRequest(insert("T78D", "shop", 205000, 455000));
			failing.addRequest(insert("T78C", "shop", 205000, 455000));
			// The failing block's message is thrown from send. T78D is absent afterwards, so the
			// first insert was rolled back too.
			assertThrows(IllegalStateException.class, () -> send(broker, failing));
			assertEquals(0, rows("T78D"));
			events.run(view::resetExtent, "RenderMapFinished");
			img = view.getMapImage(false);
			// Only T78C remains, at E 205100, N 454950; T78A was deleted by the transaction.
			assertEquals(1, poi.size());
			assertEquals(POI, rgb(img, sc, 205100, 454950));
			assertEquals(bg, rgb(img, sc, 205000, 455060));
		} finally {
			view.clearLayers();
			try (Connection db = db(); PreparedStatement ps = db.prepareStatement("DELETE FROM gmx_poi WHERE poi_id IN (?, ?, ?, ?)")) {
				// Binds T78A to T78D by adding i to 'A'.
				for (int i = 0; i < 4; i++) ps.setString(i + 1, "T78" + (char) ('A' + i));
				ps.executeUpdate();
			}
		}
	}
}
