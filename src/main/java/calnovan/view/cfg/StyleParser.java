/*
 * Builds one Style from an XML string as a SAX handler. A Style element creates the Style, and
 * each Symbol, Text, Line or Fill element builds a sub-style from its attributes and attaches it.
 * A sub-style element must come after a Style element, since it calls methods on the current
 * style. parse feeds UTF-8 bytes through XMLUtil.parseSAX and returns the result, or null on
 * failure, with the stack trace sent to debug output.
 */
package calnovan.view.cfg;

import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;
import calnovan.view.style.FillStyle;
import calnovan.view.style.LabelObject;
import calnovan.view.style.LineStyle;
import calnovan.view.style.StrokeManager;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;
import calnovan.view.style.TextStyle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class StyleParser extends DefaultHandler
{
	/**
	 * Created in startDocument and cleared at each element start; it collects character data that
	 * no method here reads.
	 */
	private StringBuilder text = null;
	private Style style = null;

    /**
     * 문자열 형태로 된  Style configuration 정보로부터 해당 Style 정보를 구축하여 반환해 준다.
     * @param cfgStr
     * @return style
     */
	public static Style parse(String cfgStr) {
		StyleParser parser = new StyleParser();
		ByteArrayInputStream inStream = null;
		Style result = null;
		try{
			// A null cfgStr or malformed XML ends in the catch and yields null; a document with no
			// Style element also yields null.
			inStream = new ByteArrayInputStream(cfgStr.getBytes("UTF-8"));
			XMLUtil.parseSAX(inStream, parser);
			result = parser.getStyle();
		} catch (Exception e) {
			Debug.debug(IOUtil.getStackTrace(e));
		} finally {
			IOUtil.close(inStream);
		}
		return result;
	}

	public Style getStyle(){
		return style;
	}
    
    public void startDocument()
    {
        text = new StringBuilder();
    }

    public void endDocument(){}
    
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
    	text.setLength(0);
    	String val;
    	if (qName.equalsIgnoreCase("Style")){
            // A second Style element replaces the first, discarding the sub-styles already
            // attached to it.
            style = new Style(attributes.getValue("name"));
        }else if (qName.equalsIgnoreCase("Symbol")){
            SymbolStyle symStyle = new SymbolStyle( 
            		attributes.getValue("name") ,
            		XMLUtil.getInt(attributes.getValue("minSize")), 
            		XMLUtil.getInt(attributes.getValue("maxSize")), 
            		XMLUtil.getColor(attributes.getValue("color")),
            		parseOpacity(attributes.getValue("opacity")) );
            if ( !StrUtil.isEmpty(val=attributes.getValue("url")) ){
            	try {
            		// An unreadable or malformed url is only logged, and the symbol keeps no
            		// image.
            		symStyle.setImage(ImageIO.read(new URL( val ) ));
            	} catch (IOException e) { Debug.debug("MapCfgParser Image Load Fail.... "+ val); }
            }
            symStyle.setOffset( XMLUtil.getInt(attributes.getValue("xoffset")), XMLUtil.getInt(attributes.getValue("yoffset")));

            style.setSymbolStyle(symStyle);            
        }else if (qName.equalsIgnoreCase("Text")){
            TextStyle txtStyle = 
            	new TextStyle(
                attributes.getValue("font"),
                XMLUtil.getInt(attributes.getValue("style")), 
				XMLUtil.getInt(attributes.getValue("minSize")),
				XMLUtil.getInt(attributes.getValue("maxSize")),
				XMLUtil.getColor(attributes.getValue("color")),
				XMLUtil.getColor(attributes.getValue("haloColor")),
				XMLUtil.getFloat(attributes.getValue("haloSize")) );
            txtStyle.setAlign( LabelObject.getAlign(attributes.getValue("align")));
            txtStyle.setOffset(XMLUtil.getInt(attributes.getValue("xoffset")), XMLUtil.getInt(attributes.getValue("yoffset")));            
            style.setTextStyle(txtStyle);            
        }else if (qName.equalsIgnoreCase("Line")){
        	int type;
            LineStyle lineStyle = 
            	new LineStyle(
            	(type = StrokeManager.asString(attributes.getValue("type")))==-1?StrokeManager.ONE_LINE_SOLID:type,
				XMLUtil.getFloat(attributes.getValue("width")),
				XMLUtil.getColor(attributes.getValue("color")), 
    			XMLUtil.getBoolean(attributes.getValue("arrow")) );  
            style.setLineStyle(lineStyle);            
        }else if (qName.equalsIgnoreCase("Fill")){
            // The paint is left null here; only the color and opacity come from the attributes.
            FillStyle fillStyle = new FillStyle(
            	XMLUtil.getColor(attributes.getValue("color")), null, parseOpacity(attributes.getValue("opacity")));            
            style.setFillStyle(fillStyle);            
        }
    }

    /**
     * A missing or unparsable value gives full opacity, so "0.5" gives 0.5 and "half" gives 1;
     * values outside 0 to 1 are not clamped.
     */
    private static float parseOpacity(String opacityStr){
    	if (opacityStr == null) return 1f;
    	try {
    		return Float.parseFloat(opacityStr);    		
    	}catch (Exception ignore){
    	}
    	return 1f;
    }
    
    public void endElement(String uri,String localName,String qName){
    }

    public void characters(char[] ch,int start,int length){
        text.append(ch,start,length);
    }

    /**
     * DefaultHandler ignores recoverable errors, while fatalError throws, which parse turns into a
     * null result.
     */
    public void error(SAXParseException e) throws SAXException{
        super.error(e);
    }

    public void fatalError(SAXParseException e) throws SAXException{
        super.fatalError(e);
    }
}
