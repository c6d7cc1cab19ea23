package calnovan.utils;

import java.awt.Color;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML helpers. cvt gives an attribute value with its quotes, for use right after "name=".
 */
public class XMLUtil {

	public static String cvt(String s) {
		if (s == null) return "\"\"";
		StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
	public static String cvt(int v) { return cvt(String.valueOf(v)); }
	public static String cvt(double v) { return cvt(String.valueOf(v)); }
	public static String cvt(float v) { return cvt(String.valueOf(v)); }
	public static String cvt(boolean v) { return cvt(String.valueOf(v)); }
	/**
	 * A colour is written as its decimal RGB value, e.g. "13424793"; getColor reads it back.
	 */
	public static String cvt(Color c) { return cvt(c == null ? null : String.valueOf(c.getRGB() & 0xFFFFFF)); }

	// A null or empty value reads as 0 or false.
	public static int getInt(String s) { return StrUtil.isEmpty(s) ? 0 : Integer.parseInt(s.trim()); }
	public static float getFloat(String s) { return StrUtil.isEmpty(s) ? 0f : Float.parseFloat(s.trim()); }
	public static double getDouble(String s) { return StrUtil.isEmpty(s) ? 0d : Double.parseDouble(s.trim()); }
	public static boolean getBoolean(String s) { return StrUtil.isEmpty(s) ? false : Boolean.parseBoolean(s.trim()); }

	/**
	 * Reads a decimal RGB value; null when missing.
	 */
	public static Color getColor(String s) {
		return StrUtil.isEmpty(s) ? null : new Color(Integer.parseInt(s.trim()));
	}

	public static void parseSAX(InputStream in, DefaultHandler handler) {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses a document and gives its root element.
	 */
	public static Element parseDOM(InputStream in) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The first descendant element with the name, or null.
	 */
	public static Element getElementByName(Element elem, String name) {
		NodeList list = elem.getElementsByTagName(name);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	public static String getString(NamedNodeMap attrs, String name) {
		Node n = attrs.getNamedItem(name);
		return n == null ? null : n.getNodeValue();
	}

	public static double getDouble(NamedNodeMap attrs, String name) {
		return getDouble(getString(attrs, name));
	}

	/**
	 * The text of the first child element with the name, or null.
	 */
	public static String getString(Element elem, String name) {
		Element child = getElementByName(elem, name);
		return child == null ? null : child.getTextContent();
	}
}
