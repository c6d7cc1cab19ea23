package calnovan.io;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.XCollection;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;
import calnovan.io.geotrans.GeoTrans;
import calnovan.io.geotrans.XnYe;
import calnovan.utils.ExByteBuffer;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Extract Geometry from OpenGIS WellKnownBinary (the inverse of GEOM2WKB).
 * Each geometry's byte-order byte sets the buffer's order; the caller restores it.
 */
public class WKB2GEOM {

	public static XGeometry convert(ExByteBuffer buff) {
		return convert(buff, null);
	}

	/**
	 * @param trans when not null, every vertex is transformed as SHP2GEOM does it
	 */
	public static XGeometry convert(ExByteBuffer buff, GeoTrans trans) {
		try{
			int type = readType(buff);
			switch(type) {
			case 1:
				return readPoint(buff, trans);

			case 2:
				return new XLineString(readSeq(buff, trans));

			case 3:
				return new XPolygon(readPolygonRings(buff, trans));

			case 4:
				return readMultiPoint(buff, trans);

			case 5:
				return readMultiLineString(buff, trans);

			case 6:
				return readMultiPolygon(buff, trans);

			case 7:
				return readCollection(buff, trans);

			default:
				throw new Exception(" Invalid WKB Type. " + type);
			}

		}catch(Throwable ex){
			throw sneakyThrow(ex);
		}
	}

	/* readType
		byte order (0 big-endian, 1 little-endian) and geometry type
	 */
	static int readType(ExByteBuffer buff)
	{
		buff.order(buff.get() == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		return buff.getInt();
	}

	/* readPart
		header of one part of a multi geometry
	 */
	private static void readPart(ExByteBuffer buff, int type) throws Exception
	{
		if(readType(buff) != type) throw new Exception(" Invalid WKB Part Type.");
	}

	/** Point
	 */
	private static XPoint readPoint(ExByteBuffer buff, GeoTrans trans)
	{
		double x = buff.getDouble();
		double y = buff.getDouble();

		if(trans != null){
			XnYe t = trans.STM2TTM(y, x);
			return new XPoint(t.y, t.x);
		}
		return new XPoint(x, y);
	}

	private static XMultiPoint readMultiPoint(ExByteBuffer buff, GeoTrans trans) throws Exception
	{
		int num = buff.getInt();

		CoordinateSeq seq = new CoordinateSeq(num);

		for (int i = 0; i < num; i++) {
			readPart(buff, 1);
			XPoint p = readPoint(buff, trans);
			seq.append(p.x, p.y);
		}

		return new XMultiPoint(seq);
	}

	private static XMultiLineString readMultiLineString(ExByteBuffer buff, GeoTrans trans) throws Exception
	{
		int num = buff.getInt();

		CoordinateSeq[] seqs = new CoordinateSeq[num];

		for(int i = 0; i < num; i++){
			readPart(buff, 2);
			seqs[i] = readSeq(buff, trans);
		}

		return new XMultiLineString(seqs);
	}

	/* readPolygonRings
		WKB has the exterior first; XPolygon keeps the holes first and the exterior last
	 */
	private static CoordinateSeq[] readPolygonRings(ExByteBuffer buff, GeoTrans trans)
	{
		int rings = buff.getInt();

		CoordinateSeq[] seqs = new CoordinateSeq[rings];

		if(rings > 0){
			seqs[rings-1] = readSeq(buff, trans);
		}
		for(int i=0; i<rings-1; i++){
			seqs[i] = readSeq(buff, trans);
		}

		return seqs;
	}

	/* MultiPolygon
		rings of all polygons in one array, with the index of each polygon's exterior
	 */
	private static XMultiPolygon readMultiPolygon(ExByteBuffer buff, GeoTrans trans) throws Exception
	{
		int polys = buff.getInt();

		ArrayList<CoordinateSeq> coords = new ArrayList<CoordinateSeq>();
		int[] rings = new int[polys];

		for(int i = 0; i < polys; i++)
		{
			readPart(buff, 3);
			coords.addAll(Arrays.asList(readPolygonRings(buff, trans)));
			rings[i] = coords.size()-1;
		}

		return new XMultiPolygon(coords.toArray(new CoordinateSeq[0]), rings);
	}

	/* readSeq
	 */
	private static CoordinateSeq readSeq(ExByteBuffer buff, GeoTrans trans)
	{
		int cnt = buff.getInt();

		CoordinateSeq seq = new CoordinateSeq(cnt);

		for(int i=0; i<cnt; i++){
			double x = buff.getDouble();
			double y = buff.getDouble();

			if(trans != null){
				XnYe t = trans.STM2TTM(y, x);
				seq.append(t.y, t.x);
			}else{
				seq.append(x, y);
			}
		}

		return seq;
	}

	/* Collection
	 */
	private static XCollection readCollection(ExByteBuffer buff, GeoTrans trans)
	{
		int num = buff.getInt();

		XGeometry[] geoms = new XGeometry[num];

		for(int i = 0; i < num; i++){
			geoms[i] = convert(buff, trans);
		}
		return new XCollection(geoms);
	}

	/* rethrows the given throwable unchanged, checked or not
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
