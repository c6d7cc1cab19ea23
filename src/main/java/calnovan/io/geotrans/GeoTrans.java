package calnovan.io.geotrans;

import calnovan.geom.Envelope;

/**
 * Per-layer transform from the layer's data CRS (source) to the view CRS (target), built like
 * OpenMap: one GeoModel per side and a datum shift only when the ellipsoids differ. A base in
 * mode 11 (GeoModel.GP) holds latitude/longitude degrees instead of TM northing/easting. Each
 * side's xnOffset/yeOffset is added to its grid coordinates, as OpenMap does for the app side.
 */
public class GeoTrans {

	private GeoParam srcParam;
	private GeoParam tgtParam;
	private GeoModel srcModel;
	private GeoModel tgtModel;
	private CTR ctr = new MBCTR();

	public GeoTrans(GeoParam src, GeoParam tgt) {
		this.srcParam = src;
		this.tgtParam = tgt;
		this.srcModel = model(src);
		this.tgtModel = model(tgt);
	}

	/**
	 * Source northing (or latitude) y and easting (or longitude) x to the target; the result
	 * holds the target northing (or latitude) in x and easting (or longitude) in y.
	 */
	public XnYe STM2TTM(double y, double x) {
		return trans(y, x, srcParam, srcModel, tgtParam, tgtModel);
	}

	/**
	 * View extent to data extent: the four corners are transformed back and their bounds
	 * returned as a new Envelope (x easting, y northing). The argument is left as it is.
	 */
	public Envelope reverseTrans(Envelope env) {
		Envelope out = new Envelope();
		double[] xs = { env.minx, env.maxx };
		double[] ys = { env.miny, env.maxy };
		for (double y : ys) {
			for (double x : xs) {
				XnYe p = trans(y, x, tgtParam, tgtModel, srcParam, srcModel);
				out.expandToInclude(p.y, p.x);
			}
		}
		return out;
	}

	private static GeoModel model(GeoParam p) {
		return new GeoModel(p.ellipsoid.A, p.ellipsoid.F, p.base.xn, p.base.ye, p.base.lat,
				p.base.lon, p.base.sf);
	}

	private XnYe trans(double y, double x, GeoParam from, GeoModel fromModel, GeoParam to,
			GeoModel toModel) {
		y -= from.xnOffset;
		x -= from.yeOffset;
		LatiLong gp = from.base.mode == GeoModel.GP ? new LatiLong(y, x) : fromModel.TM2GP(y, x);

		if (!from.ellipsoid.equals(to.ellipsoid)) {
			// Same direction rule as OpenMap.SGP2TGP: towards a WGS/GRS ellipsoid the local
			// Cartesian frame is shifted to the world frame, otherwise back.
			XnYe c = fromModel.GP2CTR(gp.latitude, gp.longitude, 0);
			String name = to.ellipsoid.name.toUpperCase();
			if (name.contains("WGS") || name.contains("GRS"))
				c = ctr.CTR2WCTR(c.x, c.y, c.z);
			else
				c = ctr.WCTR2CTR(c.x, c.y, c.z);
			gp = toModel.CTR2GP(c.x, c.y, c.z);
		}

		XnYe r = to.base.mode == GeoModel.GP ? new XnYe(gp.latitude, gp.longitude)
				: toModel.GP2TM(gp.latitude, gp.longitude);
		r.x += to.xnOffset;
		r.y += to.yeOffset;
		return r;
	}
}
