/*
 * Describes one map layer: its geometry type, drawing order, visibility and scale ranges, data
 * source connector, key and extent columns, the default, searched, selected and theme styles, and
 * its label, symbol and menu settings. Instances are filled through setters, sorted by zIndex
 * through compareTo, and written out as XML, either as the short Index form from toIndexXML or as
 * the full Layer form from toLayerXML, with each attribute value passed through XMLUtil.cvt. When
 * no searched or selected style has been set, it is derived from the default style on first
 * request. clear releases the connector and drops the theme entries, menu items and label items.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.geom.TypeDef;
import calnovan.io.Connector;
import calnovan.io.XColumn;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.style.LabelItem;
import calnovan.view.style.Style;
import calnovan.view.style.ThemeStyle;

import java.util.HashMap;
import java.util.Iterator;

public class LayerInfo implements java.lang.Comparable{
	/**
	 * True for the single and multi point codes, 1 and 4; isLine and isPolygon test the line pair
	 * 2 and 5 and the polygon pair 3 and 6 in the same way.
	 */
	public static boolean isPoint(int ltype){
		if (ltype == LayerInfo.LAYER_POINT
		|| ltype == LayerInfo.LAYER_MULTIPOINT){
			return true;
		}else{
			return false;
		}
	}
	public static boolean isLine(int ltype){
		if (ltype == LayerInfo.LAYER_LINESTRING
		|| ltype == LayerInfo.LAYER_MULTILINESTRING){
			return true;
		}else{
			return false;
		}
	}
	public static boolean isPolygon(int ltype){
		if (ltype == LayerInfo.LAYER_POLYGON
		|| ltype == LayerInfo.LAYER_MULTIPOLYGON){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Accepts the seven vector codes 1 through 7; LAYER_IMAGE (100), LAYER_OPENMAP (200) and the
	 * unset default -1 all give false.
	 */
	public static boolean isFeature(int ltype){
		if (ltype == LayerInfo.LAYER_POINT
		|| ltype == LayerInfo.LAYER_MULTIPOINT
		|| ltype == LayerInfo.LAYER_LINESTRING
		|| ltype == LayerInfo.LAYER_MULTILINESTRING
		|| ltype == LayerInfo.LAYER_POLYGON
		|| ltype == LayerInfo.LAYER_MULTIPOLYGON
		|| ltype == LayerInfo.LAYER_COLLECTION){
			return true;
		}else{
			return false;
		}	
	}
  	/*+-----------------------------------------+
  	 *| Shp@Net@Layer,Shp@File@Layer                                | 
  	 *+-----------------------------------------+*/
  	public static final String SHP_FILE_LAYER_ID = "Shp@File@Layer";//固定
  	public static final String SHP_NET_LAYER_ID = "Shp@Net@Layer";//固定
	
  	/*+-----------------------------------------+
  	 *| 几何数据类型                                | 
  	 *+-----------------------------------------+*/
	public static final int LAYER_POINT = 1;
	public static final int LAYER_LINESTRING = 2;
	public static final int LAYER_POLYGON = 3;
	public static final int LAYER_MULTIPOINT = 4;
	public static final int LAYER_MULTILINESTRING = 5;
	public static final int LAYER_MULTIPOLYGON = 6;
	public static final int LAYER_COLLECTION = 7;
	/**
	 * Non-vector layer types, which lie outside the 1 to 7 range that isFeature accepts.
	 */
	public static final int LAYER_IMAGE = 100;
	public static final int LAYER_OPENMAP = 200;
	
	/*+-----------------------------------------+
  	 *| 图层定义                                | 
  	 *+-----------------------------------------+*/
	private String dataset = null;
	private String layerName = null;
	private String layerID = null;
	private String groupName = null;
	/**
	 * Starts at -1, which matches none of the LAYER_ constants, until setLayerType is called.
	 */
	private int layerType = -1;
	/**
	 * Sort key for compareTo; lower values sort first.
	 */
	private int zIndex = -1;
	private boolean layerVisible = false;
	private boolean layerEditable = false;//是否可编辑
	private boolean layerSelectable = false;//是否可选
	private int layerMinScale = 0;
	private int layerMaxScale = 0;
	//extent columns
	private String heightColumn = null;
	private String angleColumn = null;
	//用户空间属性
	private Style defaultStyle = null;
	private Style searchedStyle = null;
	private Style selectedStyle = null;
	private boolean themeStyle = false;
	private boolean rangeTheme = false;
	/**
	 * Theme entries keyed by the caller's string. The map is created by the first addThemeStyle
	 * and set back to null by removeThemeStyle.
	 */
	private HashMap themeStyles = null;
	private String themeColumn = null;
	//数据源对象，用于获取数据，如文件，关系数据库...
	private Connector connector = null;
	private String nodeName = null;//数据源用户节点名
	private String userName = "calnovan";
	private boolean fullLoading = false;
	private String keyColumn = null;
	private XColumn[] extentColumns = null;
	private String extentClause = null;
	private String crsName = "-1";//crs wkt name or epsg id
	private boolean cachable = true;
	//+-------------------------------------------------------------+
	//|标签								  							|
	//+-------------------------------------------------------------+
	private boolean labelVisible = false;
	private boolean angledLabel = false;
	private LabelItem[] labelItems = null;
	//+-------------------------------------------------------------+
	//|标注								          					|
	//+-------------------------------------------------------------+
	private boolean symbolVisible = false;
	private int symbolMinScale = 0;
	private int symbolMaxScale = 0;
	private boolean angledSymbol = false;
	//+-------------------------------------------------------------+
	//|菜单								  							|
	//+-------------------------------------------------------------+
	private boolean menuVisible = false;
	private int menuMinScale = 0;
	private int menuMaxScale = 0;
	private MenuItem[] menuItems = null;
	//+-------------------------------------------------------------+
	//|其他属性								  						|
	//+-------------------------------------------------------------+
	//clip 区域设置
	protected Envelope clipBounds = null;	

	public Envelope getClipBounds() {
		return clipBounds;
	}
	public void setClipBounds(Envelope clipBounds) {
		this.clipBounds = clipBounds;
	}

	public LayerInfo() {
	
	}
	public String getCrsName() {
		return crsName;
	}
	public void setCrsName(String crsName) {
		this.crsName = crsName;
	}

	public Connector getConnector() {
		return connector;
	}
	public void setConnector(Connector connector) {
		this.connector = connector;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getLayerType() {
		return layerType;
	}
	public void setLayerType(int layerType) {
		this.layerType = layerType;
	}	

	public int getZIndex() {
		return zIndex;
	}
	public void setZIndex(int index) {
		zIndex = index;
	}
	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLayerName(String name) {
		this.layerName = name;
	}
	
	public String getLayerID() {
		return layerID;
	}

	public void setLayerID(String layerID) {
		this.layerID = layerID;
	}
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public boolean isFullLoading() {
		return fullLoading;
	}
	public void setFullLoading(boolean fullLoading) {
		this.fullLoading = fullLoading;
	}
	public boolean isCachable() {
		return cachable;
	}
	public void setCachable(boolean cachable) {
		this.cachable = cachable;
	}
	public boolean isLayerEditable() {
		return layerEditable;
	}
	public void setLayerEditable(boolean layerEditable) {
		this.layerEditable = layerEditable;
	}
	public boolean isLayerSelectable() {
		return layerSelectable;
	}
	public void setLayerSelectable(boolean layerSelectable) {
		this.layerSelectable = layerSelectable;
	}
	public boolean isLayerVisible() {
		return layerVisible;
	}
	public synchronized void setLayerVisible(boolean layerVisible) {
		this.layerVisible = layerVisible;
	}

	/**
	 * Written as the pkey attribute of the Extent element, so it is saved only when extent columns
	 * exist.
	 */
	public String getKeyColumn() {
		return keyColumn;
	}
	public void setKeyColumn(String keyColumn) {
		this.keyColumn = keyColumn;
	}
	/**
	 * Searches in order and ignores case in the name, returning the first match or null.
	 * extentColumns must already be set, because the array is dereferenced without a null check.
	 */
	public XColumn getExtentColumn(String name){
		for (int i=0; i<this.extentColumns.length; i++){
			if (this.extentColumns[i].getName().equalsIgnoreCase(name)){
				return this.extentColumns[i];
			}
		}
		return null;
	}
	public XColumn[] getExtentColumns() {
		return extentColumns;
	}
	public void setExtentColumns(XColumn[] extentColumns) {
		this.extentColumns = extentColumns;
	}
	public String getExtentClause() {
		return extentClause;
	}
	public void setExtentClause(String extentClause) {
		// Blank or whitespace-only clauses are stored as null, so a value such as "  " leads
		// toLayerXML to write no Clause element.
		if (extentClause != null && extentClause.trim().length() == 0){
			extentClause = null;
		}
		this.extentClause = extentClause;
	}

	public String getHeightColumn() {
		return heightColumn;
	}
	public void setHeightColumn(String heightColumn) {
		this.heightColumn = heightColumn;
	}
	public Style getDefaultStyle() {
		return defaultStyle;
	}
	public void setDefaultStyle(Style defaultStyle) {
		this.defaultStyle = defaultStyle;
	}
	public Style getSearchedStyle() {
		// Derived from the default style on the first call and then cached, so a later
		// setDefaultStyle does not change it; setSearchedStyle(null) lets the next call derive it
		// again. If nothing calls this getter, the field stays null and the XML writers record an
		// empty searched name.
		if (searchedStyle == null){
			searchedStyle = Style.getSearchedStyle(this.getDefaultStyle());
		}
		return searchedStyle;
	}
	public void setSearchedStyle(Style searchedStyle) {
		// Tags the given style object itself as SEARCHED_STYLE; passing null clears the cached
		// value.
		this.searchedStyle = searchedStyle;
		if (this.searchedStyle != null){
			this.searchedStyle.setStyleType(Style.SEARCHED_STYLE);
		}
	}
	/**
	 * Uses the same lazy derivation as getSearchedStyle, through Style.getSelectedStyle, and holds
	 * the instance lock while doing it.
	 */
	public synchronized Style getSelectedStyle() {
		if (selectedStyle == null){
			selectedStyle = Style.getSelectedStyle(this.getDefaultStyle());
		}
		return selectedStyle;
	}
	public void setSelectedStyle(Style selectedStyle) {
		// Tags the given style object itself as SELECTED_STYLE; passing null lets the next get
		// derive a fresh one.
		this.selectedStyle = selectedStyle;
		if (this.selectedStyle != null){
			this.selectedStyle.setStyleType(Style.SELECTED_STYLE);
		}
	}
	public String getThemeColumn() {
		return themeColumn;
	}
	public void setThemeColumn(String themeColumn) {
		this.themeColumn = themeColumn;
	}
	public boolean isThemeStyle() {
		return themeStyle;
	}
	public void setThemeStyle(boolean themeStyle) {
		this.themeStyle = themeStyle;
	}
	public HashMap getThemeStyles() {
		return themeStyles;
	}
	public ThemeStyle[] toThemeArray(){
		// Null when no theme entry was added or after removeThemeStyle; otherwise the entries come
		// in the map's iteration order, not sorted by sequence.
		if (themeStyles==null){
			return null;
		}
		return (ThemeStyle[])themeStyles.values().toArray(new ThemeStyle[themeStyles.size()]);
	}
	public void addThemeStyle(String key,ThemeStyle ts) {
		// Created on first use; adding with a key that already exists replaces that entry.
		if (this.themeStyles ==null){
			this.themeStyles = new HashMap();
		}
		this.themeStyles.put(key,ts);
	}
	public void removeThemeStyle(){
		if (this.themeStyles !=null){
			// Clears the map and then drops it, so toThemeArray returns null and the next
			// addThemeStyle starts a new map.
			this.themeStyles.clear();
			this.themeStyles = null;
		}
	}
	public boolean isRangeTheme() {
		return rangeTheme;
	}
	public void setRangeTheme(boolean rangeTheme) {
		this.rangeTheme = rangeTheme;
	}
	public LabelItem[] getLabelItems() {
		return labelItems;
	}
	public void setLabelItems(LabelItem[] labelItems) {
		this.labelItems = labelItems;
	}
	public boolean isLabelVisible() {
		return labelVisible;
	}
	public boolean isLabeling(){
		// Depends only on label items being present, not on labelVisible.
		if (this.getLabelItems() == null || this.getLabelItems().length == 0){
			return false;
		}
		return true;
	}

	public void setLabelVisible(boolean labelVisible) {
		this.labelVisible = labelVisible;
	}
	public boolean isAngledLabel() {
		return angledLabel;
	}
	public void setAngledLabel(boolean angledLabel) {
		this.angledLabel = angledLabel;
	}
	public boolean isAngledSymbol() {
		return angledSymbol;
	}
	public void setAngledSymbol(boolean angledSymbol) {
		this.angledSymbol = angledSymbol;
	}
	public String getAngleColumn() {
		return angleColumn;
	}
	public void setAngleColumn(String angleColumn) {
		this.angleColumn = angleColumn;
	}
	public int getLayerMaxScale() {
		return layerMaxScale;
	}
	public void setLayerMaxScale(int layerMaxScale) {
		this.layerMaxScale = layerMaxScale;
	}
	public int getLayerMinScale() {
		return layerMinScale;
	}
	public void setLayerMinScale(int layerMinScale) {
		this.layerMinScale = layerMinScale;
	}
	public MenuItem[] getMenuItems() {
		return menuItems;
	}
	public void setMenuItems(MenuItem[] menuItems) {
		this.menuItems = menuItems;
	}
	public int getMenuMaxScale() {
		return menuMaxScale;
	}
	public void setMenuMaxScale(int menuMaxScale) {
		this.menuMaxScale = menuMaxScale;
	}
	public int getMenuMinScale() {
		return menuMinScale;
	}
	public void setMenuMinScale(int menuMinScale) {
		this.menuMinScale = menuMinScale;
	}
	public boolean isMenuVisible() {
		return menuVisible;
	}
	public void setMenuVisible(boolean menuVisible) {
		this.menuVisible = menuVisible;
	}
	public int getSymbolMaxScale() {
		return symbolMaxScale;
	}
	public void setSymbolMaxScale(int symbolMaxScale) {
		this.symbolMaxScale = symbolMaxScale;
	}
	public int getSymbolMinScale() {
		return symbolMinScale;
	}
	public void setSymbolMinScale(int symbolMinScale) {
		this.symbolMinScale = symbolMinScale;
	}
	public boolean isSymbolVisible() {
		return symbolVisible;
	}
	public void setSymbolVisible(boolean symbolVisible) {
		this.symbolVisible = symbolVisible;
	}
	public boolean isSymboling(){
		// With theming off, the result comes from the default style's symbol style. With theming
		// on, the default style is ignored and any theme entry whose style has a symbol style
		// gives true; for example, with three entries where only the second has one, the loop
		// returns true at the second entry.
		if (this.defaultStyle == null && !this.themeStyle){
			return false;
		}else{
			if (!this.themeStyle && this.defaultStyle.getSymbolStyle()!= null){
				return true;
			}
			if (this.themeStyle){
				for (Iterator iter=this.themeStyles.values().iterator(); iter.hasNext();){
					Style style = ((ThemeStyle)iter.next()).getStyle();
					if (style.getSymbolStyle()!= null){
						return true;
					}
				}//end for
			}
		}
		return false;
	}
	public void clear(){
		// Empties the theme map but keeps it, unlike removeThemeStyle, which also drops it.
		if (this.themeStyles != null){
			this.themeStyles.clear();
		}
		if (this.connector != null){
			// The connector is destroyed and dropped. Both XML writers read connector.getName(),
			// so a new connector must be set before either is called again.
			this.connector.destroy();
			this.connector = null;
		}
		this.menuItems = null;
		this.labelItems = null;
	}
	public int compareTo(LayerInfo o) {
		// Ascending by zIndex: a layer with zIndex 2 against one with 5 gives -1, and equal values
		// give 0.
		if (this.zIndex > o.getZIndex()){
			return 1;
		}else if (this.zIndex < o.getZIndex()){
			return -1;
		}else{
			return 0;
		}
	}
	public String toIndexXML(){
		// Writes only what is needed to list a layer. It leaves out layerId, group, every flag
		// except visible, the scale ranges, clip bounds, extent clause, labels, symbol and menu
		// settings.
		StringBuilder sb = new StringBuilder(4096);
		sb.append("<Index dataset=").append(XMLUtil.cvt(dataset));
		sb.append(" layerName=").append(XMLUtil.cvt(layerName));
		sb.append(" zIndex=").append(XMLUtil.cvt(zIndex));
		sb.append(" type=").append(XMLUtil.cvt(layerType));
		sb.append(" visible=").append(XMLUtil.cvt(layerVisible));
		sb.append(" nodeName=").append(XMLUtil.cvt(nodeName));
		sb.append(" connector=").append(XMLUtil.cvt(connector.getName()));
		sb.append(" crs=").append(XMLUtil.cvt(crsName));
		sb.append(">");
		//extent
		if (this.extentColumns != null && this.extentColumns.length > 0){
			sb.append("<Extent pkey=").append(XMLUtil.cvt(keyColumn));
			sb.append(" heightColumn=").append(XMLUtil.cvt(heightColumn));
			sb.append(" angleColumn=").append(XMLUtil.cvt(angleColumn));
			sb.append(">");
			for (int j=0; j<this.extentColumns.length; j++){
				sb.append("<ExtentItem");
				sb.append(" visible=").append(XMLUtil.cvt(this.extentColumns[j].isVisible()));
				sb.append(" name=").append(XMLUtil.cvt(this.extentColumns[j].getName()));
				sb.append(" alias=").append(XMLUtil.cvt(this.extentColumns[j].getAlias()));
				sb.append(" type=").append(XMLUtil.cvt(TypeDef.asString(this.extentColumns[j].getType())));
				sb.append("/>");
			}
			sb.append("</Extent>");
		}
		//style
		if (defaultStyle != null){
			sb.append("<Style default=").append(XMLUtil.cvt(defaultStyle.getName()));
			sb.append(" searched=").append(searchedStyle == null 
					? XMLUtil.cvt("") : XMLUtil.cvt(searchedStyle.getName()));
			sb.append(" selected=").append(selectedStyle == null 
					? XMLUtil.cvt("") : XMLUtil.cvt(selectedStyle.getName()));
			sb.append(" themeColumn=").append(XMLUtil.cvt(themeColumn));
			sb.append(" theme=").append(XMLUtil.cvt(themeStyle));
			sb.append(" range=").append(XMLUtil.cvt(rangeTheme));
			sb.append(">");
			// The extent and style blocks here repeat those in toLayerXML, so a change to one
			// format should be checked against the other.
			if (this.themeStyle){
				for (Iterator iter=themeStyles.keySet().iterator(); iter.hasNext();){
					Object key = iter.next();
					ThemeStyle sr = (ThemeStyle)themeStyles.get(key);
					sb.append("<StyleItem seq=").append(XMLUtil.cvt(sr.getSequence()));
					sb.append(" name=").append(XMLUtil.cvt(sr.getThemeName()));
					sb.append(" value=").append(XMLUtil.cvt(sr.getThemeValue()));
					sb.append(" style=").append(XMLUtil.cvt(sr.getStyle().getName()));
					sb.append(" visible=").append(XMLUtil.cvt(sr.isVisible()));
					sb.append("/>");
				}//end for
			}
			sb.append("</Style>");
		}
		sb.append("</Index>");
		return sb.toString();
	}
	public String toLayerXML(){
		// Writes every saved setting in a fixed order: the Layer attributes, then ClipBounds,
		// Extent with its optional Clause, Style, Label, Symbol and Menu, each child only when its
		// data is present.
		StringBuilder sb = new StringBuilder(8192);
		sb.append("<Layer dataset=").append(XMLUtil.cvt(dataset));
		sb.append(" layerId=").append(XMLUtil.cvt(layerID));
		sb.append(" layerName=").append(XMLUtil.cvt(layerName));
		sb.append(" groupName=").append(XMLUtil.cvt(groupName));
		sb.append(" zIndex=").append(XMLUtil.cvt(zIndex));
		sb.append(" type=").append(XMLUtil.cvt(layerType));
		sb.append(" nodeName=").append(XMLUtil.cvt(nodeName));
		sb.append(" connector=").append(XMLUtil.cvt(connector.getName()));
		sb.append(" cachable=").append(XMLUtil.cvt(cachable));
		sb.append(" visible=").append(XMLUtil.cvt(layerVisible));
		sb.append(" fullLoading=").append(XMLUtil.cvt(fullLoading));
		sb.append(" editable=").append(XMLUtil.cvt(layerEditable));
		sb.append(" selectable=").append(XMLUtil.cvt(layerSelectable));
		sb.append(" minScale=").append(XMLUtil.cvt(layerMinScale));
		sb.append(" maxScale=").append(XMLUtil.cvt(layerMaxScale));
		sb.append(" crs=").append(XMLUtil.cvt(crsName));
		sb.append(">");
		//clip 
		if (this.clipBounds != null){
			sb.append("<ClipBounds minx=").append(XMLUtil.cvt(clipBounds.minx));
			sb.append(" miny=").append(XMLUtil.cvt(clipBounds.miny));
			sb.append(" maxx=").append(XMLUtil.cvt(clipBounds.maxx));
			sb.append(" maxy=").append(XMLUtil.cvt(clipBounds.maxy));
			sb.append("/>");
		}
		//extent
		if (this.extentColumns != null && this.extentColumns.length > 0){
			sb.append("<Extent pkey=").append(XMLUtil.cvt(keyColumn));
			sb.append(" heightColumn=").append(XMLUtil.cvt(heightColumn));
			sb.append(" angleColumn=").append(XMLUtil.cvt(angleColumn));
			sb.append(">");
			for (int j=0; j<this.extentColumns.length; j++){
				sb.append("<ExtentItem");
				sb.append(" visible=").append(XMLUtil.cvt(this.extentColumns[j].isVisible()));
				sb.append(" name=").append(XMLUtil.cvt(this.extentColumns[j].getName()));
				sb.append(" alias=").append(XMLUtil.cvt(this.extentColumns[j].getAlias()));
				sb.append(" type=").append(XMLUtil.cvt(TypeDef.asString(this.extentColumns[j].getType())));
				sb.append("/>");
			}
			// The clause is written only inside Extent, so a clause set without extent columns is
			// not saved.
			if (!StrUtil.isEmpty(extentClause)){
				// Escaped as the attribute values are, without their quotes.
				String clause = XMLUtil.cvt(this.extentClause);
				sb.append("<Clause>");
				sb.append(clause, 1, clause.length() - 1);
				sb.append("</Clause>");
			}
			sb.append("</Extent>");
		}
		//style
		if (defaultStyle != null){
			sb.append("<Style default=").append(XMLUtil.cvt(defaultStyle.getName()));
			sb.append(" searched=").append(searchedStyle == null 
					? XMLUtil.cvt("") : XMLUtil.cvt(searchedStyle.getName()));
			sb.append(" selected=").append(selectedStyle == null 
					? XMLUtil.cvt("") : XMLUtil.cvt(selectedStyle.getName()));
			sb.append(" themeColumn=").append(XMLUtil.cvt(themeColumn));
			sb.append(" theme=").append(XMLUtil.cvt(themeStyle));
			sb.append(" range=").append(XMLUtil.cvt(rangeTheme));
			sb.append(">");
			// Theme values are copied into an array sized to the map before writing, in the map's
			// iteration order.
			if (this.themeStyle){
				int n = this.themeStyles.size();
				ThemeStyle[] ts = (ThemeStyle[])themeStyles.values().toArray(new ThemeStyle[n]);
				for (int i=0; i<ts.length; i++){
					ThemeStyle sr = ts[i];
					sb.append("<StyleItem seq=").append(XMLUtil.cvt(sr.getSequence()));
					sb.append(" name=").append(XMLUtil.cvt(sr.getThemeName()));
					sb.append(" value=").append(XMLUtil.cvt(sr.getThemeValue()));
					sb.append(" style=").append(XMLUtil.cvt(sr.getStyle().getName()));
					sb.append(" visible=").append(XMLUtil.cvt(sr.isVisible()));
					sb.append("/>");
				}//end for
			}
			sb.append("</Style>");
		}
		//label
		if (this.labelItems != null && labelItems.length > 0){
			sb.append("<Label visible=").append(XMLUtil.cvt(labelVisible));
			sb.append(" angled=").append(XMLUtil.cvt(angledLabel));
			sb.append(">");
			for (int l=0; l<labelItems.length; l++){
				sb.append("<LabelItem column=").append(XMLUtil.cvt(labelItems[l].getColumn()));
				sb.append(" minScale=").append(XMLUtil.cvt(labelItems[l].getMinScale()));
				sb.append(" maxScale=").append(XMLUtil.cvt(labelItems[l].getMaxScale()));
				sb.append("/>");
			}
			sb.append("</Label>");
		}
		//symbol
		if (symbolMinScale >= 0 && symbolMaxScale > 0){
			sb.append("<Symbol visible=").append(XMLUtil.cvt(symbolVisible));
			sb.append(" angled=").append(XMLUtil.cvt(angledSymbol));
			sb.append(" minScale=").append(XMLUtil.cvt(symbolMinScale));
			sb.append(" maxScale=").append(XMLUtil.cvt(symbolMaxScale));
			sb.append("/>");
		}
		//menu
		if (this.menuItems != null && menuItems.length > 0){
			sb.append("<Menu visible=").append(XMLUtil.cvt(menuVisible));
			sb.append(" minScale=").append(XMLUtil.cvt(menuMinScale));
			sb.append(" maxScale=").append(XMLUtil.cvt(menuMaxScale));
			sb.append(">");
			for (int m=0; m<menuItems.length; m++){
				sb.append("<MenuItem name=").append(XMLUtil.cvt(menuItems[m].getName()));
				sb.append(" cmd=").append(XMLUtil.cvt(menuItems[m].getCommand()));
				sb.append("/>");
			}
			sb.append("</Menu>");
		}
		
		sb.append("</Layer>");
		return sb.toString();
	}
	/**
	 * Casts its argument, so comparing with anything other than a LayerInfo throws
	 * ClassCastException.
	 */
	public int compareTo(Object o) {
		return compareTo((LayerInfo)o);
	}
}
