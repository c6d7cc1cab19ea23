/*
 * Drives tile display for the first visible open-map layer, using a tile grid, a pool of MapTile
 * tasks, a shared off-screen image and a cache of reusable tiles. There are three entry points,
 * resetTiles, pan and reloadTiles. Each re-resolves the active layer, stops the running timer,
 * clears queued tasks and deactivates the current tiles. Each then submits tiles and starts a
 * Swing timer whose listener finishes the refresh. The listeners and tiles read and write this
 * object's package fields directly, so these fields are state shared across threads.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.view.tool.IntExtent;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.Timer;

/*
 * Composite Class of Open Map Servers Manager
 * Layer Container of Maps
 */
final class OpenMapTileManager {
    /**
     * Holds OpenMapLayer entries; the first visible one supplies openMap and layerInfo.
     */
    private ArrayList layers;
    /**
     * Current tile grid, indexed [column][row]; resetTiles rebuilds it and loadTiles reallocates
     * it when its size changes.
     */
    private MapTile[][] tiles;

    volatile OpenMap openMap;
    volatile OpenMapLayerInfo layerInfo;

    /**
     * Copy of the off-screen image taken before a refresh, with the area it covers; the timer
     * listeners clear both when the refresh ends.
     */
    IntExtent snapshotExtent;
    BufferedImage snapshot;

    ThreadPoolExecutor executor;

    /**
     * FadeAnimationListener raises this from 0 to 1 after resetTiles, while pan and reloadTiles
     * set it straight to 1.
     */
    float fadeProgress;
    /**
     * Set when the provider and application base or ellipsoid differ; MapTile then warps every
     * tile with PerspectiveFilter.
     */
    boolean reprojecting;

    /**
     * Holds tiles parked by pan, keyed by column/row/level; it is created on the first pan.
     */
    private ConcurrentHashMap tileCache;

    final MapView mapView;
    OffScreen offScreen;
    /**
     * Each entry point stops and drops the previous timer before starting its own, so only one
     * listener drives a refresh at a time.
     */
    Timer refreshTimer;
    /**
     * True only when a visible layer exists and the current scale lies within its range.
     */
    boolean ready;

    public OpenMapTileManager(MapView mapView) {
        this.mapView = mapView;
        this.openMap = null;
        this.layerInfo = null;
        this.tiles = null;
        this.refreshTimer = null;

        this.fadeProgress = 0.0F;
        this.reprojecting = false;

        this.tileCache = null;

        this.ready = false;
        this.snapshot = null;
        this.snapshotExtent = null;

        layers = new ArrayList(5);

        // Ten core threads run first, then up to 64 tasks queue, then up to 5 extra threads start;
        // with 79 tasks held, the 80th submission blocks the caller in BlockingRejectHandler until
        // the queue has room.
        executor = new ThreadPoolExecutor(10, 15, 5L, TimeUnit.SECONDS, new ArrayBlockingQueue(64),new BlockingRejectHandler());

        offScreen = new OffScreen();
    }

    final void clearLayers() {
        openMap = null;
        layerInfo = null;
        layers.clear();
    }

    /**
     * Returns the first visible layer's name, or "" when none is visible; MapLayersLoader compares
     * this with each layer name.
     */
    final String getVisibleLayerName() {
        for(Object next : layers) {
            OpenMapLayer layer = (OpenMapLayer)next;
            if(layer.getLayerInfo().isLayerVisible()) {
                return layer.layerInfo.getLayerName();
            }
        }

        return "";
    }

    final void clearLayerList() {
        if(layers != null) layers.clear();
    }

    final void addLayer(OpenMapLayer layer) {
        layers.add(layer);
    }

    private void resolveActiveLayer() {
        openMap = null;
        layerInfo = null;
        ready = false;

        // The first visible layer in insertion order wins.
        for(Object next : layers) {
            OpenMapLayer layer = (OpenMapLayer)next;
            if(layer.getLayerInfo().isLayerVisible()) {
                openMap = layer.getOpenMapProvider();
                layerInfo = (OpenMapLayerInfo)layer.getLayerInfo();
                break;
            }
        }

        // With no visible layer, the off-screen image is reset to the screen size and its copy
        // becomes the snapshot.
        if (openMap == null || layerInfo == null) {
            ready = false;
            offScreen.resetScreen(mapView.scaleCtrl.getScreenWidth(), mapView.scaleCtrl.getScreenHeight());
            snapshot = offScreen.copy();
            return;
        }

        int currentScale = mapView.scaleCtrl.getMapScaleFactor();
        // Outside the layer's scale range nothing loads; with a range of 1000 to 50000, a scale of
        // 80000 leaves ready false.
        if (!layerInfo.isLayerVisible() || currentScale < layerInfo.getLayerMinScale() || currentScale > layerInfo.getLayerMaxScale()) {
            ready = false;
            return;
        }

        reprojecting = !openMap.baseBase.equals(openMap.appBase) || !openMap.baseEllipsoid.equals(openMap.appEllipsoid);
        ready = true;
    }

    public final void pan() {
        resolveActiveLayer();
        // pan needs a grid built earlier by resetTiles and never builds one from nothing.
        if ((tiles == null) || (!ready) || (openMap == null)) return;

        if (refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer = null;
        }

        // Queued tasks are dropped, and tasks already running see active false and skip drawing.
        if (executor != null) executor.getQueue().clear();

        if (tiles != null) {
            int maxRow = tiles[0].length;
            int maxCol = tiles.length;

            if (tileCache == null) {
                // Capacity is four times the grid size; a 5x4 grid gives 80.
                tileCache = new ConcurrentHashMap(maxCol * maxRow << 2);
            }
            for (int currentRow = 0; currentRow < maxRow; currentRow++) {
                for (int currentCol = 0; currentCol < maxCol; currentCol++) {
                    // Every tile is deactivated, taken out of the pool and parked under its
                    // column/row/level key, so loadTiles can reuse its downloaded image.
                    if (tiles[currentCol][currentRow] != null) {
                        tiles[currentCol][currentRow].priority = -1;
                        tiles[currentCol][currentRow].active = false;
                        executor.remove(tiles[currentCol][currentRow]);

                        tileCache.put(tiles[currentCol][currentRow].toString(), tiles[currentCol][currentRow]);
                    }
                }
            }
        }

        Envelope extent = mapView.scaleCtrl.getWorldExtent().clone();

        // The new centre is shifted by a clone of the view's ScaleCtrl, which the tiles then use.
        // Dragging 50 px right at 2 map units per pixel subtracts 100 from the centre X, so the
        // map follows the cursor.
        ScaleCtrl sc = mapView.scaleCtrl.clone();
        double centerX = sc.getMapCenterX() - (sc.toWorldX(mapView.mapTool.getEndX()) - sc.toWorldX(mapView.mapTool.getStartX()));
        double centerY = sc.getMapCenterY() - (sc.toWorldY(mapView.mapTool.getEndY()) - sc.toWorldY(mapView.mapTool.getStartY()));

        loadTiles(centerX, centerY, sc);
    }

    public final void reloadTiles() {
        // The whole off-screen image is snapshotted here, while resetTiles may limit the snapshot
        // to the tool's temporary extent.
        if (offScreen != null) {
            snapshot = offScreen.copy();
            snapshotExtent = new IntExtent(0, 0, offScreen.width(), offScreen.height());
        }

        resolveActiveLayer();
        if ((tiles == null) || (!ready) || (openMap == null)) return;

        if (refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer = null;
        }

        if (executor != null) executor.getQueue().clear();

        int maxRow = tiles[0].length;
        int maxCol = tiles.length;

        // All tiles are deactivated and removed before any is resubmitted.
        for (int currentRow = 0; currentRow < maxRow; currentRow++) {
            for (int currentCol = 0; currentCol < maxCol; currentCol++) {
                if (tiles[currentCol][currentRow] != null) {
                    tiles[currentCol][currentRow].priority = -1;
                    tiles[currentCol][currentRow].active = false;
                    executor.remove(tiles[currentCol][currentRow]);
                }
            }
        }

        // Every tile is resubmitted at priority 10 with its current scaleCtrl; RefreshDoneListener
        // repaints on each tick in place of per-tile repaints.
        for (int currentRow = 0; currentRow < maxRow; currentRow++) {
            for (int currentCol = 0; currentCol < maxCol; currentCol++) {
                if (tiles[currentCol][currentRow] != null) {
                    tiles[currentCol][currentRow].active = true;
                    tiles[currentCol][currentRow].priority = 10;
                    executor.execute(tiles[currentCol][currentRow]);
                }
            }
        }

        long startTime = System.currentTimeMillis();

        fadeProgress = 1.0F;
        if (refreshTimer == null) {
            refreshTimer = new Timer(1, new RefreshDoneListener(this, startTime));
            refreshTimer.start();
        } else {
            refreshTimer.setInitialDelay(1);
            refreshTimer.restart();
        }
    }

    private void loadTiles(double centerX, double centerY, ScaleCtrl sc) {
        if (openMap == null) return;

        // The shifted clone is centred, and openMap.reset recomputes the grid origin and size for
        // its extent.
        sc.centerTo(centerX, centerY);
        Envelope extent = sc.getWorldExtent();

        openMap.reset(sc.getScreenWidth(), sc.getScreenHeight(), extent);

        int maxRow = openMap.getRows();
        int maxCol = openMap.getCols();
        int mapLevel = openMap.getMapLevel();
        int startCol = openMap.getStartCol();
        int startRow = openMap.getStartRow();

        // Cached tiles survive only at the current level and within one grid size around it; with
        // startCol 100 and 4 columns, columns 96 to 108 are kept.
        int cStartCol = startCol - maxCol;
        int cStartRow = startRow - maxRow;
        int cEndCol = startCol + maxCol + maxCol;
        int cEndRow = startRow + maxRow + maxRow;

        Iterator it = tileCache.values().iterator();
        while (it.hasNext()) {
            MapTile tile = (MapTile)it.next();
            if ((tile.level != mapLevel) || (tile.column < cStartCol) || (tile.column > cEndCol) || (tile.row < cStartRow) || (tile.row > cEndRow)) {
                tileCache.remove(tile.toString());
            }
        }

        // The grid is reallocated only when its row or column count changes.
        if ((tiles == null) || (maxRow != tiles[0].length) || (maxCol != tiles.length)) {
            tiles = new MapTile[maxCol][maxRow];
        }

        fadeProgress = 1.0F;

        String cacheKey=null;
        for (int currentRow = 0; currentRow < maxRow; currentRow++) {
            for (int currentCol = 0; currentCol < maxCol; currentCol++) {

                // Grid row r maps to tile row startRow - r, so rows count down while columns count
                // up; this key must match MapTile.toString.
                cacheKey = new StringBuilder().append(startCol + currentCol).append("/").append(startRow - currentRow).append("/").append(mapLevel).toString();
                if ((tiles[currentCol][currentRow] = (MapTile)tileCache.get(cacheKey)) != null) {
                    tiles[currentCol][currentRow].scaleCtrl = sc;
                    tiles[currentCol][currentRow].active = true;
                } else {
                    tiles[currentCol][currentRow] = new MapTile(this, startCol + currentCol, startRow - currentRow, mapLevel, sc);
                }
                // Priority 20 lets each tile repaint its own rectangle as soon as it is drawn.
                tiles[currentCol][currentRow].priority = 20;
                executor.execute(tiles[currentCol][currentRow]);
            }
        }

        long startTime = System.currentTimeMillis();

        fadeProgress = 1.0F;
        if (refreshTimer == null) {
            // TileReloadListener waits for the pool to settle and then calls reloadTiles.
            refreshTimer = new Timer(1, new TileReloadListener(this, startTime));
            refreshTimer.start();
        } else {
            refreshTimer.setInitialDelay(1);
            refreshTimer.restart();
        }
    }

    public final void resetTiles() {
        // The snapshot covers the tool's temporary extent when one is set, and the full off-screen
        // image otherwise.
        if ((offScreen != null) && (mapView.mapTool != null)) {
            snapshot = offScreen.copy();
            snapshotExtent = mapView.mapTool.getTmpExtent();
            if (snapshotExtent == null) {
                snapshotExtent = new IntExtent(0, 0, offScreen.width(), offScreen.height());
            }
        }

        resolveActiveLayer();
        if ((!ready) || (openMap == null)) return;

        if (refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer = null;
        }

        if (executor != null) executor.getQueue().clear();

        int maxRow;
        int maxCol;
        if (tiles != null) {
            maxRow = tiles[0].length;
            maxCol = tiles.length;

            for (int currentRow = 0; currentRow < maxRow; currentRow++) {
                for (int currentCol = 0; currentCol < maxCol; currentCol++) {
                    if (tiles[currentCol][currentRow] != null) {
                        tiles[currentCol][currentRow].priority = -1;
                        tiles[currentCol][currentRow].active = false;
                        executor.remove(tiles[currentCol][currentRow]);
                    }
                }
            }
            // The old grid is discarded without caching, so every tile is fetched again.
            tiles = null;
        }

        Envelope extent = mapView.scaleCtrl.getWorldExtent();

        // The provider grid and the off-screen image are both sized to the current screen before
        // any tile is created.
        openMap.reset(mapView.scaleCtrl.getScreenWidth(), mapView.scaleCtrl.getScreenHeight(), extent);
        offScreen.resetScreen(mapView.scaleCtrl.getScreenWidth(), mapView.scaleCtrl.getScreenHeight());

        maxRow = openMap.getRows();
        maxCol = openMap.getCols();
        int mapLevel = openMap.getMapLevel();

        tiles = new MapTile[maxCol][maxRow];
        int startCol = openMap.getStartCol();
        int startRow = openMap.getStartRow();

        for (int currentRow = 0; currentRow < maxRow; currentRow++) {
            for (int currentCol = 0; currentCol < maxCol; currentCol++) {
                // New tiles share the view's own ScaleCtrl, not a clone.
                tiles[currentCol][currentRow] = new MapTile(this, startCol + currentCol, startRow - currentRow, mapLevel, mapView.scaleCtrl);
                tiles[currentCol][currentRow].priority = 10;
                executor.execute(tiles[currentCol][currentRow]);
            }
        }

        long startTime = System.currentTimeMillis();

        // The fade starts at 0 and is stepped up by FadeAnimationListener.
        fadeProgress = 0.0F;
        if (refreshTimer == null) {
            refreshTimer = new Timer(1, new FadeAnimationListener(this, startTime));
            refreshTimer.start();
        } else {
            refreshTimer.setInitialDelay(1);
            refreshTimer.restart();
        }
    }
}
