/*
 * Translates a GMX stream straight into OGC WKB without building geometry objects. Each writer
 * emits a WKB byte-order flag taken from the output buffer's order, then widens the GMX type byte
 * to a 4-byte WKB type code, which relies on GMX codes 1 to 7 matching WKB's. Counts are copied
 * through as they stand. Point floats are widened to doubles, and each delta-encoded sequence is
 * expanded by writeCoordinates into absolute doubles. Nested geometries recurse in stream order,
 * so the input is consumed exactly once from front to back.
 */
package calnovan.io;

import calnovan.utils.ExByteBuffer;

import java.nio.ByteOrder;

public final class GMX2WKB
{

	public static void convert(ExByteBuffer gmx, ExByteBuffer buff) 
	{
		try{
			// Peeks at the type byte without advancing, so the chosen writer reads it itself.
			byte type = gmx.get(gmx.position());
			switch(type)
			{
			case 1:
				GMX2WKB.writePoint(gmx, buff);
				break;

			case 2:
				GMX2WKB.writeLineString(gmx, buff);
				break;

			case 3:
				GMX2WKB.writePolygon(gmx, buff);
				break;

			case 4:
				GMX2WKB.writeMultiPoint(gmx, buff);
				break;

			case 5:
				GMX2WKB.writeMultiLineString(gmx, buff);
				break;

			case 6:
				GMX2WKB.writeMultiPolygon(gmx, buff);
				break;

			case 7:
				GMX2WKB.writeCollection(gmx, buff);
				break;

			default:
				throw new Exception(" Invalid GMX Type.");
			}

		}catch(Throwable ex){
			// Rethrows any Throwable unwrapped, checked or not.
			throw sneakyThrow(ex);
		}
	}


	
	/**************************************
		POINT to WKB
	 **************************************/
	private static void writePoint(ExByteBuffer gmx, ExByteBuffer buff) 
	{
		// The flag follows the output buffer's order, so it must match the order used for the ints
		// and doubles written after it: 0 for big-endian, 1 otherwise.
		buff.put(GMX2WKB.orderByte(buff.order()));
		
		// Consumes the GMX type byte and writes it as the 4-byte WKB type.
		buff.putInt(gmx.get());

	    // GMX points are stored as floats, and WKB needs doubles.
	    double x = gmx.getFloat();
	    double y = gmx.getFloat();

	    buff.putDouble(x);
		buff.putDouble(y);
	}

	/**************************************
		MULTIPOINT to WKB
	 **************************************/
	private static void writeMultiPoint(ExByteBuffer gmx, ExByteBuffer buff) 
	{
		buff.put(GMX2WKB.orderByte(buff.order()));
	    
	    buff.putInt(gmx.get());

	    int num = gmx.getInt();
	    buff.putInt(num);
	    
	    for(int i=0; i<num; i++){
			// Each member point has its own GMX type byte, which writePoint consumes, so each
			// member gets a full WKB point header.
			GMX2WKB.writePoint(gmx, buff);
	    }		
	}
	
	
	
	/**************************************
		LINESTRING to WKB
	 **************************************/
	private static void writeLineString(ExByteBuffer gmx, ExByteBuffer buff) 
	{
		buff.put(GMX2WKB.orderByte(buff.order()));
		
		buff.putInt(gmx.get());

		// Line strings carry no ring count: one sequence follows the type byte.
		GMX2WKB.writeCoordinates(gmx, buff);
	}
	
	/**************************************
		MULTILINESTRING to WKB
	 **************************************/
	private static void writeMultiLineString(ExByteBuffer gmx, ExByteBuffer buff) 
	{
		buff.put(GMX2WKB.orderByte(buff.order()));
	    
	    buff.putInt(gmx.get());
		
		int num = gmx.getInt();
		buff.putInt(num);
		
		for(int i=0; i<num; i++)
		{
			GMX2WKB.writeLineString(gmx, buff);
		}
	}

	/**************************************
		POLYGON to WKB
	 **************************************/
	private static void writePolygon(ExByteBuffer gmx, ExByteBuffer buff) 
	{
		buff.put(GMX2WKB.orderByte(buff.order()));
		
		buff.putInt(gmx.get());
		
		// GMX rings have no per-ring type byte, so each ring is just a count-prefixed sequence.
		int rings = gmx.getInt();
		buff.putInt(rings);

		// Ring(s)
		for(int i=0; i<rings; i++)
		{
			// Rings are written in the same order they appear in the stream.
			GMX2WKB.writeCoordinates(gmx, buff);
		}
	}

	/**************************************
		MULTIPOLYGON to WKB
	 **************************************/
	private static void writeMultiPolygon(ExByteBuffer gmx, ExByteBuffer buff) 
	{
		buff.put(GMX2WKB.orderByte(buff.order()));
	    
	    buff.putInt(gmx.get());

		int polys = gmx.getInt();
		buff.putInt(polys);
		
		for(int i=0; i<polys; i++){
			// Each polygon has its own type byte and ring count, read by writePolygon.
			GMX2WKB.writePolygon(gmx, buff);
		}
	}

	/**************************************
		GEOMETRYCOLLECTION to WKB
	 **************************************/
	private static void writeCollection(ExByteBuffer gmx, ExByteBuffer buff)
	{
		buff.put(GMX2WKB.orderByte(buff.order()));
	    
	    buff.putInt(gmx.get());
		
		int num = gmx.getInt();
		buff.putInt(num);
		
		byte type = 0;

		for(int i=0; i<num; i++)
		{
			// Peeks at each member's type so the matching writer can consume its header.
			type = gmx.get(gmx.position());
            switch(type)
            {
			case 1:
		        GMX2WKB.writePoint(gmx, buff);
		    break;
		    case 2:
		        GMX2WKB.writeLineString(gmx, buff);
		    break;
		    case 3:
		        GMX2WKB.writePolygon(gmx, buff);
		    break;
		    case 4:
		        GMX2WKB.writeMultiPoint(gmx, buff);
		    break;
		    case 5:
		        GMX2WKB.writeMultiLineString(gmx, buff);
		    break;
		    case 6:
		        GMX2WKB.writeMultiPolygon(gmx, buff);
		    break;
		    case 7:
		        GMX2WKB.writeCollection(gmx, buff);
		    break;
		    }
		}
	}


	/* orderByte 
		WKB byte-order flag for the given order
	 */
	private static byte orderByte(ByteOrder order)
	{
		if(order==ByteOrder.BIG_ENDIAN){
			return 0;
		}else{
			return 1;
		}
	}
	
	
	/* writeCoordinates
	 */
	private static void writeCoordinates(ExByteBuffer gmx, ExByteBuffer buff)
	{
	    // The vertex count goes out before the coordinates, as WKB requires.
	    int  numPoints = gmx.getInt();
	    buff.putInt(numPoints);

	    int unit = gmx.getInt();

	    int x = gmx.getInt();
	    int y = gmx.getInt();

	    // The first vertex is absolute; with unit 100 and x=1050, this writes 10.5.
	    buff.putDouble(x/(double)unit);
	    buff.putDouble(y/(double)unit);
		
	    for(int i=0; i<numPoints-1; i++){

			// The following vertices subtract the GMX-packed deltas from the previous integer
			// before scaling, so rounding does not build up.
			x -= GMX.unzip(gmx);
			y -= GMX.unzip(gmx);

	        buff.putDouble(x/(double)unit);
	        buff.putDouble(y/(double)unit);
	    }
	}

	/* rethrows the given throwable unchanged, checked or not
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
