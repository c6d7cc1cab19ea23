/*
 * Drives a MapView as a host program would and checks what it draws. Most tests open the view
 * through BrokerMap.open, either on its stored configuration or on one that cfg builds from layer
 * snippets. Each drawing action goes through draw, which runs the action, waits for
 * RenderMapFinished and returns the map image. assertWorld then checks the world extent, while
 * shows, along and dark test pixels at the screen positions of world coordinates. The tests cover
 * navigation and history, search and markers, layer handling, the seven layer types, overlays,
 * scale limits, image export, 2.5D drawing and error events.
 */
package calnovan.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;
import calnovan.view.cfg.MapCfg;
import calnovan.view.style.Style;
import calnovan.view.test.MapViewTest;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * MapView as a host program drives it: built by MapViewTest from the stored
 * configuration over the broker stand-in (BrokerMap, stubs/gmx.sql), checked by the world extent,
 * by pixels of getMapImage at the data's screen positions and by the events it fires.
 */
class MapViewHostTest {

	/**
	 * Name of the event that draw waits for after each action.
	 */
	static final String RMF = "RenderMapFinished";
	/**
	 * Colours are 24-bit RGB values, compared against getRGB with the alpha byte masked off.
	 * DISTRICT and ROAD are the colours the stored configuration's district and road layers show
	 * at the points checked.
	 */
	static final int DISTRICT = 0xFFE4B5, ROAD = 0xF06000, RED = 0xFF0000, BLUE = 0x0000FF, GREEN = 0x00FF00,
			CYAN = 0x00FFFF, MAGENTA = 0xFF00FF, YELLOW = 0xFFFF00, ORANGE = 0xFF8000;

	/** A configuration of the given layers over the broker (started here); one style per colour above. */
	static MapCfg cfg(String... layers) throws Exception {
		// The servers are started first, so the connector's BrokerMap.URL is served when the
		// layers load.
		BrokerMap.startServers();
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><MapConfiguration><StyleDefinition>");
		// Each colour gets a style named c plus its decimal value; for example, RED 0xFF0000 gives
		// c16711680, the name that layer and the tests refer to. Symbol, line and fill share the
		// colour, so every geometry type draws in it.
		for (int c : new int[] { RED, BLUE, GREEN, CYAN, MAGENTA, YELLOW, ORANGE })
			sb.append("<Style name='c").append(c).append("'><Symbol minSize='12' maxSize='12' color='").append(c)
				.append("'/><Line type='ONE_LINE_SOLID' width='5' color='").append(c).append("'/><Fill color='").append(c).append("'/></Style>");
		// The map settings are the same for every configuration built here; only the layers
		// differ.
		sb.append("</StyleDefinition><MapDefinition><FullExtent minx='190000' miny='440000' maxx='210000' maxy='460000'/>"
			+ "<InitExtent minx='197000' miny='451000' maxx='199200' maxy='452800'/><Scale min='500' max='200000'/>"
			+ "<ThreadPool value='10'/><DrawWithAutoRefresh value='false'/><LabelCollisionLevel value='LAYER'/>"
			+ "<BrokerConnector name='acme' url='" + BrokerMap.URL + "' node='gmx'/></MapDefinition><LayerDefinition>");
		// Layer snippets are appended unchanged, so callers can edit them as strings beforehand.
		for (String l : layers) sb.append(l);
		MapCfg cfg = new MapCfg();
		cfg.loadCfg(sb.append("</LayerDefinition></MapConfiguration>").toString());
		return cfg;
	}

	/** A layer over "SELECT select" (columns _gid, id, floors, geom), drawn in colour c. */
	static String layer(String name, int type, int z, int c, String select) {
		// The dataset is a subquery aliased t, so select must yield the columns _gid, id, floors
		// and geom named in the Extent. id is the key and floors the height column, and type 1
		// adds a visible Symbol element so that points draw as symbols.
		return "<Layer dataset=\"(SELECT " + select + ") t\" layerId='" + name + "' layerName='" + name + "' groupName='extra' zIndex='" + z
			+ "' type='" + type + "' nodeName='gmx' connector='acme' visible='true' minScale='0' maxScale='200000'>"
			+ "<Extent pkey='id' heightColumn='floors'><ExtentItem name='_gid' type='LONG'/><ExtentItem name='id' type='STRING'/>"
			+ "<ExtentItem name='floors' type='INTEGER'/><ExtentItem name='geom' type='WKB'/></Extent><Style default='c" + c + "'/>"
			+ (type == 1 ? "<Symbol visible='true' minScale='0' maxScale='200000'/>" : "") + "</Layer>";
	}

	@Test
	void navigatesExtentsAndHistory() throws Exception {
		BrokerMap.Events ev = new BrokerMap.Events();
		MapView v = BrokerMap.open(600, 500, ev);
		// The initial extent is 2200 x 1800 world units on 600 x 500 px: 3.667 units per pixel
		// across beats 3.6 down, so the height grows to 500 x 3.667 = 1833.33 about the centre
		// 451900.
		ScaleCtrl sc = v.getScaleCtrl();
		// the initial extent, widened to the 600 x 500 screen
		assertWorld(v, 197000, 450983.333, 199200, 452816.667);
		assertFalse(v.prevExtent()); // only the initial extent in the history

		// fullExtent fits 20000 units of height into 500 px, which is 40 units per pixel, so the
		// 600 px width spans 24000 units centred on 200000.
		BufferedImage img = draw(v, ev, v::fullExtent);
		assertWorld(v, 188000, 440000, 212000, 460000);
		assertTrue(shows(img, sc, 198900, 452500, DISTRICT)); // D002's small part, 10 px wide here

		// An extent of 1000 x 600 needs 1.667 units per pixel across against 1.2 down, so the
		// height widens to 833.33 about 451300.
		img = draw(v, ev, () -> v.moveExtent(new Envelope(197000, 451000, 198000, 451600)));
		assertWorld(v, 197000, 450883.333, 198000, 451716.667);
		assertTrue(shows(img, sc, 197200, 451150, DISTRICT));
		assertTrue(along(img, sc, ROAD, 197300, 451600, 197500, 451612.5) > 0.8); // Eulji-ro

		// moveExtent(x, y) recentres the view and keeps the extent's size and scale.
		img = draw(v, ev, () -> v.moveExtent(198900, 452500));
		assertWorld(v, 198400, 452083.333, 199400, 452916.667);
		assertTrue(shows(img, sc, 198750, 452350, DISTRICT));

		draw(v, ev, () -> v.moveExtent(20000)); // to 1:20000 around the same centre
		assertEquals(20000, sc.getMapScaleFactor());
		// The half-width of 2116.67 is 300 px at 1:20000. It scales with both the scale and the
		// width, which gives 529.17 at 1:5000 and 705.56 for 400 px at 1:5000.
		assertWorld(v, 198900 - 2116.67, 452500 - 1763.89, 198900 + 2116.67, 452500 + 1763.89);
		// Cloned, so the saved bounds stay fixed even if getWorldExtent hands out the view's own
		// envelope, which later moves change.
		Envelope at20000 = sc.getWorldExtent().clone();

		// The three-argument form recentres the view and sets the scale in one step.
		img = draw(v, ev, () -> v.moveExtent(197500, 451300, 5000));
		assertEquals(5000, sc.getMapScaleFactor());
		assertWorld(v, 197500 - 529.17, 451300 - 440.97, 197500 + 529.17, 451300 + 440.97);
		assertTrue(shows(img, sc, 197200, 451150, DISTRICT));
		Envelope at5000 = sc.getWorldExtent().clone();

		// Walking the history: back to 1:20000, then back to the recentred extent. Forward twice
		// returns to 1:5000, after which nextExtent has nothing left and returns false.
		draw(v, ev, () -> assertTrue(v.prevExtent()));
		assertWorld(v, at20000.minx, at20000.miny, at20000.maxx, at20000.maxy);
		draw(v, ev, () -> assertTrue(v.prevExtent()));
		assertWorld(v, 198400, 452083.333, 199400, 452916.667);
		draw(v, ev, () -> assertTrue(v.nextExtent()));
		draw(v, ev, () -> assertTrue(v.nextExtent()));
		assertWorld(v, at5000.minx, at5000.miny, at5000.maxx, at5000.maxy);
		assertFalse(v.nextExtent());

		// The host resizes the panel; MapViewTest's resize listener calls resizeScreen.
		MapViewTest panel = (MapViewTest) v.getParent().getParent();
		// Widening to 800 px keeps the scale and the centre: the half-width becomes 529.17 x 800 /
		// 600 = 705.56, and the height is unchanged.
		img = draw(v, ev, () -> { panel.setSize(800, 500); panel.doLayout(); });
		assertEquals(800, img.getWidth());
		assertEquals(5000, sc.getMapScaleFactor());
		assertWorld(v, 197500 - 705.56, at5000.miny, 197500 + 705.56, at5000.maxy);
		// 198135.7 lies past the old right edge of 198029.17 and now maps beyond pixel 700.
		assertTrue(sc.toScreenX(198135.7) > 700);
		assertTrue(shows(img, sc, 198135.7, 451300, ROAD)); // Sejong-daero, beyond the old width
		// on MapViewTest's 960 x 640 window, full extent shows all of the FullExtent
		draw(v, ev, () -> { panel.setSize(960, 640); panel.doLayout(); });
		draw(v, ev, v::fullExtent);
		assertWorld(v, 185000, 440000, 215000, 460000);
	}

	@Test
	void searchesShowsFoundFeaturesAndMovesToThem() throws Exception {
		BrokerMap.Events ev = new BrokerMap.Events();
		MapView v = BrokerMap.open(600, 500, ev);
		ScaleCtrl sc = v.getScaleCtrl();

		// search marks the features with the given key without moving the view, and resetExtent
		// then redraws them in the searched style.
		assertTrue(v.search("road", "R003"));
		BufferedImage img = draw(v, ev, v::resetExtent);
		assertTrue(along(img, sc, RED, 197400, 452200, 197700, 451950) > 0.5);   // R003 in the searched style
		// The other road stays unmarked, so along finds no red on it at all.
		assertEquals(0, along(img, sc, RED, 198400, 451950, 198900, 451900));    // R004 not
		// The array form marks every key it is given.
		assertTrue(v.search("road", new String[] { "R003", "R004" }));
		img = draw(v, ev, v::resetExtent);
		assertTrue(along(img, sc, RED, 198400, 451950, 198900, 451900) > 0.5);
		// An unknown layer name returns false.
		assertFalse(v.search("nothing", "R003"));

		// one polygon: a square around its centre, padded by half its side
		draw(v, ev, () -> assertTrue(v.searchAndMove("block", "B003")));
		// B003 is centred at 198450, 452125. Its 300 side, padded, becomes 600 high and widens to
		// 720 to match the screen's 1.2 ratio.
		assertWorld(v, 198090, 451825, 198810, 452425);
		img = BrokerMap.mapImage(v, false);
		assertTrue(along(img, sc, RED, 198300, 452010, 198300, 452240) > 0.8);  // B003's outline

		// one point: centred, a view at (layer max - min scale) / 4 = 25000 padded by half its
		// width on each side, so 500 + 600 px high at 25000
		draw(v, ev, () -> assertTrue(v.searchAndMove("poi", "P006")));
		// The delta of 1 allows for rounding of the integer scale factor: 25000 x 1100 / 500 =
		// 55000.
		assertEquals(25000 * 1100 / 500, sc.getMapScaleFactor(), 1);
		assertArrayEquals(new double[] { 198000, 452600 }, new double[] { sc.getMapCenterX(), sc.getMapCenterY() }, 0.01);
		// one multipolygon: a square on its widest part's centre, padded
		draw(v, ev, () -> assertTrue(v.searchAndMove("district", "D002")));
		// An extent of 3960 x 3300 again has the screen's 1.2 ratio.
		assertWorld(v, 198700 - 1980, 451300 - 1650, 198700 + 1980, 451300 + 1650);

		// several keys: the envelope of both, padded
		img = draw(v, ev, () -> assertTrue(v.searchAndMove("road", new String[] { "R003", "R004" })));
		// The envelope of both roads, padded and fitted to the screen, is 3000 x 2500.
		assertWorld(v, 196650, 450750, 199650, 453250);
		assertTrue(along(img, sc, RED, 197400, 452200, 197700, 451950) > 0.5);
		assertTrue(along(img, sc, RED, 198400, 451950, 198900, 451900) > 0.5);
		assertTrue(along(img, sc, ROAD, 197300, 451600, 197900, 451637.5) > 0.5); // R002 (west part) as drawn before

		// searchAndMoveWhere finds features by a where clause instead of by keys. Only the
		// main-grade roads turn red, so R004 stays clear.
		img = draw(v, ev, () -> assertTrue(v.searchAndMoveWhere("road", "grade = 'main'")));
		assertWorld(v, 196220, 450300, 200180, 453600);
		assertTrue(along(img, sc, RED, 197300, 451600, 197900, 451637.5) > 0.5);
		assertTrue(along(img, sc, RED, 198000, 452700, 198050, 451900) > 0.5);
		assertEquals(0, along(img, sc, RED, 198400, 451950, 198900, 451900));
		assertFalse(v.searchAndMoveWhere("road", "grade = 'none'")); // nothing found: no move
		assertWorld(v, 196220, 450300, 200180, 453600);

		// markGeometry puts a marker in the searched style on the add-on screen, at once
		assertTrue(v.markGeometry("road", new String[] { "R004" }));
		assertTrue(v.getAddOnShape("MarkGeometry") instanceof AddOnGeomMarker);
		assertTrue(along(BrokerMap.mapImage(v, false), sc, RED, 198400, 451950, 198900, 451900) > 0.8);
		// A key that matches nothing returns false.
		assertFalse(v.markGeometry("road", new String[] { "R999" }));
		// a new mark takes away every marker of the one before
		assertTrue(v.markGeometry("road", new String[] { "R003", "R004" }));
		// After R001 is marked, both roads of the previous mark are free of red.
		assertTrue(v.markGeometry("road", new String[] { "R001" }));
		img = BrokerMap.mapImage(v, false);
		assertEquals(0, along(img, sc, RED, 197400, 452200, 197700, 451950));
		assertEquals(0, along(img, sc, RED, 198400, 451950, 198900, 451900));

		// a selection (as the selection tools set it) and its clearing
		v.getLayer("road").setSelectedValue(new String[] { "R003" });
		img = draw(v, ev, v::resetExtent);
		assertTrue(along(img, sc, MAGENTA, 197400, 452200, 197700, 451950) > 0.5);
		v.clearSelectedValue();
		img = draw(v, ev, v::resetExtent);
		assertEquals(0, along(img, sc, MAGENTA, 197400, 452200, 197700, 451950));

		// clearScreen drops the searched highlighting, so the west road goes back to the road
		// colour on the next draw.
		v.clearScreen();
		img = draw(v, ev, v::resetExtent);
		assertEquals(0, along(img, sc, RED, 197300, 451600, 197900, 451637.5));
		assertTrue(along(img, sc, ROAD, 197300, 451600, 197900, 451637.5) > 0.5);
	}

	@Test
	void addsFindsSortsHidesAndRemovesLayers() throws Exception {
		BrokerMap.Events ev = new BrokerMap.Events();
		MapView v = BrokerMap.open(600, 500, ev);
		ScaleCtrl sc = v.getScaleCtrl();
		// The stored configuration holds five layers: the four in group feature and a tile layer.
		assertEquals(5, v.getLayerSize());
		// Lookup by name ignores case: POI finds poi, and later DISTRICT removes district.
		assertEquals("poi", v.getLayer("POI").getLayerInfo().getLayerName());
		assertSame(v.getLayer("road"), v.getLayerByID("road")); // the tile layer before it has no id
		assertNull(v.getLayerByID("nothing"));
		assertEquals("[district, block, road, poi]", names(v.getLayersByGroup("feature")));
		// Lookup by dataset matches on the layer's dataset name.
		assertEquals("[block]", names(v.getLayersByDataSet("GMX_BLOCK")));

		// a red copy of the districts above them (zIndex 15), with a range theme none of them is in
		LayerInfo red = (LayerInfo) cfg(layer("red", 6, 15, RED, "_gid, dist_id AS id, 0 AS floors, geom FROM gmx_district")
			.replace("'/></Layer>", "' theme='true' range='true' themeColumn='floors'><StyleItem seq='1' name='high' value='5~9' style='c"
				+ BLUE + "' visible='true'/></Style></Layer>")).getLayerInfos().get(0);
		v.addLayer(red);
		// sortLayer orders the layers by zIndex, which puts red (15) after district and before
		// block.
		v.sortLayer();
		assertEquals("[daum, district, red, block, road, poi]", names(layers(v)));
		// Red draws over district at a point inside D001.
		assertTrue(shows(draw(v, ev, v::resetExtent), sc, 197200, 451150, RED));
		// selected: drawn in the selected style all the same
		v.getLayer("red").setSelectedValue(new String[] { "D001" });
		// The selected district is outlined along y = 451050 in the selected colour, even though
		// the layer has a theme.
		assertTrue(along(draw(v, ev, v::resetExtent), sc, MAGENTA, 197100, 451050, 197900, 451050) > 0.8);
		v.clearSelectedValue();
		// Dropping red to zIndex 5 and sorting again puts it under district, which then covers it.
		red.setZIndex(5);
		v.sortLayer();
		assertEquals("[daum, red, district, block, road, poi]", names(layers(v)));
		assertTrue(shows(draw(v, ev, v::resetExtent), sc, 197200, 451150, DISTRICT));

		// hidden through its LayerInfo: redrawScreen draws what is held, resetExtent reloads
		LayerInfo district = v.getLayer("district").getLayerInfo();
		// Both redrawScreen and resetExtent honour the visibility flag: while district is hidden,
		// the red layer beneath it shows.
		district.setLayerVisible(false);
		assertTrue(shows(draw(v, ev, v::redrawScreen), sc, 197200, 451150, RED));
		district.setLayerVisible(true);
		assertTrue(shows(draw(v, ev, v::redrawScreen), sc, 197200, 451150, DISTRICT));
		district.setLayerVisible(false);
		assertTrue(shows(draw(v, ev, v::resetExtent), sc, 197200, 451150, RED));
		district.setLayerVisible(true);
		assertTrue(shows(draw(v, ev, v::resetExtent), sc, 197200, 451150, DISTRICT));

		v.removeLayer("DISTRICT");
		assertNull(v.getLayer("district"));
		assertTrue(shows(draw(v, ev, v::resetExtent), sc, 197200, 451150, RED));
		// clearLayers leaves the view empty, so neither colour is drawn.
		v.clearLayers();
		assertEquals(0, v.getLayerSize());
		BufferedImage img = draw(v, ev, v::resetExtent);
		assertFalse(shows(img, sc, 197200, 451150, RED));
		assertFalse(shows(img, sc, 197200, 451150, DISTRICT));
	}

	@Test
	void drawsLayerTypesOneToSeven() throws Exception {
		BrokerMap.Events ev = new BrokerMap.Events();
		// Types 1 to 7 get zIndex 7 down to 1 in the order listed. t7 unions a point, block B004
		// and R003 shifted 800 down into a single layer. t5 and t4 each collect their rows into
		// one multi-geometry feature, and t4 is also shifted 100 down.
		MapView v = BrokerMap.open(cfg(
				layer("t6", 6, 1, RED, "_gid, dist_id AS id, 0 AS floors, geom FROM gmx_district"),
				layer("t3", 3, 2, BLUE, "_gid, block_id AS id, 0 AS floors, geom FROM gmx_block"),
				layer("t7", 7, 3, ORANGE, "_gid, poi_id AS id, 0 AS floors, geom FROM gmx_poi WHERE poi_id = 'P004'"
					+ " UNION ALL SELECT 10 + _gid, block_id, 0, geom FROM gmx_block WHERE block_id = 'B004'"
					+ " UNION ALL SELECT 20 + _gid, road_id, 0, ST_Translate(geom, 0, -800) FROM gmx_road WHERE road_id = 'R003'"),
				layer("t2", 2, 4, GREEN, "_gid, road_id AS id, 0 AS floors, geom FROM gmx_road WHERE grade = 'sub'"),
				layer("t5", 5, 5, CYAN, "1::bigint AS _gid, 'main' AS id, 0 AS floors, ST_Collect(geom) AS geom FROM gmx_road WHERE grade = 'main'"),
				layer("t4", 4, 6, MAGENTA, "1::bigint AS _gid, 'shop' AS id, 0 AS floors, ST_Collect(ST_Translate(geom, 0, -100)) AS geom FROM gmx_poi WHERE kind = 'shop'"),
				layer("t1", 1, 7, YELLOW, "_gid, poi_id AS id, 0 AS floors, geom FROM gmx_poi WHERE kind != 'school'")), 600, 500, ev);
		ScaleCtrl sc = v.getScaleCtrl();
		BufferedImage img = v.getMapImage(false);
		assertEquals(7, v.getLayerSize());
		// Types 4 and 7 build an MPointLayer and a CollectionLayer.
		assertTrue(v.getLayer("t4") instanceof MPointLayer && v.getLayer("t7") instanceof CollectionLayer);
		assertTrue(shows(img, sc, 198000, 452600, YELLOW));                         // 1 point: symbol
		assertTrue(along(img, sc, GREEN, 198400, 451950, 198900, 451900) > 0.8);    // 2 line
		assertTrue(shows(img, sc, 198500, 452100, BLUE));                           // 3 polygon
		assertTrue(shows(img, sc, 198250, 451680, MAGENTA));                        // 4 multipoint, both members
		assertTrue(shows(img, sc, 198800, 451600, MAGENTA));
		assertTrue(along(img, sc, CYAN, 198000, 452700, 198050, 451900) > 0.8);     // 5 multiline, both members
		assertTrue(along(img, sc, CYAN, 198100, 451650, 199100, 451700) > 0.75);
		assertTrue(shows(img, sc, 197200, 451150, RED));                            // 6 multipolygon, both members
		assertTrue(shows(img, sc, 198750, 452350, RED));
		assertTrue(shows(img, sc, 197500, 452050, ORANGE));                         // 7 collection: point,
		assertTrue(shows(img, sc, 197250, 452350, ORANGE));                         // polygon (not its hole)
		assertFalse(shows(img, sc, 197400, 452450, ORANGE));
		assertTrue(along(img, sc, ORANGE, 197400, 451400, 197700, 451150) > 0.8);   // and line
	}

	@Test
	void drawsAndRemovesOverlays() throws Exception {
		BrokerMap.Events ev = new BrokerMap.Events();
		MapView v = BrokerMap.open(600, 500, ev);
		ScaleCtrl sc = v.getScaleCtrl();
		// A configuration with no layers, used only for its colour styles.
		MapCfg styles = cfg();
		AddOnLocate locate = new AddOnLocate("loc");
		locate.set(null, 198700, 451300); // no image: a green ring and cross
		AddOnUserShapes user = new AddOnUserShapes("user");
		CoordinateSeq ring = new CoordinateSeq();
		for (double[] p : new double[][] { { 197300, 451200 }, { 197450, 451200 }, { 197450, 451450 }, { 197300, 451450 }, { 197300, 451200 } })
			ring.append(p[0], p[1]);
		user.add(new XPolygon(ring), styles.getStyle("c" + BLUE));
		AddOnGeomMarker marker = new AddOnGeomMarker("mark");
		CoordinateSeq line = new CoordinateSeq();
		line.append(198300, 451100);
		line.append(199100, 451100);
		marker.set(new XLineString(line), styles.getStyle("c" + MAGENTA));
		// collections (type 7), drawn member by member
		CoordinateSeq ring2 = new CoordinateSeq(), line2 = new CoordinateSeq();
		for (double[] p : new double[][] { { 197600, 451200 }, { 197750, 451200 }, { 197750, 451450 }, { 197600, 451450 }, { 197600, 451200 } })
			ring2.append(p[0], p[1]);
		line2.append(198300, 451000);
		line2.append(199100, 451000);
		user.add(new XCollection(new XGeometry[] { new XPolygon(ring2) }), styles.getStyle("c" + CYAN));
		AddOnGeomMarker collected = new AddOnGeomMarker("collected");
		collected.set(new XCollection(new XGeometry[] { new XLineString(line2) }), styles.getStyle("c" + ORANGE));
		// Each shape is made visible before it is inserted. redrawAddOnScreen then paints them all
		// onto the add-on screen without a map draw.
		for (AddOnShape s : new AddOnShape[] { locate, user, marker, collected }) {
			s.setVisible(true);
			v.insertAddOnShape(s);
		}
		v.redrawAddOnScreen();
		// Screen position of the located point; the ring's green is checked 15 px to its right.
		int lx = (int) sc.toScreenX(198700), ly = (int) sc.toScreenY(451300);
		BufferedImage img = BrokerMap.mapImage(v, false);
		assertEquals(GREEN, img.getRGB(lx + 15, ly) & 0xffffff);
		assertTrue(shows(img, sc, 197375, 451325, BLUE));
		assertTrue(along(img, sc, MAGENTA, 198300, 451100, 199100, 451100) > 0.9);
		assertTrue(shows(img, sc, 197675, 451325, CYAN));
		assertTrue(along(img, sc, ORANGE, 198300, 451000, 199100, 451000) > 0.9);

		// Removal by name ignores case and returns the shape it removed.
		assertSame(locate, v.removeAddOnShape("LOC"));
		v.redrawAddOnScreen();
		img = BrokerMap.mapImage(v, false);
		assertNotEquals(GREEN, img.getRGB(lx + 15, ly) & 0xffffff);
		assertTrue(shows(img, sc, 197375, 451325, BLUE));
		// Removal by class takes the user shapes and leaves the line marker in place.
		v.removeAddOnShape(AddOnUserShapes.class);
		v.redrawAddOnScreen();
		img = BrokerMap.mapImage(v, false);
		assertFalse(shows(img, sc, 197375, 451325, BLUE));
		assertTrue(along(img, sc, MAGENTA, 198300, 451100, 199100, 451100) > 0.9);
		// Removal by type name takes both markers, so no add-on shapes remain.
		v.removeAddOnTypes("AddOnGeomMarker");
		assertTrue(v.isAddOnShapeEmpty());
		v.redrawAddOnScreen();
		assertEquals(0, along(BrokerMap.mapImage(v, false), sc, MAGENTA, 198300, 451100, 199100, 451100));

		// clearAddOnShape empties everything that was inserted.
		v.insertAddOnShape(user);
		v.insertAddOnShape(marker);
		v.clearAddOnShape();
		assertTrue(v.isAddOnShapeEmpty());
		// overlays stay over new draws until removed
		v.insertAddOnShape(marker);
		assertTrue(along(draw(v, ev, v::resetExtent), sc, MAGENTA, 198300, 451100, 199100, 451100) > 0.9);
	}

	@Test
	void tempLayerInInsideModeDrawsOnlyWithinItsScales() {
		// Screen and world are both 100 x 100, so the point at 50, 50 sits in the middle of the
		// screen.
		Envelope e = new Envelope(0, 0, 100, 100);
		ScaleCtrl sc = new ScaleCtrl(100, 100, e, e, 1, 100000000);
		// f is the current scale factor. The three ranges put it inside, below the minimum and
		// above the maximum.
		int f = sc.getMapScaleFactor();
		XPoint p = new XPoint(50, 50);
		p.setScaleCtrl(sc);
		TempMapLayer t = new TempMapLayer(sc, TempMapLayer.INSIDE_SCALE);
		t.addGeometry(p);
		// within, below and above the scales: only within is the green marker drawn
		for (int[] scales : new int[][] { { f / 2, f * 2 }, { f * 2, f * 4 }, { f / 4, f / 2 } }) {
			BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
			// init sets the style and the scale range on each pass, and a default Style shows
			// green at 65, 50 when the point is drawn.
			t.init(new Style(), scales[0], scales[1]);
			t.drawLayer(img.createGraphics());
			// The expected result is the range test itself, and the message names the range if the
			// check fails.
			assertEquals(scales[0] <= f && f <= scales[1], (img.getRGB(65, 50) & 0xffffff) == GREEN, scales[0] + ".." + scales[1]);
		}
	}

	@Test
	void exportsMapImageWithNorthSignAndScaleBar() throws Exception {
		BrokerMap.Events ev = new BrokerMap.Events();
		MapView v = BrokerMap.open(600, 500, ev);
		// Inside D001 the whole background is district colour, so any other pixel at the spots
		// checked comes from the sign or the bar.
		draw(v, ev, () -> v.moveExtent(new Envelope(197100, 451100, 197400, 451350))); // all inside D001
		BufferedImage rgb = BrokerMap.mapImage(v, false), argb = BrokerMap.mapImage(v, true);
		assertEquals(BufferedImage.TYPE_INT_RGB, rgb.getType());
		assertEquals(BufferedImage.TYPE_INT_ARGB, argb.getType());
		// The ARGB export keeps a fully opaque alpha at that pixel.
		assertEquals(0xff000000 | DISTRICT, argb.getRGB(40, 35)); // where the north sign goes
		assertEquals(DISTRICT, rgb.getRGB(40, 35) & 0xffffff);
		assertEquals(DISTRICT, rgb.getRGB(52, 485) & 0xffffff);  // inside the scale bar's filled block

		// With both turned on, the sign's pixel turns dark and the pixel in the bar's block turns
		// black.
		v.setDrawNorthSign(true);
		v.setDrawScaleBar(true);
		BufferedImage img = BrokerMap.mapImage(v, false);
		assertTrue(dark(img, 40, 35));                  // the sign's vertical stroke
		assertEquals(0, img.getRGB(52, 485) & 0xffffff);
		// Turning them off again brings back the district colour at both spots.
		v.setDrawNorthSign(false);
		v.setDrawScaleBar(false);
		img = BrokerMap.mapImage(v, false);
		assertEquals(DISTRICT, img.getRGB(40, 35) & 0xffffff);
		assertEquals(DISTRICT, img.getRGB(52, 485) & 0xffffff);
	}

	@Test
	void draws25DWithHeightColumn() throws Exception {
		BrokerMap.Events ev = new BrokerMap.Events();
		// B003 five floors high: 2.5D lifts it by 2 px per half floor, its top face by 18 px
		MapView v = BrokerMap.open(cfg(layer("tower", 3, 1, BLUE, "_gid, block_id AS id, 5 AS floors, geom FROM gmx_block")), 600, 500, ev);
		ScaleCtrl sc = v.getScaleCtrl();
		// A screen column inside B003 and the row of its top edge at 452250.
		int x = (int) sc.toScreenX(198450), top = (int) sc.toScreenY(452250);
		BufferedImage img = v.getMapImage(false);
		// Drawn flat, there is blue just below the edge but not above it.
		assertEquals(BLUE, img.getRGB(x, top + 10) & 0xffffff);
		assertNotEquals(BLUE, img.getRGB(x, top - 10) & 0xffffff);
		// In 2.5D the top face is lifted: blue appears 10 px above the edge but not 24 px above
		// it.
		v.setDrawMode(MapView.DRAW_25D);
		img = draw(v, ev, v::resetExtent);
		assertEquals(BLUE, img.getRGB(x, top - 10) & 0xffffff);
		assertNotEquals(BLUE, img.getRGB(x, top - 24) & 0xffffff);
	}

	@Test
	void firesErrorMessageWhenALayerRequestFails() throws Exception {
		BrokerMap.Events ev = new BrokerMap.Events();
		MapView v = BrokerMap.open(600, 500, ev);
		// A layer over a table the broker lacks; it is added and sorted like any other layer.
		v.addLayer((LayerInfo) cfg(layer("missing", 3, 50, RED, "_gid, id, 0 AS floors, geom FROM gmx_missing")).getLayerInfos().get(0));
		v.sortLayer();
		BufferedImage img = draw(v, ev, v::resetExtent); // the other layers still draw
		assertTrue(shows(img, v.getScaleCtrl(), 197200, 451150, DISTRICT));
		// ErrorMessage carries a string that begins with the layer name and " >> " and names the
		// failed table.
		String msg = (String) ev.await("ErrorMessage").getEventObject();
		assertTrue(msg.startsWith("missing >> ") && msg.contains("gmx_missing"), msg);
	}

	/**
	 * Runs a drawing action, waits for its RenderMapFinished, checks that the event carries a copy
	 * of the world extent drawn and returns the view's image.
	 */
	static BufferedImage draw(MapView v, BrokerMap.Events ev, Runnable action) throws Exception {
		// ev.run runs the action and returns the RenderMapFinished event, whose object is the
		// envelope that was drawn.
		Envelope e = (Envelope) ev.run(action, RMF).getEventObject(), w = v.getScaleCtrl().getWorldExtent();
		// The event must carry a copy, not the view's own envelope, and its bounds must be equal.
		assertNotSame(w, e);
		assertArrayEquals(new double[] { w.minx, w.miny, w.maxx, w.maxy }, new double[] { e.minx, e.miny, e.maxx, e.maxy });
		return BrokerMap.mapImage(v, false);
	}

	static void assertWorld(MapView v, double minx, double miny, double maxx, double maxy) {
		Envelope e = v.getScaleCtrl().getWorldExtent();
		// A tolerance of 0.02 world units lets expected values rounded to three decimals pass.
		assertArrayEquals(new double[] { minx, miny, maxx, maxy }, new double[] { e.minx, e.miny, e.maxx, e.maxy }, 0.02);
	}

	/** Whether the image shows colour c at world (wx, wy) or within one pixel of it. */
	static boolean shows(BufferedImage img, ScaleCtrl sc, double wx, double wy, int c) {
		// Screen coordinates are truncated to int, and the 3 x 3 block searched around them
		// absorbs that rounding.
		int x = (int) sc.toScreenX(wx), y = (int) sc.toScreenY(wy);
		for (int i = x - 1; i <= x + 1; i++)
			for (int j = y - 1; j <= y + 1; j++)
				if ((img.getRGB(i, j) & 0xffffff) == c) return true;
		return false;
	}

	/** The share of 20 points along a segment that show colour c (labels may cover a few). */
	static double along(BufferedImage img, ScaleCtrl sc, int c, double x1, double y1, double x2, double y2) {
		int n = 0;
		for (int i = 0; i < 20; i++)
			if (shows(img, sc, x1 + (x2 - x1) * (i + 0.5) / 20, y1 + (y2 - y1) * (i + 0.5) / 20, c)) n++;
		return n / 20.0;
	}

	/**
	 * True when any pixel of the 3 x 3 block has all three channels below 100.
	 */
	static boolean dark(BufferedImage img, int x, int y) {
		for (int i = x - 1; i <= x + 1; i++)
			for (int j = y - 1; j <= y + 1; j++)
				if (Math.max(Math.max(img.getRGB(i, j) >> 16 & 255, img.getRGB(i, j) >> 8 & 255), img.getRGB(i, j) & 255) < 100) return true;
		return false;
	}

	/**
	 * Collects the layers in index order, as getLayer(i) returns them.
	 */
	static MapLayer[] layers(MapView v) {
		MapLayer[] all = new MapLayer[v.getLayerSize()];
		for (int i = 0; i < all.length; i++) all[i] = v.getLayer(i);
		return all;
	}

	static String names(MapLayer[] layers) {
		StringBuilder sb = new StringBuilder("[");
		// The separator is added only once something follows the opening bracket.
		for (MapLayer l : layers) sb.append(sb.length() > 1 ? ", " : "").append(l.getLayerInfo().getLayerName());
		return sb.append("]").toString();
	}
}
