package calnovan.view.tool;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.view.AddOnGeomMarker;
import calnovan.view.AddOnShape;
import calnovan.view.LayerInfo;
import calnovan.view.LayerMenuEvent;
import calnovan.view.MapEvent;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.MenuItem;
import calnovan.view.OffScreen;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Base map tool. Right click opens the layer popup menu and highlights the shape under it. Left
 * click removes add-on shapes whose close button is hit. Middle drag pans. The wheel previews a
 * zoom that a timer later commits.
 */
public class MapTool implements MouseListener, MouseMotionListener, MouseWheelListener
{

	/** 내부 사용 : 맵틀에 대한 이벤트 형식 */
	protected final static int ZOOM_IN   = 10;
	protected final static int ZOOM_OUT  = 11;
	protected final static int PANNING   = 12;
	protected final static int WHEEL     = 13;
	
	/** 맵틀 타입 */
	public final static int DRAW_TOOL = 100;
	public final static int MAP_TOOL = 200;
	public final static int EDIT_TOOL = 300;

	/** 맵뷰 패널 상에 출력될 팝업 메뉴 */
	protected JPopupMenu popup = null;
	
	/** 맵뷰 인스턴스 */
	protected MapView mapView = null;
	
	/** 맵 현재 툴이 갖고 있는 동작 상태 */
	protected int state = -1;
	
	/** 현재 선택된 이름 */
	protected String layerName;
	
	/** 현재 선택된 커서 */
	protected Cursor cursor = null;

	/** 현재 이동, 줌인/줌아웃, 지우기 위해 임시 이미지를 화면에 출력 후 잠시 보관한다. */
	private BufferedImage tmpImage = null;
	private IntExtent tmpExtent = null;
	
	/**
	 * Guards tmpImage, which the mouse handlers create and clear while painting reads it.
	 */
	private Object lock = new Object();

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
		
		/** 등록된 맵뷰에 커서를 반영한다. */
		if(mapView != null) mapView.setCursor(this.cursor);
	}
	
	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	public int getType() { // 툴 타입 비교
		return MAP_TOOL;
	}

	public String getName() {
		return "MapTool"; // 툴 이름 비교
	}

	public void activate(MapView mapView) {
		this.mapView = mapView;
		if(cursor != null) this.mapView.setCursor(cursor);
	}

	public void deactivate() {
		reset();
		if(mapView != null) mapView.setCursor(Cursor.getDefaultCursor());
		mapView = null;
		popup = null;
		layerName = null;
	}

	public boolean isPanning() {
		if(state == PANNING) return true;
		return false;
	}
	public void clearScreen() {}
	public void reset() {
		// -1 marks "no selection"; drawSelectionRect draws nothing while a start coordinate is
		// negative.
		end_x = end_y = start_x = start_y = -1;
		state = -1;
	}
	
	public void resetIntExtent() {
		src = tgt = null;
	}
	public void resetTmpExtent() {
		tmpExtent = null;
	}
	public IntExtent getTmpExtent() { return tmpExtent; }

	public int getStartX() { return start_x; }
	public int getStartY() { return start_y; }
	public int getEndX() { return end_x; }
	public int getEndY() { return end_y; }
	public int getCurX() { return cur_x; }
	public int getCurY() { return cur_y; }
	
	/** 마우스로 선택된 픽셀 좌표 */
	protected volatile IntExtent src, tgt;
	protected int start_x = 0;
	protected int start_y = 0;
	protected int end_x = 0;
	protected int end_y = 0;
	protected int cur_x = 0;
	protected int cur_y = 0;

	/** 마우스 우측 버튼을 클릭했을때 해당 지리좌료 위치의 도형을 하일라이트 */
	protected void showLayerMenu() {
		if(!mapView.isMenuVisible()) return;
		
		mapView.clearSelectedValue();
		ScaleCtrl sc = mapView.getScaleCtrl();
		int scale = sc.getMapScaleFactor();
		int topIndex = mapView.getLayerSize() - 1;
		double wx = sc.toWorldX(cur_x);
		double wy = sc.toWorldY(cur_y);
		// Hit tolerance is the world width of 5 pixels at the current scale.
		double span = sc.toWorldX(5) - sc.toWorldX(0);
		LayerInfo li = null;
		XGeometry geo = null;
		MapLayer layer = null;
		
		// Without a chosen layer, layers are searched from the highest index down, and the first
		// hit wins.
		if(layerName == null) {
			for(int i=topIndex; i>=0; --i) {
				layer = mapView.getLayer(i);
				li = layer.getLayerInfo();
				geo = queryGeometry(layer, li, scale, wx, wy, span);
				if(geo != null) break;
			}
		} else {
			layer = mapView.getLayer(layerName);
			if(layer == null) return;
			li = layer.getLayerInfo();
			geo = queryGeometry(layer, li, scale, wx, wy, span);
		}
		
		
		if(geo != null) {
			// 현재 켜져있는 레이어 중 최상위 도형 조회
			String keyValue = geo.get(li.getKeyColumn()).toString();

			// 팝업메뉴 생성
			popup = this.createPopupMenu(li, keyValue);
			if(popup == null) return; // 팝업 생성 오류시 리턴
			popup.show(mapView, cur_x, cur_y); // 맵 뷰 내에 메뉴 생성하고 화면 크기 체크 후 조정
						
			// 맵 뷰 내에 출력된 팝업 면적 계산
			int pw = popup.getWidth();
			int ph = popup.getHeight();
			int sw = mapView.getWidth();
			int sh = mapView.getHeight();
			int void_width = 0, void_height = 0;
			// The popup is shifted by its full size when it would reach the right or bottom edge.
			// With sw=800, pw=150 and cur_x=700, 850 >= 800, so cur_x becomes 550. This changes
			// cur_x and cur_y themselves.
			if(cur_x + pw >= sw) void_width = pw;
			if(cur_y + ph >= sh) void_height = ph;
			
			// 면적 조정 후 popup 위치 설정
			cur_x -= void_width;
			cur_y -= void_height;
			
			// setLocation takes screen coordinates, so the view's screen origin is added.
			Point pt = mapView.getLocationOnScreen();
			int px = pt.x + cur_x;
			int py = pt.y + cur_y;
			popup.setLocation(px, py);
			
			// 마우스 우측 버튼을 클릭했을때 해당하는 도형을 하일라이트한다.
			// 이전에 하일라이트 한 도형이 있으면 먼저 지운다.
			mapView.removeAddOnShape("AddOnGeomMarker");
			
			// 하일라이트 한 도형을 다시 그린다.
			AddOnGeomMarker add = new AddOnGeomMarker("AddOnGeomMarker");
			if(LayerInfo.isPolygon(li.getLayerType())) {
				if(mapView.getDrawMode() == MapView.DRAW_25D) {
					String heightStr = null;
					int height = 0;
					// A missing, null or non-numeric height leaves height at 0.
					try {
						heightStr = geo.get(li.getHeightColumn()).toString();
						height = heightStr==null ? 0 : Integer.parseInt(heightStr);
					} catch (Exception ign) {}
					add.setDraw25D(true, height);
				}
			}
			add.set(geo, li.getSelectedStyle());
			add.setVisible(true);
			mapView.insertAddOnShape(add);
			mapView.redrawAddOnScreen();
		}
	}
	/** 팝업 메뉴 생성 */
	protected JPopupMenu createPopupMenu(LayerInfo li, String keyValue) {
		MenuItem[] mi = li.getMenuItems();
		// Returning null makes showLayerMenu skip both the popup and the highlight.
		if(mi == null || mi.length <= 0) return null; // 팝업메뉴 없으면 무시
		JPopupMenu menu = new JPopupMenu();
		for(int i=0; i<mi.length; ++i) {
			JMenuItem item = new JMenuItem(mi[i].getName());
			item.addActionListener(new MenuAction(li, mi[i], keyValue));
			menu.add(item);
		}
		return menu;
	}
	/** 팝업 메뉴 닫기 */
	public void clearLayerMenu() {
		if(popup != null && popup.isVisible()) {
			popup.setVisible(false);
			popup.removeAll();
			popup = null;
		}
	}
	protected class MenuAction extends AbstractAction {
		protected LayerInfo info = null;
		protected MenuItem item = null;
		protected String keyValue = null;
		public MenuAction(LayerInfo info, MenuItem item, String keyValue) {
			super();
			this.info = info;
			this.item = item;
			this.keyValue = keyValue;
		}
		public void actionPerformed(ActionEvent e) {
			// The event is fired before the popup is closed and dropped.
			mapView.fireMapEvent(new MapEvent(this, new LayerMenuEvent(info, item, keyValue), "ExecLayerMenu"));
			clearLayerMenu();
		}
	}
	/** 레이어와 메뉴가 보이고 메뉴 표시 축척 범위 안일 때 해당 위치의 도형을 조회한다. */
	private static XGeometry queryGeometry(MapLayer layer, LayerInfo li, int scale, double wx, double wy, double span) {
		// Both scale bounds are inclusive, and a hidden layer or hidden menu never matches.
		if(li.isLayerVisible() && li.isMenuVisible() && scale >= li.getMenuMinScale() && scale <= li.getMenuMaxScale()) {
			return layer.selected(wx, wy, span);
		}
		return null;
	}

	public void mouseClicked(MouseEvent e) {
		cur_x = start_x = end_x = e.getX();
		cur_y = start_y = end_y = e.getY();
		if(SwingUtilities.isRightMouseButton(e)) { // 마우스 오른쪽 버튼 메뉴 처리
			showLayerMenu();
		}
		else if(SwingUtilities.isLeftMouseButton(e)) { // 마우스 좌측 버튼 도형 삭제
			// Tools named CalcDist or CalcArea do not remove add-on shapes on left click.
			if(getName().equalsIgnoreCase("CalcDist") || getName().equalsIgnoreCase("CalcArea")) return;
			AddOnShape[] as = mapView.getAddOnShape();
			AddOnShape shape;
			for(int i=0, l=as.length; i<l; i++) {
				shape = as[i];
				if(shape.isCloseButton(mapView, cur_x, cur_y)) mapView.removeAddOnShape(shape.getName()); 
			}
			// Redrawn once, after all matching shapes are removed.
			mapView.redrawAddOnScreen();
		}
	}
	
	public void mouseMoved(MouseEvent e) {
		// The cursor position is frozen while a wheel zoom is pending, because eventWheel anchors
		// the zoom at cur_x, cur_y.
		if(state != WHEEL) {
			cur_x = e.getX();
			cur_y = e.getY();
		}
	}
	
	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {
		cur_x = start_x = end_x = e.getX();
		cur_y = start_y = end_y = e.getY();
		if(SwingUtilities.isMiddleMouseButton(e)) {
			state = PANNING;
			createTmpImage();
		}
	}

	public void mouseReleased(MouseEvent e) {
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();
		if(state == PANNING) {
			move();
			clearTmpImage();
			reset();
		}
	}

	public void mouseDragged(MouseEvent e) {
		cur_x = end_x = e.getX();
		cur_y = end_y = e.getY();
		if(state == PANNING) {
			panning();
		}
		mapView.repaint();
	}
	
	/** 애니메이션 타이머 **/
	Timer wheelTimer = null;
	protected double wheelScale = 1.0D;
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Each wheel step cancels the pending timer and starts a new single-shot 200 ms timer. The
		// zoom is therefore committed only once the wheel has been still for that long.
		if(wheelTimer != null) {
			wheelTimer.stop();
			wheelTimer = null;
		}
		resetIntExtent();

		ScaleCtrl sc = mapView.getScaleCtrl();

		state = WHEEL;
		cur_x = end_x = start_x = e.getX();
		cur_y = end_y = start_y = e.getY();
		if (e.getWheelRotation() < 0) {
			// Rolling away multiplies wheelScale by 1.5 to enlarge. The step is undone if the
			// resulting scale factor would drop below the minimum; factor 1000 with wheelScale 1.5
			// gives 666.7. Steps accumulate until eventWheel resets wheelScale.
			wheelScale *= 1.5;
			if(sc.getMapScaleFactor()/wheelScale < sc.getMinMapScaleFactor()) wheelScale /= 1.5;
		} else {
			wheelScale /= 1.5;
			if(sc.getMapScaleFactor()/wheelScale > sc.getMaxMapScaleFactor()) wheelScale *= 1.5;
		}

		if (wheelTimer == null) {
			this.wheelAnimation(cur_x, cur_y, wheelScale);
			wheelTimer = new Timer(200, new WheelTimerListener(this));
			wheelTimer.start();
			wheelTimer.setRepeats(false);
		} else {
			wheelTimer.restart();
		}
	}
	
	/** 마우스 휠시 화면의 오프스크린 전개 처리 */
	protected void wheelAnimation(int x, int y, double wheelScale) {
		double vw = mapView.getWidth(); // MapView Width
		double vh = mapView.getHeight(); // MapView Height
		// tgt is the whole view scaled by wheelScale about (x, y), so that point stays fixed. With
		// vw=800, scale 1.5 and x=600: gapW=-200 and adltX=-100, so tgt spans x -300..900, and 600
		// maps to -300+600*1.5=600.
		double gapW = (vw - vw*wheelScale)/2.0;
		double gapH = (vh - vh*wheelScale)/2.0;
		
		double vcx = vw/2.0; // View Center X
		double vcy = vh/2.0; // View Center Y

		double vdltX = x - vcx;
		double vdltY = y - vcy;

		double adltX = vdltX - (vdltX*wheelScale);
		double adltY = vdltY - (vdltY*wheelScale);
		double sx = gapW + adltX;
		double sy = gapH + adltY;
		
		double nvw = vw*wheelScale; // New View Width
		double nvh = vh*wheelScale; // New View Height
		
		src = new IntExtent(0, 0, (int)vw, (int)vh);
		tgt = new IntExtent((int)sx, (int)sy, (int)(sx + nvw), (int)(sy + nvh));
		
		mapView.repaint();
	}
	protected void eventWheel() {
		if(tgt == null) return;
		wheelAnimation(cur_x, cur_y, wheelScale);
		int vw = mapView.getWidth();
		int vh = mapView.getHeight();
		
		// This is the view rectangle that fills the screen after zooming, anchored at the cursor.
		// With vw=800, scale 1.5 and cur_x=600: vpw=133.3, x1=200, x2=733.3, giving a width of
		// 800/1.5, and 600 stays at 600.
		double vpw = (cur_x - vw/2) / wheelScale; // +시 좌측
		double vph = (cur_y - vh/2) / wheelScale; // +시 하단

		double x1 = cur_x - 0.5 * (vw/wheelScale) - vpw;
		double x2 = cur_x + 0.5 * (vw/wheelScale) - vpw;
		double y1 = cur_y - 0.5 * (vh/wheelScale) - vph;
		double y2 = cur_y + 0.5 * (vh/wheelScale) - vph;
		// Copied here because zoom() clears src and tgt.
		tmpExtent = new IntExtent(tgt.x1, tgt.y1, tgt.x2, tgt.y2);
		zoom((int)Math.floor(x1), (int)Math.floor(y1), (int)Math.floor(x2), (int)Math.floor(y2));
		// The next wheel gesture starts from an unscaled view.
		wheelScale = 1.0D;
	}
	
	/** 영역설정: 마우스 드래그시 화면을 자동으로 이동시킨다. */
	protected void panning() {
		if(start_x==end_x && start_y==end_y) {
			mapView.repaint();
			return;
		}
		mapView.mousePanningTo();
	}
	
	/** 영역설정: 주어진 영역을 화면중심에 정렬시킨다. */
	protected void move() {
		if(start_x==end_x && start_y==end_y) {
			mapView.repaint();
			return;
		}
		ScaleCtrl sc = mapView.getScaleCtrl();
		// Dragging right moves the map center left in world units by the drag distance.
		double cx = sc.getMapCenterX() - (sc.toWorldX(end_x)-sc.toWorldX(start_x));
		double cy = sc.getMapCenterY() - (sc.toWorldY(end_y)-sc.toWorldY(start_y));
		mapView.mouseMoveTo(cx, cy);
	}

	/** 영역설정: 주어진 영역을 줌인.아웃시킨다. */
	protected void zoom(int vx1, int vy1, int vx2, int vy2) {
		// Clearing src and tgt ends the wheel preview in drawDefaultMapToolEvent.
		resetIntExtent();
		Envelope env = ScaleCtrl.toWorld(vx1, vy1, vx2, vy2, mapView.getScaleCtrl());
		mapView.mouseZoomTo(env);
	}


	/** ##################### Low Level Drawing ##################### */
	/** 이동, 줌인/줌아웃, 지우기를 위해 임시이미지가 필요하다. */
	private boolean isTmpImageMissing() {
		synchronized(lock) {
			return (tmpImage == null);
		}
	}
	
	protected void createTmpImage() {
		synchronized(lock) {
			BufferedImage orinImg = mapView.getOffScreen().getImage();
			// Same size as the offscreen image. The background map is drawn first and the
			// offscreen image over it.
			tmpImage = new BufferedImage(orinImg.getWidth(), orinImg.getHeight(), BufferedImage.TYPE_INT_ARGB); // 새이미지 생성
			Graphics g = tmpImage.getGraphics();
			
			// 잠시 보관할 백그라운드 이미지 생
			OffScreen backOff = mapView.getBackMapScreen();
			BufferedImage backImg = null;
			if(backOff != null) backImg = backOff.getImage();
			if(backOff != null) g.drawImage(backImg, 0, 0, null); // 백그라운드 그리기
			
			// 잠시 보관할 화면 이미지 그
			g.drawImage(orinImg, 0, 0, null); // 임시이미지에 mapView 의 오프스크린 이미지 복
		}
	}
	protected BufferedImage getTmpImage() {
		synchronized(lock) { return tmpImage; }
	}
	protected void clearTmpImage() {
		synchronized(lock) {
			if(tmpImage == null) return;
			tmpImage = null;
		}
	}
	
	/** 마우스 드래그시 사각형 박스 자 */
	final void drawSelectionRect(Graphics g) {
		Graphics2D g2d = (Graphics2D)g.create();
		
		// 사각박스 그걸 위해 맵뷰에 설정된 선을 적용한다.
		g2d.setColor(mapView.getLineStyle().getColor());
		g2d.setStroke(mapView.getLineStyle().getStroke());
		if((start_x == end_x && start_y == end_y) || start_x < 0 || start_y < 0) { g2d.dispose(); return; }
		g2d.drawRect(end_x > start_x ? start_x : end_x,
				end_y > start_y ? start_y : end_y,
				Math.abs(end_x - start_x),
				Math.abs(end_y - start_y));
		g2d.dispose();
	}
	
	
	
	
	
	/**
	 * Draw order is background colour, background map, tmp image, then the add-on screen, each
	 * mapped from src onto tgt.
	 */
	private synchronized void drawOffScreenImages(BufferedImage tmp, IntExtent src, IntExtent tgt, Graphics g) {
		int w = mapView.getWidth();
		int h = mapView.getHeight();
		
		// 백그라운드 컬러
		Graphics2D off = (Graphics2D)g.create();
		off.setBackground(mapView.getBackground());
		off.clearRect(0, 0, w, h); // OffScreen 의 배경색 지

		/** 그린 맵 이미지 */
		BufferedImage back = null;
		OffScreen backOff = mapView.getBackMapScreen();
		if(backOff != null) back = backOff.getImage();
		// While panning, the background is cropped around its center at 1:1 instead of being
		// scaled through src and tgt.
		if(back != null && state == PANNING) {
			// 백그라운드 단순 이동일 경우 축소/확대하지 않고 배경색을 그리지 않는다.
			int sx = back.getWidth()/2;
			int sy = back.getHeight()/2;
			
			off.drawImage(back, 0, 0, w, h,
						  sx - w/2, sy - h/2, sx + w/2, sy + h/2, null);
		} else if(back != null) {
			off.drawImage(back,
					tgt.x1, tgt.y1, tgt.x2, tgt.y2,
				  	src.x1, src.y1, src.x2, src.y2,
				  	null);
		}
		
		/** 이동 처리된 오프스크린 이미지 */
		if(tmp != null) {
			off.drawImage(tmp,
					tgt.x1, tgt.y1, tgt.x2, tgt.y2,
				  	src.x1, src.y1, src.x2, src.y2,
				  	null);
		}

		/** 선택한 애드온 */
		BufferedImage img = null;
		OffScreen addOnScreen = null;
		if(!mapView.isAddOnShapeEmpty()) { // 등록된 애드온 객체가 있는 경
			addOnScreen = mapView.getAddOnScreen();
			if(addOnScreen != null) img = addOnScreen.getImage();
			if(img != null) {
				off.drawImage(img,
						tgt.x1, tgt.y1, tgt.x2, tgt.y2,
					  	src.x1, src.y1, src.x2, src.y2,
					  	null);
			}
		}
		off.dispose();
	}
	
	
	/** 주어진 그래픽컨텍스트에 직접 그리는 부분 dest On 그래픽*/
	public void drawMapToolEvent(Graphics g){		
		drawDefaultMapToolEvent(g);
	}
	
	protected void drawDefaultMapToolEvent(Graphics g){
		switch(state) {
		// 팬닝시 현재의 추가 그래픽과 이전 그래픽을 주어진 포인트만큼 이동하여 추가로 그린다.
		case PANNING: {
			int w = mapView.getWidth();
			int h = mapView.getHeight();
			Point np = new Point(end_x - start_x, end_y - start_y);
			// Nothing is drawn if panning began without a snapshot.
			if(isTmpImageMissing()) return;
			int sx = tmpImage.getWidth()/2;
			int sy = tmpImage.getHeight()/2;
			// src is a view-sized window centered in the snapshot and shifted against the drag.
			// For a 1200x900 snapshot, an 800x600 view and a drag of +50 in x, src x runs
			// 150..950.
			src = new IntExtent(sx - w/2 - np.x, sy - h/2 - np.y, sx + w/2 - np.x, sy + h/2 - np.y);
			tgt = new IntExtent(0, 0, w, h);
			drawOffScreenImages(tmpImage, src, tgt, g);
			break;
		}
        case WHEEL: {
			// The preview is drawn only until zoom() clears src and tgt.
			if(src == null || tgt == null) return;
			drawOffScreenImages(mapView.getOffScreen().getImage(), src, tgt, g);
	        break;
        }
		default:
		}
	}
	
	
	/** ##################### utils ##################### */

	/** 마우스 드래그 선택 영역을 화면 비율에 맞춰 정사각형 처리 */
	final void squareSelection() {
		ScaleCtrl sc = mapView.getScaleCtrl();
		int vWidth = sc.getScreenWidth();
		int vHeight = sc.getScreenHeight();
		// Stretches the side of the drag box that is short for the screen's aspect ratio about its
		// center, so the box stays inside the new view. For an 800x600 screen and a 200x50 box,
		// sidePos=(0.75*200)*0.5=75, so the height becomes 150.
		if((end_x - start_x) * vHeight >= (end_y - start_y) * vWidth) {
			int sidePos = (int)((((double)vHeight/vWidth) *(end_x - start_x)) * 0.5); // 이동할 사각형 좌표에 대한 결과 영역 구
			int centerY = start_y+(end_y -start_y)/2; // 첫번째 사각형의 중심Y좌표
			start_y = centerY - sidePos; // 계산된 영역의 시작위치
			end_y = centerY + sidePos; // 계산된 영역의 끝나는 위치
		} else {
			int sidePos = (int)((((double)vWidth/vHeight) *(end_y - start_y)) * 0.5); // 이동할 사각형 좌표에 대한 결과 영역 구
			int centerX = start_x + (end_x -start_x)/2;
			start_x = centerX - sidePos; // 계산된 영역의 시작위치
			end_x = centerX + sidePos; // 계산된 영역의 끝나는 위치
		}	
	}


	/** 스타트, 엔드 위치 체크 */
	protected boolean checkExtent() {
		// Orders the corners and clamps them to the view. Boxes of 10 pixels or less on either
		// side reset the state and are rejected.
		if(end_x < start_x) { int tmp = start_x; start_x = end_x; end_x = tmp; }
		if(end_y < start_y) { int tmp = start_y; start_y = end_y; end_y = tmp; }
		if(start_x < 0) start_x = 0;
		if(start_y < 0) start_y = 0;
		if(end_x > mapView.getWidth()) end_x = mapView.getWidth();
		if(end_y > mapView.getHeight()) end_y = mapView.getHeight();
		if(Math.abs(end_x - start_x) <= 10 || Math.abs(end_y - start_y) <= 10) { reset(); return false; }
		return true;
	}
}
