/*
 * Bundles an Ellipsoid and a Base with grid offsets and a numeric code, and converts the ellipsoid
 * and base to and from a small XML document. toXML writes a param element with ellipsoid and base
 * children, and parseXML reads back the same element and attribute names. The offsets and the base
 * mode are not written, so a parsed instance has zero offsets and mode GeoModel.TM.
 */
package calnovan.io.geotrans;

import calnovan.utils.StrUtil;
import calnovan.utils.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.SAXException;

public class GeoParam {
	public Ellipsoid ellipsoid;
	public Base base;
	public double xnOffset;
	public double yeOffset;
	/**
	 * Starts at 1, the same default that parseXML keeps for the code.
	 */
	public int epsg = 1;

	public GeoParam(Ellipsoid e, Base b) {
		this(e, b, 0.0D, 0.0D);
	}

	public GeoParam(Ellipsoid e, Base b, double xoff, double yoff) {
		this.ellipsoid = e;
		this.base = b;
		this.xnOffset = xoff;
		this.yeOffset = yoff;
	}

	public int getEpsg() {
		return epsg;
	}

	public void setEpsg(int epsg) {
		this.epsg = epsg;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(100);
		sb.append("ellipsoid[").append(this.ellipsoid == null ? "_undefined" : this.ellipsoid)
				.append("]");
		sb.append(",base[").append(this.base == null ? "_undefined" : this.base).append("]");
		return sb.toString();
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<param code=").append(XMLUtil.cvt(epsg)).append(">");
		// Unlike toString, which prints _undefined, this dereferences ellipsoid and base, so both
		// must be set.
		sb.append("<ellipsoid name=").append(XMLUtil.cvt(ellipsoid.name));
		sb.append(" a=").append(XMLUtil.cvt(ellipsoid.A));
		// Writes OF, the inverse flattening after the Ellipsoid constructor's substitution,
		// together with the already uppercased name, so parsing gives an ellipsoid that compares
		// equal.
		sb.append(" f=").append(XMLUtil.cvt(ellipsoid.OF)).append("/>");
		sb.append("<base name=").append(XMLUtil.cvt(base.name));
		sb.append(" xn=").append(XMLUtil.cvt(base.xn));
		sb.append(" ye=").append(XMLUtil.cvt(base.ye));
		sb.append(" lat=").append(XMLUtil.cvt(base.lat));
		sb.append(" lon=").append(XMLUtil.cvt(base.lon));
		sb.append(" sf=").append(XMLUtil.cvt(base.sf)).append("/>");
		sb.append("</param>");
		return sb.toString();
	}

	public static GeoParam parseXML(String xmlStr) throws IOException, ParserConfigurationException, SAXException {
		Element elem = null;
		// UTF-8 bytes, as the parser reads a document without an encoding declaration.
		ByteArrayInputStream bais = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
		elem = XMLUtil.parseDOM(bais);
		NamedNodeMap nnm = elem.getAttributes();
		String strCode = XMLUtil.getString(nnm, "code");
		int code = 1;
		// A non-numeric code makes parseInt throw NumberFormatException.
		if (!StrUtil.isEmpty(strCode))
			code = Integer.parseInt(strCode);

		Element ellipsoidE = XMLUtil.getElementByName(elem, "ellipsoid");
		NamedNodeMap nnm1 = ellipsoidE.getAttributes();
		String name = XMLUtil.getString(nnm1, "name");
		double a = XMLUtil.getDouble(nnm1, "a");
		double f = XMLUtil.getDouble(nnm1, "f");

		Element baseE = XMLUtil.getElementByName(elem, "base");
		NamedNodeMap nnm2 = baseE.getAttributes();
		String bname = XMLUtil.getString(nnm2, "name");
		double xn = XMLUtil.getDouble(nnm2, "xn");
		double ye = XMLUtil.getDouble(nnm2, "ye");
		double lat = XMLUtil.getDouble(nnm2, "lat");
		double lon = XMLUtil.getDouble(nnm2, "lon");
		double sf = XMLUtil.getDouble(nnm2, "sf");

		// The Ellipsoid constructor uppercases the name and may replace both it and f, so the
		// stored values can differ from those read here.
		Ellipsoid e = new Ellipsoid(name, a, f);
		Base b = new Base(bname, GeoModel.TM, xn, ye, lat, lon, sf);

		GeoParam p = new GeoParam(e, b);
		p.setEpsg(code);

		return p;
	}
}
