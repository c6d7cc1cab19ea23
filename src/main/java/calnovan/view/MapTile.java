/*
 * Downloads, warps and draws one map tile onto the manager's shared off-screen image as an
 * executor task. The manager sets priority, active and scaleCtrl before submitting the tile. run()
 * projects the tile's four world corners to screen pixels and skips tiles whose bounding box
 * misses the screen. It fetches the image once through the layer's connector, warps it when the
 * manager is reprojecting, and draws it. The image field keeps the download, so a tile reused from
 * the manager's cache is redrawn without fetching again.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.io.DirectConnector;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.view.jhlabs.PerspectiveFilter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

final class MapTile implements Runnable {
    private OpenMapTileManager owner;
    /**
     * The manager replaces this when a cached tile is reused after a pan, so the tile is drawn
     * against the new view position.
     */
    ScaleCtrl scaleCtrl;
    /**
     * Downloaded image, kept across runs; filteredImage is the version actually drawn.
     */
    private BufferedImage image;
    private BufferedImage filteredImage;
    private String imageUrl;
    private Point2D.Double[] corners;
    private PerspectiveFilter perspectiveFilter;

    /**
     * Tile grid address; toString joins these as column/row/level, which is the manager's cache
     * key.
     */
    int column;
    int row;
    int level;
    /**
     * When active is false, a queued or running task skips drawing; a priority of -1 means idle,
     * 10 a full redraw, and 20 a pan load that repaints its own area.
     */
    boolean active;
    int priority;
    /**
     * Screen pixels of corners 3 to 0 from getTileBound, recomputed on every run.
     */
    private int screenX3;
    private int screenY3;
    private int screenX2;
    private int screenY2;
    private int screenX1;
    private int screenY1;
    private int screenX0;
    private int screenY0;

    @Override
    protected final void finalize() throws Throwable {
        corners = null;
        image = null;
        imageUrl = null;
        filteredImage = null;
        perspectiveFilter = null;
        scaleCtrl = null;
        super.finalize();
    }

    public MapTile(OpenMapTileManager owner, int column, int row, int level, ScaleCtrl scaleCtrl) {
        this.owner = owner;
        this.filteredImage = null;
        this.perspectiveFilter = null;
        this.screenX3 = 0;
        this.screenY3 = 0;
        this.screenX2 = 0;
        this.screenY2 = 0;
        this.screenX1 = 0;
        this.screenY1 = 0;
        this.screenX0 = 0;
        this.screenY0 = 0;

        // A priority of -1 makes run() return at once until the manager assigns 10 or 20.
        this.priority = -1;

        this.column = column;
        this.row = row;
        this.level = level;
        this.scaleCtrl = scaleCtrl;
        this.active = true;
    }

    @Override
    public final void run() {
        if (!((priority == 10) || (priority == 20))) return; 
        if ((!active) || (owner.openMap == null)) return; 

        // The image URL is looked up once per tile, while the corners are recomputed every run
        // because scaleCtrl may have changed.
        if (imageUrl == null) imageUrl = owner.openMap.getImageURL(column, row);
        corners = owner.openMap.getTileBound(column, row);
        ScaleCtrl sc = scaleCtrl;
        screenX3 = (int)Math.round(sc.toScreenX(corners[3].x));
        screenY3 = (int)Math.round(sc.toScreenY(corners[3].y));
        screenX2 = (int)Math.round(sc.toScreenX(corners[2].x));
        screenY2 = (int)Math.round(sc.toScreenY(corners[2].y));
        screenX1 = (int)Math.round(sc.toScreenX(corners[1].x));
        screenY1 = (int)Math.round(sc.toScreenY(corners[1].y));
        screenX0 = (int)Math.round(sc.toScreenX(corners[0].x));
        screenY0 = (int)Math.round(sc.toScreenY(corners[0].y));

        // Axis-aligned screen box of the quadrilateral: corners 0 and 3 give the left edge, 0 and
        // 1 the top, 1 and 2 the right, and 3 and 2 the bottom. For corners (10,20), (266,20),
        // (266,276), (10,276) the box is left 10, top 20, right 266, bottom 276.
        int left = screenX0 < screenX3 ? screenX0 : screenX3;
        int top = screenY0 < screenY1 ? screenY0 : screenY1;
        int right = screenX1 < screenX2 ? screenX2 : screenX1;
        int bottom = screenY3 > screenY2 ? screenY3 : screenY2;
        int screenWidth = scaleCtrl.getScreenWidth();
        int screenHeight = scaleCtrl.getScreenHeight();

        // The tile is drawn only when its box overlaps the screen; a tile whose right edge is -5
        // lies wholly to the left and takes the else branch.
        if ((left <= screenWidth) && (top <= screenHeight) && (right >= 0) && (bottom >= 0)) {
        	// image contents null
            if (image == null || imageUrl==null) {
            	
            	// The connector type picks the download path; any other connector type leaves
            	// image null.
            	Connector conn = owner.layerInfo.getConnector();
            	if(conn instanceof DirectConnector){
            		try {
            			// Any failure of the direct fetch is swallowed, so image stays null and
            			// the tile draws nothing.
            			image = ImageIO.read(new URL(imageUrl));
            		} catch (Exception ex) {
            		}
            	}else if(conn instanceof BrokerConnector){

	            	ByteArrayOutputStream bao = new ByteArrayOutputStream();
	            	
	            	InputStream is = null;
	            	
	        		StringBuilder url = new StringBuilder(200);
	        		
	            	try {
	            		// The tile URL is URL-encoded into the BODY parameter of a GetOpenMap
	            		// request, and the whole response is buffered before it is decoded.
	            		url.append(((BrokerConnector)conn).getURL());
	            		url.append("?SVC=GetOpenMap&BODY=");
	            		url.append(URLEncoder.encode(imageUrl,"UTF-8"));
	            		
	            		is = new URL(url.toString()).openStream();
	            		int rc;
	            		byte[] buffer = new byte[4096];
	            		while ((rc = is.read(buffer)) > 0) {
	            			bao.write(buffer, 0, rc);
	            		}
	                    image = ImageIO.read(new ByteArrayInputStream(bao.toByteArray()));
	                    
	                } catch (Exception ex) {
	                	// On failure only the request URL is logged, and image stays null.
	                	Debug.debug(url.toString());
	                } finally {
	                	IOUtil.close(is);
	                }
            	}
            	

                // PNG tiles are redrawn, scaled to 256x256, onto an ARGB image, with the view
                // background filling transparent pixels.
                if ((image != null) && (owner.openMap != null) && (owner.openMap.getFormat().equalsIgnoreCase("png"))) {
                    BufferedImage padImage = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
                    padImage.getGraphics().drawImage(image, 0, 0, 256, 256, owner.mapView.getBackground(), null);
                    image = padImage;
                }
            }

            boolean usePerspective = owner.reprojecting;

            if ((image == null) || (!active)) {
                filteredImage = null;
            } else {
                if (usePerspective) {
                    if (perspectiveFilter == null) {
                        perspectiveFilter = new PerspectiveFilter();
                    }
                    // The corners, taken relative to corner 0, give the warp's target
                    // quadrilateral; the filter is created once per tile and reused.
                    perspectiveFilter.setCorners(0.0F, 0.0F, screenX1 - screenX0, screenY1 - screenY0, screenX2 - screenX0, screenY2 - screenY0, screenX3 - screenX0, screenY3 - screenY0);
                    filteredImage = perspectiveFilter.filter(image, null);
                } else {
                    filteredImage = image;
                }
            }

            Graphics2D graphic = owner.offScreen.getGraphic();
            if ((active) && (filteredImage != null)) {
                // The tile is drawn 2 px larger on every side so neighbouring tiles overlap
                // without seams; the example box above is drawn at (8,18) with size 260x260.
                graphic.drawImage(filteredImage, left - 2, top - 2, right - left + 4, bottom - top + 4, null);
                if (filteredImage != null) {
                    filteredImage.flush();
                    // Only pan loads at priority 20 repaint their own rectangle; full redraws at
                    // priority 10 leave repainting to the manager's timer listeners.
                    if (priority == 20) {
                        owner.mapView.repaint(left - 2, top - 2, right - left + 4, bottom - top + 4);
                    }
                }
            }
        } else {
            // A tile outside the screen drops its filtered image and requests a full repaint.
            filteredImage = null;
            owner.mapView.repaint();
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(column).append("/").append(row).append("/").append(level);
        return builder.toString();
    }
}
