/*
 * Holds a named set of parameters as public fields: a mode code, xn and ye, lat and lon, and a
 * scale factor. GeoParam.parseXML builds one with mode GeoModel.TM.
 */
package calnovan.io.geotrans;

public class Base {

	public String name;

	public int mode;

	public double xn;

	public double ye;

	public double lat;

	public double lon;

	public double sf;

	public Base(String name, int mode, double xn, double ye, double lat,
			double lon, double sf) {
		this.name = name;
		this.mode = mode;
		this.xn = xn;
		this.ye = ye;
		this.lat = lat;
		this.lon = lon;
		this.sf = sf;
	}

	/**
	 * Compares every field except name with exact double equality, so two bases that differ only
	 * in name are equal. A null argument throws.
	 */
	public boolean equals(Base b) {
		if (this.mode != b.mode)
			return false;
		if (this.xn != b.xn)
			return false;
		if (this.ye != b.ye)
			return false;
		if (this.lat != b.lat)
			return false;
		if (this.lon != b.lon)
			return false;
		if (this.sf != b.sf)
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("name=").append(this.name);
		sb.append(",xn=").append(this.xn);
		sb.append(",ye=").append(this.ye);
		sb.append(",lat=").append(this.lat);
		sb.append(",lon=").append(this.lon);
		sb.append(",sf=").append(this.sf);
		return sb.toString();
	}
}
