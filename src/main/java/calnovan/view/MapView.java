package calnovan.view;

import calnovan.geom.Coordinate;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPolygon;
import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.ReqSelect;
import calnovan.io.XColumn;
import calnovan.utils.Debug;
import calnovan.utils.ExBufferManager;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.LiteList;
import calnovan.utils.StrUtil;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LabelManager;
import calnovan.view.style.LineStyle;
import calnovan.view.style.TextStyle;
import calnovan.view.tool.IntExtent;
import calnovan.view.tool.MapTool;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

import javax.swing.JPanel;

/**
 *  MapView window for displaying map data.
 * <p>
 * Containing layer information and User Interface alike
 */
public class MapView extends JPanel {

	final public static int DRAW_2D	 = 20;
	final public static int DRAW_25D = 25;
	
	/** Common used */
	protected TextStyle txtStyle = TextStyle.getDefaultStyle();
	protected LineStyle lineStyle = LineStyle.getDefaultStyle(new Color( 56, 157, 255));
	protected FillStyle fillStyle = FillStyle.getDefaultStyle(new Color(172, 212, 250));
	protected MapTool mapTool;

	/** Coordinations and drawing mode, 2D/2.5D */
	protected ScaleCtrl scaleCtrl;
	/**
	 * Neither DRAW_2D nor DRAW_25D until setDrawMode is called.
	 */
	protected int drawMode  = -1; /* DRAW_2D, DRAW_25D */

	/** North Sign image and scale ruler */
	private Image northSignImage = null;
	private boolean northSignVisible = false;
	private boolean scaleBarVisible  = false;

	/** Listener for map event */
	protected MapEventListener mapEventListener = null;

	/** Container for map layers */
	protected ArrayList mapLayers = new ArrayList(32);

	/** Container for map opens map service */
	protected OpenMapTileManager backMapService = null;

	/** Container for history map views */
	protected ExtentHistory history = new ExtentHistory();

	/**
	 * Real-time update map in drawing
	 */
	protected boolean autoRefresh = false;

	/** offScreen screen of map view */
	protected OffScreen offScreen, addOnScreen;

	/** offScreen indicator */
	protected ArrayList addOnShapes = new ArrayList(5);

	/** Thread pool manager for fetching/reading data from DB and Open Maps */
	protected ThreadPoolExecutor threadPoolExecutor = null;

	/**
	 * The label display mode while rendering mode
	 */
	protected int labelCollisionMode = LabelManager.COLLISION_BY_LAYER;

	/**
	 * Render searched geometries into Layer for showing in map view
	 */
	protected TempMapLayer searchedLayer = null;

	/**
	 * A local var to manage if enable menu showing
	 */
	private boolean menuVisible = true;

	// ---------------------------------------
	public MapView() {
		offScreen   = new OffScreen();
		addOnScreen = new OffScreen();
		// Open Map service
		backMapService = new OpenMapTileManager(this);
	}

	/**
	 * @param tool Bind a mapTool to the map view window.
	 */
	public void setMapTool(MapTool tool) {
		// The old tool is deactivated and its listeners are removed first, so only one tool
		// receives mouse events. tool must not be null.
		if (mapTool != null) {
			mapTool.deactivate();
			removeMouseListener(mapTool);
			removeMouseMotionListener(mapTool);
			removeMouseWheelListener(mapTool);
		}
		mapTool = tool;
		mapTool.activate(this);
		addMouseListener(mapTool);
		addMouseMotionListener(mapTool);
		addMouseWheelListener(mapTool);
		// Changing tool clears the selection in every layer.
		clearSelectedValue();
	}

	/**
	 * @return the mapTool set for the mapView
	 */
	public MapTool getMapTool() {
		return mapTool;
	}

	/**
	 * init properties will be used while rendering data for each layer
	 * @param scaleCtrl scale controller
	 */
	public void init(ScaleCtrl scaleCtrl) {
		this.scaleCtrl = scaleCtrl;
		Debug.debug(
			 "MapView init.... view: " + getWidth() 
			+ " / " + getHeight() + "  ctrl: "
			+ scaleCtrl.getScreenWidth() + " / " + scaleCtrl.getScreenHeight());
	}

	/**
	 * Allow set menu visible
	 * @param enabled true or false
	 */
	public void setMenuVisible(boolean enabled) {
		menuVisible = enabled;
	}

	/**
	 * is menu bar visible
	 * @return true or false
	 */
	public boolean isMenuVisible() {
		return menuVisible;
	};

	/**
	 * @return Current map event handler
	 */
	public MapEventListener getMapEventListener() {
		return mapEventListener;
	}

	/**
	 * Set map event handler
	 * @param l MapEventListener
	 */
	public void setMapEventListener(final MapEventListener l) {
		mapEventListener = l;
	}

	public void fireMapEvent(MapEvent evt) {
		if (mapEventListener != null) {
			mapEventListener.performMapEvent(evt);
		} else {
			// Without a listener the event is only logged, so its event object must not be null.
			Debug.debug(evt.getEventString() + " " + evt.getEventObject().toString());
		}
	}

	/**
	 * Set the ThreadPoolExecutor used for map rendering
	 * @param executor to set
	 */
	public void setThreadPoolExecutor(ThreadPoolExecutor executor) {
		threadPoolExecutor = executor;
	}

	/**
	 * @return ThreadPoolExecutor
	 */
	public ThreadPoolExecutor getThreadPoolExecutor() {
		return threadPoolExecutor;
	}

	/**
	 * @return Current label collision mode
	 */
	public int getLabelCollisionMode() {
		return labelCollisionMode;
	}

	/**
	 * @param collision 301, no label collision, 302, collision allowed
	 */
	public void setLabelCollisionMode(int collision) {
		labelCollisionMode = collision;
	}

	/**
	 * auto update the map when loading data
	 * @return true or false
	 */
	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	/**
	 * set autoRefresh true or false
	 * @param enabled true or false
	 */
	public void setAutoRefresh(boolean enabled) {
		autoRefresh = enabled;
	}

	/**
	 * @return If draw north sign on map panel
	 */
	public boolean isDrawNorthSign() {
		return northSignVisible;
	}

	/**
	 * set north sign image
	 * @param image to set
	 */
	public void setNorthSignImage(Image image) {
		northSignImage = image;
	}

	/**
	 * set draw or not draw north sign on map panel
	 * @param enabled true or false
	 */
	public void setDrawNorthSign(boolean enabled) {
		northSignVisible = enabled;
	}

	/**
	 * @return if draw scale bar on panel
	 */
	public boolean isDrawScaleBar() {
		return scaleBarVisible;
	}

	/**
	 * @param enabled if draw scale bar on map panel
	 */
	public void setDrawScaleBar(boolean enabled) {
		scaleBarVisible = enabled;
	}

	/**
	 * Set draw mode, whether 2D or not currently.
	 * @param mode to draw
	 */
	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	/**
	 * @return current draw mode.
	 */
	public int getDrawMode() {
		return drawMode;
	}

	/**
	 * @return Common use text style
	 */
	public TextStyle getTextStyle() {
		return txtStyle;
	}

	/**
	 * set default text style
	 * @param style TextStyle
	 */
	public void setTextStyle(final TextStyle style) {
		if (style != null) {
			txtStyle = style;
		}
	}

	/**
	 * @return Common use line style
	 */
	public LineStyle getLineStyle() {
		return lineStyle;
	}

	/**
	 * set default line style
	 * @param style LineStyle
	 */
	public void setLineStyle(final LineStyle style) {
		if (style != null) {
			lineStyle = style;
		}
	}

	/**
	 * @return Common use fill style
	 */
	public FillStyle getFillStyle() {
		return fillStyle;
	}

	/**
	 * set default fill style
	 * @param style FillStyle
	 */
	public void setFillStyle(final FillStyle style) {
		if (style != null) {
			fillStyle = style;
		}
	}

	/**
	 * @return offScreen screen
	 */
	public OffScreen getOffScreen() {
		return offScreen;
	}

	/**
	 * @return offScreen on screen
	 */
	public OffScreen getAddOnScreen() {
		return addOnScreen;
	}

	/**
	 * @return back map screen, or null if no back map layer is visible
	 */
	public OffScreen getBackMapScreen() {
		if (backMapService == null
				|| StrUtil.isEmpty(backMapService.getVisibleLayerName()))
			return null;
		return backMapService.offScreen;
	}

	/**
	 * Scale control instance.
	 * @return scale controller
	 */
	public ScaleCtrl getScaleCtrl() {
		return scaleCtrl;
	}

	/**
	 * @return size of loaded layers
	 */
	public int getLayerSize() {
		return mapLayers.size();
	}

	/**
	 * Create layer according to layer info and add layer into list
	 * @param info LayerInfo
	 */
	public void addLayer(LayerInfo info) {
		MapLayer layer = MapLayerFactory.createLayer(this, info);
		if (layer != null)
			addLayer(layer);
	}

	/**
	 * Add layer into list
	 * @param layer MapLayer
	 */
	public void addLayer(MapLayer layer) {
		if (layer != null)
			mapLayers.add(layer);
	}

	/**
	 * Remove selected layer from layer list
	 * @param layerName name of layer to remove
	 */
	public void removeLayer(String layerName) {
		if (layerName == null)
			return;

		MapLayer layer = null;
		boolean isFnd = false;
		Iterator it = mapLayers.iterator();
		while (it.hasNext()) {
			layer = (MapLayer) it.next();
			// Only the first case-insensitive name match is removed, and it is destroyed before
			// removal. sortLayer runs only when something was removed, so the back map layer list
			// is rebuilt.
			if (layer.getLayerInfo().getLayerName().equalsIgnoreCase(layerName)) {
				layer.destroy();
				layer = null;
				it.remove();
				isFnd = true;
				break;
			}
		}

		if (isFnd)
			sortLayer();
	}

	/**
	 * Clear all map layers.
	 */
	public void clearLayers() {
		MapLayer layer = null;
		for (int i = 0, n = mapLayers.size(); i < n; i++) {
			layer = (MapLayer) mapLayers.get(i);
			layer.destroy();
		}
		mapLayers.clear();
		layer = null;
		if (backMapService != null)
			backMapService.clearLayers();
	}

	/**
	 * @param n layer number
	 * @return MapLayer, ensure n < layerSize
	 */
	public MapLayer getLayer(int n) {
		return (MapLayer) mapLayers.get(n);
	}

	/**
	 * @param layerName layer
	 * @return MapLayer with specified name
	 */
	public MapLayer getLayer(String layerName) {
		if (layerName == null)
			return null;
		MapLayer layer = null;
		for (int i = 0, n = mapLayers.size(); i < n; i++) {
			layer = (MapLayer) mapLayers.get(i);
			// Names are matched case-insensitively; the first match in list order wins.
			if (layer.getLayerInfo().getLayerName().equalsIgnoreCase(layerName))
				return layer;
		}
		return null;
	}

	/**
	 * @param layerID layer ID
	 * @return MapLayer with specified layer ID
	 */
	public MapLayer getLayerByID(String layerID) {
		if (layerID == null)
			return null;
		MapLayer layer = null;
		for (int i = 0, n = mapLayers.size(); i < n; i++) {
			layer = (MapLayer) mapLayers.get(i);
			if (layerID.equalsIgnoreCase(layer.getLayerInfo().getLayerID()))
				return layer;
		}
		return null;
	}

	/**
	 * @param groupName returned layer group name
	 * @return A sorted array of map layers in specified group
	 */
	public MapLayer[] getLayersByGroup(String groupName) {
		ArrayList list = new ArrayList();
		MapLayer layer = null;
		for (int i = 0, n = mapLayers.size(); i < n; i++) {
			layer = (MapLayer) mapLayers.get(i);
			// groupName must not be null. A layer with a null group name never matches.
			if (groupName.equalsIgnoreCase(layer.getLayerInfo().getGroupName()))
				list.add(layer);
		}
		layer = null;
		Sorter.sortLayerByOrder(list);
		return (MapLayer[]) list.toArray(new MapLayer[list.size()]);
	}

	/**
	 * @param className name for returned layers
	 * @return A sorted array of map layers found
	 */
	public MapLayer[] getLayersByDataSet(String className) {
		ArrayList list = new ArrayList();
		MapLayer layer = null;
		for (int i = 0, n = mapLayers.size(); i < n; i++) {
			layer = (MapLayer) mapLayers.get(i);
			if (className.equalsIgnoreCase(layer.getLayerInfo().getDataset()))
				list.add(layer);
		}
		layer = null;
		Sorter.sortLayerByOrder(list);
		return (MapLayer[]) list.toArray(new MapLayer[list.size()]);
	}

	/**
	 * sort layer while update info
	 */
	public void sortLayer() {
		// After sorting, only OpenMapLayers placed before the first FeatureLayer go to the back
		// map service. Any after it are not added.
		Sorter.sortLayerByOrder(mapLayers);
		// update backMaps info
		if (backMapService != null)
			backMapService.clearLayerList();
		MapLayer layer = null;
		Iterator it = mapLayers.iterator();
		while (it.hasNext()) {
			layer = (MapLayer) it.next();
			if (layer instanceof FeatureLayer) {
				break;
			} else if (layer instanceof OpenMapLayer) {
				backMapService.addLayer((OpenMapLayer) layer);
			}
		}
		layer = null;
	}

	/**
	 * @return if addon shape stored as an array list is empty
	 */
	public boolean isAddOnShapeEmpty() {
		if (addOnShapes == null || addOnShapes.isEmpty())
			return true;
		return false;
	}

	/**
	 * Return the first AddOnShape with specified name
	 * 
	 * @param name of shape to find
	 * @return AddOnShape instance found
	 */
	public AddOnShape getAddOnShape(String name) {
		AddOnShape shape = null;
		Iterator it = addOnShapes.iterator();
		while (it.hasNext()) {
			shape = (AddOnShape) it.next();
			if (shape == null) {
				// clear null shape
				it.remove();
			}
			if (shape.getName().equalsIgnoreCase(name)) {
				return shape;
			}
		}
		return null;
	}

	/**
	 * Add a shape to the add-on shapes, null is ignored
	 * @param shape AddOnShape to insert
	 */
	public void insertAddOnShape(AddOnShape shape) {
		if (shape == null)
			return;
		addOnShapes.add(shape);
	}

	/**
	 * @param shapeName name of shape to search
	 * @return true means the shape exists in map view
	 */
	public boolean containsAddOnShape(String shapeName) {
		boolean isFnd = false;
		AddOnShape tmp = null;
		Iterator it = addOnShapes.iterator();
		while (it.hasNext()) {
			tmp = (AddOnShape) it.next();
			if (tmp == null) 
				it.remove();
			if (tmp.getName().equalsIgnoreCase(shapeName)) {
				isFnd = true;
				break;
			}
		}
		return isFnd;
	}

	/**
	 * @param shapeName name of AddOnShape to remove
	 * @return found AddOnShape to remove, or null.
	 */
	public AddOnShape removeAddOnShape(String shapeName) {
		AddOnShape tmp = null;
		Iterator it = addOnShapes.iterator();
		while (it.hasNext()) {
			tmp = (AddOnShape) it.next();
			if (tmp == null) {
				it.remove();
			} else if (tmp.getName().equalsIgnoreCase(shapeName)) {
				it.remove();
				return tmp;
			}
		}
		return null;
	}

	/**
	 * Remove all AddOnShape instances whose type is Class
	 * @param addOnClass AddOnShape class to remove.
	 */
	public void removeAddOnShape(Class addOnClass) {
		AddOnShape shape = null;
		Iterator it = addOnShapes.iterator();
		while (it.hasNext()) {
			shape = (AddOnShape) it.next();
			if (shape == null) 
				it.remove();
			// The class is compared exactly, so subclasses of addOnClass stay.
			if (shape.getClass() == addOnClass) 
				it.remove();
		}
		shape = null;
		it = null;
	}

	/**
	 * Remove all AddOnShapes of the given type name
	 * @param typeName AddOnShape type to remove.
	 */
	public void removeAddOnTypes(String typeName) {
		AddOnShape shape = null;
		Iterator it = addOnShapes.iterator();
		while (it.hasNext()) {
			shape = (AddOnShape) it.next();
			if (shape == null) 
				it.remove();
			if (shape.getTypeName().equals(typeName)) 
				it.remove();
		}
		shape = null;
		it = null;
	}

	/**
	 * Return an array of AddOnShapes on map view
	 * @return An array of AddOnShapes
	 */
	public AddOnShape[] getAddOnShape() {
		return (AddOnShape[]) addOnShapes.toArray(new AddOnShape[addOnShapes.size()]);
	}

	/**
	 * Clear all AddOnShapes on map view(or in an array list)
	 */
	public void clearAddOnShape() {
		addOnShapes.clear();
	}

	/**
	 * mark or postStamp geometry according to given layer and key value
	 * @param layerName MapLayer name
	 * @param keyStrings to postStamp
	 * @return boolean postStamp or not
	 */
	public boolean markGeometry(String layerName, String[] keyStrings) {
		MapLayer layer = getLayer(layerName);
		if (layer == null)
			return false;
		
		XGeometry geoms[] = layer.find(
				layer.getLayerInfo().getKeyColumn(), keyStrings);
		if (geoms == null || geoms.length == 0)
			return false;
		AddOnGeomMarker am_tmp = null;
		// Earlier markers are removed before new ones are added. Each found geometry gets its own
		// marker, all named "MarkGeometry".
		while (removeAddOnShape("MarkGeometry") != null);
		for (int i = 0; i < geoms.length; i++) {
			am_tmp = new AddOnGeomMarker("MarkGeometry");
			am_tmp.set(geoms[i], layer.getLayerInfo().getSearchedStyle());
			am_tmp.setVisible(true);
			insertAddOnShape(am_tmp);
		}
		// Only the add-on screen is redrawn; layer data is not reloaded.
		redrawAddOnScreen();
		return true;
	}
	// -----------------------------------------------------
	// Fetch data from database and open map tiles, and draw map on the offScreen
	// -----------------------------------------------------

	/**
	 * Thread currently loading and drawing the map layers
	 */
	volatile Thread drawThread = null;

	volatile boolean drawCancelled = false;

	/**
	 * load and draw screen of map
	 */
	protected void loadAndDrawScreen() {
		// The off-screen images are cleared before the running draw is cancelled.
		resetOffScreen();

		// Firstly interrupt all layers.
		drawCancelled = true;
		// Layers are interrupted and waiters on this view's monitor are woken while holding its
		// lock, which notifyAll requires.
		synchronized (this) {
			for (Iterator it = mapLayers.iterator(); it.hasNext();) {
				((MapLayer) it.next()).interrupt();
			}
			try {
				this.notifyAll();
			} catch (Exception e) {	}
		}

		if (drawThread != null && Thread.currentThread() != drawThread) {
			try {
				drawThread.join();
			} catch (Exception e) {	}
			drawThread = null;
		}
		// The previous pass has stopped, so the new one starts uncancelled.
		drawCancelled = false;

		// Create new drawThread now....
		drawThread = new Thread(new MapLayersLoader(this), "drawThread " + System.currentTimeMillis());
		// Each call starts a new loader thread. The start time in its name tells successive
		// threads apart.
		drawThread.start();
	}

	/**
	 * Called on the draw thread before a loader pass. The back map loads its tiles on its own
	 * executor, so nothing is held here; a subclass may override it.
	 */
	protected void backMapServiceActive() {
	}

	/**
	 * Called on the draw thread after a loader pass that was not cancelled.
	 */
	protected void backMapServiceDeactive() {
	}

	/**
	 * clear out screen
	 */
	protected void resetOffScreen() {
		int sW = scaleCtrl.getScreenWidth();
		int sH = scaleCtrl.getScreenHeight();
		offScreen.resetScreen(sW, sH);
		addOnScreen.resetScreen(sW, sH);
	}

	/**
	 * Re-draw/add on shapes on their addOnScreen
	 */
	protected void drawAddOnScreen() {
		AddOnShape shape = null;
		Iterator it = addOnShapes.iterator();
		while (it.hasNext()) {
			shape = (AddOnShape) it.next();
			if (!shape.isVisible())
				continue;
			shape.draw(this, addOnScreen.getGraphic());
		}
		shape = null;
		it = null;
	}

	/**
	 * Render all layers, their labels and the add-on shapes to the off-screen images
	 */
	public void drawOffScreen() {
		final int layerSize = mapLayers.size();

		resetOffScreen();

		LiteList candidateLablers = new LiteList(layerSize);

		// drawCancelled is checked before each layer and after each rendered layer, so a newer
		// request stops this pass between layers.
		for (int i = 0; i < layerSize; i++) {
			// time consuming
			if (drawCancelled)
				return;

			// The layer whose name equals the back map's visible layer name is skipped here, since
			// the back map service paints it separately.
			MapLayer layer = (MapLayer) mapLayers.get(i);

			// skip background layer....
			if (backMapService == null
					|| !backMapService.getVisibleLayerName().equals(
							layer.getLayerInfo().getLayerName())) {
				// Clip Pre-set clip bounds, if has
				Envelope envelope = layer.getLayerInfo().getClipBounds();
				// The layer's clip bounds are cut to the screen rectangle. The clip is reset after
				// the layer is rendered.
				if (envelope != null && !envelope.isNull()) {
					final Rectangle rect = ScaleCtrl.toScreen(envelope,
							getScaleCtrl()).intersection(
							new Rectangle(0, 0, offScreen.width(),offScreen.height()));
					offScreen.setClip(rect);
				}

				// time consuming
				if (layer.renderLayer(offScreen)) {
					// Only layers that report having rendered get labels. Labels are drawn after
					// every layer so they sit above all geometry.
					candidateLablers.add(layer);
					if (drawCancelled)
						return;
				}

				offScreen.resetClip();
				envelope = null;
				// With autoRefresh on, the panel repaints after each drawable layer so the map
				// fills in gradually.
				if (autoRefresh && layer.canDrawLayer()) {
					repaint();
				}
			}
		}

		// Draw All labels at last
		drawLabels(offScreen.getGraphic(), candidateLablers);
		candidateLablers = null;

		// Draw OffScreen indicators...
		drawAddOnScreen();

		// paint for all changed.
		repaint();

		// Reached only when the pass was not cancelled. The extent is cloned so listeners cannot
		// change the live world extent.
		fireMapEvent(new MapEvent(this, scaleCtrl.getWorldExtent().clone(),
				"RenderMapFinished"));
		System.gc();
	}

	/**
	 * Draw texts/labels of all layer from top-layer to bottom-layer
	 * 
	 * @param g memory image
	 * @param candidateLablers layer in the candiateLabelers will be drawn labels.
	 */
	protected void drawLabels(Graphics2D g, LiteList candidateLablers) {
		long beginTime = System.currentTimeMillis();
		
		final int lyrSize = candidateLablers.size();
		final int lastIndex = lyrSize - 1;
		if (labelCollisionMode == LabelManager.COLLISION_BY_MAP) {
			LiteList collisionedList = new LiteList();
			// Labels are drawn from the last layer in the list back to the first. In mode 301
			// every layer receives the same list, filled in that order; in mode 302 null is
			// passed.
			for (int i = lastIndex; i >= 0; i--) {
				MapLayer layer = (MapLayer) candidateLablers.get(i);
				Envelope envelope = layer.getLayerInfo().getClipBounds();
				if (envelope != null && !envelope.isNull()) {
					final Rectangle rect = ScaleCtrl.toScreen(envelope,
							getScaleCtrl()).intersection(
							new Rectangle(0, 0, offScreen.width(), offScreen.height()));
					g.setClip(rect);
				}
				layer.renderLabel(g, collisionedList);
				// reset clip
				g.setClip(null);
				layer = null;

				if (drawCancelled)
					break;
			}
		} else {
			for (int i = lastIndex; i >= 0; i--) {
				MapLayer layer = (MapLayer) candidateLablers.get(i);
				Envelope envelope = layer.getLayerInfo().getClipBounds();
				if (envelope != null && !envelope.isNull()) {
					final Rectangle rect = ScaleCtrl.toScreen(envelope,
							getScaleCtrl()).intersection(
							new Rectangle(0, 0, offScreen.width(), offScreen.height()));
					g.setClip(rect);
				}
				layer.renderLabel(g, null);
				// reset clip
				g.setClip(null);
				layer = null;

				if (drawCancelled)
					break;
			}
		}
		Debug.debug("DrawLabel: "
				+ (System.currentTimeMillis() - beginTime) + "(ms)");
	}

	/**
	 * override it to avoid erasing old map
	 */
	@Override
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * paint whatever.....
	 */
	@Override
	public void paint(Graphics gr) {
		if (gr == null) return;
		super.paint(gr);

		// Each pass gets its own Graphics copy so composite and clip changes do not leak. Tool
		// feedback, north sign and scale bar are drawn last, on top.
		paintLayer((Graphics2D) gr.create());

		paintAddOnShape((Graphics2D) gr.create());

		paintViewScreen(gr);
	}

	/**
	 * Paint all screen layer (back map, geometry layer, and search layers )
	 * 
	 * @param g2d Graphics2D
	 */
	public void paintLayer(Graphics2D g2d) {
		final int width = getWidth();
		final int height = getHeight();
		
		g2d.setBackground(getBackground());
		// Both clears and fills with the background colour before any image is drawn.
		g2d.clearRect ( 0, 0, width, height);
		g2d.setColor(getBackground());
		g2d.fillRect(0, 0, width, height);

		if (backMapService != null) {
			if (backMapService.snapshot != null) {
				// paint Snapshot
				int sn_w = backMapService.snapshot.getWidth();
				int sn_h = backMapService.snapshot.getHeight();
				int w = sn_w / 2;
				int h = sn_h / 2;
				IntExtent ie = backMapService.snapshotExtent;
				if (ie != null) {
					// w + w is the snapshot width rounded down to even, so a width of 513 gives
					// 512. The snapshot is stretched into the extent stored for it.
					g2d.drawImage(backMapService.snapshot, ie.x1, ie.y1, ie.x2,
							ie.y2, 0, 0, w + w, h + h, null);
				}
			}
			if (backMapService.ready && backMapService.offScreen != null) {
				// paint step-to-step....
				float alpha = backMapService.fadeProgress;
				BufferedImage image = backMapService.offScreen.getImage();
				if (image != null) {
					int w = image.getWidth();
					int h = image.getHeight();
					int mw = w / 2;
					int mh = h / 2;
					Composite comp = g2d.getComposite();
					// AlphaComposite.getInstance rejects alpha outside 0..1, so a progress value
					// above 1 is clamped here. fadeProgress must not be negative.
					if (alpha >= 1.0f) {
						g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
					} else {
						g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
					}
					// Copies a panel-sized window from the centre of the image. With a 1200 by 900
					// image and an 800 by 600 panel the source is x 200..1000, y 150..750. When
					// image and panel sizes match, the whole image is drawn.
					g2d.drawImage(image, 0,0, width, height,
							(mw - width / 2),
							(mh - height / 2),
							(mw + width / 2), 
							(mh + height / 2), null);
					// Restores the previous composite so the vector image drawn next is not faded
					// with the back map.
					g2d.setComposite(comp);
				}
			}
		}

		// Draw Vector layers
		if (offScreen != null && offScreen.getImage() != null) {
			BufferedImage image = offScreen.getImage();
			int w = image.getWidth();
			int h = image.getHeight();
			int mw = w / 2;
			int mh = h / 2;
			g2d.drawImage(image, 0, 0, width, height, (mw - width / 2),
					(mh - height / 2), (mw + width / 2), (mh + height / 2),
					null);
		}
		// Searched geometries are drawn last, above the vector image.
		if (searchedLayer != null) {
			searchedLayer.drawLayer(g2d);
		}
	}

	/**
	 * paint added-on shapes....
	 * 
	 * @param g2d Graphics2D
	 */
	public void paintAddOnShape(Graphics2D g2d) {
		BufferedImage image = addOnScreen.getImage();
		if (image == null) return;
		final int width = getWidth();
		final int height = getHeight();
		
		int w = image.getWidth();
		int h = image.getHeight();
		int mw = w / 2;
		int mh = h / 2;
		g2d.drawImage(image, 0, 0, width, height, (mw - width / 2),
				(mh - height / 2), (mw + width / 2), (mh + height / 2), this);
		g2d.dispose();
	}

	/**
	 * Paint rubber band or zoom image
	 * @param g Graphics
	 */
	protected void paintViewScreen(Graphics g) {
		if (mapTool != null) {
			Graphics2D p_g = (Graphics2D) g.create();
			mapTool.drawMapToolEvent(p_g);
			p_g.dispose();
			p_g = null;
		}
		// Draw North Sign
		drawNorthSign(g);
		drawScaleBar(g); // scale
	}

	// -----------------------------------------------
	// Mouse operations
	// -----------------------------------------------
	public void mousePanningTo() {
		// Panning only moves the back map tiles; vector data is not reloaded.
		dispatchBackMapAction(30);
	}

	/**
	 * Move the map extent centered on the given world point
	 */
	public void mouseMoveTo(double x, double y) {
		// move extent
		moveExtent(x, y);
	}

	/**
	 * Move the map to the given extent
	 */
	public void mouseZoomTo(Envelope env) {
		moveExtent(env);
	}

	////////////////////
	// End of MapMouseOperation...
	/////////////////////

	/**
	 * Dispatch an action to the back map service
	 */
	private void dispatchBackMapAction(int actApp) {
		if (backMapService == null)
			return;
		// Code 10 resets tiles after an extent change, 30 pans, and 40 reloads. Other codes do
		// nothing.
		switch (actApp) {
		case 10:
			// reset for extent-change event
			backMapService.resetTiles();
			break;
		case 30:
			// reset per pan
			backMapService.pan();
			break;
		case 40:
			backMapService.reloadTiles();
		}

	}

	/**
	 * clear searched value(geometry) for all layers
	 */
	protected void clearSearchedValue() {
		int size = mapLayers.size();
		MapLayer lyr = null;
		for (int i = 0; i < size; i++) {
			lyr = (MapLayer) mapLayers.get(i);
			lyr.clearSearchedValue();
		}
		lyr = null;
	}
	
	/**
	 * public, clear selected value
	 */
	public void clearSelectedValue() {
		int sz = mapLayers.size();
		MapLayer lyr = null;
		for (int ii = 0; ii < sz; ii++) {
			lyr = (MapLayer) mapLayers.get(ii);
			lyr.clearSelectedValue();
		}
		lyr = null;
	}

	// -----------------------------------------------
	// MAP methods for moving/zoom/zoomIn/zoomOut,search,etc
	// -----------------------------------------------
	public void clearScreen() {
		// Empties the searched layer, then clears searched and selected values in every layer.
		prepareSearchedLayer();
		int size = mapLayers.size();
		for (int i = 0; i < size; i++) {
			MapLayer ml = (MapLayer) mapLayers.get(i);
			ml.clearSearchedValue();
			ml.clearSelectedValue();
		}
	}

	/**
	 * Refresh(reload data and re-draw) current map view
	 */
	public void redrawScreen() {
		// Draws on the calling thread, unlike loadAndDrawScreen.
		drawOffScreen();
		dispatchBackMapAction(10);
	}

	/**
	 * Refresh(no reloading data but only re-draw) current addon screen...
	 */
	public void redrawAddOnScreen() {
		// Sized to the map image so indicators line up with the drawn layers.
		addOnScreen.resetScreen(offScreen.width(), offScreen.height());
		drawAddOnScreen();
		repaint();
	}

	/**
	 * resize screen
	 */
	public void resizeScreen(int w, int h) {
		// Ignored for non-positive sizes or before init has set a scale controller.
		if (w <= 0 || h <= 0 || this.scaleCtrl == null)
			return;

		this.scaleCtrl.setScreenSize(w, h);

		loadAndDrawScreen();
		dispatchBackMapAction(10);
	}

	/**
	 * reload and redraw the current extent
	 */
	public void resetExtent() {
		loadAndDrawScreen();
		dispatchBackMapAction(10);
	}

	// -------------------------------
	// Map Control
	// -------------------------------
	public void initExtent() {
		// A clone is passed so later changes to the world extent leave the stored initial extent
		// untouched.
		scaleCtrl.extent(scaleCtrl.getInitExtent().clone());
		loadAndDrawScreen();
		dispatchBackMapAction(10);
		// save view for undo/redo
		history.add(scaleCtrl.getWorldExtent().clone());
	}

	public void fullExtent() {
		scaleCtrl.extent(scaleCtrl.getFullExtent().clone());
		loadAndDrawScreen();
		dispatchBackMapAction(10);
		// save view for undo/redo
		history.add(scaleCtrl.getWorldExtent().clone());
	}

	public void moveExtent(Envelope envelope) {
		scaleCtrl.extent(envelope);

		loadAndDrawScreen();
		// Tiles are not reset while panning, since mousePanningTo sends the pan action. With no
		// tool set, tiles are not reset at all. History records the extent after the draw is
		// started.
		if (mapTool != null && !mapTool.isPanning()) {
			dispatchBackMapAction(10);
		}

		// save view for undo/redo
		history.add(scaleCtrl.getWorldExtent().clone());
	}

	/**
	 * @param worldX move world x to screen center
	 * @param worldY move world y to screen center
	 */
	public void moveExtent(double worldX, double worldY) {
		Envelope env = scaleCtrl.getWorldExtent();
		// Keeps the current size. A 0..100 by 0..50 extent moved to (10, 10) becomes -40..60 by
		// -15..35.
		double deltaX = (env.maxx - env.minx) * 0.5;
		double deltaY = (env.maxy - env.miny) * 0.5;
		env.reset(worldX - deltaX, worldY - deltaY,
				worldX + deltaX, worldY + deltaY);
		moveExtent(env);
	}

	/**
	 * @param pixel move extent centred on old center by pixel distance
	 */
	public void moveExtent(int pixel) {
		Envelope old_env = scaleCtrl.getWorldExtent();
		// The pixel distance becomes a scale factor, and the extent is scaled around its old
		// centre.
		double ratio = scaleCtrl.toScreenScaleFactor(pixel);
		moveExtent(scaleCtrl.scaledExtent(old_env, ratio));
	}

	/**
	 * @param pixel Moving to the new extent centered on (worldX, worldY) by specified distance.
	 */
	public void moveExtent(double worldX, double worldY, int pixel) {
		Envelope old_env = scaleCtrl.getWorldExtent();
		double ratio = scaleCtrl.toScreenScaleFactor(pixel);
		Envelope new_env = scaleCtrl.scaledExtent(old_env, ratio);

		// Scales as above, then re-centres the scaled extent on the given point.
		double deltaX = (new_env.maxx - new_env.minx) * 0.5;
		double deltaY = (new_env.maxy - new_env.miny) * 0.5;
		new_env.reset(worldX - deltaX, worldY - deltaY,
				worldX + deltaX, worldY + deltaY);

		moveExtent(new_env);
	}

	/**
	 * @return navigate to previous view extent
	 */
	public boolean prevExtent() {
		if (history.hasPrev()) {
			// Moving through history does not add entries to it.
			scaleCtrl.extent(history.prev());
			loadAndDrawScreen();
			dispatchBackMapAction(10);
			return true;
		}
		return false;
	}

	/**
	 * @return navigate to next view extent.
	 */
	public boolean nextExtent() {
		if (history.hasNext()) {
			scaleCtrl.extent(history.next());
			loadAndDrawScreen();
			dispatchBackMapAction(10);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param layerName which layer to search
	 * @param keyString key to search
	 * @return true if searched successfully
	 */
	public boolean search(String layerName, String keyString) {
		return search(layerName, new String[] { keyString });
	}

	/**
	 * @param layerName which layer to search
	 * @param keyStrings keys toSearch
	 * @return true if searched successfully
	 */
	public boolean search(String layerName, String[] keyStrings) {
		prepareSearchedLayer();
		MapLayer layer = getLayer(layerName);
		if (layer == null) return false;
		layer.setSearchedValue(keyStrings);
		return true;
	}

	/**
	 * searchAndMove
	 * 
	 * @param layerName name of layer
	 * @param where clause to search and moving
	 * @return true if move map extent
	 */
	public boolean searchAndMoveWhere(String layerName, String where) {
		if (getLayer(layerName) == null || StrUtil.isEmpty(where))
			return false;
		Envelope envelope = findExtent(layerName, where);
		if (envelope == null) return false;
		moveExtent(envelope);
		return true;
	}

	/**
	 * searchAndMove
	 * 
	 * @param layerName name of layer
	 * @param where clause to search and moving
	 * @param zoomOutToView moving to view by specified dZoom pixel
	 * @return true if move map extent
	 */
	public boolean searchAndMoveWhere(String layerName, String where,
			int zoomOutToView) {
		if (getLayer(layerName) == null || StrUtil.isEmpty(where))
			return false;
		Envelope envelope = findExtent(layerName, where);
		if (envelope == null)
			return false;
		// The extent is set without drawing. moveExtent(int) then scales from it and draws once,
		// so only the scaled extent enters history.
		scaleCtrl.extent(envelope);
		moveExtent(zoomOutToView);
		return true;
	}

	/**
	 * @param layerName name of layer
	 * @param keyString key to search and moving
	 * @return true if move map extent
	 */
	public boolean searchAndMove(String layerName, String keyString) {
		return searchAndMove(layerName, new String[] { keyString });
	}

	/**
	 * @param layerName name of layer
	 * @param keyStrings keys to search and moving
	 * @return true if move map extent
	 */
	public boolean searchAndMove(String layerName,String keyStrings[]) {
		MapLayer layer = getLayer(layerName);
		if (layer == null || keyStrings == null || keyStrings.length == 0)
			return false;

		LayerInfo layerInfo = layer.getLayerInfo();
		StringBuilder searchClause = new StringBuilder(100);
		searchClause.append(layerInfo.getKeyColumn());
		// With key column ID, keys a and b give "ID in ('a','b');" and a single key a gives "ID
		// ='a'".
		if (keyStrings.length != 1) {
			searchClause.append(" in (");

			// get keys to search
			searchClause.append("'").append(escapeSqlValue(keyStrings[0])).append("'");
			for (int i = 1; i < keyStrings.length; i++)
				searchClause.append(",'").append(escapeSqlValue(keyStrings[i])).append("'");
			searchClause.append(")");
		} else {
			searchClause.append(" ='").append(escapeSqlValue(keyStrings[0])).append("'");
		}
		Envelope envelope = findExtent(layerName, searchClause.toString());
		if (envelope == null) return false;
		moveExtent(envelope);
		return true;
	}

	/**
	 * searchAndMove
	 * 
	 * @param layerName name of layer
	 * @param keyString key to search and moving
	 * @param zoomOutToView moving to view by specified dZoom pixel
	 * @return true if move map extent
	 */
	public boolean searchAndMove(String layerName, String keyString,
			int zoomOutToView) {
		return searchAndMove(layerName, new String[] { keyString },
				zoomOutToView);
	}

	/**
	 * searchAndMove
	 * 
	 * @param layerName name of layer
	 * @param keyStrings keys to search and moving
	 * @param zoomOutToView moving to view by specified dZoom pixel
	 * @return true if move map extent
	 */
	public boolean searchAndMove(String layerName, String keyStrings[],
			int zoomOutToView) {
		MapLayer layer = getLayer(layerName);
		if (layer == null || keyStrings == null || keyStrings.length == 0)
			return false;
		LayerInfo layerInfo = layer.getLayerInfo();
		StringBuilder searchClause = new StringBuilder(100);
		searchClause.append(layerInfo.getKeyColumn());

		if (keyStrings.length != 1) { 
			searchClause.append(" in (");
			searchClause.append("'").append(escapeSqlValue(keyStrings[0])).append("'");
			for (int i = 1; i < keyStrings.length; i++)
				searchClause.append(",'").append(escapeSqlValue(keyStrings[i])).append("'");
			searchClause.append(")");
		} else { 
			searchClause.append(" ='").append(escapeSqlValue(keyStrings[0])).append("'");
		}
		Envelope envelope = findExtent(layerName, searchClause.toString());
		if (envelope == null)
			return false;
		scaleCtrl.extent(envelope);
		moveExtent(zoomOutToView);
		return true;
	}

	/**
	 * Double single quotes so a key value cannot end its SQL string literal
	 * 
	 * @param value key value, may be null
	 * @return escaped value, or null
	 */
	private static String escapeSqlValue(String value) {
		if (value == null)
			return null;
		// O'Brien becomes O''Brien.
		return value.replace("'", "''");
	}

	/**
	 * 
	 * @param layerName layer to search
	 * @param where clause
	 * @return searched geometry extent
	 */
	private Envelope findExtent(String layerName, String where) {
		prepareSearchedLayer();
		MapLayer layer = getLayer(layerName);
		if (layer == null || StrUtil.isEmpty(where))
			return null;

		LayerInfo info = layer.getLayerInfo();
		XColumn columns[] = info.getExtentColumns();

		// searched where
		ReqSelect req = new ReqSelect(info.getNodeName());

		// columns
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].isGeom()) {
				// The geometry column is cloned before it is renamed so the layer's own column
				// keeps its plain name. ST_AsBinary makes the database return the geometry as
				// well-known binary. Non-geometry columns are shared with the layer info, not
				// copied.
				XColumn column = columns[i].clone();
				column.setName("ST_AsBinary(" + column.getName() + ")");
				req.addColumn(column);
			} else {
				// copy pointer only
				req.addColumn(columns[i]);
			}
		}

		req.setTargetName(info.getDataset());
		req.setCRS(info.getCrsName());
		req.setUser(info.getUserName());

		// where clause
		String wsql = info.getExtentClause();
		if (StrUtil.isEmpty(wsql)) {
			wsql = where;
		} else {
			// The caller's clause comes first and the layer's extent clause is joined after it
			// with " and ".
			StringBuilder sb = new StringBuilder(where);
			sb.append(" and ").append(wsql);
			wsql = sb.toString();
		}
		req.setClause(wsql);
		loadSearchedLayer(layer, req);

		// An empty result gives null and the map does not move. This includes a failed query,
		// because loadSearchedLayer clears the searched layer on error.
		if (searchedLayer.isEmpty())
			return null;

		Envelope envelope = searchedLayer.getEnvelope();
		// The extent is only adjusted for exactly one hit. Several hits keep their combined
		// envelope.
		if (searchedLayer.size() == 1) {
			switch (info.getLayerType()) {
			case LayerInfo.LAYER_POINT: {
				// Integer division of the scale range: with a max scale of 20000 and a min scale
				// of 1000 the pixel distance is 4750. A single hit of this layer type gets an
				// extent the size of the current view scaled by that distance and centred on the
				// hit, not the hit's own envelope.
				int pixel = (info.getLayerMaxScale() - info.getLayerMinScale()) / 4;
				Envelope old_env = scaleCtrl.getWorldExtent();
				double ratio = scaleCtrl.toScreenScaleFactor(pixel);
				Envelope scaled_env = scaleCtrl.scaledExtent(old_env, ratio);

				double deltaX = (scaled_env.maxx - scaled_env.minx) * 0.5;
				double deltaY = (scaled_env.maxy - scaled_env.miny) * 0.5;
				double xx = envelope.center().x;
				double yy = envelope.center().y;
				envelope.reset(xx - deltaX, yy - deltaY, xx + deltaX, yy + deltaY);
				old_env = null;
			}
				break;

			// polygons: center the extent on the polygon's centre
			case LayerInfo.LAYER_POLYGON:
				centerEnvelopeOn((XPolygon) searchedLayer.getGeometry(0), envelope);
				break;

			case LayerInfo.LAYER_MULTIPOLYGON: {
				centerEnvelopeOn(
						((XMultiPolygon) searchedLayer.getGeometry(0))
								.getWidest(), envelope);
			}
				break;
			}
		}
		
		// increase a little square
		double deltaX = Math.max(Math.abs(envelope.maxx - envelope.minx),
					Math.abs(envelope.maxy - envelope.miny)) * 0.5;
		// Pads every side by half the longer side, so a 100 by 40 envelope becomes 200 by 140. A
		// zero-sized envelope from a single point stays a point.
		envelope.reset(
			envelope.minx - deltaX, 
			envelope.miny - deltaX, 
			envelope.maxx + deltaX, 
			envelope.maxy + deltaX);
		return envelope;
	}

	/**
	 * center the polygon on center of envelope
	 * 
	 * @param polygon xpolygon to zoom and center
	 * @param env envelope
	 */
	private static void centerEnvelopeOn(XPolygon polygon, Envelope env) {
		Coordinate center = Utility.getCentre(polygon);
		// move envelope
		// increase a little square
		double deltaX = Math.max(Math.abs(env.maxx - env.minx),
				Math.abs(env.maxy - env.miny)) * 0.5;
		// Builds a square whose side is the longer side of env, centred on the polygon centre
		// instead of the envelope centre. A 10 by 4 envelope becomes 10 by 10, and findExtent then
		// pads it again.
		env.reset(
			center.x - deltaX, 
			center.y - deltaX, 
			center.x + deltaX, 
			center.y + deltaX);
	}

	/**
	 * prepareSearchedLayer, state setup.
	 */
	private void prepareSearchedLayer() {
		if (searchedLayer != null) {
			searchedLayer.clear();
			// An existing searched layer is emptied and reset to OUTSIDE_SCALE rather than recreated.
			searchedLayer.setDrawMode(TempMapLayer.OUTSIDE_SCALE);
		} else {
			searchedLayer = new TempMapLayer(
					scaleCtrl, TempMapLayer.OUTSIDE_SCALE);
		}
	}

	/**
	 * load current searched geometry
	 * 
	 * @param layer map layer
	 * @param reqSelect request select
	 */
	private void loadSearchedLayer(MapLayer layer, ReqSelect reqSelect) {
		LayerInfo info = layer.getLayerInfo();

		prepareSearchedLayer();
		searchedLayer.init(
			info.getSearchedStyle(), 
			info.getLayerMinScale(),
			info.getLayerMaxScale());

		DataInput dataInput = new DataInput();
		Connector conn = info.getConnector();

		ExBufferManager mgr = ExBufferManager.getManager();
		ExByteBuffer bb = mgr.getByteBuffer();
		ArrayList keys = new ArrayList(50);
		try {
			conn.open();
			conn.execute(reqSelect, dataInput, bb);
			dataInput.readHeader();
			int status = dataInput.getStatus();
			// Rows are read only when the header status is STATUS_OK. Any other status leaves the
			// searched layer empty and still hands the layer an empty key list.
			if (status == DataInput.STATUS_OK) {
				while (dataInput.readMore()) {
					XGeometry geom = FeatureLayer.readGeometry(info.getExtentColumns(), dataInput);
					if (geom == null)
						continue;
					geom.setScaleCtrl(scaleCtrl);
					searchedLayer.addGeometry(geom);
					// One key per added geometry, in the same order as the searched layer.
					// Geometries read as null add neither.
					keys.add(geom.get(info.getKeyColumn()).toString());
					geom = null;
				}
			}
			// semantic effect, set key so as to display in map panel....
			layer.setSearchedValue((String[]) keys.toArray(new String[keys.size()]));
		} catch (Exception e) {
			// Errors are not thrown. The partial result is discarded, and the stack trace,
			// prefixed by the layer name, is sent as an "ErrorMessage" map event.
			searchedLayer.clear();
			StringBuilder sbf = new StringBuilder(400);
			sbf.append(info.getLayerName()).append(" >> ");
			sbf.append(IOUtil.getStackTrace(e));
			fireMapEvent(new MapEvent(this, sbf.toString(), "ErrorMessage"));
		} finally {
			// The byte buffer goes back to the shared manager, and the connection, input and
			// request are closed, whether or not the read succeeded.
			mgr.putByteBuffer(bb);
			IOUtil.close(conn, dataInput, reqSelect);
		}
	}

	/**
	 * @param composite true for an image with an alpha channel
	 * @return take map view draw as a image map
	 */
	public BufferedImage getMapImage(boolean composite) {
		final int imgType = composite ? 
				BufferedImage.TYPE_INT_ARGB : 
				BufferedImage.TYPE_INT_RGB;
		BufferedImage image = new BufferedImage(
				getWidth(), getHeight(), imgType);
		Graphics2D g2d = (Graphics2D) image.getGraphics();
		g2d.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		// print renders this panel, with its layers and overlays, into the image.
		print(g2d);
		return image;
	}

	/**
	 * @param g Graphics
	 */
	protected void drawScaleBar(Graphics g) {
		if (!scaleBarVisible)
			return;

		Graphics2D g2 = (Graphics2D) g.create();
		// Pixels per centimetre, rounded: 37.8 gives 38. That yields an outlined block at x 10..48
		// and a filled block at x 48..86, 20 pixels above the bottom edge. The scale text sits at
		// the end of the first block.
		int pixel = (int) Math.round(scaleCtrl.getPixelsPerCentiMeter());
		int y = getHeight() - 20;
		g2.setColor(Color.black);
		g2.drawString("0", 10, y - 2);
		g2.drawString(scaleCtrl.getMapScaleString(), pixel + 10, y - 2);

		// left scale paint
		g2.draw(new Rectangle2D.Double(10, y, pixel, 10));
		Rectangle2D.Double block =
			new Rectangle2D.Double((pixel + 10), y, pixel, 10);
		g2.fill(block);
		g2.draw(block);
		g2.dispose();
	}

	/**
	 * draw north sign, or the north sign image if one is set
	 * 
	 * @param graphics Graphics to draw screen
	 */
	protected void drawNorthSign(Graphics graphics) {
		if (!northSignVisible)
			return;

		Graphics2D g2 = (Graphics2D) graphics.create();
		if (northSignImage == null) {
			g2.setColor(Color.BLACK);
			g2.setStroke(new BasicStroke(1.0f));
			g2.drawLine(30, 40, 50, 40); // baseline
			g2.drawLine(40, 20, 40, 60); // vertical line
			g2.drawLine(30, 40, 40, 20); // diagonal
			g2.drawString("N", 40 - g2.getFontMetrics().stringWidth("N") / 2,
					20);
		} else {
			// The image is centred on (40, 40), where the drawn sign is centred.
			// Image.getWidth(null) returns -1 while the image is still loading.
			g2.drawImage(
					northSignImage,
					40 - northSignImage.getWidth(null) / 2,
					40 - northSignImage.getHeight(null) / 2,
					null);
		}
		g2.dispose();
	}
} // End of MapView
