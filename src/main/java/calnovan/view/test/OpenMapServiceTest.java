/*
 * Test panel that shows map tiles from an OpenMap provider. zoomMapTo and the move/pan methods
 * cancel pending tile work, ask the provider for the tile grid covering the new extent, and submit
 * one TileLoadTask per cell to a bounded pool. The tasks are kept in imgArrays, indexed
 * [column][row]. A Swing timer (FadeInTimerListener or RenderTimerListener) repaints once loading
 * settles. paint draws the centre of the OffScreen image at fadeAlpha, then the interaction
 * overlay. initExtent must run first, on a sized panel, because it creates scaleCtrl and the first
 * grid.
 */
package calnovan.view.test;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.io.geotrans.GeoParam;
import calnovan.view.DaumMap;
import calnovan.view.OffScreen;
import calnovan.view.OpenMap;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;

public class OpenMapServiceTest extends JPanel {
	
	protected OpenMap openMapProvider = null;
	
	protected ThreadPoolExecutor executor = null;
	
	/**
	 * Null until the first zoomMapTo; while it is null, paint, moveMapTo and panningMapTo return
	 * at once.
	 */
	protected TileLoadTask[][] imgArrays = null;
	
	/**
	 * Shared with the timer listeners, which set it to null when they finish; null means no
	 * repaint is pending.
	 */
	Timer renderTimer = null;
	/**
	 * Reset to 0 by zoomMapTo, raised in 0.2 steps by FadeInTimerListener, and clamped to 1 when
	 * painting.
	 */
	float fadeAlpha = 0f;
	
	protected OffScreen offScreen;
	private MapInteractionListener panListener = null;
	protected ScaleCtrl scaleCtrl;
	/**
	 * RenderTimerListener forces a repaint 3 s after this time, even while tiles are still
	 * loading.
	 */
	long lastRequestTime = System.currentTimeMillis();
	
	/**
	 * Holds tasks from cancelled grids, keyed by toString; requestTiles looks cells up by an
	 * "x/y/z" key, so reuse depends on the two forms matching.
	 */
	private ConcurrentHashMap tileCache = null;
	
	public OpenMapServiceTest(OpenMap openMap) {
		this.openMapProvider = openMap;
		
		// Uses 10 core threads and at most 15, and extra threads idle out after 5 s. Once the
		// 64-slot queue is full and 15 threads are busy, execute blocks in
		// BlockingRejectionHandler instead of dropping tasks.
		this.executor = new ThreadPoolExecutor(
				10,
				15, 
				5, 
				TimeUnit.SECONDS, 
				new ArrayBlockingQueue(64), 
				new BlockingRejectionHandler());
		
		offScreen = new OffScreen();

	}
	
	public void setMapTool() {
	
		// Removes the previous listener from all three listener lists first, so repeated calls
		// keep only one registered.
		if (this.panListener!=null){
			this.removeMouseListener(this.panListener);
			this.removeMouseMotionListener(this.panListener);
			this.removeMouseWheelListener(this.panListener);
		}
		
		panListener = new MapInteractionListener(this);
		this.addMouseListener(panListener);
		this.addMouseMotionListener(panListener);
		this.addMouseWheelListener(panListener);

	}
	
	public ScaleCtrl getScaleCtrl() {
		return scaleCtrl;
	}
	
	public void initExtent() {
		
		// Each initExtent call adds another resize handler.
		addComponentListener(new OpenMapResizeListener(this));
		
		Envelope defaultExtent = new Envelope(167671.17596772363, 373910.0966469478, 495961.0934004244, 584368.5082064911);
		Envelope fullExtent = new Envelope(350725.7200323389, 454034.1581663995, 397480.5619840253, 478276.43888686475);
		int w = getWidth();
		int h = getHeight();
		// Reads the current panel size, so the panel must already be laid out.
		offScreen.resetScreen(w, h);
		scaleCtrl = new ScaleCtrl(
				getWidth(),
				getHeight(),
				fullExtent,
				defaultExtent,
				100,
				8000000);

		// Applies the initial extent, then zooms to the resulting world extent; this builds
		// imgArrays and starts loading tiles.
		scaleCtrl.extent(scaleCtrl.getInitExtent().clone());

		Envelope tmpMbr = scaleCtrl.getWorldExtent();
		zoomMapTo(tmpMbr);
	}

	public void fullExtent() {	
		zoomMapTo(new Envelope(167671.17596772363, 373910.0966469478, 495961.0934004244, 584368.5082064911));
	}
	
	public void moveMapTo( double x , double y) {
	// Returns at once until zoomMapTo has built a grid.
	if(imgArrays==null){
		return;
	}
		cancelTiles();
		
		Envelope tmpMbr = scaleCtrl.getWorldExtent().clone();		
		
		// Uses the live scaleCtrl, so the view itself is recentred at x,y.
		requestTiles( x,y ,scaleCtrl );
		
		if ( renderTimer == null ) {
			renderTimer = new Timer(50, new RenderTimerListener(this));
		
			// Both branches stamp the time from which RenderTimerListener measures its 3 s cap.
			lastRequestTime = System.currentTimeMillis(); 
			renderTimer.start();
		} else {
			lastRequestTime = System.currentTimeMillis();
			renderTimer.restart();
		}
		
			
	}
	/**
	 * Reads the drag points from panListener, so setMapTool must have run; no render timer is
	 * started here.
	 */
	public void panningMapTo( ) {
		
		if(imgArrays==null){
			return;
		}
		
		cancelTiles();
		
		Envelope tmpMbr = scaleCtrl.getWorldExtent().clone();

		//드래그한 거리만큼 중심을 옮긴다.
		ScaleCtrl tmpScale=scaleCtrl.clone();
		// Subtracts the world-space drag vector from the centre: a 100 px drag to the right shifts
		// the centre left by 100 px of world distance, so the map follows the cursor.
		double centerX=tmpScale.getMapCenterX()-( tmpScale.toWorldX(panListener.endX) - tmpScale.toWorldX(panListener.startX));
		double centerY=tmpScale.getMapCenterY()-(tmpScale.toWorldY(panListener.endY) - tmpScale.toWorldY(panListener.startY));
		
		requestTiles( centerX ,centerY,tmpScale );
			
	}
	
	/**
	 * Requires a non-null grid. It stops any pending repaint, empties the pool queue, and marks
	 * each task with state -1 and disabled. Each task is then removed from the pool and cached for
	 * reuse.
	 */
	private void cancelTiles() {
		if ( renderTimer != null ) { //기존 진행중인 renderTimer 중지
			renderTimer.stop();
			renderTimer = null;
		}
		if ( executor != null ) { //기존 진행중인 타일 요청을 모두 삭제
			executor.getQueue().clear();
		}

		// Because the array is [column][row], imgArrays[0].length is the row count.
		int r = imgArrays[0].length; //array의 row크기.
		int c = imgArrays.length;    //array의 col크기.
			
		if ( tileCache == null) {
			// Initial capacity is four times the cell count.
			tileCache = new ConcurrentHashMap( (r*c) << 2 );
		}
			
		for ( int i=0; i<r; i++ ) {
			for ( int j=0; j<c; j++ ) {
				if ( imgArrays[j][i] != null ) {
					imgArrays[j][i].state = -1;
					imgArrays[j][i].enabled = false;
					executor.remove(imgArrays[j][i]);
					this.tileCache.put(imgArrays[j][i].toString(), imgArrays[j][i]);
				}
			}
		}
	}
	
	/**
	 * Recentres the given ScaleCtrl, gets the new grid from the provider and prunes the cache. It
	 * then fills the existing imgArrays in place with cached or new tasks, submitting each with
	 * state 20.
	 */
	private void requestTiles( double centerX,double centerY,ScaleCtrl scaleCtrl) {

		scaleCtrl.centerTo( centerX,centerY);
						
		Envelope tmpMbr = scaleCtrl.getWorldExtent();
						
		openMapProvider.reset( scaleCtrl.getScreenWidth(), scaleCtrl.getScreenHeight(), tmpMbr);
		
		int r = openMapProvider.getRows();
		int c = openMapProvider.getCols();
		int z = openMapProvider.getMapLevel();
		int x1 = openMapProvider.getStartCol();
		int y1 = openMapProvider.getStartRow();
		
		// Cached tiles survive from one grid size below the start index to two grid sizes above
		// it: with start column 100 and 5 columns, columns 95 to 110 are kept.
		int x2 = x1 - c; 
		int y2 = y1 - r; 
		
		int x3 = x1 + c + c; 
		int y3 = y1 + r + r; 
		
		//현재 레벨과 주변 범위를 벗어난 캐시 타일은 제거한다.
		for ( TileLoadTask t : (Collection<TileLoadTask>) this.tileCache.values() ) {
			if( t.tileZoom == z &&
				t.tileX >= x2 &&
				t.tileX <= x3 &&
				t.tileY >= y2 &&
				t.tileY <= y3 ) {
				continue;
			}
			this.tileCache.remove(t.toString());
		}
		
		for ( int i=0; i<r; i++ ) {
			for ( int j=0; j<c; j++ ) {
				// Rows count down from the start row, so cell (j, i) is tile column x1+j, row y1-i
				// at level z.
				String key = (x1 + j) + "/" + (y1 - i ) + "/" + z;
				TileLoadTask t = (TileLoadTask)this.tileCache.get(key);
				if ( t != null ) {
					t.scaleCtrl = scaleCtrl;
					t.enabled = true;
					imgArrays[j][i] = t;
				} else {
					imgArrays[j][i] = new TileLoadTask(this, x1+j, y1-i, z, scaleCtrl); 
				}
				imgArrays[j][i].state = 20;
				executor.execute( imgArrays[j][i] );
			}
		}
		
	}
	
	public OffScreen getOffScreen() {
		return offScreen;
	}
	
	/**
	 * Stops pending repaints, and disables and discards the old grid without caching it. It then
	 * sets the extent, allocates a fresh grid sized by the provider, and submits every tile with
	 * state 10 before starting the fade-in timer.
	 */
	public void zoomMapTo( Envelope mbr ) {
	
		if ( renderTimer != null ) { //기존 진행중인 renderTimer 중지
			renderTimer.stop();
			renderTimer = null;
		}
		if ( executor != null ) { //기존 진행중인 타일 요청을 모두 삭제
			executor.getQueue().clear();
		}

		if ( imgArrays != null ) {
			int r = imgArrays[0].length; //array의 row크기.
			int c = imgArrays.length;    //array의 col크기.
			for ( int i=0; i<r; i++ ) {
				for ( int j=0; j<c; j++ ) {
					if ( imgArrays[j][i] != null ) {
						imgArrays[j][i].state = -1;
						imgArrays[j][i].enabled = false;
						executor.remove(imgArrays[j][i]);
					}
				}
			}
			imgArrays = null;
		}
		
		scaleCtrl.extent(mbr);
		Envelope tmpMbr = scaleCtrl.getWorldExtent();
								
		openMapProvider.reset(scaleCtrl.getScreenWidth(), scaleCtrl.getScreenHeight(), tmpMbr);
		
		int r = openMapProvider.getRows();
		int c = openMapProvider.getCols();
		int z = openMapProvider.getMapLevel();
		imgArrays = new TileLoadTask[c][r];
		int x = openMapProvider.getStartCol();
		int y = openMapProvider.getStartRow();
		
		for ( int i=0; i<r; i++ ) {
			for ( int j=0; j<c; j++ ) {
				imgArrays[j][i] = new TileLoadTask(this, x+j, y-i, z, scaleCtrl); 
				imgArrays[j][i].state = 10;
				// Can block the calling thread while the pool is saturated.
				executor.execute( imgArrays[j][i] );
			}
		}
		
		// The fade starts from zero, and its 3 s cap is measured from this timestamp.
		long t = System.currentTimeMillis();
		fadeAlpha = 0f;
		if ( renderTimer == null ) {
			renderTimer = new Timer(1, new FadeInTimerListener(this, t));
			renderTimer.start();
		} else {
			renderTimer.setInitialDelay(1);
			renderTimer.restart();
		}
	}
	
	public synchronized void renderImmediately() {
		// Paints the whole panel synchronously instead of queuing a repaint.
		paintImmediately(0, 0, getWidth(), getHeight());	
	}
	
	public void update(java.awt.Graphics g) {
		paint(g);
	}
	
	/**
	 * JPanel's own painting of background, border and children is replaced; nothing is drawn until
	 * a grid exists.
	 */
	public void paint(java.awt.Graphics g) {

		if ( g == null ) {
			return;
		}
		if(	imgArrays==null){
			return;
		}
		
		// paintLayer disposes this copy; the overlay works on its own copy of g.
		Graphics2D g2 = (Graphics2D)g.create();
		this.paintLayer(g2);	
		this.paintViewScreen(g);		
	}
	public void paintViewScreen(java.awt.Graphics g) {

		if(panListener!=null){
			Graphics2D g2 = (Graphics2D)g.create();
			this.panListener.paint(g2);
		
			g2.dispose();
		}

}
	public void paintLayer(Graphics2D g2) {
		int w = getWidth();
		int h = getHeight();
		
		//offscreen을 그려준다. 현재위치에서 아주 주변의 이미지를 그려준다.
		if ( this.offScreen != null && this.offScreen.getImage() != null ) {
			
			BufferedImage img = this.offScreen.getImage();
			// Copies a w by h window from the centre of the image: a 2000x1200 image on an
			// 1800x1000 panel gives source 100,100 to 1900,1100.
			int imgW = img.getWidth() / 2;
			int imgH = img.getHeight() / 2;

			Composite oldAlphaComposite = g2.getComposite();
			g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 
							 (fadeAlpha>=1f) ? 1f : fadeAlpha) );

			g2.drawImage(img, 
					   0, 
					   0,
					   w,
					   h,
					   imgW - (w/2),
					   imgH - (h/2),
					   imgW + (w/2),
					   imgH + (h/2),
					   this);

			g2.setComposite(oldAlphaComposite);
			g2.dispose();
			
		} else {
			g2.dispose();
		}
	}
	public void resized() {
		
		// Skips zero sizes; otherwise it updates the screen size and offscreen buffer, then
		// reloads the grid for the current world extent.
		if ( getWidth() > 0 && getHeight() > 0 ) {
			scaleCtrl.setScreenSize(getWidth(), getHeight());
			this.offScreen.resetScreen(getWidth(), getHeight());
			zoomMapTo(scaleCtrl.getWorldExtent());
		}
	}
	
	public static void main(String[] args) {
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setTitle("MapViewTest");

		// Builds the projection parameters handed to the tile provider.
		Ellipsoid e = new Ellipsoid("BESSEL", 6377397.155, 299.1528128);
		Base b = new Base("tm127", 10, 500000.000, 200000.000, 38d, 127d,1);
		GeoParam geoParam = new GeoParam(e, b);

		DaumMap mapProvider = new DaumMap();
		mapProvider.initParam(null, geoParam);
		
		OpenMapServiceTest mapService = new OpenMapServiceTest(mapProvider);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add( mapService, BorderLayout.CENTER );

		JButton zoomIn = new JButton("확대");
		zoomIn.addActionListener(new ZoomInAction(mapService));
		
		JButton zoomOut = new JButton("축소");
		zoomOut.addActionListener(new ZoomOutAction(mapService));
		
		JPanel buttonPanel = new JPanel();
		frame.getContentPane().add(buttonPanel, BorderLayout.NORTH);
				
		JButton wheelButton=new JButton("휠");
		wheelButton.addActionListener(new WheelButtonAction(mapService));

		JButton moveButton=new JButton("이동");
		moveButton.addActionListener(new MoveButtonAction(mapService));
		
		buttonPanel.add(zoomIn);
		buttonPanel.add(zoomOut);
		
		buttonPanel.add(wheelButton);
		
		buttonPanel.add(moveButton);
		
		((JPanel)frame.getContentPane()).updateUI();
		
		frame.pack();
		frame.setSize(new Dimension(1800, 1000));
		frame.setVisible(true);
		
		// Runs after the frame is shown, since initExtent reads the panel's size.
		mapService.initExtent();
	}

}
