/*
 * Checks that a map configuration survives being read from XML, written back with toXML and read
 * again. The layers and styles of the two readings are first compared as re-written XML, and then
 * each value of the second reading is checked against the attributes in XML. Both layer
 * descriptions are then handed to a MapView to confirm the layer classes they build. A tile layer
 * made with no tile source is loaded and printed. The layer, the view's layers and both
 * configurations are torn down at the end.
 */
package calnovan.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.io.XColumn;
import calnovan.view.cfg.MapCfg;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LabelItem;
import calnovan.view.style.StrokeManager;
import calnovan.view.style.Style;
import calnovan.view.style.ThemeStyle;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MapCfgTest {

	/** Styles, map settings, connectors, a themed and labelled polygon layer and a TMS tile layer. */
	static final String XML = "<?xml version='1.0' encoding='UTF-8'?>"
		+ "<MapConfiguration name='test map'><StyleDefinition>"
		+ "<Style name='parcel'><Text font='Dialog' style='1' minSize='10' maxSize='14' color='255'"
		+ " haloColor='16777215' haloSize='2.0' align='RIGHT'/>"
		+ "<Symbol name='pin' minSize='8' maxSize='16' color='65280' opacity='0.5' xoffset='2'/>"
		+ "<Line type='ONE_LINE_DASH' width='1.5' color='0'/>"
		+ "<Fill color='13424793' pattern='@HATCH_GRID' opacity='0.3' hatch='1.2'/></Style>"
		+ "<Style name='red'><Line type='ONE_LINE_SOLID' width='2.0' color='16711680'/><Fill color='16711680'/></Style>"
		+ "<Style name='sel'><Line type='TWO_LINE_SOLID' width='3.0' color='65535' arrow='true'/></Style>"
		+ "</StyleDefinition><MapDefinition>"
		+ "<FullExtent minx='0' miny='0' maxx='1000' maxy='800'/><InitExtent minx='100' miny='100' maxx='500' maxy='400'/>"
		+ "<Scale min='100' max='500000'/><ThreadPool value='12'/><DrawWithAutoRefresh value='true'/>"
		+ "<LabelCollisionLevel value='MAP'/><Connectors>"
		+ "<BrokerConnector name='acme' url='http://127.0.0.1:8080/gmx/ACME' node='gmx'/>"
		+ "<DirectConnector name='direct' host='127.0.0.1' port='9090'/></Connectors>"
		+ "<MapCrs epsg='5181'><MapEllipsoid name='GRS80' a='6378137.0' f='298.257222101'/>"
		+ "<MapBase name='5181' xn='500000.0' ye='200000.0' lat='38.0' lon='127.0' sf='1.0'/></MapCrs>"
		+ "</MapDefinition><LayerDefinition><LayerGroup><GroupItem name='base' index='1'/></LayerGroup>"
		+ "<Layer dataset='parcels' layerId='parcelId' layerName='parcels' groupName='base' zIndex='5' type='3'"
		+ " nodeName='gmx' connector='direct' cachable='false' visible='true' fullLoading='true' editable='true'"
		+ " selectable='true' minScale='100' maxScale='50000' crs='5186'>"
		+ "<ClipBounds minx='0' miny='0' maxx='900' maxy='700'/>"
		+ "<Extent pkey='pnu' heightColumn='floors' angleColumn='ang'><ExtentItem name='_gid' type='LONG'/>"
		+ "<ExtentItem name='pnu' type='STRING' alias='Key' visible='true'/><ExtentItem name='geom' type='WKB'/>"
		+ "<Clause>use = 'H' and kind &lt;&gt; 'x'</Clause></Extent>"
		+ "<Style default='parcel' selected='sel' searched='red' theme='true' themeColumn='use' range='false'>"
		+ "<StyleItem seq='1' name='Housing' value='H' style='red' visible='true'/>"
		+ "<StyleItem seq='2' name='Other' value='O' style='parcel' visible='false'/></Style>"
		+ "<Label visible='true' angled='true'><LabelItem column='pnu' minScale='100' maxScale='5000'/>"
		+ "<LabelItem column='name' minScale='100' maxScale='2000'/></Label>"
		+ "<Symbol visible='true' angled='true' minScale='10' maxScale='3000'/>"
		+ "<Menu visible='true' minScale='1' maxScale='9000'><MenuItem name='Info' cmd='info'/></Menu></Layer>"
		+ "<Layer dataset='TmsMap' layerName='tiles' groupName='base' zIndex='1' type='200' connector='acme'"
		+ " visible='true' minScale='0' maxScale='999999'>"
		+ "<AppParam xOffset='1.5' yOffset='-2.5' ver='3'><Ellipsoid name='GRS80' a='6378137.0' f='298.257222101'/>"
		+ "<Base name='5186' xn='600000.0' ye='200000.0' lat='38.0' lon='127.0' sf='1.0'/></AppParam>"
		+ "<TileBaseParam tileSize='256' minx='-1000' miny='-2000' maxx='3000' maxy='4000' format='png'>"
		+ "<Ellipsoid name='Bessel' a='6377397.155' f='299.1528128'/>"
		+ "<Base name='2097' xn='500000.0' ye='200000.0' lat='38.0' lon='127.0' sf='1.0'/>"
		+ "<BaseURL>http://127.0.0.1:9/tiles/?key=a&amp;v=1</BaseURL><ZoomScale level='12' scale='2048.0'/></TileBaseParam>"
		+ "</Layer></LayerDefinition></MapConfiguration>";

	@Test
	void configSurvivesToXmlAndBack() {
		MapCfg first = new MapCfg();
		first.loadCfg(XML);
		// The second configuration reads only what the first one wrote, so any setting that toXML
		// drops or alters fails one of the checks below.
		MapCfg cfg = new MapCfg();
		cfg.loadCfg(first.toXML());

		// Same layers and styles, written the same way from both readings.
		assertEquals(2, cfg.getLayerInfoSize());
		// The layers come back in document order (parcels, then tiles), not in ascending zIndex,
		// which is why index 0 is the polygon layer. Equal XML from both readings shows that
		// writing is stable, so a further round trip would change nothing.
		for (int i = 0; i < 2; i++)
			assertEquals(((LayerInfo) first.getLayerInfos().get(i)).toLayerXML(),
					((LayerInfo) cfg.getLayerInfos().get(i)).toLayerXML());
		// The key sets are compared first, so a style missing on one side fails here rather than
		// as a null inside the loop.
		assertEquals(first.getStyles().keySet(), cfg.getStyles().keySet());
		for (Object name : cfg.getStyles().keySet())
			assertEquals(first.getStyle((String) name).toXML(), cfg.getStyle((String) name).toXML());

		// Map settings.
		assertEquals("test map", cfg.getTitle());
		// Envelopes are compared as strings through env, so 100 in the XML reads back as the
		// double 100.0.
		assertEquals("100.0,100.0,500.0,400.0", env(cfg.getInitExtent()));
		assertEquals("0.0,0.0,1000.0,800.0", env(cfg.getFullExtent()));
		assertEquals(100, cfg.getMinScale());
		assertEquals(500000, cfg.getMaxScale());
		// The ThreadPool value becomes the core size of the view's pool.
		assertEquals(12, cfg.getThreadPool().getCorePoolSize());
		// The collision level name is read into a numeric constant, and this check pins the value
		// it maps to.
		assertEquals(301, cfg.getLabelCollisionLevel());
		assertEquals(5181, cfg.getEpsg());
		// The map base and ellipsoid values come back as the same doubles written in MapCrs.
		assertEquals(500000.0, cfg.getMapBase().xn);
		assertEquals(298.257222101, cfg.getMapEllip().OF);
		// Connector keys have no fixed order, so sorted orders the array in place before the
		// comparison.
		assertEquals(Arrays.asList("acme", "direct"), Arrays.asList(sorted(cfg.getConnectorKeys())));

		// Styles: every part of the full one.
		Style parcel = cfg.getStyle("parcel");
		assertEquals(12, parcel.getTextStyle().getAlign());
		// color='255' goes through java.awt.Color(int), whose low byte is blue, so the text colour
		// is pure blue.
		assertEquals(new Color(255), parcel.getTextStyle().getFillColor());
		assertEquals(2.0f, parcel.getTextStyle().getHaloSize());
		// maxSize becomes the size of the largest font.
		assertEquals(14, parcel.getTextStyle().getMaxFont().getSize());
		assertEquals("pin", parcel.getSymbolStyle().getName());
		assertEquals(0.5f, parcel.getSymbolStyle().getOpacity());
		assertEquals(2, parcel.getSymbolStyle().getXOffset());
		// Line types are kept as codes, and StrokeManager.toString turns a code back into the name
		// used in the XML.
		assertEquals("ONE_LINE_DASH", StrokeManager.toString(parcel.getLineStyle().getType()));
		assertEquals(1.5f, parcel.getLineStyle().getWidth());
		FillStyle fill = parcel.getFillStyle();
		assertEquals(new Color(13424793), fill.getColor());
		// The paint name is returned with its leading @, as written.
		assertEquals("@HATCH_GRID", fill.getPaintName());
		assertEquals(0.3f, fill.getOpacity());
		assertEquals(1.2f, fill.getHatchSize());
		// Only the selection style sets arrow='true', and the flag survives the round trip.
		assertTrue(cfg.getStyle("sel").getLineStyle().isArrow());

		// The feature layer: extent items, clause, styles, themes, labels, symbol and menu.
		LayerInfo li = (LayerInfo) cfg.getLayerInfos().get(0);
		assertEquals("parcels", li.getLayerName());
		assertEquals("parcelId", li.getLayerID());
		assertEquals(3, li.getLayerType());
		// The connector attribute is resolved to the configured connector object of that name.
		assertEquals("direct", li.getConnector().getName());
		assertFalse(li.isCachable());
		assertTrue(li.isFullLoading() && li.isLayerEditable() && li.isLayerSelectable());
		assertEquals(50000, li.getLayerMaxScale());
		assertEquals("5186", li.getCrsName());
		assertEquals("0.0,0.0,900.0,700.0", env(li.getClipBounds()));
		assertEquals("pnu", li.getKeyColumn());
		assertEquals("floors", li.getHeightColumn());
		assertEquals("ang", li.getAngleColumn());
		// Extent items keep their document order. Type names come back as numeric codes, and only
		// the middle item sets an alias and visibility.
		XColumn[] cols = li.getExtentColumns();
		assertEquals(3, cols.length);
		assertEquals("_gid/24 pnu/27/Key geom/13", cols[0].getName() + "/" + cols[0].getType() + " " + cols[1].getName()
				+ "/" + cols[1].getType() + "/" + cols[1].getAlias() + " " + cols[2].getName() + "/" + cols[2].getType());
		assertTrue(cols[1].isVisible());
		assertEquals("use = 'H' and kind <> 'x'", li.getExtentClause()); // escaped when written
		// assertSame: the layer holds the very Style objects of the configuration's style map,
		// looked up by name. A change to a shared style therefore reaches every layer that refers
		// to it.
		assertSame(parcel, li.getDefaultStyle());
		assertSame(cfg.getStyle("sel"), li.getSelectedStyle());
		assertSame(cfg.getStyle("red"), li.getSearchedStyle());
		assertTrue(li.isThemeStyle());
		assertFalse(li.isRangeTheme());
		assertEquals("use", li.getThemeColumn());
		// Theme styles are keyed by the item's value attribute ("H"), not by its name.
		ThemeStyle housing = (ThemeStyle) li.getThemeStyles().get("H");
		assertEquals("Housing", housing.getThemeName());
		assertEquals(1, housing.getSequence());
		assertSame(cfg.getStyle("red"), housing.getStyle());
		// The item named Other is hidden, although it still refers to a style.
		assertFalse(((ThemeStyle) li.getThemeStyles().get("O")).isVisible());
		assertTrue(li.isLabelVisible() && li.isAngledLabel());
		LabelItem[] labels = li.getLabelItems();
		assertEquals(2, labels.length);
		assertEquals("name", labels[1].getColumn());
		assertEquals(2000, labels[1].getMaxScale());
		assertTrue(li.isSymbolVisible() && li.isAngledSymbol());
		assertEquals(10, li.getSymbolMinScale());
		assertEquals(3000, li.getSymbolMaxScale());
		assertTrue(li.isMenuVisible());
		assertEquals(9000, li.getMenuMaxScale());
		assertEquals("info", li.getMenuItems()[0].getCommand());

		// The tile layer.
		OpenMapLayerInfo om = (OpenMapLayerInfo) cfg.getLayerInfos().get(1);
		assertEquals("TmsMap", om.getDataset());
		assertEquals(200, om.getLayerType());
		// The xOffset and yOffset of AppParam come back through getOffsetX and getFixedOffsetY.
		assertEquals(1.5, om.getOffsetX());
		assertEquals(-2.5, om.getFixedOffsetY());
		assertEquals("3", om.getBaseMapVersion());
		// AppParam and TileBaseParam each carry their own ellipsoid and base, and the two pairs
		// must stay apart: GRS80 and 5186 come from the first, Bessel and 2097 from the second.
		assertEquals("GRS80", om.getAppEllipsoid().name);
		assertEquals(600000.0, om.getAppBase().xn);
		assertEquals(6377397.155, om.getBaseEllipsoid().A);
		assertEquals("2097", om.getBaseBase().name);
		assertEquals(256, om.getTileSize());
		// The tile bounds come back in minx, miny, maxx, maxy order.
		assertArrayEquals(new double[] { -1000, -2000, 3000, 4000 },
				new double[] { om.getMinx(), om.getMiny(), om.getMaxx(), om.getMaxy() });
		assertEquals("png", om.getFormat());
		assertEquals("http://127.0.0.1:9/tiles/?key=a&v=1", om.getBaseURL()); // escaped when written
		// ZoomScale supplies both the level and the scale, which is read back through getMaxScale.
		assertEquals(12, om.getScaleLevel());
		assertEquals(2048.0, om.getMaxScale());

		// Both layers build through MapLayerFactory, as MapViewTest.reset adds them.
		MapView view = new MapView();
		for (Object info : cfg.getLayerInfos())
			view.addLayer((LayerInfo) info);
		// Type 3 builds a polygon layer, and the tile layer's provider is a TmsMap.
		assertEquals(PolygonLayer.class, view.getLayer(0).getClass());
		assertTrue(((OpenMapLayer) view.getLayer(1)).getOpenMapProvider() instanceof TmsMap);
		// One made without a tile source (two-argument constructor) loads and draws nothing.
		view.init(new ScaleCtrl(400, 300, new Envelope(0, 0, 1000, 800), new Envelope(0, 0, 1000, 800), 1, 999999));
		OpenMapLayer bare = new OpenMapLayer(view, om);
		// Loading with no tile source still finishes, so isLoadComplete reports true.
		bare.load();
		assertTrue(bare.isLoadComplete());
		// printLayer returns false because it has drawn nothing.
		assertFalse(bare.printLayer(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics()));
		// Tear-down runs in this order: the bare layer, the view's layers, then both
		// configurations.
		bare.destroy();
		view.clearLayers();
		cfg.destroy();
		first.destroy();
	}

	/**
	 * Joins the four bounds with commas. Doubles print with .0, as in 0.0,0.0,1000.0,800.0.
	 */
	static String env(Envelope e) {
		return e.minx + "," + e.miny + "," + e.maxx + "," + e.maxy;
	}

	/**
	 * Sorts the given array in place and returns that same array, so the caller's array is
	 * reordered too.
	 */
	static String[] sorted(String[] a) {
		Arrays.sort(a);
		return a;
	}
}
