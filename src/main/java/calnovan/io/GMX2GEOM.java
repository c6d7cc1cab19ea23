/*
 * Rebuilds geometry objects from a GMX stream, where every geometry starts with a one-byte type
 * code. get peeks at that code, and the matching reader consumes it. Points and multipoint members
 * are stored as float pairs. Line strings and rings go through readSeq, which reads a scale unit,
 * one absolute integer vertex and then GMX-packed integer deltas. Multipolygons are flattened into
 * one ring array plus an array of the index where each polygon ends.
 */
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
import calnovan.utils.ExByteBuffer;

import java.util.Arrays;

/**
 * Extract Geometry from CalnovanMiniX(GMX).
 */
public class GMX2GEOM {

	public static XGeometry get(ExByteBuffer buff) {
		try{
			// The absolute get peeks at the type byte without moving the position, so each reader
			// sees the stream from its own type byte.
			byte type = buff.get(buff.position());
			switch(type) {
			case 1:
				return GMX2GEOM.readPoint(buff);

			case 2:
				return GMX2GEOM.doLineString(buff);

			case 3:
				return GMX2GEOM.readPolygon(buff);

			case 4:
				return GMX2GEOM.readMultiPoint(buff);

			case 5:
				return GMX2GEOM.readMultiLineString(buff);

			case 6:
				return GMX2GEOM.readMultiPolygon(buff);

			case 7:
				return GMX2GEOM.readCollection(buff);

			default:
				throw new Exception(" Invalid GMX Type.");
			}

		}catch(Throwable ex){
			// Rethrows any Throwable unwrapped, so a checked exception can leave this method even
			// though none is declared.
			throw sneakyThrow(ex);
		}
	}
	
	/** Point
	 */
	private static XPoint readPoint(ExByteBuffer buff)
	{	
		// Skips the point's type byte, which the caller has already examined.
		buff.get();

		float  x = buff.getFloat();
		float  y = buff.getFloat();

		return new XPoint(x, y);
	}

	private static XMultiPoint readMultiPoint(ExByteBuffer buff)
	{
		buff.get();
		
		int num = buff.getInt();

		CoordinateSeq seq = new CoordinateSeq(num);

		for (int i = 0; i < num; i++) {
			// Each member point carries its own type byte, which is skipped before its two floats
			// are read.
			buff.get();
			seq.append(buff.getFloat(), buff.getFloat());
		}

		return new XMultiPoint(seq);
	}

	/* LineString
	 */
	public static XLineString doLineString(ExByteBuffer buff)
	{
		buff.get();
		return new XLineString(readSeq(buff));
	}

	private static XMultiLineString readMultiLineString(ExByteBuffer buff)
	{
		buff.get();

		int num = buff.getInt();

		CoordinateSeq[] seqs = new CoordinateSeq[num];

		for(int i = 0; i < num; i++){
			// Each member line has its own type byte ahead of its coordinate sequence.
			buff.get();
			seqs[i] = readSeq(buff);
		}

		return new XMultiLineString(seqs);
	}

	private static CoordinateSeq[] readPolygonRings(ExByteBuffer buff)
	{	
		buff.get();

		int rings = buff.getInt();

		// A polygon with no holes returns its single ring directly.
		if(rings == 1){
			return new CoordinateSeq[]{readSeq(buff)};
		}

		CoordinateSeq[] seqs = new CoordinateSeq[rings];

		// The first ring in the stream is stored in the last slot, and the rest fill slots 0 to
		// rings-2 in stream order; for stream rings A, B, C the result is [B, C, A].
		seqs[rings-1] = readSeq(buff);
		for(int i=0; i<rings-1; i++){
			seqs[i] = readSeq(buff);
		}

		return seqs;
	}

	/* Polygon   (only LineString)
	 */
	private static XPolygon readPolygon(ExByteBuffer buff)
	{	
		// The polygon's type byte is consumed inside readPolygonRings.
		return new XPolygon(readPolygonRings(buff));
	}

	/* MultiPolygon (only LineString)
	 */
	private static XMultiPolygon readMultiPolygon(ExByteBuffer buff)
	{	
		// Each member polygon's own type byte is skipped later by readPolygonRings.
		buff.get();

		int polys = buff.getInt();

		CoordinateSeq[] coords = new CoordinateSeq[polys];
		int[] rings = new int[polys];

		int offset = 0;
		int ringNo = 0;

		for(int i = 0; i < polys; i++)
		{
			CoordinateSeq[] seqs = readPolygonRings(buff);

			// The array starts with one slot per polygon and grows by the shortfall; for example,
			// with polys=2 and a first polygon of 3 rings, free=2 and needed=1, so the array grows
			// to 3.
			int free = coords.length - offset;
			int needed = seqs.length - free;

			// Grow
			if(needed > 0){
				coords = Arrays.copyOf(coords, coords.length+needed);
			}

			//Join
			System.arraycopy(seqs, 0, coords, offset, seqs.length);

			offset += seqs.length;
			// Records the index of each polygon's last ring in coords; in the example above,
			// rings[0]=2.
			rings[ringNo++] = offset-1;
		}

		return new XMultiPolygon(coords, rings);
	}

	/* readSeq 
	 */
	private static CoordinateSeq readSeq(ExByteBuffer buff)
	{
		// Layout: vertex count, integer unit, first x and y as absolute ints, then count-1
		// GMX-packed delta pairs. Every stored value is divided by unit.
		int cnt = buff.getInt();

		CoordinateSeq seq = new CoordinateSeq(cnt);

		int unit = buff.getInt();
		int x = buff.getInt();
		int y = buff.getInt();

		seq.append(x/(double)unit, y/(double)unit);

		for(int i=0; i<cnt-1; i++){

			// Each delta is subtracted from the previous value; with unit 100, x=1050 and a delta
			// of 50, x becomes 1000, which gives 10.0.
			x -= GMX.unzip(buff);
			y -= GMX.unzip(buff);

			seq.append(x/(double)unit, y/(double)unit);
		}

		return seq;
	}


	/* Collection
	 */
	private static XCollection readCollection(ExByteBuffer buff)
	{
		buff.get();

		int num = buff.getInt();

		XGeometry[] geoms = new XGeometry[num];

		for(int i = 0; i < num; i++){

			// Peeks at each member's type byte without consuming it, just as get does.
			byte type = buff.get(buff.position());

			switch(type)
			{
			case 1:
				geoms[i] = readPoint(buff);						
			break;
			case 2:
				geoms[i] = doLineString(buff);
			break;
			case 3:
				geoms[i] = readPolygon(buff);
			break;
			case 4:
				geoms[i] = readMultiPoint(buff);
			break;
			case 5:
				geoms[i] = readMultiLineString(buff);
			break;
			case 6:
				geoms[i] = readMultiPolygon(buff);
			break;
			case 7:
				geoms[i] = readCollection(buff);
			break;
			}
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
