/*
 * Runs each map tool on a view opened by BrokerMap.open, sending mouse events straight to the view
 * with dispatchEvent. Each test then checks the resulting extent, the event the tool fires, or
 * pixels on the add-on screen or the tool's overlay. events.run performs an action and returns the
 * MapEvent of the given name; the mouse helpers near the end send press, drag, release and click
 * in the order Swing uses. Worked numbers below use the view's mapping: pixel (400, 300) is world
 * (198100, 451900).
 */
package calnovan.view.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.Coordinate;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XPolygon;
import calnovan.view.AddOnDist;
import calnovan.view.BrokerMap;
import calnovan.view.LayerInfo;
import calnovan.view.LayerMenuEvent;
import calnovan.view.MapEvent;
import calnovan.view.MapView;
import calnovan.view.OffScreen;
import calnovan.view.OpenMap;
import calnovan.view.OpenMapLayer;
import calnovan.view.OpenMapLayerInfo;
import calnovan.view.SelectObjectEvent;
import calnovan.view.SrchAreaEvent;
import calnovan.view.SrchCrossEvent;
import calnovan.view.SrchRadiusEvent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The map tools on the view MapViewTest builds from the broker stand-in's configuration,
 * driven by mouse events dispatched on the view. The view is 800 x 600 at 3 m a pixel: pixel
 * (x, y) is world (196900 + 3 x, 452800 - 3 y); features as in stubs/gmx.sql.
 */
class MapToolTest {

	/**
	 * Fully opaque ARGB, so it can be compared directly with getRGB on the overlay image.
	 */
	static final int LINE = 0xff389dff; // the view's line style colour (56, 157, 255)

	final BrokerMap.Events events = new BrokerMap.Events();
	MapView view;
	ScaleCtrl sc;

	@BeforeEach
	void open() throws Exception {
		// Each test opens a new view, so tool, extent and add-on shapes set by one test cannot
		// reach another.
		view = BrokerMap.open(800, 600, events);
		sc = view.getScaleCtrl();
	}

	@AfterEach
	void close() {
		view.clearLayers();
	}

	@Test
	void panningDragMovesTheMapWithThePointer() throws Exception {
		// Dragging 100 px right and 50 px down moves the centre the other way in world units: x
		// 300 m less and y 150 m more.
		assertTrue(view.getMapTool() instanceof Panning); // MapViewTest's tool
		events.run(() -> drag(400, 300, 500, 350), "RenderMapFinished");
		assertCenter(198100 - 100 * 3, 451900 + 50 * 3);
	}

	@Test
	void zoomInByClickAndByBox() throws Exception {
		view.setMapTool(new ZoomIn());
		// a box between square and the view's shape is widened, so all of it stays in view
		Envelope start = sc.getWorldExtent().clone(), box = ScaleCtrl.toWorld(100, 100, 240, 218, sc);
		events.run(() -> drag(100, 100, 240, 218), "RenderMapFinished");
		assertTrue(sc.getWorldExtent().contains(box));
		// This restores the starting extent, so the click below starts from 3 m a pixel again.
		events.run(() -> view.moveExtent(start), "RenderMapFinished");
		// a click: a half-size view centred on it
		events.run(() -> click(200, 150, MouseEvent.BUTTON1, 1), "RenderMapFinished");
		// Pixel (200, 150) is world (197500, 452350), and a half-size view halves 3 m a pixel to
		// 1.5.
		assertEquals(1.5, sc.getScreenScaleFactor(), 1e-9);
		assertCenter(197500, 452350);
		// a 200 x 100 box, squared to the view's aspect: 200 x 150 around its centre
		events.run(() -> drag(100, 100, 300, 200), "RenderMapFinished");
		assertEquals(1.5 / 4, sc.getScreenScaleFactor(), 1e-9);
		// At 1.5 m a pixel around (197500, 452350), the box centre (200, 150) lies 200 px left and
		// 150 px up. That gives x 197500 - 300 and y 452350 + 225. The box is 200 px wide in an
		// 800 px view, so the scale divides by 4.
		assertCenter(197200, 452575);
		// a box of 10 pixels or less is no zoom
		drag(100, 100, 300, 110);
		assertEquals(1.5 / 4, sc.getScreenScaleFactor(), 1e-9);
	}

	@Test
	void zoomOutByClickAndByBox() throws Exception {
		view.setMapTool(new ZoomOut());
		events.run(() -> click(400, 300, MouseEvent.BUTTON1, 1), "RenderMapFinished");
		// A click at the centre keeps the centre and multiplies the scale by 1.25.
		assertEquals(3 * 1.25, sc.getScreenScaleFactor(), 1e-9);
		assertCenter(198100, 451900);
		// the squared box (200 x 150) widened by the view on each side, around the box's centre
		events.run(() -> drag(100, 100, 300, 200), "RenderMapFinished");
		// The new scale is 3.75 times 1400 / 800. The box centre (200, 150) is 200 px left and 150
		// px up from the view centre, at 3.75 m a pixel.
		assertEquals(3 * 1.25 * 1400 / 800, sc.getScreenScaleFactor(), 1e-9);
		assertCenter(198100 - 200 * 3.75, 451900 + 150 * 3.75);
	}

	@Test
	void wheelZoomKeepsThePointUnderThePointer() throws Exception {
		view.setMapTool(new MapTool());
		// One notch up (rotation -1) at pixel (600, 450) zooms in. The world point under it,
		// (198700, 451450), must stay under the pointer, within 3 m.
		events.run(() -> view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(),
				0, 600, 450, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1)), "RenderMapFinished");
		assertEquals(3 / 1.5, sc.getScreenScaleFactor(), 0.01);
		assertEquals(196900 + 600 * 3, sc.toWorldX(600), 3);
		assertEquals(452800 - 450 * 3, sc.toWorldY(450), 3);
	}

	@Test
	void rightClickMenuFiresExecLayerMenuForTheFeatureUnderIt() throws Exception {
		// Headless, the popup cannot be shown: the tool hands back the menu it builds instead.
		ArrayList<JPopupMenu> menus = new ArrayList<JPopupMenu>();
		// The override records the menu it builds and returns null, so nothing is shown.
		view.setMapTool(new MapTool() {
			protected JPopupMenu createPopupMenu(LayerInfo li, String keyValue) {
				menus.add(super.createPopupMenu(li, keyValue));
				return null;
			}
		});
		// Pixel (527, 218) is world (198481, 452146).
		click(527, 218, MouseEvent.BUTTON3, 1); // inside block B003, above district and back map
		JMenuItem item = (JMenuItem) menus.get(0).getComponent(1);
		assertEquals("Buffer 50m", item.getText());
		// doClick(0) fires the item's action without a visible press delay.
		LayerMenuEvent e = (LayerMenuEvent) events.run(() -> item.doClick(0), "ExecLayerMenu").getEventObject();
		assertEquals("block", e.getLayerInfo().getLayerName());
		assertEquals("BUFFER", e.getMenuItem().getCommand());
		assertEquals("B003", e.getKeyValue());
	}

	@Test
	void srchBoxDrawsAndSendsTheRectangle() throws Exception {
		view.setMapTool(new SrchBox());
		MapEvent e = events.run(() -> drag(100, 100, 300, 200), "SearchRectangle");
		// The drag spans world x 197200..197800 and y 452500..452200. The ring starts at the
		// lower-left corner and runs counter-clockwise.
		assertEquals("POLYGON((197200.0 452200.0,197800.0 452200.0,197800.0 452500.0,197200.0 452500.0,197200.0 452200.0))",
				area(e).toString());
		// Inside the box the add-on screen has alpha 100; outside it stays 0.
		assertEquals(100, alpha(200, 150));
		assertEquals(0, alpha(350, 150));
	}

	@Test
	void srchPolyDrawsAndSendsThePolygonClosed() throws Exception {
		view.setMapTool(new SrchPoly());
		MapEvent e = events.run(() -> {
			click(100, 100, MouseEvent.BUTTON1, 1);
			click(300, 100, MouseEvent.BUTTON1, 1);
			click(200, 300, MouseEvent.BUTTON1, 1);
			// A second click on the last point ends the polygon. The ring holds three distinct
			// vertices and the first again, with no duplicate for the double click.
			click(200, 300, MouseEvent.BUTTON1, 2);
		}, "SearchPolygon");
		assertEquals("POLYGON((197200.0 452500.0,197800.0 452500.0,197500.0 451900.0,197200.0 452500.0))", area(e).toString());
		assertEquals(100, alpha(200, 170));
		assertEquals(0, alpha(120, 250));
	}

	@Test
	void srchRadiusDrawsAndSendsCentreAndRadius() throws Exception {
		view.setMapTool(new SrchRadius());
		// The press point is the centre. The 40 x 30 px drag is 50 px long, which is 150 m.
		SrchRadiusEvent e = (SrchRadiusEvent) events.run(() -> drag(400, 300, 440, 330), "SearchRadius").getEventObject();
		assertEquals(new Coordinate(198100, 451900), e.getCenter());
		assertEquals(50 * 3, e.getLength(), 1e-9);
		assertEquals(100, alpha(420, 300));
		assertEquals(0, alpha(400, 360));
	}

	@Test
	void srchCrossDrawsAndSendsTheTwoClickedPoints() throws Exception {
		view.setMapTool(new SrchCross());
		SrchCrossEvent e = (SrchCrossEvent) events.run(() -> {
			click(100, 500, MouseEvent.BUTTON1, 1);
			click(700, 100, MouseEvent.BUTTON1, 1);
		}, "SearchCross").getEventObject();
		assertEquals(new Coordinate(197200, 451300), e.getStart());
		assertEquals(new Coordinate(199000, 452500), e.getEnd());
		// The line from (100, 500) to (700, 100) passes through its midpoint (400, 300); pixel
		// (400, 200) is off it.
		assertTrue(alpha(400, 300) > 0);
		assertEquals(0, alpha(400, 200));
	}

	@Test
	void srchBufferSendsTheBrokersBufferOfTheClickedFeatureOnly() throws Exception {
		view.setMapTool(new SrchBuffer("block", 50));
		// block B001 is 197980..198120 x 451840..451940; its 50 m buffer (8 segments a quarter circle),
		// sent as GMX with 0.1 m steps
		XPolygon buffer = area(events.run(() -> click(382, 304, MouseEvent.BUTTON1, 1), "SearchBuffer"));
		Envelope env = buffer.getEnvelope();
		// The envelope is the block's extent grown by 50 m on each side.
		assertEquals("197930.0,451790.0,198170.0,451990.0", env.toString());
		// The area is the rectangle, plus four side strips 50 m deep, plus four quarter circles.
		// Each quarter circle has 8 segments, which makes 32 triangles of area 1250 sin(pi/16).
		// The 10 m² tolerance allows for the 0.1 m coordinate steps.
		assertEquals(140 * 100 + 2 * 50 * (140 + 100) + 16 * 2500 * Math.sin(Math.PI / 16), buffer.area(), 10);
		assertTrue(alpha(382, 304) > 0);
		// no block under the click (district D002 only): nothing sent, and the old buffer is gone
		events.list.clear();
		click(700, 500, MouseEvent.BUTTON1, 1);
		assertEquals(List.of(), events.names());
		assertEquals(0, alpha(382, 304));
	}

	@Test
	void calcDistLabelsEachVertexWithTotalAndSegment() throws Exception {
		view.setMapTool(new CalcDist());
		click(100, 400, MouseEvent.BUTTON1, 1);
		click(500, 400, MouseEvent.BUTTON1, 1);
		click(500, 550, MouseEvent.BUTTON1, 1);
		click(500, 550, MouseEvent.BUTTON1, 2);
		// From (100, 400) to (500, 400) is 400 px, which is 1200 m. The next leg is 150 px, which
		// is 450 m, for a running total of 1650 m, shown as 1.65 km.
		assertLabel("1.2 km [1.2 km]", 500, 400);
		assertLabel("1.65 km [450 m]", 500, 550);
	}

	@Test
	void calcAreaLabelsThePolygonAtItsCentroid() throws Exception {
		view.setMapTool(new CalcArea());
		click(100, 100, MouseEvent.BUTTON1, 1);
		click(500, 100, MouseEvent.BUTTON1, 1);
		click(500, 400, MouseEvent.BUTTON1, 1);
		click(100, 400, MouseEvent.BUTTON1, 1);
		click(100, 400, MouseEvent.BUTTON1, 2);
		// 1200 m by 900 m is 1.08 km², which the label rounds to 1.1.
		assertLabel("1.1 \u33a2", 300, 260); // 1200 m x 900 m, label 10 px below the centroid
	}

	@Test
	void persistentMeasurementIsRemovedWithItsCloseButton() throws Exception {
		CalcDist tool = new CalcDist(true);
		view.setMapTool(tool);
		click(100, 400, MouseEvent.BUTTON1, 1);
		click(500, 400, MouseEvent.BUTTON1, 1);
		click(500, 400, MouseEvent.BUTTON1, 2);
		assertEquals(1, measures());
		// Pixel (92, 400) is 8 px left of the first vertex. It is in the close button's red frame,
		// drawn opaque on the add-on screen.
		assertEquals(0xffff0000, view.getAddOnScreen().getImage().getRGB(92, 400)); // the button's red frame
		// the close button sits on the first vertex; the click there starts no new measurement
		move(100, 400);
		click(100, 400, MouseEvent.BUTTON1, 1);
		assertEquals(0, measures());
		assertEquals(0, tool.getMarks().length);
	}

	@Test
	void selectObjectSendsTheClickedFeaturesKey() throws Exception {
		view.setMapTool(new SelectObject("block"));
		SelectObjectEvent e = (SelectObjectEvent) events.run(() -> click(282, 313, MouseEvent.BUTTON1, 1), "SelectObject")
				.getEventObject();
		assertEquals("block", e.getLayerName());
		assertEquals("block_id", e.getKeyColumn());
		assertEquals("B002", e.getKeyValue());
		assertNotNull(view.getAddOnShape("SelectObject"));
	}

	@Test
	void checkedMapToolChecksAndUnchecksWithTheCheckMark() throws Exception {
		view.setMapTool(new CheckedMapTool("poi"));
		// City Hall, P001, at pixel (385.33, 305): the mark stands on it, 16 x 16
		SelectObjectEvent e = (SelectObjectEvent) events.run(() -> click(385, 305, MouseEvent.BUTTON1, 1), "CheckObject")
				.getEventObject();
		assertEquals("P001", e.getKeyValue());
		BufferedImage mark = ImageIO.read(getClass().getClassLoader().getResource("calnovan/view/checked.png"));
		int opaque = 0;
		for (int i = 0; i < 16; i++)
			for (int j = 0; j < 16; j++) {
				// The mark's top-left corner is at (377, 289): the point (385, 305) less half the
				// 16 px width and the full 16 px height.
				int want = mark.getRGB(i, j), got = view.getAddOnScreen().getImage().getRGB(377 + i, 289 + j);
				// Opaque mark pixels must appear unchanged, and transparent ones must leave the
				// add-on screen transparent.
				if (want >>> 24 == 255) { assertEquals(want, got); opaque++; }
				if (want >>> 24 == 0) assertEquals(0, got >>> 24);
			}
		assertTrue(opaque > 0);
		e = (SelectObjectEvent) events.run(() -> click(385, 305, MouseEvent.BUTTON1, 1), "UnCheckObject").getEventObject();
		assertEquals("P001", e.getKeyValue());
		assertNull(view.getAddOnShape("poipoi_idP001"));
	}

	@Test
	void roadViewSendsTheMarkersPositionAfterADrag() throws Exception {
		BufferedImage normal = image(Color.RED), selected = image(Color.BLUE);
		view.setMapTool(new RoadView(normal, selected));
		// the marker starts at the view's centre, its 20 x 30 image standing on it
		Point2D.Double p = (Point2D.Double) events.run(() -> drag(400, 295, 480, 335), "RoadViewSelected").getEventObject();
		assertEquals(new Point2D.Double(198100 + 80 * 3, 451900 - 40 * 3), p);
		// The normal (red) image is drawn at the marker's new place.
		assertEquals(0xffff0000, view.getAddOnScreen().getImage().getRGB(480, 330));
	}

	@Test
	void satPanToolShiftsTheTileLayersAndReloadsThem() throws Exception {
		OpenMap daum = ((OpenMapLayer) view.getLayer("daum")).getOpenMapProvider();
		// The check waits until every sampled tile pixel is opaque before the pan, so the later
		// comparison is against loaded tiles.
		BufferedImage before = tiles(img -> opaque(img));
		view.setMapTool(new SatPanTool());
		events.run(() -> {
			click(300, 300, MouseEvent.BUTTON1, 1);
			click(340, 320, MouseEvent.BUTTON1, 1);
		}, "RenderMapFinished");
		// The clicks are 40 px apart across and 20 px down; at 3 m a pixel these show up as
		// XnOffset -60 and YeOffset 120.
		assertEquals(-20 * 3, daum.getXnOffset(), 1e-9);
		assertEquals(40 * 3, daum.getYeOffset(), 1e-9);
		assertEquals(40 * 3, ((OpenMapLayerInfo) view.getLayer("daum").getLayerInfo()).getOffsetY(), 1e-9);
		// the reloaded tiles stand 40 px right and 20 px lower
		tiles(img -> shifted(before, img, 40, 20) > 0.95);
	}

	@Test
	void boxToolDrawsTheBoxWhileMarking() throws Exception {
		view.setMapTool(new BoxTool());
		// Press and drag without release leave the box in progress, so the overlay still shows it.
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1, 1);
		mouse(MouseEvent.MOUSE_DRAGGED, 300, 250, MouseEvent.BUTTON1, 0);
		BufferedImage img = toolImage();
		// (200, 100) lies on the box's top edge; (200, 175) is inside, shaded with alpha 100.
		assertEquals(LINE, img.getRGB(200, 100));
		assertEquals(100, img.getRGB(200, 175) >>> 24);
		assertEquals(0, img.getRGB(350, 175));
	}

	@Test
	void lineToolDrawsThePathAndTheRubberBand() throws Exception {
		view.setMapTool(new LineTool());
		click(100, 100, MouseEvent.BUTTON1, 1);
		click(300, 100, MouseEvent.BUTTON1, 1);
		move(300, 300);
		BufferedImage img = toolImage();
		assertEquals(LINE, img.getRGB(200, 100));
		// The rubber band runs from the last point (300, 100) to the pointer (300, 300).
		assertEquals(LINE, img.getRGB(300, 200));
		assertEquals(0, img.getRGB(200, 200));
	}

	@Test
	void polyToolDrawsThePolygonClosedThroughThePointer() throws Exception {
		view.setMapTool(new PolyTool());
		click(100, 100, MouseEvent.BUTTON1, 1);
		click(300, 100, MouseEvent.BUTTON1, 1);
		move(300, 300);
		BufferedImage img = toolImage();
		assertEquals(LINE, img.getRGB(200, 100));
		// The closing edge from the pointer (300, 300) back to (100, 100) passes through (200,
		// 200); (250, 150) lies inside the triangle.
		assertEquals(LINE, img.getRGB(200, 200)); // the closing edge back to the first point
		assertEquals(100, img.getRGB(250, 150) >>> 24);
		assertEquals(0, img.getRGB(150, 250));
	}

	// ---- mouse, as Swing delivers it

	void mouse(int id, int x, int y, int button, int clicks) {
		// The button mask goes into the modifiers only while the button is down, so tools can tell
		// a drag from a plain move.
		boolean down = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED;
		// Drag and move events carry NOBUTTON as their button; only press, release and click name
		// one.
		int b = id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : button;
		view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), down ? InputEvent.getMaskForButton(button) : 0,
				x, y, clicks, false, b));
	}

	void click(int x, int y, int button, int clicks) {
		// Press, release and clicked are sent in the order AWT delivers them.
		mouse(MouseEvent.MOUSE_PRESSED, x, y, button, clicks);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, button, clicks);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, button, clicks);
	}

	void drag(int x0, int y0, int x1, int y1) {
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0, MouseEvent.BUTTON1, 1);
		// A drag at the integer midpoint comes before the final one, so tools see movement before
		// the end point.
		mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, MouseEvent.BUTTON1, 0);
		mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, MouseEvent.BUTTON1, 0);
		mouse(MouseEvent.MOUSE_RELEASED, x1, y1, MouseEvent.BUTTON1, 1);
	}

	void move(int x, int y) {
		mouse(MouseEvent.MOUSE_MOVED, x, y, MouseEvent.NOBUTTON, 0);
	}

	// ---- what the view shows

	void assertCenter(double x, double y) {
		assertEquals(x, sc.getMapCenterX(), 1e-6);
		assertEquals(y, sc.getMapCenterY(), 1e-6);
	}

	static XPolygon area(MapEvent e) {
		return ((SrchAreaEvent) e.getEventObject()).getArea();
	}

	/** Alpha of the add-on screen (search shapes, measurements, marks) at a pixel. */
	int alpha(int x, int y) {
		return view.getAddOnScreen().getImage().getRGB(x, y) >>> 24;
	}

	int measures() {
		int n = 0;
		// Only AddOnDist shapes count, so search shapes or marks on the add-on screen do not
		// change the total.
		for (Object s : view.getAddOnShape())
			if (s instanceof AddOnDist) n++;
		return n;
	}

	/** The add-on screen shows msg boxed as CalcDist.drawBorderString draws it for the point (x, y). */
	void assertLabel(String msg, int x, int y) {
		// The expected label is drawn into a fresh OffScreen of the view's size, using the same
		// drawBorderString call.
		OffScreen want = new OffScreen();
		want.resetScreen(view.getWidth(), view.getHeight());
		Graphics2D g = want.getGraphic();
		// w is half the text width in the fresh graphics' font. The compared box reaches 3 px past
		// it on each side, and from 20 to 4 px above y.
		int w = g.getFontMetrics().stringWidth(msg) / 2;
		CalcDist.drawBorderString(g, msg, x, y, w, 20, view);
		for (int i = x - w - 3; i <= x + w + 3; i++)
			for (int j = y - 20; j <= y - 4; j++)
				assertEquals(want.getImage().getRGB(i, j), view.getAddOnScreen().getImage().getRGB(i, j), msg + " at " + i + "," + j);
	}

	/** What the tool paints over the view, as MapView.paint has it paint. */
	BufferedImage toolImage() {
		// The ARGB image starts transparent, so only what drawMapToolEvent paints is non-zero.
		BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		view.getMapTool().drawMapToolEvent(g);
		g.dispose();
		return img;
	}

	static BufferedImage image(Color c) {
		BufferedImage img = new BufferedImage(20, 30, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 20, 30);
		g.dispose();
		return img;
	}

	/** A copy of the back map's tile image once it passes the check (tiles load on their own threads). */
	BufferedImage tiles(Predicate<BufferedImage> check) throws InterruptedException {
		// Polls every 100 ms for up to 20 s.
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(100)) {
			BufferedImage img = view.getBackMapScreen().getImage();
			// The check runs on a copy, so tiles still loading on other threads cannot change the
			// pixels being tested or the image returned.
			BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
			copy.getGraphics().drawImage(img, 0, 0, null);
			if (check.test(copy)) return copy;
			if (System.currentTimeMillis() > end) throw new AssertionError("the tiles never passed the check");
		}
	}

	static boolean opaque(BufferedImage img) {
		// Samples every tenth pixel both across and down.
		for (int x = 0; x < img.getWidth(); x += 10)
			for (int y = 0; y < img.getHeight(); y += 10)
				if (img.getRGB(x, y) >>> 24 != 255) return false;
		return true;
	}

	/** Share of sampled pixels of before found again dx, dy further in after. */
	static double shifted(BufferedImage before, BufferedImage after, int dx, int dy) {
		int same = 0, all = 0;
		// Each pixel of before at (x, y) is compared with after at (x + dx, y + dy), while that
		// point is still inside after.
		for (int x = 0; x + dx < after.getWidth(); x += 10)
			for (int y = 0; y + dy < after.getHeight(); y += 10, all++)
				if (before.getRGB(x, y) == after.getRGB(x + dx, y + dy)) same++;
		return (double) same / all;
	}
}
