/*
 * Holds the settings of one map: full and initial extents, scale range, drawing options,
 * coordinate system parameters, named connectors, named styles, symbol and pattern images, layer
 * groups, layers and index layers. loadCfg fills an instance by SAX-parsing XML with MapCfgParser,
 * and toXML writes the same categories back out as XML. After styles and images are registered,
 * applySymbolPatternImages binds each style to its named image or hatch. createThreadPool builds
 * the shared executor and, if needed, the buffer manager; destroy releases connectors, layers and
 * the pool and nulls most collections, so it is meant as the last call on an instance.
 */
package calnovan.view.cfg;

import calnovan.geom.Envelope;
import calnovan.io.BrokerConnector;
import calnovan.io.Connector;
import calnovan.io.DirectConnector;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.utils.ExBufferManager;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.LayerGroup;
import calnovan.view.LayerInfo;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LabelManager;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MapCfg {
	/**
	 * Name of the group that the constructor always adds with index 9999.
	 */
	public static final String TMP_GRP_NAME = "임시레이어";

	// 1) Threading, 2) Extent, 3) MapCrs, 4) Layer, 5) Style
	private ThreadPoolExecutor threadPool = null;
	private Envelope fullExtent = null;
	private Envelope initExtent = null;
	private int minScale = 0;
	private int maxScale = 0;
	private boolean drawWithAutoRefresh = true;
	/**
	 * Stored as a LabelManager level constant; toXML writes it through
	 * LabelManager.collisionLevel.
	 */
	private int labelCollisionLevel = LabelManager.NONE_COLLISION;
	private HashMap symbolImages = null;
	private HashMap patternImages = null;
	/**
	 * Connectors keyed by name; getConnector and removeConnector look up by the same key.
	 */
	private HashMap connectors = null;
	/**
	 * Styles keyed by Style.getName(), filled by addStyle.
	 */
	private HashMap styles = null;
	private ArrayList layerGroups = null;
	private ArrayList layerInfos = null;
	private ArrayList indexInfos = null;
	private String userName = "_Default_User";
	private String mgrNodeName = null;
	private Connector mgrConnector = null;
	
	private String title = "_mapConfig";
	private int epsg = 5186;
	private Base mapBase = new Base("WTM127", 10, 600000.0, 200000.0,
			38.0, 127.0, 1.0d);
	private Ellipsoid mapEllip = new Ellipsoid("GRS80", 6378137.0, 298.257222101);

	/**
	 * Map Configuration 자체에 할당 가능한 객체
	 */
	public MapCfg() {
		styles = new HashMap();
		connectors = new HashMap();
		layerGroups = new ArrayList();
		layerInfos = new ArrayList();
		indexInfos = new ArrayList(5);
		symbolImages = new HashMap();
		patternImages =  new HashMap();
		
		//초기 Map 구성시 기본 그룹 항목을 하나 등록한다。
		layerGroups.add(new LayerGroup(TMP_GRP_NAME, 9999));
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setEpsg(int epsg) {
		this.epsg = epsg;
	}
	public int getEpsg() {
		return epsg;
	}
	public void setMapBase(Base mapBase) {
		this.mapBase = mapBase;
	}
	public Base getMapBase() {
		return mapBase;
	}
	public void setMapEllip(Ellipsoid mapEllip) {
		this.mapEllip = mapEllip;
	}
	public Ellipsoid getMapEllip() {
		return mapEllip;
	}
	/**
	 * 지도 인덱스 맵에 사용될 Layer를 등록한다。
	 * 
	 * @param li
	 */
	public void addIndexInfo(LayerInfo li) {
		indexInfos.add(li);
	}
	/**
	 * Layer Group 을 등록한다。
	 * 
	 * @param group
	 */
	public void addLayerGroup(LayerGroup group) {
		layerGroups.add(group);
	}
	/**
	 * Layer를 등록한다。
	 * 
	 * @param li
	 */
	public void addLayerInfo(LayerInfo li) {
		layerInfos.add(li);
	}
	public void addPatternImage(String patternName, BufferedImage image) {
		patternImages.put(patternName, image);
	}
	/**
	 * 이름으로 검색하여 얻을 수 있도록 Style 을 등록한다。
	 */
	public void addStyle(Style style) {
		// A second style with the same name replaces the first.
		styles.put(style.getName(), style);
	}
	public void addSymbolImage(String symbolName, BufferedImage image) {
		symbolImages.put(symbolName, image);
	}
	/**
	 * 각 style 의 SymbolImage 와 Pattern 이 실제 존재하는지 확인하여 적용한다。<br>
	 * 없다면 예외를 발생한다。
	 */
	public void applySymbolPatternImages() {
		// Any failure, checked or not, leaves this method through rethrow unchanged, even though
		// no throws clause is declared.
		try {
			Collection coll = getStyles().values();
			// Processing stops at the first missing image; styles reached earlier keep what was
			// already applied, and HashMap order decides which styles those are.
			for (Iterator it = coll.iterator(); it.hasNext();) {
				Style style = (Style) it.next();
		
				// 1) Symbol Image 검색 및 적용 여부 (이름이 없다면 무시)
				SymbolStyle sst = style.getSymbolStyle();
				String symbolName = (sst == null) ? null: sst.getName();
				// A null or empty name, or _undefined in any letter case, means the style uses no
				// symbol image.
				if (!StrUtil.isEmpty(symbolName) && !symbolName.equalsIgnoreCase("_undefined")) {
					if (symbolImages.get(symbolName) == null)
						throw new Exception("SymbolImage is not found. > " + symbolName);
					sst.setImage((BufferedImage) symbolImages.get(symbolName));
				}
				// 2) Pattern Image 적용 여부 (이름이 없다면 무시)
				FillStyle fs = style.getFillStyle();
				String patName = (fs == null) ? null: fs.getPaintName();
				if (!StrUtil.isEmpty(patName) && !patName.equalsIgnoreCase("_undefined")) {
					// Names starting with @HATCH_ are built as hatch paints from the fill colour
					// and hatch size instead of being looked up; any error there is reported as a
					// missing pattern.
					if (patName.startsWith("@HATCH_")) {
						try {
							fs.setPaint(FillStyle.createHatch(patName, fs.getColor(), fs.getHatchSize()));
						} catch (Exception err) {
							throw new Exception("PatternImage is not found. > " + patName);
						}
					} else {
						// Every other pattern name must have been registered with addPatternImage
						// beforehand.
						if (patternImages.get(patName) == null)
							throw new Exception("PatternImage is not found. > " + patName);
						fs.setPaint((BufferedImage) patternImages.get(patName));
					}
				}
			}
		} catch (Throwable err) {
			throw rethrow(err);
		}
	}
	public void clearConnectors() {
		if (connectors == null) return ;
		// Each connector is destroyed before the map is emptied, so removed connectors are not
		// left open.
		for (Iterator it = connectors.values().iterator(); it.hasNext();) {
			Connector con = (Connector)it.next();
			con.destroy();
		}
		connectors.clear();
	}
	public void clearIndexInfos() {
		LayerInfo li = null;
		for (Iterator it = indexInfos.iterator(); it.hasNext(); ) {
			li = (LayerInfo)it.next();
			// Each index layer is cleared before it leaves the list.
			li.clear();
		}
		indexInfos.clear();
	}
	/**
	 * 전체 Group 을 초기화 한다。
	 */
	public void clearLayerGroups() {
		if (layerGroups == null) return ;
		// This also removes the temporary group added by the constructor.
		layerGroups.clear();
	}
	/**
	 * 전체 Layer 를 정리한다。
	 */
	public void clearLayerInfos() {
		if (layerInfos == null) return ;
		LayerInfo li = null;
		for (Iterator it = layerInfos.iterator(); it.hasNext(); ) {
			li = (LayerInfo)it.next();
			li.clear();
		}
		layerInfos.clear();
	}
	/**
	 * 전체 Style 을 정리한다。
	 */
	public void clearStyles() {
		if (styles == null) return ;
		styles.clear();
	}
	public void createThreadPool(int cnt) {
		// At least 10 threads are used: a request for 4 gives 10, one for 16 gives 16.
		if (cnt < 10) cnt = 10;
		// Core and maximum size are equal, so the pool stays at cnt threads; with the default
		// handler, tasks submitted while all threads are busy and 512 tasks are queued are
		// rejected with RejectedExecutionException.
		threadPool = new ThreadPoolExecutor(
			cnt, cnt, 5L, TimeUnit.SECONDS, 
			new LinkedBlockingQueue(512));
		//Buffer Manager 가 없으면 생성한다。
		if (ExBufferManager.getManager() == null)
			ExBufferManager.create(128000, cnt * 2, true);
	}
	public void destroy() {
		// Connectors and layers are cleared before the references are dropped so their own cleanup
		// still runs.
		clearConnectors();
		clearStyles();
		clearLayerGroups();
		clearLayerInfos();
		clearIndexInfos();
		destroyThreadPool();
		connectors = null;
		styles = null;
		layerGroups = null;
		layerInfos = null;
		threadPool = null;
		fullExtent = null;
		initExtent = null;
	}
	public void destroyThreadPool() {
		if (threadPool == null) return ;
		try {
			// Queued tasks are dropped first so shutdownNow only has to interrupt running ones.
			threadPool.getQueue().clear();
			threadPool.setCorePoolSize(0);
			threadPool.setKeepAliveTime(100L, TimeUnit.MILLISECONDS);
			threadPool.shutdownNow();
		} catch (Exception e) {}
	}

	public Connector getConnector(String conName) {
		return (Connector) connectors.get(conName);
	}
	public String[] getConnectorKeys() {
		// Returns a new array each call; changing it does not change the connector map.
		return (String[])connectors.keySet().toArray(new String[connectors.size()]);
	}
	public Envelope getFullExtent() {
		return fullExtent;
	}
	/**
	 * 지도 인덱스용 Layer 목록을 반환한다。
	 */
	public ArrayList getIndexInfos() {
		// Returns the live list, so changes made by callers affect this configuration.
		return indexInfos;
	}
	public int getIndexInfoSize() {
		return indexInfos.size();
	}
	public Envelope getInitExtent() {
		return initExtent;
	}
	public int getLabelCollisionLevel() {
		return labelCollisionLevel;
	}
	public ArrayList getLayerGroups() {
		return layerGroups;
	}
	public int getLayerGroupSize() {
		return layerGroups.size();
	}
	public ArrayList getLayerInfos() {
		return layerInfos;
	}
	public int getLayerInfoSize() {
		return layerInfos.size();
	}
	public int getMaxScale() {
		return maxScale;
	}
	public Connector getMgrConnector() {
		return mgrConnector;
	}
	public String getMgrNodeName() {
		return mgrNodeName;
	}
	public int getMinScale() {
		return minScale;
	}
	public BufferedImage getPatternImage(String patName) {
		return (BufferedImage)patternImages.get(patName);
	}
	public String[] getPatternNames() {
		return (String[])patternImages.keySet().toArray(new String[patternImages.size()]);
	}
	public Style getStyle(String styleName) {
		return (Style) styles.get(styleName);
	}
	public HashMap getStyles() {
		return styles;
	}
	public int getStyleSize() {
		return styles.size();
	}
	public BufferedImage getSymbolImage(String symbolName) {
		return (BufferedImage)symbolImages.get(symbolName);
	}
	public String[] getSymbolNames() {
		return (String[])symbolImages.keySet().toArray(new String[symbolImages.size()]);
	}
	public ThreadPoolExecutor getThreadPool() {
		return threadPool;
	}
	public String getUserName() {
		return userName;
	}
	public boolean isDrawWithAutoRefresh() {
		return drawWithAutoRefresh;
	}
	public void loadCfg(InputStream in) {
		// Parsing writes into this instance through MapCfgParser, adding to whatever is already
		// registered.
		XMLUtil.parseSAX(in, new MapCfgParser(this));
	}
	public void loadCfg(String mapConfXml) {
		try {
			// The string is converted to UTF-8 bytes before parsing; any error is rethrown
			// unchanged.
			loadCfg(new ByteArrayInputStream(mapConfXml.getBytes("UTF-8")));
		} catch (Throwable err) {
			throw rethrow(err);
		}
	}
	public void loadCfg(URL url) throws IOException {
		loadCfg(url.openStream());
	}
	public void putConnector(String conName, Connector con) {
		connectors.put(conName, con);
	}
	public Connector removeConnector(String conName) {
		return (Connector) connectors.remove(conName);
	}
	public void removeStyle(String styleName) {
		styles.remove(styleName);
	}
	public void setDrawWithAutoRefresh(boolean drawWithAutoRefresh) {
		this.drawWithAutoRefresh = drawWithAutoRefresh;
	}
	public void setFullExtent(Envelope fullExtent) {
		this.fullExtent = fullExtent;
	}
	public void setInitExtent(Envelope initExtent) {
		this.initExtent = initExtent;
	}
	public void setLabelCollisionLevel(int labelCollisionLevel) {
		this.labelCollisionLevel = labelCollisionLevel;
	}
	public void setMaxScale(int maxScale) {
		this.maxScale = maxScale;
	}
	/**
	 * 현재 Map 정보를 처리할 MgrNode 이름 및 Connector 를 설정한다。
	 * 
	 * @param mgrNodeName
	 * @param mgrConnector
	 */
	public void setMgrConnector(String mgrNodeName, Connector mgrConnector) {
		this.mgrNodeName = mgrNodeName;
		this.mgrConnector = mgrConnector;
	}
	public void setMinScale(int minScale) {
		this.minScale = minScale;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public LayerInfo[] toIndexInfoArray() {
		LayerInfo[] arrs = (LayerInfo[]) indexInfos.toArray(new LayerInfo[indexInfos.size()]);
		// Sorting uses the elements' natural ordering, so the element type must be Comparable.
		Arrays.sort(arrs);
		return arrs;
	}
	public LayerGroup[] toLayerGroupArray() {
		LayerGroup[] arrs = (LayerGroup[]) layerGroups
				.toArray(new LayerGroup[layerGroups.size()]);
		Arrays.sort(arrs);
		return arrs;
	}
	public LayerInfo[] toLayerInfoArray() {
		LayerInfo[] arrs = (LayerInfo[]) layerInfos
				.toArray(new LayerInfo[layerInfos.size()]);
		Arrays.sort(arrs);
		return arrs;
	}
	/**
	 * groupName must not be null; a layer with a null group name never matches.
	 */
	public LayerInfo[] toLayerInfoArray(String groupName) {
		LayerInfo lif = null;
		ArrayList inclusiveGroupList = new ArrayList();
		boolean wasSame = false;
		for (Iterator it = layerInfos.iterator(); it.hasNext();) {
			lif = (LayerInfo)it.next(); wasSame = true;
			// Group names are compared without regard to letter case, so "Roads" also selects
			// layers in group "ROADS".
			if (!groupName.equalsIgnoreCase(lif.getGroupName())) wasSame = false;
			if (wasSame) inclusiveGroupList.add(lif);
		}
		LayerInfo[] arrs = (LayerInfo[])inclusiveGroupList.toArray(new LayerInfo[inclusiveGroupList.size()]);
		Arrays.sort(arrs);
		return arrs;
	}
	/**
	 * Map Configuration 정보를 XML 로 변환한다。
	 */
	public String toXML() {
		// fullExtent, initExtent and threadPool must be set before this is called, as their fields
		// are read without null checks.
		StringBuilder buf = new StringBuilder();
		buf.append("<?xml version='1.0' encoding='UTF-8'?>");
		buf.append("<MapConfiguration name=").append(XMLUtil.cvt(title))
			.append(">");
		buf.append("<StyleDefinition>");
		// Styles come out in HashMap iteration order, not in the order they were added.
		Collection coll = styles.values();
		for (Iterator it = coll.iterator(); it.hasNext();)
			buf.append(((Style) it.next()).toXML());

		buf.append("</StyleDefinition>");
		buf.append("<MapDefinition>");
		// 1) Extent < Full, Init >
		buf.append("<FullExtent minx=").append(XMLUtil.cvt(fullExtent.minx))
				.append(" miny=").append(XMLUtil.cvt(fullExtent.miny))
				.append(" maxx=").append(XMLUtil.cvt(fullExtent.maxx))
				.append(" maxy=").append(XMLUtil.cvt(fullExtent.maxy))
				.append("/>");
		buf.append("<InitExtent minx=").append(XMLUtil.cvt(initExtent.minx))
				.append(" miny=").append(XMLUtil.cvt(initExtent.miny))
				.append(" maxx=").append(XMLUtil.cvt(initExtent.maxx))
				.append(" maxy=").append(XMLUtil.cvt(initExtent.maxy))
				.append("/>");
		// 2) Scale < min, max >
		buf.append("<Scale min=").append(XMLUtil.cvt(minScale)).append(" max=")
				.append(XMLUtil.cvt(maxScale)).append("/>");
		// 3) Thread Pool < thread cnt >
		buf.append("<ThreadPool value=")
				.append(XMLUtil.cvt(threadPool.getCorePoolSize()))
				.append("/>");
		buf.append("<DrawWithAutoRefresh value=").append(
				XMLUtil.cvt(drawWithAutoRefresh)).append("/>");
		// 3) LabelCollision 수준
		buf.append("<LabelCollisionLevel value=").append(
				XMLUtil.cvt(LabelManager.collisionLevel(labelCollisionLevel))).append("/>");
		// 3-1) Connector 설정
		buf.append("<Connectors>");
		Connector con = null;
		// Only direct and broker connectors are written; a connector of any other type is left out
		// of the XML.
		for (Iterator it = connectors.values().iterator(); it.hasNext();) {
			con = (Connector)it.next();
			if (con instanceof DirectConnector) {
				DirectConnector dc = (DirectConnector)con;
				buf.append("<DirectConnector")
					.append(" name =").append(XMLUtil.cvt(dc.getName()))
					.append(" host=").append(XMLUtil.cvt(dc.getHost()))
					.append(" port=").append(XMLUtil.cvt(dc.getPort()))
					.append("/>");
			} else if (con instanceof BrokerConnector) {
				BrokerConnector bc = (BrokerConnector)con;
				buf.append("<BrokerConnector")
					.append(" name =").append(XMLUtil.cvt(bc.getName()))
					.append(" url=").append(XMLUtil.cvt(bc.getURL()))
					.append(" node=").append(XMLUtil.cvt(bc.getBrokerNode()))
					.append("/>");
			}
		}
		buf.append("</Connectors>");
		// 4) Map Ellipsoid 설정
		buf.append("<MapCrs epsg=").append(XMLUtil.cvt(epsg)).append(">");
		buf.append("<MapEllipsoid name=").append(XMLUtil.cvt(mapEllip.name))
			.append(" a=").append(XMLUtil.cvt(mapEllip.A))
			.append(" f=").append(XMLUtil.cvt(mapEllip.OF))
			.append("/>");
		// 5) Map Base 좌표계 설정
		buf.append("<MapBase name=").append(XMLUtil.cvt(mapBase.name))
			.append(" xn=").append(XMLUtil.cvt(mapBase.xn))
			.append(" ye=").append(XMLUtil.cvt(mapBase.ye))
			.append(" lat=").append(XMLUtil.cvt(mapBase.lat))
			.append(" lon=").append(XMLUtil.cvt(mapBase.lon))
			.append(" sf=").append(XMLUtil.cvt(mapBase.sf))
			.append("/>");
		
		buf.append("</MapCrs>");
		buf.append("</MapDefinition>");

		// The index section is written only when there is at least one index layer.
		if (indexInfos != null && indexInfos.size() > 0) {
			buf.append("<IndexDefinition>");
			Iterator it = indexInfos.iterator();
			LayerInfo idx = null;
			while (it.hasNext()) {
				idx = (LayerInfo)it.next();
				buf.append(idx.toIndexXML());
			}
			buf.append("</IndexDefinition>");
		}
		buf.append("<LayerDefinition>");
		buf.append("<LayerGroup>");
		LayerGroup lg = null;
		// Groups are written in list order, including the temporary group unless clearLayerGroups
		// removed it.
		for (Iterator it = layerGroups.iterator(); it.hasNext();) {
			lg = (LayerGroup) it.next();
			buf.append("<GroupItem name=").append(XMLUtil.cvt(lg.getName())).append(" index=")
					.append(XMLUtil.cvt(lg.getIndex())).append("/>");
			
		}
		buf.append("</LayerGroup>");
		
		LayerInfo lif = null;
		for (Iterator it = layerInfos.iterator(); it.hasNext();) {
			lif = (LayerInfo)it.next();
			buf.append(lif.toLayerXML());
		}
		buf.append("</LayerDefinition>");
		buf.append("</MapConfiguration>");
		return buf.toString();
	}

	// 검사 예외를 선언 없이 그대로 다시 던진다。
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// At the call site T is inferred as an unchecked type, so the compiler requires no throws
		// clause; the cast is erased at run time, so the original throwable is thrown unchanged,
		// and the RuntimeException return type lets callers write throw rethrow(err).
		throw (T) thrown;
	}
	
}
