/*
 * Builds a MapCfg from a map configuration XML document as a SAX handler. startElement and
 * endElement only act between MapConfiguration tags, and they pass each element to the map, style,
 * index or layer handler chosen by currentSection, which the four section tags set and clear.
 * Inside an index or layer, currentState records which child block (Extent, Style, Label, Menu,
 * AppParam, TileBaseParam) is open, so that item elements are collected into lists and handed over
 * when the block closes. Styles and connectors are looked up by name when an index or layer
 * starts, so their definitions must come earlier in the document. Element text builds up in
 * textBuffer, which each start tag empties and the end handlers read.
 */
package calnovan.view.cfg;

import calnovan.geom.Envelope;
import calnovan.geom.TypeDef;
import calnovan.io.BrokerConnector;
import calnovan.io.DirectConnector;
import calnovan.io.XColumn;
import calnovan.io.geotrans.Base;
import calnovan.io.geotrans.Ellipsoid;
import calnovan.utils.Debug;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.LayerGroup;
import calnovan.view.LayerInfo;
import calnovan.view.MenuItem;
import calnovan.view.OpenMapLayerInfo;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LabelItem;
import calnovan.view.style.LabelManager;
import calnovan.view.style.LabelObject;
import calnovan.view.style.LineStyle;
import calnovan.view.style.StrokeManager;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;
import calnovan.view.style.TextStyle;
import calnovan.view.style.ThemeStyle;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *<p>MapCfg Parser</p>
 */

public class MapCfgParser extends DefaultHandler {
	/**
	 * Receives every parsed setting, style, connector, index and layer; destroy sets it to null.
	 */
	private MapCfg	 			mapCfg		 			= null;
	/**
	 * Created in startDocument and emptied at every start tag, so at an end tag it holds only the
	 * text read since the most recent start tag, which for leaf elements such as Clause, ZoomScale
	 * or BaseURL is their own text.
	 */
	private StringBuilder 		textBuffer	 			= null;
	/**
	 * Layer open between a Layer start and end tag; ClipBounds, Extent, Label, Menu and similar
	 * elements write into it, and the Layer end tag hands it to mapCfg and sets it to null.
	 */
	private LayerInfo 			layerInfo  			= null;
	/**
	 * Index open between an Index start and end tag, filled the same way as layerInfo and handed
	 * to mapCfg when the Index closes.
	 */
	private LayerInfo 			indexInfo  			= null;
	/**
	 * ExtentItem columns of the open Extent block; turned into an array and cleared when that
	 * Extent closes, so each Extent starts with an empty list.
	 */
	private ArrayList<XColumn> 	extents	 				= new ArrayList<XColumn>();
	/**
	 * LabelItem entries of the open Label block, handed to layerInfo and cleared at the Label end
	 * tag.
	 */
	private ArrayList<LabelItem> 	labelItems			= new ArrayList<LabelItem>();
	/**
	 * MenuItem entries of the open Menu block, handed to layerInfo and cleared at the Menu end
	 * tag.
	 */
	private ArrayList<MenuItem>		menuItems 			= new ArrayList<MenuItem>();
	
	/**
	 * True only between the MapConfiguration start and end tags; elements outside them are
	 * ignored.
	 */
	private boolean 	inXConfiguration	 	= false;
	/**
	 * Open child block: 10 Extent, 30 Style, 40 Label, 50 Symbol, 60 Menu, 70 AppParam, 80
	 * TileBaseParam, and -1 for none. Item elements are read only while the matching block is
	 * open.
	 */
	private int 		currentState		 	= -1;
	/**
	 * Section: 1 MapDefinition, 2 StyleDefinition, 3 IndexDefinition, 4 LayerDefinition, and -1
	 * between sections.
	 */
	private int 		currentSection	 	= -1;
	/**
	 * Style being built inside StyleDefinition; Text, Symbol, Line and Fill elements attach to it
	 * until the Style end tag adds it to mapCfg.
	 */
	private Style		currentStyle		 	= null;
	/**
	 * Trimmed text of the last Clause element; read and reset to null when the enclosing Extent
	 * closes.
	 */
	private String		extentClause	 		= null; 
		
	//MapCfgParser 생성자
	public MapCfgParser(MapCfg mapCfg) {
		this.mapCfg = mapCfg;
	}
		
	//Start of the XML Document
	public void startDocument() {
		// The buffer is created here, so characters and startElement depend on SAX calling
		// startDocument first.
		textBuffer = new StringBuilder();
	}
	
	//End of the XML Document
	public void endDocument() {
	}
	
	//Start of an XMLElement.
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Clearing here keeps text from a sibling or parent element out of the next leaf element's
		// text.
		textBuffer.setLength(0);
		// Checked before the inXConfiguration test so that the root tag itself turns parsing on.
		if (qName.equalsIgnoreCase("MapConfiguration")) {
			String name = null;
			// The title is only set when the name attribute is non-empty, so an empty name leaves
			// the title unchanged.
			if (!StrUtil.isEmpty(name = attributes.getValue("name")))
				mapCfg.setTitle(name);
			inXConfiguration = true;
		}
		
		if (!inXConfiguration)  return;
		
		// Each section tag also goes to its own handler straight away; none of the handlers match
		// a section tag name, so it only switches the section.
		if (qName.equalsIgnoreCase("MapDefinition"))
			currentSection = 1;
		else if (qName.equalsIgnoreCase("StyleDefinition"))
			currentSection = 2;
		else if (qName.equalsIgnoreCase("IndexDefinition"))
			currentSection = 3;
		else if (qName.equalsIgnoreCase("LayerDefinition"))
			currentSection = 4;
		
		// Elements outside the four sections leave currentSection at -1 and match no case, so they
		// are dropped.
		switch (currentSection) {
		case 1: 
			startMapElement(uri, localName, qName, attributes);
			break;
		case 2: 
			startStyleElement(uri, localName, qName, attributes);
			break;
		case 3: 
			// Every element in the index section reaches both handlers. A Style inside an Index
			// therefore sets the index's styles and also replaces currentStyle with a new Style
			// named by that element's name attribute, and endIndexElement never adds that Style to
			// mapCfg.
			startIndexElement(uri, localName, qName, attributes);
			startStyleElement(uri, localName, qName, attributes);
			break;
		case 4: 
			startLayerElement(uri, localName, qName, attributes);
			break;
		}
	}

	public void startMapElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Envelope arguments follow the order minx, miny, maxx, maxy; FullExtent and InitExtent
		// use the same four attributes.
		if (qName.equalsIgnoreCase("FullExtent")) {
			mapCfg.setFullExtent(new Envelope(
					XMLUtil.getDouble(attributes.getValue("minx")),
					XMLUtil.getDouble(attributes.getValue("miny")),
					XMLUtil.getDouble(attributes.getValue("maxx")),
					XMLUtil.getDouble(attributes.getValue("maxy"))
					));
		} else if (qName.equalsIgnoreCase("InitExtent")) {
			mapCfg.setInitExtent(new Envelope(
					XMLUtil.getDouble(attributes.getValue("minx")),
					XMLUtil.getDouble(attributes.getValue("miny")),
					XMLUtil.getDouble(attributes.getValue("maxx")),
					XMLUtil.getDouble(attributes.getValue("maxy"))
					));
		} else if (qName.equalsIgnoreCase("Scale")) {
			mapCfg.setMinScale(XMLUtil.getInt(attributes.getValue("min")));
			mapCfg.setMaxScale(XMLUtil.getInt(attributes.getValue("max")));
		} else if (qName.equalsIgnoreCase("ThreadPool")) {
			// The pool size comes from the value attribute and goes to mapCfg.createThreadPool
			// when this element is read.
			mapCfg.createThreadPool(XMLUtil.getInt(attributes.getValue("value"))); 
		} else if (qName.equalsIgnoreCase("DrawWithAutoRefresh")) {
			mapCfg.setDrawWithAutoRefresh(XMLUtil.getBoolean(attributes.getValue("value")));
		} else if (qName.equalsIgnoreCase("LabelCollisionLevel")) {
			mapCfg.setLabelCollisionLevel(LabelManager.collisonLevel(attributes.getValue("value")));
		} else if (qName.equalsIgnoreCase("DirectConnector")) {
			// The connector is stored under its name attribute, which Index and Layer elements
			// later pass in their connector attribute.
			DirectConnector connector = new DirectConnector(
					attributes.getValue("name"),
					attributes.getValue("host"),
					XMLUtil.getInt(attributes.getValue("port"))
					);
			mapCfg.putConnector(attributes.getValue("name"),connector);
		} else if (qName.equalsIgnoreCase("BrokerConnector")) {
			// A malformed url makes the URL constructor throw; wrapping the exception in
			// SAXException stops the whole parse.
			try {
				BrokerConnector connector = new BrokerConnector(
						attributes.getValue("name"),
						new URL(attributes.getValue(("url"))),
						attributes.getValue(("node"))
						);
				mapCfg.putConnector(attributes.getValue("name"),connector);
			} catch (Exception ex) {
				throw new SAXException(ex);
			}
		} else if (qName.equalsIgnoreCase("MapCrs")) {
			mapCfg.setEpsg(XMLUtil.getInt(attributes.getValue("epsg")));
		} else if (qName.equalsIgnoreCase("MapBase")) {
			String baseName = attributes.getValue("name");
			String xn = attributes.getValue("xn");
			String ye = attributes.getValue("ye");
			// Base type 10 applies when both xn and ye are present, and 11 when either is empty.
			// The same rule is used for the Base elements under AppParam and TileBaseParam. All
			// five numbers are still read through XMLUtil.getDouble in both cases.
			int	   baseType = 10;
			if (StrUtil.isEmpty(xn) || StrUtil.isEmpty(ye))
				baseType = 11;	
			Base base = new Base(baseName, baseType, 
					XMLUtil.getDouble(attributes.getValue("xn")),
					XMLUtil.getDouble(attributes.getValue("ye")),
					XMLUtil.getDouble(attributes.getValue("lat")),
					XMLUtil.getDouble(attributes.getValue("lon")),
					XMLUtil.getDouble(attributes.getValue("sf"))
					);
			mapCfg.setMapBase(base);
		} else if (qName.equalsIgnoreCase("MapEllipsoid")) {
			// An ellipsoid is defined by its semi-major axis a and flattening f, both read as
			// doubles.
			String ellipName  = attributes.getValue("name");
			double a = XMLUtil.getDouble(attributes.getValue("a"));
			double f = XMLUtil.getDouble(attributes.getValue("f"));
			mapCfg.setMapEllip(new Ellipsoid(ellipName,a,f));
		}
	}
	
	//<Style name="mine">
	//<Text font="dialog" style="0" minSize="-1" maxSize="-1" color="0" />
	//<Symbol name="-1" minSize="-1" maxSize="-1" color="-1" opacity="0.5"/>
	//<Line type="1" width="1.25" color="0"/>
	//<Fill color="13424793" pattern="0" opacity="0.3" hatch="1.2"/>
	//</Style>
	public void startStyleElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equalsIgnoreCase("Style")) {
			// Begins a new style; later Text, Symbol, Line and Fill elements replace its parts
			// until the Style end tag stores it.
			currentStyle =  new Style(attributes.getValue("name"));
		} else if (qName.equalsIgnoreCase("Text")) {
			TextStyle textStyle = new TextStyle(attributes.getValue("font"),
					XMLUtil.getInt(attributes.getValue("style")),
					XMLUtil.getInt(attributes.getValue("minSize")),
					XMLUtil.getInt(attributes.getValue("maxSize")),
					XMLUtil.getColor(attributes.getValue("color")),
					XMLUtil.getColor(attributes.getValue("haloColor")),
					XMLUtil.getFloat(attributes.getValue(("haloSize"))));
			// Alignment and pixel offsets are set after construction because the TextStyle
			// constructor does not take them.
			textStyle.setAlign(LabelObject.getAlign(attributes.getValue("align")));
			textStyle.setOffset(XMLUtil.getInt(attributes.getValue("xoffset")), XMLUtil.getInt(attributes.getValue("yoffset")));
			currentStyle.setTextStyle(textStyle);
		} else if (qName.equalsIgnoreCase("Symbol")) {
			SymbolStyle symbolStyle = new SymbolStyle(attributes.getValue("name"), 
					XMLUtil.getInt(attributes.getValue("minSize")),
					XMLUtil.getInt(attributes.getValue("maxSize")),XMLUtil.getColor(attributes.getValue("color")), 
					parseOpacity(attributes.getValue("opacity")));
			String path = null;
			// The image is loaded from the URL while the document is being parsed. A malformed URL
			// is an IOException too, so any load failure is only logged and the symbol keeps no
			// image.
			if (!StrUtil.isEmpty((path = attributes.getValue("url")))) {
				try {					
					BufferedImage image = ImageIO.read(new URL(path));
					symbolStyle.setImage(image);
				} catch (IOException ex) {
					Debug.debug("MapCfgParser Image Load Fail.... "+path);
				}
			}
			symbolStyle.setOffset(XMLUtil.getInt(attributes.getValue("xoffset")), XMLUtil.getInt(attributes.getValue(("yoffset"))));
			currentStyle.setSymbolStyle(symbolStyle);
		} else if (qName.equalsIgnoreCase("Line")) {
			// A result of -1 means the type string was not recognised, and the line style then
			// falls back to ONE_LINE_SOLID.
			int type = StrokeManager.asString(attributes.getValue("type")); 
			LineStyle lineStyle = new LineStyle(type != -1 ? type: StrokeManager.ONE_LINE_SOLID,
				XMLUtil.getFloat(attributes.getValue("width")),
				XMLUtil.getColor(attributes.getValue("color")),
				XMLUtil.getBoolean(attributes.getValue("arrow")));
			currentStyle.setLineStyle(lineStyle);
		} else if (qName.equalsIgnoreCase("Fill")) {
			// The pattern attribute is passed on as a raw string, unlike the numeric attributes,
			// which go through XMLUtil.
			FillStyle fillStyle = new FillStyle(
					XMLUtil.getColor(attributes.getValue("color")),
					attributes.getValue("pattern"),
					parseOpacity(attributes.getValue("opacity")),
					XMLUtil.getFloat(attributes.getValue("hatch")));
			currentStyle.setFillStyle(fillStyle);
		}
	}
	
	/**
	 * Returns 1.0 when the attribute is missing or cannot be parsed, because the assignment is
	 * skipped when parsing fails. Values are not clamped: "0.3" gives 0.3f, "abc" gives 1.0f and
	 * "2" gives 2.0f.
	 */
	private static float parseOpacity(String opacityAttr) {
		float opacity = 1.0f;
		if (opacityAttr == null) return opacity;
		try {
			opacity = Float.parseFloat(opacityAttr);
		} catch (Exception ex) {
		}
		return opacity;
	}
	
	//<Index dataset="ocean" layerId="oceanIdx" layerName="oceanIdx" connector="LocalHost">
	//<Extent pkey="kkeys" heightColumn="">
	//<Clause>a=b</Clause>
	//<ExtentItem name="id" type="" alias="Key" />
	//</Extent>
	//<Style default="mine" selected="select" searched="search" theme="false" themeColumn="id" range="false">
	//<StyleItem name="selectTheme" value="S" style="select" />
	//</Style>
	//</Index>
	public void startIndexElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equalsIgnoreCase("Index")) {
			// Each Index element creates a new LayerInfo; its Extent, Style and StyleItem children
			// fill it in until the Index end tag.
			indexInfo = new LayerInfo();
			indexInfo.setDataset(attributes.getValue("dataset"));
			indexInfo.setLayerID(attributes.getValue("layerId"));
			indexInfo.setLayerName(attributes.getValue("layerName"));
			indexInfo.setZIndex(XMLUtil.getInt(attributes.getValue("zIndex")));
			indexInfo.setLayerType(XMLUtil.getInt(attributes.getValue("type")));
			indexInfo.setLayerVisible(XMLUtil.getBoolean(attributes.getValue("visible")));
			indexInfo.setNodeName(attributes.getValue("nodeName"));
			// The named connector must already be registered by a connector element earlier in the
			// document. The index receives the result of createNew on it, not the registered
			// connector itself.
			indexInfo.setConnector(mapCfg.getConnector(attributes.getValue("connector")).createNew());
			indexInfo.setCrsName(defaultCrs(attributes.getValue("crs")));		
		} else if (qName.equalsIgnoreCase("Extent")) {
			indexInfo.setKeyColumn(attributes.getValue("pkey"));
			indexInfo.setHeightColumn(attributes.getValue("heightColumn"));
			indexInfo.setAngleColumn(attributes.getValue("angleColumn"));
			// State 10 lets the ExtentItem elements that follow be collected into extents.
			currentState = 10; 
		} else if (qName.equalsIgnoreCase("Style")) {
			// Style names are looked up in mapCfg at this point, so only styles from a
			// StyleDefinition read earlier can be found.
			Style defaultStyle = mapCfg.getStyle(attributes.getValue("default"));
			indexInfo.setDefaultStyle(defaultStyle);
			Style selectedStyle = mapCfg.getStyle(attributes.getValue("selected"));
			indexInfo.setSelectedStyle(selectedStyle);
			Style searchedStyle = mapCfg.getStyle(attributes.getValue("searched"));
			indexInfo.setSearchedStyle(searchedStyle);
			indexInfo.setThemeStyle(XMLUtil.getBoolean(attributes.getValue("theme")));
			indexInfo.setThemeColumn(attributes.getValue("themeColumn"));
			indexInfo.setRangeTheme(XMLUtil.getBoolean(attributes.getValue("range")));
			currentState = 30;
		}
		
		// The block's own start tag also reaches this switch, but it matches no item name, so it
		// adds nothing.
		switch (currentState) {
		case 10:
			if (qName.equalsIgnoreCase("ExtentItem")) {
				XColumn xColumn = new XColumn(
						attributes.getValue("name"),
						TypeDef.asInteger(attributes.getValue("type")), 
						"",
						attributes.getValue("alias"),
						XMLUtil.getBoolean(attributes.getValue("visible"))
						);
				extents.add(xColumn);
			}
			break;
		case 30:
			if (qName.equalsIgnoreCase("StyleItem")) {
				// The style name is trimmed, and an unknown name falls back to
				// Style.getDefaultStyle().
				Style style = mapCfg.getStyle((attributes.getValue("style").trim()));
				if (style == null) style = Style.getDefaultStyle();
				ThemeStyle themeStyle = new ThemeStyle(
					attributes.getValue("name"),
					attributes.getValue("value"),
					style,
					XMLUtil.getBoolean(attributes.getValue("visible")),
					XMLUtil.getInt(attributes.getValue("seq")));
				// Theme styles are keyed by their value attribute, which is what the theme
				// column's data is matched against.
				indexInfo.addThemeStyle(themeStyle.getThemeValue(), themeStyle);	
			}
			break;
		default:
		}
	}

	//<Layer dataset="ocean" layerId="oceanIdx" layerName="oceanIdx" connector="LocalHost" cachable="true" 
    //editable="true" selectable="true" minScale="-1" maxScale="-1">	
    //<ClipBounds minx="10000" miny="10000" maxx="100000" maxy="100000" />
	//<Extent heightColumn="">
	//<ExtentItem name="id" type="" alias="Key" />
	//</Extent>
	//<Style default="mine" selected="select" searched="search" theme="false" themeColumn="id" range="false">
	//<StyleItem name="selectTheme" value="S" style="select" />
	//</Style>
	//</Layer>
	public void startLayerElement(String uri, String localName, String qName, Attributes attributes) {
		// Start of Layer Groups
		if (qName.equalsIgnoreCase("LayerGroup"));
		else if (qName.equalsIgnoreCase("GroupItem")) {
			// GroupItem elements register layer groups by name and index; the LayerGroup wrapper
			// itself has no effect.
			LayerGroup layerGroup = new LayerGroup(attributes.getValue("name"), XMLUtil.getInt(attributes.getValue("index")));
			mapCfg.addLayerGroup(layerGroup);
			
		// Start of Layer
		} else if (qName.equalsIgnoreCase("Layer")) {
			// The type attribute selects the class: LAYER_OPENMAP produces an OpenMapLayerInfo,
			// and any other value a plain LayerInfo with that type.
			int typeFlag = XMLUtil.getInt(attributes.getValue("type"));
			if (typeFlag == LayerInfo.LAYER_OPENMAP) {
				OpenMapLayerInfo openMapInfo = new OpenMapLayerInfo();
				openMapInfo.setDataset(attributes.getValue("dataset"));
				openMapInfo.setLayerName(attributes.getValue("layerName"));
				openMapInfo.setGroupName(attributes.getValue("groupName"));
				openMapInfo.setZIndex(XMLUtil.getInt(attributes.getValue("zIndex")));
				openMapInfo.setLayerType(LayerInfo.LAYER_OPENMAP);
				// OpenMap layers read fewer attributes than other layers: no layerId, nodeName,
				// cachable, editable, selectable or crs.
				openMapInfo.setConnector(mapCfg.getConnector(attributes.getValue("connector")).createNew());
				openMapInfo.setLayerVisible(XMLUtil.getBoolean(attributes.getValue("visible")));
				openMapInfo.setLayerMinScale(XMLUtil.getInt(attributes.getValue("minScale")));
				openMapInfo.setLayerMaxScale(XMLUtil.getInt(attributes.getValue("maxScale")));
				layerInfo = openMapInfo;
			} else {
				layerInfo = new LayerInfo();
				layerInfo.setDataset(attributes.getValue("dataset"));
				layerInfo.setLayerID(attributes.getValue("layerId"));
				layerInfo.setLayerName(attributes.getValue("layerName"));
				layerInfo.setGroupName(attributes.getValue("groupName"));
				layerInfo.setZIndex(XMLUtil.getInt(attributes.getValue("zIndex")));
				layerInfo.setLayerType(typeFlag);
				layerInfo.setNodeName(attributes.getValue("nodeName"));
				layerInfo.setConnector(mapCfg.getConnector(attributes.getValue("connector")).createNew());
				String cacheStr = attributes.getValue("cachable");
				// A missing or empty cachable attribute makes the layer cachable; only an explicit
				// value goes through XMLUtil.getBoolean.
				boolean cachable = StrUtil.isEmpty(cacheStr) ? true : XMLUtil.getBoolean(cacheStr); 
				layerInfo.setCachable(cachable);
				layerInfo.setLayerVisible(XMLUtil.getBoolean(attributes.getValue("visible")));
				layerInfo.setFullLoading(XMLUtil.getBoolean(attributes.getValue("fullLoading")));
				layerInfo.setLayerEditable(XMLUtil.getBoolean(attributes.getValue("editable")));
				layerInfo.setLayerSelectable(XMLUtil.getBoolean(attributes.getValue("selectable")));
				layerInfo.setLayerMinScale(XMLUtil.getInt(attributes.getValue("minScale")));
				layerInfo.setLayerMaxScale(XMLUtil.getInt(attributes.getValue("maxScale")));
				// A missing crs attribute becomes "1" via defaultCrs.
				layerInfo.setCrsName(defaultCrs(attributes.getValue("crs")));		
			}
		} else if (qName.equalsIgnoreCase("ClipBounds"))
			layerInfo.setClipBounds(new Envelope(
					XMLUtil.getDouble(attributes.getValue("minx")),
					XMLUtil.getDouble(attributes.getValue("miny")),
					XMLUtil.getDouble(attributes.getValue("maxx")),
					XMLUtil.getDouble(attributes.getValue("maxy")))
					);
		else if (qName.equalsIgnoreCase("Extent")) {
			// Same handling as the index Extent; the columns and clause are attached when the
			// Extent closes.
			layerInfo.setKeyColumn(attributes.getValue("pkey"));
			layerInfo.setHeightColumn(attributes.getValue("heightColumn"));
			layerInfo.setAngleColumn(attributes.getValue("angleColumn"));
			currentState = 10; 
		} else if (qName.equalsIgnoreCase("Style")) {
			Style defaultStyle = mapCfg.getStyle(attributes.getValue("default"));
			layerInfo.setDefaultStyle(defaultStyle);
			Style selectedStyle = mapCfg.getStyle(attributes.getValue("selected"));
			layerInfo.setSelectedStyle(selectedStyle);
			Style searchedStyle = mapCfg.getStyle(attributes.getValue("searched"));
			layerInfo.setSearchedStyle(searchedStyle);
			layerInfo.setThemeStyle(XMLUtil.getBoolean(attributes.getValue("theme")));
			layerInfo.setThemeColumn(attributes.getValue("themeColumn"));
			layerInfo.setRangeTheme(XMLUtil.getBoolean(attributes.getValue("range")));
			currentState = 30;
		
		} else if (qName.equalsIgnoreCase("Label")) {
			layerInfo.setLabelVisible(XMLUtil.getBoolean(attributes.getValue("visible")));
			// Boolean.parseBoolean gives true only for "true" in any letter case, and false when
			// the attribute is missing.
			layerInfo.setAngledLabel(Boolean.parseBoolean(attributes.getValue("angled")));
			currentState = 40;
		} else if (qName.equalsIgnoreCase("Symbol")) {
			layerInfo.setSymbolVisible(XMLUtil.getBoolean(attributes.getValue("visible")));
			layerInfo.setAngledSymbol(XMLUtil.getBoolean(attributes.getValue("angled")));
			layerInfo.setSymbolMinScale(XMLUtil.getInt(attributes.getValue("minScale")));
			layerInfo.setSymbolMaxScale(XMLUtil.getInt(attributes.getValue("maxScale")));
			// Symbol has no item elements. Its end tag does not reset the state, so 50 stays set
			// until another block starts.
			currentState = 50;
		} else if (qName.equalsIgnoreCase("Menu")) {
			layerInfo.setMenuVisible(XMLUtil.getBoolean(attributes.getValue("visible")));
			layerInfo.setMenuMinScale(XMLUtil.getInt(attributes.getValue("minScale")));
			layerInfo.setMenuMaxScale(XMLUtil.getInt(attributes.getValue(("maxScale"))));
			currentState = 60;
		// Start of Open Map
		} else if (qName.equalsIgnoreCase("AppParam")) {
			// AppParam and TileBaseParam cast to OpenMapLayerInfo, so they only work inside a
			// Layer whose type was LAYER_OPENMAP; any other layer causes a ClassCastException.
			OpenMapLayerInfo mapInfo = (OpenMapLayerInfo)layerInfo;
			double xOffset = XMLUtil.getDouble(attributes.getValue("xOffset"));
			double yOffset = XMLUtil.getDouble(attributes.getValue("yOffset")); 
			mapInfo.setOffset(xOffset, yOffset);
			// The same offsets are stored both as the current offset and as the fixed offset.
			mapInfo.setFixedOffset(xOffset, yOffset);
			mapInfo.setBaseMapVersion(attributes.getValue("ver"));
			currentState = 70;
		} else if (qName.equalsIgnoreCase("TileBaseParam")) {
			OpenMapLayerInfo mapInfo = (OpenMapLayerInfo)layerInfo;
			mapInfo.setTileSize(XMLUtil.getInt(attributes.getValue("tileSize")));
			mapInfo.setFormat(attributes.getValue("format"));
		    double minx = XMLUtil.getDouble(attributes.getValue("minx"));
		    double miny = XMLUtil.getDouble(attributes.getValue("miny"));
		    double maxx = XMLUtil.getDouble(attributes.getValue("maxx"));
		    double maxy = XMLUtil.getDouble(attributes.getValue("maxy"));
		    // When basex and basey are both given, they replace minx and miny, and w and h give
		    // the far corner: basex=100, basey=200, w=50, h=30 give the bound (100, 200, 150,
		    // 230).
		    if (!StrUtil.isEmpty(attributes.getValue("basex")) && !StrUtil.isEmpty(attributes.getValue("basey"))) {
		    	minx = XMLUtil.getDouble(attributes.getValue("basex"));
		    	miny = XMLUtil.getDouble(attributes.getValue("basey"));
		    	maxx = minx + XMLUtil.getDouble(attributes.getValue("w"));
		    	maxy = miny + XMLUtil.getDouble(attributes.getValue("h"));
		    }
		    mapInfo.setBound(minx, miny, maxx, maxy);
			currentState = 80;
		}
		
		// Routes item elements to the block opened most recently; for the block's own start tag no
		// branch matches.
		switch (currentState) {
		case 10:
			if (qName.equalsIgnoreCase("ExtentItem")) {
				XColumn xColumn = new XColumn(
						attributes.getValue("name"),
						TypeDef.asInteger(attributes.getValue("type")), 
						"",
						attributes.getValue("alias"),
						XMLUtil.getBoolean(attributes.getValue("visible"))
						);
				extents.add(xColumn);
			}
			break;
		case 30:
			if (qName.equalsIgnoreCase("StyleItem")) {
				// Unlike the index branch, the name is not trimmed and no default style is
				// substituted, so the theme gets whatever getStyle returns.
				Style style = mapCfg.getStyle(attributes.getValue("style"));
				ThemeStyle themeStyle = new ThemeStyle(
					attributes.getValue("name"),
					attributes.getValue("value"),
					style,
					XMLUtil.getBoolean(attributes.getValue("visible")),
					XMLUtil.getInt(attributes.getValue("seq")));
				layerInfo.addThemeStyle(themeStyle.getThemeValue(), themeStyle);	
			}
			break;
		case 40:
			// Each LabelItem names a column and the scale range in which it is shown.
			if (qName.equalsIgnoreCase("LabelItem")) {
				LabelItem item = new LabelItem(
						attributes.getValue("column"),
						XMLUtil.getInt(attributes.getValue("minScale")),
						XMLUtil.getInt(attributes.getValue("maxScale"))
						);
				labelItems.add(item);	
			}
			break;
		case 50:
			break;
		case 60:
			if (qName.equalsIgnoreCase("MenuItem")) {
				MenuItem item = new MenuItem(
						attributes.getValue("name"),
						attributes.getValue("cmd")
						);
				menuItems.add(item);	
			}
			break;
		case 70:
			// Under AppParam, Ellipsoid and Base describe the application side of the OpenMap
			// layer; the same elements under TileBaseParam set the base side.
			if (qName.equalsIgnoreCase("Ellipsoid")) {
				String ellipName  = attributes.getValue("name");
				double a = XMLUtil.getDouble(attributes.getValue("a"));
				double f = XMLUtil.getDouble(attributes.getValue("f"));
				((OpenMapLayerInfo)layerInfo).setAppEllipsoid(new Ellipsoid(ellipName, a, f));
			} else if (qName.equalsIgnoreCase("Base")) {
				String baseName = attributes.getValue("name");
				String xn = attributes.getValue("xn");
				String ye = attributes.getValue("ye");
				int	   baseType = 10;
				if (StrUtil.isEmpty(xn) || StrUtil.isEmpty(ye))
					baseType = 11;	
				Base base = new Base(baseName, baseType, 
						XMLUtil.getDouble(attributes.getValue("xn")),
						XMLUtil.getDouble(attributes.getValue("ye")),
						XMLUtil.getDouble(attributes.getValue("lat")),
						XMLUtil.getDouble(attributes.getValue("lon")),
						XMLUtil.getDouble(attributes.getValue("sf"))
						);
				((OpenMapLayerInfo)layerInfo).setAppBase(base);
			}
			break;
		case 80:
			if (qName.equalsIgnoreCase("Ellipsoid")) {
				String ellipName  = attributes.getValue("name");
				double a = XMLUtil.getDouble(attributes.getValue("a"));
				double f = XMLUtil.getDouble(attributes.getValue("f"));
				((OpenMapLayerInfo)layerInfo).setBaseEllipsoid(new Ellipsoid(ellipName, a, f));
			} else if (qName.equalsIgnoreCase("Base")) {
				String baseName = attributes.getValue("name");
				String xn = attributes.getValue("xn");
				String ye = attributes.getValue("ye");
				int	   baseType = 10;
				if (StrUtil.isEmpty(xn) || StrUtil.isEmpty(ye))
					baseType = 11;	
				Base base = new Base(baseName, baseType, 
						XMLUtil.getDouble(attributes.getValue("xn")),
						XMLUtil.getDouble(attributes.getValue("ye")),
						XMLUtil.getDouble(attributes.getValue("lat")),
						XMLUtil.getDouble(attributes.getValue("lon")),
						XMLUtil.getDouble(attributes.getValue("sf"))
						);
				((OpenMapLayerInfo)layerInfo).setBaseBase(base);
			} else if (qName.equalsIgnoreCase("ZoomScale")) {
				// Attribute form of ZoomScale. The end tag reads the text form as well and calls
				// setZoomScale again if the element has text.
				double scale = XMLUtil.getDouble(attributes.getValue("scale"));
				int level    = XMLUtil.getInt(attributes.getValue("level"));
				((OpenMapLayerInfo)layerInfo).setZoomScale(level, scale);
			}
			break;
		default:
		}
	}
	
	/**
	 * Only null is replaced with "1"; an empty string is kept as it is.
	 */
	private static String defaultCrs(String value) {
		if (value == null) return "1";
		return value;
	}
		
	// End of an XMLElement. qName is the name of the element
	public void endElement(String uri, String localName, String qName) {
		// Cleared before the check below so that the root end tag is not dispatched to a section
		// handler.
		if (qName.equalsIgnoreCase("MapConfiguration"))
			inXConfiguration = false;
		
		if (!inXConfiguration)  return;
		
		// The section is read before the section handler may reset it, so a section's own end tag
		// still reaches that section's handler.
		switch (currentSection) {
		case 1: 
			endMapElement(uri, localName, qName);
			break;
		case 2: 
			endStyleElement(uri, localName, qName);
			break;
		case 3: 
			endIndexElement(uri, localName, qName);
			break;
		case 4: 
			endLayerElement(uri, localName, qName);
			break;
		}
	}
	
	public void endMapElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("MapDefinition"))
			currentSection = -1;
	}
	
	public void endStyleElement(String uri, String localName, String qName) {
		// Adding at the end tag means the style has all its Text, Symbol, Line and Fill parts by
		// then.
		if (qName.equalsIgnoreCase("Style"))
			mapCfg.addStyle(currentStyle);
		else if (qName.equalsIgnoreCase("StyleDefinition"))
			currentSection = -1;
	}
	
	public void endIndexElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("IndexDefinition")) 
			currentSection = -1;
		else if (qName.equalsIgnoreCase("Index")) {
			// indexInfo is set to null so that elements of the next Index cannot write into this
			// one.
			mapCfg.addIndexInfo(indexInfo);
			indexInfo = null;
		} else if (qName.equalsIgnoreCase("Clause")) {
			// Taken from the buffer at the end tag because SAX may deliver the text in several
			// characters calls.
			extentClause = textBuffer.toString().trim();
		} else if (qName.equalsIgnoreCase("Extent")) {
			// The list is copied into an array and then cleared, and the clause is reset to null,
			// so an Extent with no Clause gets a null clause.
			indexInfo.setExtentColumns(extents.toArray(new XColumn[extents.size()]));
			indexInfo.setExtentClause(extentClause);
			extents.clear();
			extentClause = null;
			currentState = -1; 
		} else if (qName.equalsIgnoreCase("Style"))
			currentState = -1;
	}
	
	public void endLayerElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("LayerDefinition")) 
			currentSection = -1;
		else if (qName.equalsIgnoreCase("LayerGroup"));
		else if (qName.equalsIgnoreCase("Layer")) {
			// The finished layer goes to mapCfg and the field is set to null, ready for the next
			// Layer.
			mapCfg.addLayerInfo(layerInfo);
			layerInfo = null;
		} else if (qName.equalsIgnoreCase("Clause")) {
			extentClause = textBuffer.toString().trim();
		} else if (qName.equalsIgnoreCase("Extent")) {
			layerInfo.setExtentColumns(extents.toArray(new XColumn[extents.size()]));
			layerInfo.setExtentClause(extentClause);
			extents.clear();
			extentClause = null;
			currentState = -1; 
		} else if (qName.equalsIgnoreCase("Style"))
			currentState = -1;
		else if (qName.equalsIgnoreCase("Label")) {
			// Label end tag: the collected items are handed over and the list is cleared for the
			// next layer's Label.
			layerInfo.setLabelItems(labelItems.toArray(new LabelItem[labelItems.size()]));
			labelItems.clear();
			currentState = -1; 
		} else if (qName.equalsIgnoreCase("Menu")) {
			layerInfo.setMenuItems(menuItems.toArray(new MenuItem[menuItems.size()]));
			menuItems.clear();
			currentState = -1; 
		} else if (qName.equalsIgnoreCase("ZoomScale")) {
			// Text form of ZoomScale, a comma-separated list of scales: the number of entries
			// becomes the level and the first entry the scale. "5000, 2500, 1250" gives
			// setZoomScale(3, 5000.0). A non-numeric entry throws NumberFormatException out of the
			// parse.
			String level = textBuffer.toString().trim();
			if (!StrUtil.isEmpty(level)) {
				String[] strs = level.trim().split(",");
				double[] scales = new double[strs.length];
				for (int i =0 ; i < scales.length; i++) scales[i] = Double.parseDouble(strs[i].trim());
				((OpenMapLayerInfo)layerInfo).setZoomScale(scales.length, scales[0]);
			}
		} else if (qName.equalsIgnoreCase("BaseURL")) {
			((OpenMapLayerInfo)layerInfo).setBaseURL(textBuffer.toString().trim());
		} else if (qName.equalsIgnoreCase("AppParam")) {
			// Ending AppParam or TileBaseParam resets the state so that later Ellipsoid or Base
			// elements are not applied to this layer.
			currentState = -1; 
		} else if (qName.equalsIgnoreCase("TileBaseParam")) {
			currentState = -1; 
		} 
	}
		
	//A character data block embedded in a XMLElement occured.
	public void characters(char[] ch, int start, int length)  {
		// Appends rather than replaces, because a single text node can arrive in several pieces.
		textBuffer.append(ch, start, length);
	}
	
	//Error....
	public void error(SAXParseException exception) throws SAXException {
		// DefaultHandler ignores recoverable errors, so they do not stop the parse.
		super.error(exception);
	}
	
	//FatalError
	public void fatalError(SAXParseException exception) throws SAXException {
		// DefaultHandler rethrows fatal errors, which ends the parse.
		super.fatalError(exception);
	}

	/**
	 * Releases the parser state.
	 */
	public void destroy()   {
		// Afterwards the handler cannot parse again, because mapCfg and the lists are null.
		extents.clear();
		labelItems.clear();
		menuItems.clear();
		extents = null;
		labelItems = null;
		menuItems = null;
		textBuffer = null;
		mapCfg = null;
		layerInfo = null;
		indexInfo = null;
	}
}
