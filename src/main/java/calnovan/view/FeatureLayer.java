/*
 * Base class for map layers whose records carry geometry: it loads them into geoList, draws them,
 * and builds their labels. initLayer picks a loader task (ShpLoadTask, FeatureLoader or
 * ConnectorLoadTask), and load() runs it on its own thread to fill geoList. renderLayer either
 * draws geometries as they arrive, polling a lock while loading continues, or draws the finished
 * list in one pass. Each drawn geometry gets a style, is drawn by the subclass's renderShape, and
 * is queued with a cloned style for labelling; renderLabel later draws the collected labels,
 * optionally avoiding overlaps. The volatile flags loadCompleted, renderStopped and interrupted
 * are shared by the loader thread, the render loop and interrupt(), and resetRenderOption must run
 * before drawing so the scale-dependent visibility flags are current.
 */
package calnovan.view;

import calnovan.geom.Coordinate;
import calnovan.geom.CoordinateSeq;
import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XPoint;
import calnovan.geom.shp.SHP2GEOM;
import calnovan.geom.shp.ShapeFileReader;
import calnovan.geom.shp.ShpException;
import calnovan.io.DataInput;
import calnovan.io.ReqExtent;
import calnovan.io.XColumn;
import calnovan.io.geotrans.GeoTrans;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.LiteList;
import calnovan.utils.Queue;
import calnovan.utils.StrUtil;
import calnovan.view.style.LabelItem;
import calnovan.view.style.LabelManager;
import calnovan.view.style.LabelObject;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;
import calnovan.view.style.TextStyle;
import calnovan.view.style.ThemeStyle;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * FeatureLayer
 * 지오메트리정보를 가진 모든 레이어의 부모클래스로 공간정보 렌더와 관련된 기능을 정의한다.
 */
public abstract class FeatureLayer extends MapLayer {

	// ElementList 의 요소 개수 
	public static final int ELEMENTS = 512;
	
	// renderAllElements() 의 flush 단위 개수
	public static final int WAKEUP_CNT = 256;
    
    /**
     * Monitor the load-while-render loop waits on for up to 10 ms per pass; wakeupRenderLock
     * notifies it so the loop rechecks the flags at once.
     */
    private final Object lock = new Object();
    		
    /**
     * Task that fills geoList, chosen once in initLayer from the layer ID and handed a new extent
     * by every loadGeometries call.
     */
    private volatile FeatureTask loader = null;
    
    /**
     * Three label tasks created in initLayer that share labelExecutor; renderLayer resets them and
     * submits them to the view's thread pool on each render.
     */
    private LabelTask[] renderWorkers = null;
    		
	// 테마적용 여부
	private boolean themed = false;
	
	// 심볼 프로퍼티 참조여부
	private boolean symbolVisible = false;
	
	// 라벨 프로퍼티 참조여부
	private boolean labelVisible = false;
	
	// 라벨 최소 스케일
	private int labelMinScale;
	
	// 라벨 최대 스케일
	private int labelMaxScale;
	
	/**
	 * Collects the LabelObjects built by addLabel; it is cleared at the start of renderLayer and
	 * in printLayer, and renderLabel draws from it.
	 */
	private LabelManager labelManager;	
	
	/**
	 * Group the label tasks run in; renderLabel joins it before reading labelManager so every
	 * pending label has been added.
	 */
	private ExecGroup labelExecutor = new ExecGroup("LabelMaker"); 
	
	// 렌더 큐잉
	Queue deferredQueue = new Queue();
	
	// 레이어 지오메트리 목록
	GeoList geoList = null;
	
	// 활성화된 테마명 
	private HashSet themeNames = null;
	
	// 라벨위치좌표가 담긴 컬럼명
	private String annoXColumn = null;
	/**
	 * Set together with annoXColumn in initLayer; for a database layer both take the first
	 * geometry column's prefix, so prefix t gives t._annoy.
	 */
	private String annoYColumn = null;
	
	// 스타일 변경을 위한 고유번호 컬럼명
	String gidColumn = null;
	
	// 레이어 구성요소 정렬 여부
	boolean needsSort = true;
	
	// flag - 현재레이어 로딩완료 여부
	private volatile boolean loadCompleted = false;
	 
	// flag - 현재레이어 렌더중지 여부
	volatile boolean renderStopped = true;
	
	// flag - 렌더진행 or 로딩진행 중 사용자 stop 여부
	volatile boolean interrupted = false;
	
	/**
	 * Thread running loader; loadGeometries waits until it is no longer alive before starting the
	 * next load.
	 */
	volatile Thread loaderThread = null;
	
	// 공간정보 처리 클래스
	GeoTrans geoTrans = null;

	
	/**
	 * Field initializers such as labelExecutor have run before this body, and geoList, themeNames
	 * and labelManager are created here, so the final initLayer call can build the label tasks and
	 * the loader.
	 */
	public FeatureLayer(MapView mapView, LayerInfo lyrInfo) {
		
		super(mapView, lyrInfo);
		
		// 그려지는 모든 feature 리스트 전부 담기
		geoList = new GeoList(ELEMENTS);
				
		// 렌더된 테마 모음
		themeNames = new HashSet();
		
		// 레이어내 라벨 매니저
		labelManager = new LabelManager();	

		// 레이어별 초기화
		initLayer();		
		
	}
	
	
	  // ---------------------------------------------------
	  //                public methods
	  // ---------------------------------------------------
	
	  @Override
	  public void setScaleCtrl(ScaleCtrl scaleCtrl) {
		  // Only forwards the scale control to geoList.
		  geoList.setScaleCtrl(scaleCtrl);
	  }
	
	
	  /**
	   * 주어진 키컬럼이름과 값과 부합하는 객체를 반환한다.
	   * 부합하는 레코드가 없을경우 null 리턴
	   * @param keyColumn  키컬럼이름
	   * @param keyValue   키값
	   * @return 선택된 지오메트리, 없을경우 null
	   */
	  @Override
	  public XGeometry selected(String keyColumn, String keyValue) {
		  
		  // Linear scan in list order; the first geometry whose keyColumn value equals keyValue,
		  // ignoring case, is returned.
		  int size = geoList.size();
		  XGeometry geo;
		  for (int i=0; i<size ;i++) {
			  geo = geoList.get(i);
			  if (keyValue.equalsIgnoreCase(geo.get(keyColumn).toString())) {
				  return geo;
			  }
		  }
		  return null;
	  }
	
	
	  /**
	   * 화면상에서 검색된 위치의 지오메트리 객체를 반환한다.
	   * @param wx 객체선택된 x좌표
	   * @param wy 객체선택된 y좌표
	   * @param guard 선택거리좌표
	   * @return 선택된 객체, 없을경우 null
	   */
	  @Override
	  public XGeometry selected(double wx, double wy, double guard) {
		  
  		  // Points are hit-tested against their symbol box; every other feature type uses the
  		  // geometry's own selected test with the guard distance.
  		  int layerType = layerInfo.getLayerType();
  		  if (geoList.isEmpty() || !LayerInfo.isFeature(layerType)) {
  			  return null;
  		  }  
	
		  int size;
		  XGeometry geo;
		  Envelope worldExtent = mapView.getScaleCtrl().getWorldExtent();
		  Envelope tmpBound;
		  
		  // 그려지는 모든 feature 리스트 전부 담기
		  size = geoList.size();
		  ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
		  
		  // 포인트 레이어
		  if (layerType == LayerInfo.LAYER_POINT) {
			  
			  XPoint pt;
			  Integer sizeObj;
			  int sSize;
			  double hfSize;
			  for (int i=0; i<size; i++) {
			      pt = (XPoint)geoList.get(i);
			      // addLabel stores the symbol size in pixels under this key; a point that was
			      // never labelled is treated as 20 pixels wide.
			      sizeObj = (Integer)pt.get("scaled-symbol-size");
				  if (sizeObj == null) {
				      sizeObj = new Integer(20);
				  }
			      sSize = sizeObj.intValue()/2;
			      // Converts half the symbol's pixel width into world units; for size 20 the half
			      // size is 10, and the box is pt ± the world distance of 10 pixels, with abs
			      // keeping it positive whichever way the axis runs.
			      hfSize = Math.abs(scaleCtrl.toWorldX(sSize)-scaleCtrl.toWorldX(0));
			      tmpBound =  new Envelope(
				      pt.x-hfSize, pt.y-hfSize, pt.x+hfSize, pt.y+hfSize
			      );
				  // The first point in list order whose box holds the click wins, so overlapping
				  // symbols resolve to the earliest loaded.
				  if (tmpBound.contains(wx, wy)) {
					  return pt;
				  } else {
					  tmpBound.intersect(worldExtent);
				  }			  
			  }
		  
		  } else {
			  for (int i=0; i<size ;i++) {
				  geo = geoList.get(i);
				  // Shape 선택검사
				  if (geo.selected(wx, wy, guard)) {
					  return geo;
				  }
			  }
		  }
		  return null;
	  }
	  
	  
	  @Override
	  public boolean isLoadComplete() {
		  return loadCompleted;
	  } 
	
	  
	  @Override
	  public int size() {
		  return geoList.size();
	  }
	  
	
	  /**
	   * Array snapshot from geoList.toArray.
	   */
	  public XGeometry[] getGeometries() {
		  return geoList.toArray();
	  }
	  
	  
	  @Override
	  public XGeometry[] find(String targetField, String[] kwds) {
		  
		  // An empty layer gives null, while a loaded layer with no match gives an empty array.
		  if (geoList.isEmpty()) return null;
		  
		  int size = geoList.size();
		  ArrayList af = new ArrayList();
		  XGeometry g;
		  Object targetWord;
		  String targetMatch;
		  
		  for (int i=0; i<size; i++) {
			  targetWord = (g = geoList.get(i)).get(targetField);
			  if (targetWord != null) { 
				  targetMatch = targetWord.toString();
				  // Every matching keyword adds the geometry again, so duplicate keywords yield
				  // duplicate entries.
				  for (int k=0; k<kwds.length; k++) {
					  if (targetMatch.equalsIgnoreCase(kwds[k])) {
						  af.add(geoList.get(i));
					  }
				  }
			  }		  
		  }
		  return (XGeometry[])af.toArray(new XGeometry[af.size()]);
	  }
	  
	  
	  @Override
	  public boolean isExistTheme(String name) {
		// themeNames is filled by the theme style lookups and cleared at each renderLayer, so this
		// reflects the themes used in the latest render.
		return themeNames.contains(name);
	  }
	  
	  
	  public void wakeupRenderLock() {
	      // Wakes one waiter on lock; the render loop waits with a 10 ms timeout, so a notify sent
	      // while no one waits only costs that delay.
	      synchronized (lock) {
			  try {
		           lock.notify();
			  } catch (Exception skip) {}
		  }
	  }
	  
	  
	  @Override
	  public void interrupt() {

		  // interrupted makes the loops in renderElements, renderWithLoad2, getThemeStyleByRange
		  // and renderLabel stop; load() sets it back to false.
		  interrupted = true;
		  // Marking the load complete lets renderWithLoad2 leave its wait loop instead of waiting
		  // for the loader.
		  loadCompleted = true;

		  // 렌더루프 중지
		  renderStopped = true;
		  
		  // 렌더락 해제
		  wakeupRenderLock();
		
		  // 로더락 해제
		  if (loader != null) {  
		      loader.wakeUp();
		  }
	  }
	  
	  
	  public void clearGeometries() {
		  // Resetting the flag makes the next renderLayer take the draw-while-loading path.
		  loadCompleted = false;
		  if (geoList != null) {
		      geoList.clear();
		  }
	  }
	  
      public void loadComplete() {
	      // The flag is set before the wakeup so the render loop sees completion when it rechecks.
	      loadCompleted = true;
		  wakeupRenderLock();
	  }

      /**
       * The loader has stopped adding geometries; the list is new, so a 2.5D draw sorts it again.
       */
      void finish() {
	      needsSort = true;
	  }

      /**
       * The loader's last step, after loadComplete: the view is repainted with what was loaded.
       */
      void taskComplete() {
	      mapView.repaint();
	  }
      
	  
	  @Override
	  public void destroy() {
		  
		  // 로더 종료
		  if (loader != null) {
			  // The loader is released first so it stops feeding geoList before the collections
			  // are cleared and dropped.
			  loader.release();
		  }
		  
		  if (geoList != null) {
			  geoList.clear();
			  geoList = null;
		  }
		  if (deferredQueue != null) {
			  deferredQueue.clear();
			  deferredQueue = null;
		  }
		  
		  if (themeNames != null) {
			  themeNames.clear();
			  themeNames = null;
		  }
		  if (labelManager != null) {
			  labelManager.clear();
			  labelManager = null;
		  } 
		  if (labelExecutor != null) {
			  labelExecutor.clear();
			  labelExecutor = null;
		  }
		  // The thread reference is dropped without joining it.
		  loaderThread = null;
		  super.destroy();
	  }
	  
	  @Override
	  public final void initLayer() {
		  
		  String lyrID = null;
		  // Shapefile layers use the fixed property names that readGeometry(XColumn[],
		  // ShapeFileReader) writes.
		  if (!StrUtil.isEmpty((lyrID = layerInfo.getLayerID())) && LayerInfo.SHP_FILE_LAYER_ID.equalsIgnoreCase(lyrID)) {
			  annoXColumn = "_annox";
			  annoYColumn = "_annoy";
			  gidColumn = "_gid";			  
			  layerInfo.getDataset();
			  loader = new ShpLoadTask(this);
		  } else if (!StrUtil.isEmpty(lyrID) && LayerInfo.SHP_NET_LAYER_ID.equalsIgnoreCase(lyrID)) {
			  annoXColumn = "_annox";
			  annoYColumn = "_annoy";
			  gidColumn   = "_gid";
			  String fileName =  layerInfo.getDataset();
			  loader = new FeatureLoader(this, fileName);
		  } else {
			  // Any other layer ID reads through the layer's connector with a ReqExtent built from
			  // the layer's dataset, clause, CRS, user and columns.
			  XColumn[] cols;
			  ReqExtent extent = new ReqExtent(layerInfo.getNodeName());
			  extent.setTargetName(layerInfo.getDataset());
			  extent.setClause(layerInfo.getExtentClause());
			  extent.setCRS(layerInfo.getCrsName());
			  extent.setUser(layerInfo.getUserName());
			  cols = layerInfo.getExtentColumns();
			  String prefix = null;
			  for (int i=0; i<cols.length; i++) {
				  // 첫 지오메트리 컬럼의 prefix 로 위치컬럼명 결정
				  if (annoXColumn == null && cols[i].isGeom()) {
					  prefix	= cols[i].getPrefix();
					  annoXColumn = (prefix == null) ? "_annox" : prefix + "._annox";
				      annoYColumn = (prefix == null) ? "_annoy" : prefix + "._annoy";
					  gidColumn	  = (prefix == null) ? "_gid" : prefix + "._gid";
				  } // if
			      extent.addColumn(cols[i]);
			  } // for
			  extent.setPkey(layerInfo.getKeyColumn());
			  // createNew gives this loader a connector of its own.
			  loader = new ConnectorLoadTask(this, extent, layerInfo.getConnector().createNew());
		  }
		  // The three label tasks are built once here and reused by every renderLayer.
		  renderWorkers = new LabelTask[3];
		  for (int idx=0; idx<3; idx++) {
			  renderWorkers[idx] = new LabelTask(this, labelExecutor);
		  }
		  Debug.debug(layerInfo.getLayerName() + " initLayerOK lyrID : " + lyrID);
	  }
	  
	  
	  // ---------------------------------------------------
	  //                private methods
	  // ---------------------------------------------------
	  
	
	private void renderElements(Graphics2D g) {
		  
		// Draws the whole list in index order, stopping early on interrupt.
		int lcnt = 0;
		int size = geoList.size();
		XGeometry geom;
		Envelope candidateEnv = new Envelope();
		
		// 레이어 지오메트리 렌더링
		for (int i=0; i<size; i++) {
			
		  	// 사용자에 의해 렌더루프 중단된 경우
		  	if (interrupted) {
		  		Debug.debug(layerInfo.getLayerName() + " User Interrupted.... renderAllElements()");	
		  		break;
		  	}
			
			if ((geom = geoList.get(i)) != null) {
				// 경계박스 확장 
			    candidateEnv.expandToInclude(geom.getEnvelope());
				render(g, geom);
			}
			 
			// 화면다시 그리기
			if (++lcnt % WAKEUP_CNT == 0) {
				if (mapView.isAutoRefresh()) { 
					mapView.repaint();
					candidateEnv.setToNull(); // clear
					Thread.yield();
				}
			} // if
		} // for
	}  // renderElements
	    
	
	/**
	 * Synchronized on this layer, the same monitor loadGeometries takes, so a new load cannot
	 * start until this render returns.
	 */
	private synchronized void renderWithLoad2(Graphics2D g) {

		int lcnt = 0;
		XGeometry geom;
		
		while(true) {
			
			// Collects the extent drawn since the last repaint; it is reset after each repaint.
			Envelope candidateEnv = new Envelope();
			
			// 렌더 루프
			while (geoList.hasNext()) {
			
				if (renderStopped || interrupted) {
					// Setting the count to the list size makes the completion check below pass.
					lcnt = geoList.size();
					Debug.debug(layerInfo.getLayerName() + " User renderLayerComplete1.... renderWithLoad()");	
					break;
				}

				geom = geoList.next();
			    candidateEnv.expandToInclude(geom.getEnvelope());
				render(g, geom);
				
				// 화면다시 그리기
				if (++lcnt % WAKEUP_CNT == 0) {
					if (mapView.isAutoRefresh()) {
						mapView.repaint();
						candidateEnv.setToNull();
					}
				} // if
				
			} // while - DRAWING

			// 사용자에의해 렌더링이 중단된 경우
			if (renderStopped || interrupted) {
				geoList.size();
				Debug.debug(layerInfo.getLayerName() + " User Interrupted2.... renderWithLoad().wait()");	
				break;			    			
			}
			
			// 현재 레이어의 로딩이 완료된 경우
			// The flag is read before the size, so every geometry added before it was set is counted.
			if (loadCompleted && lcnt >= geoList.size()) {
				break;
			}
			
			// 드로잉 동기화 지점.... 
			// 로드와 렌더링이 동일 레이어를 사용한다.
			Thread.yield();
			// Waits up to 10 ms for the loader to append more; loadComplete and interrupt wake it
			// early.
			synchronized (lock) {
				try {
					lock.wait(10);
				} catch (Exception ex) {}
			}
			
		} // while - LOAD
		
		// In 2.5D mode a polygon layer marked by finish() is sorted with Sorter.sortGeomByHeight
		// and drawn again in full over the streamed pass.
		if (mapView.getDrawMode() == MapView.DRAW_25D && LayerInfo.isPolygon(layerInfo.getLayerType()) && needsSort) {
			Sorter.sortGeomByHeight(geoList);
			renderElements(g);
		}
	}  // renderWithLoad
	
	
	/**
	 * Clears the per-render state, starts the label tasks, then draws either while loading or from
	 * the complete list; returns true when symbols or labels need a label pass, and the finally
	 * block always marks rendering stopped.
	 */
	@Override
	public boolean renderLayer(OffScreen offScreen) {

		try {
			
			// 큐 초기화 
			deferredQueue.clear();
			
			themeNames.clear();
			
			labelManager.clear();
			
			renderStopped = false;
			
			long ts = System.currentTimeMillis();
			
			// Refreshes drawLayer and the symbol, label and theme flags for the current scale
			// before any drawing.
			resetRenderOption();
			 		
		    if (drawLayer) {
				
			   	// 렌더링 대상 캔바스
				Graphics2D g = offScreen.getGraphic();
				
	            ThreadPoolExecutor workers = mapView.getThreadPoolExecutor();				
	            
	            for (int idx=0; idx<3; idx++) {
		            renderWorkers[idx].resetService();
		            workers.execute(renderWorkers[idx]);
	            }
				
				// The switch value is 10 while the loader is still running and 20 once the load is
				// complete.
				switch (loadCompleted ? 20 : 10) {
	
				    // 조건1. 로딩이 진행중인 경우 - 로드와 함께 렌더
				    case 10:
				    renderWithLoad2(g);
					break;
	
				    // 조건2. 모든 지오메트리 로드후...
			        default:
			        	if (mapView.getDrawMode() == MapView.DRAW_25D && LayerInfo.isPolygon(layerInfo.getLayerType())) {
			        		if (needsSort) {
			        			// needsSort is false when load() found the full list already
			        			// loaded, so an unchanged list is not sorted again.
			        			Sorter.sortGeomByHeight(geoList);
			        		}
			        	}
					    renderElements(g);
			    }

			  	Debug.debug(layerInfo.getLayerName() + " DRAW Elapse: " + (System.currentTimeMillis() - ts) + "(ms)" 
			    		+ " COUNT: " + geoList.size());
				
			   
			    return isAnnotated();
				   
		    } else {
		    	
		    	renderStopped = true;
			    return false;
		    }
		        	
		} catch (Exception ex) {
			// Any exception, including a non-numeric range-theme value, is logged and reported as
			// no annotation.
			Debug.debug(layerInfo.getLayerName() + " >> " + IOUtil.getStackTrace(ex));
			return false;
		} finally {
			
			// 렌더루프 종료
			renderStopped = true;
		}
	}
	
	
	@Override
	public boolean printLayer(Graphics2D g) {

		// Prints on the calling thread: geometries are drawn, then labels are built here from
		// deferredQueue instead of by the label tasks.
		resetRenderOption();

	    if (drawLayer) {
		    	    
		    int size = geoList.size();
		    for (int i=0; i<size; i++) {
		    	render(g, geoList.get(i));
		    }

		    // 렌더 후 라벨큐 처리
		        labelManager.clear();
			    DrawItem drawItem = null;
				
				// removeNoWait returns null once the queue is empty, which ends the loop.
				while ((drawItem = (DrawItem)deferredQueue.removeNoWait()) != null) {
					addLabel(drawItem.graphics, drawItem.geometry, drawItem.style);
			    } // while   
		  	
		    return isAnnotated();
			   
	    } else {
	    	return false;
	    }
	}
	
	
	@Override
	public void resetRenderOption() {
 	  	
		// Every scale window below is inclusive at both ends; with scale 5000 and a window of 1000
		// to 10000 the layer is drawn.
		int mapScaleFactor = mapView.getScaleCtrl().getMapScaleFactor();
 	  	
 	    if (layerInfo.isLayerVisible() && mapScaleFactor >= layerInfo.getLayerMinScale() 
 	  		&& mapScaleFactor <= layerInfo.getLayerMaxScale()) {
 	  		drawLayer = true;
 	    } else {
			drawLayer = false;
		}
	
		if (layerInfo.isSymbolVisible() && mapScaleFactor >= layerInfo.getSymbolMinScale() 
			&& mapScaleFactor <= layerInfo.getSymbolMaxScale()) {
			symbolVisible = true;
		} else {
			symbolVisible = false;
		}
		
		// sets themed flag
		if (layerInfo.isThemeStyle() || searchedValue != null || selectedValue != null) {
			themed = true;	
		} else {
			themed = false;
		}
		
		labelVisible = layerInfo.isLabelVisible();
		int[] scale;
		if (labelVisible) {
			// label 없는 레이어는 다음 수행 모두 불필요
			if ((scale = LabelItem.getVisibleScale(layerInfo.getLabelItems())) != null) {
				labelMinScale = scale[0];
				labelMaxScale = scale[1];
			}
			if (mapScaleFactor <= labelMaxScale && mapScaleFactor >= labelMinScale) {
				labelVisible = true;
			} else {
				labelVisible = false;
			}
		}
	}
	
	
	private boolean isAnnotated() {
		
		// True when symbols or labels are visible at this scale.
		if (!symbolVisible && !labelVisible) {
			return false;
		} else {
			return true;
		}	
	}
	
	
	/**
	 * Interpolates inversely with scale: sizes 8 to 16 over scales 1000 to 5000 at scale 3000 give
	 * 2000/4000*8 = 4 and a size of 16-4 = 12; results are clamped to the size range.
	 */
	public static int getScaledSize(
		int sMinSize, int sMaxSize, int minScale, int maxScale, int scaleMgr) {

		// 단일 사이즈
		if (sMinSize == sMaxSize) {
			return sMinSize;
		}
		 
		double range  = maxScale - minScale;
		double srange = sMaxSize - sMinSize;
		double targetSize =
			(double) (scaleMgr - minScale) / range * srange; 
		int scaledSize = sMaxSize - (int) Math.round(targetSize);
		if (scaledSize < sMinSize) {
			scaledSize = sMinSize;
		}
		if (scaledSize > sMaxSize) {
			scaledSize = sMaxSize;
		}
		return scaledSize;
	}
	  
	
	public Style ensureStyle(XGeometry geom) {
		
		Style style;
		 		    
		// A theme style comes first; a search match then replaces it, and a selection match,
		// applied after, replaces that.
		if (layerInfo.isThemeStyle()) {
			if (layerInfo.isRangeTheme()) {
		 		style = getThemeStyleByRange(geom);
			} else {
				style = getThemeStyleByValue(geom);
			}
		} else {
			// default style
			style = layerInfo.getDefaultStyle();
		}
	
		String keyValue = geom.get(layerInfo.getKeyColumn()).toString();
		if (!StrUtil.isEmpty(keyValue)) {
			// 서치 용 스타일 적용
			if ((searchedValue != null) && (searchedValue.length > 0)
				&& StrUtil.contains(searchedValue, keyValue)) {
				
		 		Style searchStyle = layerInfo.getSearchedStyle();
		 		// The base style's symbol image is copied into the style from getSearchedStyle
		 		// when it has none, and the result is cloned so later changes stay off it.
		 		copyImage(style == null ? null : style.getSymbolStyle(), searchStyle.getSymbolStyle());
		 		style = searchStyle.clone();
		 		
			} // if searchedValue

			// 마우스 선택용 스타일 적용
			if ((selectedValue != null) && (selectedValue.length > 0)
				&& StrUtil.contains(selectedValue, keyValue)) {
		
				Style selectedStyle = layerInfo.getSelectedStyle();
				copyImage(style == null ? null : style.getSymbolStyle(), selectedStyle.getSymbolStyle());
				style = selectedStyle.clone();
			}
		}
		
		// A geometry with no theme value, or no matching range, ends up here with the default
		// style.
		if (style == null) {
			// default style
			style = layerInfo.getDefaultStyle();
			Debug.debug(layerInfo.getLayerName() + " Null Style. Use Default Style ");
		}
		return style;
	}
	
	private static void copyImage(SymbolStyle source, SymbolStyle target) {
		
		// Fills only a missing image; an image already on the target is never replaced.
		if (source == null || target == null) {
			return;
		}
		if (source.getImage() != null && target.getImage() == null) {
			target.setImage(source.getImage());
		}
	}
	
	
	protected Style getThemeStyleByValue(XGeometry geom) { 
		
	    Object keyObj = geom.get(layerInfo.getThemeColumn());
	    if (keyObj == null) {
	        // 얘가 널이면 기본 스타일 적용
		    return null;
	    }
	    // Theme keys are matched on the trimmed string form of the theme column value.
	    String key = keyObj.toString().trim();
		ThemeStyle themeStyle = (ThemeStyle)layerInfo.getThemeStyles().get(key);
		Style theme;
		// A value with no theme entry is drawn in the default style, forced visible.
		if (themeStyle == null) {
			theme = layerInfo.getDefaultStyle();
			// 테마가 True 표시여부를 관리, 
			theme.setVisible(true);
		} else {
			theme = themeStyle.getStyle();
			theme.setVisible(themeStyle.isVisible());
			themeNames.add(themeStyle.getThemeName());
		}
		return theme;
	}
	
	
	/**
	 * Keys have the form low~high and both bounds are inclusive: value 15 matches "10 ~ 20" after
	 * trimming. The first matching key in the map's iteration order wins, and null is returned
	 * when none matches or on interrupt.
	 */
	protected Style getThemeStyleByRange(XGeometry geom) {
		
		Style ret = null;
		
	    Object keyObj = geom.get(layerInfo.getThemeColumn());
	    if (keyObj == null) {
	        // 얘가 널이면 기본 스타일 적용
		    return null;
	    }
	    String value = keyObj.toString();
	    ThemeStyle themeStyle;
	    // A non-numeric theme value makes Double.parseDouble throw, and the exception leaves this
	    // method.
	    Double keyValue = Double.parseDouble(value);
	    String[] rangeColumn;
	    String range;
	    Iterator iterKeys = layerInfo.getThemeStyles().keySet().iterator();
	    while (iterKeys.hasNext()) {
	    	range = (String)iterKeys.next();
	    	
		  	if (interrupted) {
		  		Debug.debug(" User Interrupted.... getThemeStyleByRange()");	
		  		break;
		  	}
		  		    	
	    	rangeColumn = range.split("~");
	    	if (keyValue >= Double.parseDouble(rangeColumn[0].trim()) && keyValue <= Double.parseDouble(rangeColumn[1].trim())) {
	    		if ((themeStyle = (ThemeStyle)layerInfo.getThemeStyles().get(range)) == null) {
	    			ret = layerInfo.getDefaultStyle();
	    			// 테마가 True 표시여부를 관리, 
	    			ret.setVisible(true);
	    		} else {
	    			ret = themeStyle.getStyle();
	    			ret.setVisible(themeStyle.isVisible());
	    			themeNames.add(themeStyle.getThemeName());
	    		}
	    		break;
	    	}
	    }
		return ret;
	}
	
	
	// 스타일별 분기
	public abstract void renderShape(XGeometry geom, Style style, Graphics2D g);
	
	
	/**
	 * Builds one LabelObject for a geometry from its cloned style: screen position and angle, then
	 * an optional symbol part and text part, and adds it to labelManager only if a part exists and
	 * the object is valid.
	 */
	final void addLabel(Graphics2D g, XGeometry geom, Style style) {
		ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
		int mapScaleFactor = scaleCtrl.getMapScaleFactor();
	
		int[] loc = getAnnoLoc(geom, scaleCtrl, mapView.getSize());	
		double angle = getAnnoAngle(geom);
		int geomType = layerInfo.getLayerType();
		
		LabelObject lObject = new LabelObject(loc[0], loc[1], angle, geomType);		

		if (LayerInfo.isPoint(geomType)) {
			// Point layers with a non-default style also carry its line style into the label.
			if (!(style.getStyleType() == Style.DEFAULT_STYLE)) {
				lObject.setLineStyle(style.getLineStyle());
			}
		}  
		
		// image label value
		SymbolStyle imgStyle = style.getSymbolStyle();
		if (symbolVisible) {
			// The symbol is sized by the symbol scale window, and its offsets move the anchor
			// before the symbol area is set.
			scaledSymbolStyle(imgStyle, layerInfo.getSymbolMinScale(), layerInfo.getSymbolMaxScale(), mapScaleFactor);
			if (imgStyle != null) {
				// This stored pixel size is what the point hit test in selected() reads.
				geom.set("scaled-symbol-size", new Integer(imgStyle.getScaledSize()));
				lObject.setAnnoX(lObject.getAnnoX() + imgStyle.getXOffset());
				lObject.setAnnoY(lObject.getAnnoY() + imgStyle.getYOffset());
				setImageLabel(lObject, imgStyle);
				style.setSymbolStyle(imgStyle);
			}
		}
		
		// text label
		TextStyle textStyle = style.getTextStyle();
		LabelItem[] labelItems = layerInfo.getLabelItems();
		if (labelVisible && !TextStyle.isNull(textStyle, labelItems)) {	
			// Fonts are sized by the label scale window computed in resetRenderOption.
			scaledFontStyle(textStyle, labelMinScale, labelMaxScale, mapScaleFactor);
			setTextLabel(lObject, textStyle, labelItems, geom, mapScaleFactor, g);
			style.setTextStyle(textStyle);
		}
	
		if ((symbolVisible && !SymbolStyle.isNull(imgStyle))
			 || (labelVisible && !TextStyle.isNull(textStyle, labelItems))) {
			
			if (LabelObject.isValid(lObject)) {				
				
				// 포인트 레이어는 라벨 영역을 geometry 에 설정
				if (LayerInfo.isPoint(geomType)) {
					// Point layers keep the label area on the geometry under label-bound.
					geom.set("label-bound", lObject.getBounds());
				}
								
				// Labels of the default style type go through the view's collision mode; all others
				// are marked fixed and added with NONE_COLLISION, and renderLabel always draws them.
				if (style.getStyleType() != Style.DEFAULT_STYLE) {
					lObject.setFixed(true);
					labelManager.add(lObject, LabelManager.NONE_COLLISION);
				} else {
					labelManager.add(lObject, mapView.getLabelCollisionMode());
				}
			} // if				
		} // if
	}

	
	/**
	 * Picks the style, skips invisible styles entirely, draws the shape and, when annotation is
	 * on, queues the geometry with a clone of the style so label scaling does not alter the shared
	 * style.
	 */
	@Override
	public void render(Graphics2D g, XGeometry geom) {
		
		if (geom == null) return;
		
		Style style;
		
		if (themed) {
			style = ensureStyle(geom);
		} else {
			style = layerInfo.getDefaultStyle();
		}
		
		if (!style.isVisible()) return;
	
		renderShape(geom, style, g);
	
		// 라벨큐에는 복제스타일 적용
		if (isAnnotated()) { 
			deferredQueue.add(new DrawItem(
					g, geom, style.clone()));
		} // if
	}
	

	/**
	 * Blocks until the label tasks finish, then draws labels in labelManager order. With no block
	 * list every label is drawn; otherwise fixed labels are always drawn and others only when they
	 * miss every block already taken, and each drawn bound is added, so earlier labels win
	 * overlaps.
	 */
	@Override
	public void renderLabel(Graphics2D g, LiteList emptyBlocks) {
		
		// 라벨 작업큐 동기화.. 비울때까지 기다리기
		labelExecutor.join();
		
	    if (labelManager.isEmpty())
	        return;
	    
	    int size = labelManager.size();
	    LabelObject lObject;
	    Area bound;

	    if (emptyBlocks == null) {
		    // 라벨 그리기만
		    for (int i=0; i<size; i++) {
			  	if (interrupted) {
			  		Debug.debug("User Interrupted.... renderLabel()");	
			  		return;
			  	} 			    	
			    if ((lObject = labelManager.get(i)) != null) {
				    lObject.draw(g);
			    }
			}
			return;
	    } // if
	    
	    for (int i=0; i<size; i++) {
	    	
		  	if (interrupted) {
		  		Debug.debug("User Interrupted.... renderLabel2()");	
		  		return;
		  	}
		  	
		    // 라벨 그리기 및 충돌블럭 배열 등록
		    lObject = labelManager.get(i);
		    bound = lObject.getBounds();
		    // fixed label 은 전부 draw
		    if (lObject.isFixed()) {			    
		    	lObject.draw(g);
			    emptyBlocks.add(bound);
		    }  else if (!LabelManager.collision(emptyBlocks, bound)) {
		    	lObject.draw(g);
		        // update empty blocks
			    emptyBlocks.add(bound);
			}
		} // for
		return;
	}


  	protected void setImageLabel(LabelObject lObject, SymbolStyle imgStyle) {
  	    		
		// The symbol area is a square of the scaled size centred on the anchor; size 16 at (100,
		// 50) gives the box (92, 42, 16, 16), rotated by -angle about the anchor when angled.
		int size = imgStyle.getScaledSize();

		// placement point
		int x1 = lObject.getAnnoX();
		int y1 = lObject.getAnnoY();
		double angle = lObject.getAngle();

		Area proto = new Area(new Rectangle2D.Double(
			x1 - (size/2), y1 - (size/2), size, size));
		if (angle != 0) {
			AffineTransform at = AffineTransform.getRotateInstance(-angle, x1, y1);
			proto = proto.createTransformedArea(at);
		}

		// 레이아웃 라벨 이미지 공간크기 설정
		lObject.setSymStyle(imgStyle);
		lObject.expandBounds(proto);
  	}
  	
  	
  	/**
  	 * Sets Text label.
  	 * label locate : symbol center
  	 */
	protected void setTextLabel(LabelObject lObject,
		TextStyle tStyle, LabelItem[] labelModels, XGeometry geom,
		int mapScaleFactor, Graphics2D g) {
	
		// placement, line
		
		int align = tStyle.getAlign();		
		// Half the symbol size, used to push side and bottom aligned text clear of the symbol.
		int symbolSize = lObject.getSymbolSize() / 2;
		int halo = (int) tStyle.getHaloSize();
		
		int x1 = lObject.getAnnoX() + tStyle.getXOffset();
		int y1 = lObject.getAnnoY() + tStyle.getYOffset();
		
		SymbolStyle imgStyle = lObject.getSymStyle();
		
		// addLabel already moved the anchor by the symbol offsets, so they are taken back out to
		// place text from the unshifted point.
		if (lObject.isSymbolic()) {
			x1 -=  imgStyle.getXOffset(); 
			y1 -=  imgStyle.getYOffset();
		}

		double angle = lObject.getAngle();
		
		g.setFont(tStyle.getScaledFont());
		
		FontRenderContext context = g.getFontRenderContext();
		
		ArrayList validLabels = null;
		LabelItem item = null;
		int length = labelModels.length;
		
		String value;
		Rectangle r;
		int w2, h2;
		int x2, y2;
		int yInc = 0;

		// alloc label list
		validLabels = new ArrayList(length);

		// define spot label
		Area proto = new Area(); // used for collision dectect

		// Each visible label item becomes one line of text, stacked downward by yInc; items
		// outside their own scale window or with an empty value are skipped.
		for (int i=0; i<length; i++) {
			
			// Items are cloned so setValue and setLocXY do not change the layer's label items.
			item = labelModels[i].clone();
			
			// label item scale check.
			if (mapScaleFactor < item.getMinScale() || mapScaleFactor > item.getMaxScale()) {
				continue;
			}
			
			// label text set
			value = null;
			try {
				// A missing column leaves the value null and the item is skipped.
				value = geom.get(item.getColumn()).toString();
				item.setValue(value);
			} catch (Exception skip) {}
			
			if (StrUtil.isEmpty(value))
				continue;
			r = new TextLayout(value, g.getFont(), context).getBounds().getBounds();
			w2 = r.width / 2;
			h2 = r.height / 2;
			x2 = x1 - w2;
			y2 = y1;			
			
			// halo 만큼 w/h 크기 확장
			r.width += halo; r.height += halo;
			
			// ALIGN_CENTER with text 40x10, halo 2 and anchor (100, 50) gives a baseline point of
			// (80, 55) and a collision box at (79, 44) sized 42x12; any other align value keeps x2
			// = x1 - w2 and y2 = y1.
			switch (align) {
			
				case LabelObject.ALIGN_LEFT:
					// 심볼 왼쪽
					x2 = x2 - (symbolSize+w2) - halo/2;
					y2 = y2+yInc+h2;
					r.x = x2 - halo/2;
					r.y = y1+yInc-h2-halo/2;
					break;
					
				case LabelObject.ALIGN_CENTER:
					// 중앙
					y2 = y2+yInc+h2; 
					r.x = x2 - halo/2;
					r.y = y1+yInc-h2-halo/2;
					break;
					
				case LabelObject.ALIGN_RIGHT:
					// 심볼 오른쪽
					x2= x2 + w2+symbolSize + halo/2;
					y2 = y2+yInc+h2;
					r.x = x2 - halo/2;
					r.y = y1+yInc-h2-halo/2;
					break;
					
				case LabelObject.ALIGN_BOTTOM:
					// 심볼 아래
					y2 =  y2+yInc+r.height+symbolSize - halo/2;
					r.x = x2 - halo/2; 
					r.y = y1+yInc+symbolSize;
					break;
			}
			
			proto.add(new Area(r));   
			// The next line starts below this one by the text height, halo excluded.
			yInc += r.height-halo; 				
			item.setLocXY(x2, y2);
			validLabels.add(item);
		}
	
		// when there is no visible label.
		if (validLabels.size() == 0) 
			return;
	
		// Only the collision area is rotated about the anchor; item positions stay unrotated.
		if (angle != 0) {
			// true rotate value set, affine transform
			AffineTransform at = AffineTransform.getRotateInstance(-angle, x1, y1);
			proto = proto.createTransformedArea(at);
		}
		
		// apply label object
		lObject.setTextStyle(tStyle);
		lObject.setText((LabelItem[]) validLabels.toArray(new LabelItem[validLabels.size()]));
		lObject.expandBounds(proto);
	}
	

	protected void scaledSymbolStyle(SymbolStyle imgStyle, int minScale, int maxScale, int scaleMgr) {
		
		// Writes the scaled size into the given style, which addLabel receives as a clone.
		if (imgStyle != null) {
			imgStyle.setScaledSize(
				FeatureLayer.getScaledSize(imgStyle.getMinSize(), imgStyle.getMaxSize(),
			  	minScale, maxScale, scaleMgr));
		}
	}

  
	protected void scaledFontStyle(TextStyle tStyle, int minScale, int maxScale, int scaleMgr) {
		
		if (tStyle != null) {
			// The font size is interpolated between the minimum and maximum fonts' point sizes.
			tStyle.setScaledSize(
				FeatureLayer.getScaledSize(tStyle.getMinFont().getSize(), tStyle.getMaxFont().getSize(),
				minScale, maxScale, scaleMgr));
		}
	}

	
	// Geometry annotation locate
	protected int[] getAnnoLoc(XGeometry geom, ScaleCtrl scaleCtrl, Dimension panel) {
	
		int wx, wy;
		int height, width;
		
		// The stored world label position is used when both properties hold Doubles; any failure
		// falls back to the geometry's own label location.
		try {
			wx = (int) Math.round(scaleCtrl.toScreenX(((Double) geom.get(annoXColumn)).doubleValue()));
			wy = (int) Math.round(scaleCtrl.toScreenY(((Double) geom.get(annoYColumn)).doubleValue()));
		} catch (Exception skip) {
			Debug.debug(layerInfo.getLayerName() + " 라벨위치 재계산");
			Coordinate geom_points = geom.getLabelLocate();
			wx = (int) Math.round(scaleCtrl.toScreenX(geom_points.x));
			wy = (int) Math.round(scaleCtrl.toScreenY(geom_points.y));
		}
		
		height = panel.height;
		width  = panel.width;

		// A position off the panel is moved to a point on the visible part: types 3 and 6 are
		// clipped as areas, type 2 as one line string and type 5 as a multi line string. If
		// clipping gives nothing or fails, the off-screen position is kept.
		if (wx < 0 || wy < 0 || wx > width || wy > height) {

			// 화면 밖의 라벨위치는 화면에 걸친 부분에서 다시 구한다
			if (geom.getType() == 3 || geom.getType() == 6) {
				
				Area area = new Area(geom);
				area.intersect(
						new Area(new Rectangle(0, 0, panel.width, panel.height)));
				if (!area.isEmpty()) {
					try {
						Coordinate clipped = Utility.toPolygon(area).getLabelLocate();
						// Clipped positions are truncated to ints rather than rounded.
						wx = (int) clipped.x;
						wy = (int) clipped.y;
					} catch (Exception ignore) {}
				}
				
			} else if (geom.getType() == 2) {

				CoordinateSeq[] clipped = 
					Utility.intersects(ScaleCtrl.toScreen(((XLineString)geom).getCoordinate(), scaleCtrl),
						new Envelope(0, 0, width, height));
				if (clipped != null && clipped.length > 0) {
					try {
						XMultiLineString candi = new XMultiLineString(clipped);			
						Coordinate clippedCenter = candi.getLabelLocate();
						wx = (int) clippedCenter.x;
						wy = (int) clippedCenter.y;
					} catch (Exception ignore) {}				
				}
				
			} else if (geom.getType() == 5) {
						
				CoordinateSeq[] clipped = null; 
				CoordinateSeq[] coordseqs = ((XMultiLineString)geom).getCoordinate();
				CoordinateSeq[] screencoords = new CoordinateSeq[coordseqs.length];

				for (int i=0; i<coordseqs.length; i++) {
					screencoords[i] = ScaleCtrl.toScreen(coordseqs[i], scaleCtrl);					
				}
				
				clipped = Utility.intersects(screencoords, new Envelope(0, 0, width, height));
				if (clipped != null && clipped.length > 0) {
					try {
						XMultiLineString candi = new XMultiLineString(clipped);			
						Coordinate clippedCenter = candi.getLabelLocate();
						wx = (int) clippedCenter.x;
						wy = (int) clippedCenter.y;					
					} catch (Exception ignore) {}
				}
			}
		}
		return new int[] {wx, wy};
	}
	
	
	protected double getAnnoAngle(XGeometry geom) {
		// The angle column holds degrees; 90 becomes π/2, and a missing or non-numeric value
		// leaves 0.
		double angle = 0;
		if (layerInfo.isAngledLabel() || layerInfo.isAngledSymbol()) {
			try {
				angle = Double.parseDouble(geom.get(layerInfo.getAngleColumn()).toString());
				angle = Math.toRadians(angle);
			} catch (Exception skip) {
			}
		}
		return angle;
	}
	
	
	@Override
	public void load() {
		
		// Clears any earlier interrupt so this load and the next render can run.
		interrupted = false;
		ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
		Envelope r;
		Envelope displayRect;
		int mapScaleFactor = scaleCtrl.getMapScaleFactor();
		
		if (layerInfo.isLayerVisible() && mapScaleFactor >= layerInfo.getLayerMinScale() 
	  		&& mapScaleFactor <= layerInfo.getLayerMaxScale()) {
			
		    // 전체로드
			if (layerInfo.isFullLoading()) {
				// Full loading reads the full extent once; later calls only mark the existing list
				// complete and skip sorting.
				if (geoList.isEmpty()) {
			    	loadGeometries(scaleCtrl.getFullExtent());
	    	    	Debug.debug(layerInfo.getLayerName() + " 전체로드 읽기");
	    	    } else {
	    	    	loadComplete();
	    	    	needsSort = false;
	    	    }
			} else {
					
				// World size of 50 pixels; wyOff is added to miny and subtracted from maxy, so the
				// box grows on every side when toWorldY falls as pixel y rises.
				double wxOff = scaleCtrl.toWorldX(50) - scaleCtrl.toWorldX(0);
				double wyOff = scaleCtrl.toWorldY(50) - scaleCtrl.toWorldY(0);				
		        // shape load rect = panel rect +50px...
				displayRect = scaleCtrl.getWorldExtent();
				r = new Envelope(
						displayRect.minx - wxOff, displayRect.miny + wyOff, 
						displayRect.maxx + wxOff, displayRect.maxy - wyOff);
				loadGeometries(r);
			}
			
		} else {
	    	// Out of scale range the list is emptied and marked complete so a render finishes at
	    	// once.
	    	clearGeometries();
	    	loadComplete();
	    	needsSort = false;
	    	Debug.debug(layerInfo.getLayerName() + " 스케일범위 벗어남 : " + mapScaleFactor);
		}
	}
	
	private synchronized void loadGeometries(Envelope r) {
		
		// wait(1) releases this monitor while polling, so an earlier load thread must end before
		// the shared loader is reused.
		while (loaderThread != null && loaderThread.isAlive()) { 
			try {
				wait(1);
			} catch (Exception ex) {
			}
		}
	    
		loader.setExtent(r);
		// The loader gets the geometries held before the list is cleared.
		loader.setGeometries(geoList.toArray());
		
	    // Clearing also resets loadCompleted, so a render started now streams from the new load.
	    clearGeometries();
	    loaderThread = new Thread(loader, "LoaderThread " + System.currentTimeMillis());
	    loaderThread.start();
	}
	
	public void setGeoTrans(GeoTrans geoTrans) {
		this.geoTrans = geoTrans;
	}
	
	public GeoTrans getGeoTrans() {
		return geoTrans;
	}
	
	
	
	/**
	 * Reads one shapefile record: column types 23 to 27 map to long, float, double and string
	 * values, and other types are skipped. A record whose shape converts to null returns null and
	 * its attributes are lost; otherwise _gid, _annox and _annoy are added for the names initLayer
	 * sets.
	 */
	public static XGeometry readGeometry(XColumn[] cols, ShapeFileReader reader) throws ShpException {
		
	    XGeometry geom = null;
		HashMap map = new HashMap(cols.length);
		for (int i=0; i<cols.length; i++) {
			switch(cols[i].getType()) {
				case 23: // int
			    case 24: // long
			    	map.put(cols[i].getName(), reader.getLong(i));
			    	break;
			    case 25: // float
			    	map.put(cols[i].getName(), reader.getFloat(i));
			    	break;
			    case 26: // double
			    	map.put(cols[i].getName(), reader.getDouble(i));
			    	break;
			    case 27: // string
			    	map.put(cols[i].getName(), reader.getString(i));
			    	break;
			    default:
			    	break;
			}
		}
		Coordinate pt;
	    if ((geom = SHP2GEOM.convert(reader.getShape())) != null) {
		  	pt = geom.getLabelLocate();
			map.put("_gid", reader.getShpReader().getIndexRecord().getOffset());
			map.put("_annox", pt.x);
			map.put("_annoy", pt.y);
			geom.setProperties(map);
	    }
		return geom;
	}
	
	
	/**
	 * Reads one row with 1-based column indexes, so column i is read at i+1. A WKB or GMX column
	 * becomes the geometry, and a later one replaces an earlier one; properties are attached only
	 * when a geometry was found, and no label position properties are added, so getAnnoLoc falls
	 * back to the geometry's label location.
	 */
	public static XGeometry readGeometry(XColumn[] cols, DataInput input) {
		
	    XGeometry geom = null;
		HashMap map = new HashMap(cols.length);
		for (int i=0; i<cols.length; i++) {
			XColumn col = cols[i];
			switch(col.getType()) {
			    case 40: // image
			    	map.put(col.getName(), input.getImage(i+1));
			    	break;
			    case 28: // bytes
			    	map.put(col.getName(), input.getBytes(i+1));
			    	break;
			    case 13: // WKB
			    	geom = input.getGeomFromWKB(i+1);
			    	break;
			    case 15: // GMX
			    	geom = input.getGeomFromGMX(i+1);
			    	break;
			    case 21: // byte
			    	map.put(col.getName(), input.getByte(i+1));
			    	break;
				case 22: // short
					map.put(col.getName(), input.getShort(i+1));
					break;
				case 23: // int
					map.put(col.getName(), input.getInt(i+1));
					break;
			    case 24: // long
			    	map.put(col.getName(), input.getLong(i+1));
			    	break;
			    case 25: // float
			    	map.put(col.getName(), input.getFloat(i+1));
			    	break;
			    case 26: // double
			    	map.put(col.getName(), input.getDouble(i+1));
			    	break;
			    case 27: // string
			    	map.put(col.getName(), input.getString(i+1));
			    	break;
			    default:
			    	break;
			}
		}
	    if (geom != null) {
			geom.setProperties(map);
	    }
		return geom;
	}
	
}
