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

import java.nio.ByteOrder;

/**
 * Convert calnovan geometry to WellKnownBinary
 *
 * static void convert(XGeometry geom, ExByteBuffer buffer) 
 * 
 */
public class GEOM2WKB
{
	/****
		MEMO)
	    Calnovan Geometry to OpenGIS SF1 WKBGeometry Format...
		
		WkbVertex {
		    double x;
		    double y;
		};

		WkbPoint {
		    byte    byteOrder;
		    uint32  wkbType;  	// NDR=1, WKBPoint = 1

		    WkbVertex vertex;
		};

		WkbNumVertices {
		    uint32  numberOfVtx;   	// length of array
		};

		WkbLineString {
		    byte    byteOrder;
		    uint32  wkbType;  	// NDR=1, WKBLineString = 2

		    WkbNumVertices nbVtx;  // length of the following vertices array
		    WkbVertex vertices[];
		};


		WkbPolygon {
		    byte    byteOrder;
		    uint32  wkbType;  			// NDR=1, WKBPolygon = 3

		    WkbNumRings    nbRings;   	// length of the following rings array
	  		WkbNumVertices nbVtx;  		// nb Vertices of Exterior LineString 
	  		WkbVertex      vertices[];	// Exterior LineString Vertices

	  		WkbNumVertices nbVtx;  		// nb Vertices of Interior LineString 
	  		WkbVertex      vertices[];	// Interior LineString Vertices .... 
		};


		WkbMultiPoint {
		    byte    byteOrder;
		    uint32  wkbType;  // NDR=1 MultiPoint=4
	  		WkbNumVertices nbVtx;   // nb points
	  		WkbPoint point[];
		};


		WkbMultiLineString {
		    byte    byteOrder;
		    uint32  wkbType;  // NDR=1 MultiLineString=5
	  		WkbNumLineString nbLines;   // nb lines

	  		WkbLineString line;
	  		WkbLineString line;
	  		WkbLineString line;
		};


		WkbMultiPolygon {
		    byte    byteOrder;
		    uint32  wkbType;  // NDR=1 MultiPolygon=6
	  		WkbNumPolygon nbPolygon;  // nb Polygon

	  		WkbPolygon polygon;
	  		WkbPolygon polygon;
	  		WkbPolygon polygon;
		};


		WkbGeometry {
		    byte    byteOrder;
		    uint32  wkbType;   // NDR=1 
		    
		    WkbNumGeometry  nbGeom;  // nb Geometry

		    WkbPoint point;
		    WkbLineString line;
		    WkbPolygon polygon;
		    
		    WkbMultiPoint multi;
		    WkbMultiLineString multiLine;
		    WkbMultiPolygon multiPoly;
		    ....
		};
	*****/


	private GEOM2WKB(){
	}

	public static void convert(XGeometry geom, ExByteBuffer buff) 
	{
		try{
		    switch(geom.getType()){
		    case 1:
		        GEOM2WKB.writePoint(((XPoint)geom), buff);
		    break;
		    case 2:
		        GEOM2WKB.writeLineString( ((XLineString)geom), buff);
		    break;
		    case 3:
		        GEOM2WKB.writePolygon(((XPolygon)geom), buff);
		    break;
		    case 4:
		        GEOM2WKB.writeMultiPoint(((XMultiPoint)geom), buff);
		    break;
		    case 5:
		        GEOM2WKB.writeMultiLineString( ((XMultiLineString)geom), buff);
		    break;
		    case 6:
		        GEOM2WKB.writeMultiPolygon( ((XMultiPolygon)geom), buff);
		    break;
		    case 7:
		        GEOM2WKB.writeCollection( ((XCollection)geom), buff);
		    break;

		    default:
		        throw new Exception(" Invalid XGeometry Type.");
		    }

		}catch(Throwable ex){
			throw sneakyThrow(ex);
		}
	}

	/**************************************
		POINT to WKB
	 **************************************/
	private static void writePoint(XPoint point, ExByteBuffer buff) 
	{
		GEOM2WKB.writeByteOrder(buff, buff.order());
		buff.putInt(1);
	    CoordinateSeq seq = new CoordinateSeq(1);
	    seq.append(point.x, point.y);
		GEOM2WKB.writeCoordinates(seq, buff);
	}

	/**************************************
		MULTIPOINT to WKB
	 **************************************/
	private static void writeMultiPoint(XMultiPoint multiPoint, ExByteBuffer buff) 
	{
		GEOM2WKB.writeByteOrder(buff, buff.order());
		buff.putInt(4);
	    int num = multiPoint.getNumPoint();
	    buff.putInt(num);
	    
	    for(int i=0; i<num; i++){
			GEOM2WKB.writePoint(multiPoint.getPoint(i), buff);
	    }		
	}
		
	/**************************************
		LINESTRING to WKB
	 **************************************/
	private static void writeLineString(XLineString line, ExByteBuffer buff) 
	{
		GEOM2WKB.writeByteOrder(buff, buff.order());
	    buff.putInt(2);
		CoordinateSeq seq = line.getCoordinate();
		buff.putInt(seq.size());
		GEOM2WKB.writeCoordinates(seq, buff);
	}
	
	/**************************************
		MULTILINESTRING to WKB
	 **************************************/
	private static void writeMultiLineString(XMultiLineString lines, ExByteBuffer buff) 
	{
		GEOM2WKB.writeByteOrder(buff, buff.order());
	    buff.putInt(5);
		int num = lines.getNumLineString();
		buff.putInt(num);
		
		for(int i=0; i<num; i++){
			GEOM2WKB.writeLineString(lines.getLineString(i), buff);
		}
	}

	/**************************************
		POLYGON to WKB
	 **************************************/
	private static void writePolygon(XPolygon polygon, ExByteBuffer buff) 
	{
		GEOM2WKB.writeByteOrder(buff, buff.order());
	    buff.putInt(3);
		int holes = polygon.getNumHoles();
		
		buff.putInt(holes+1);
		GEOM2WKB.writeSeq(polygon.getExterior(), buff);
		
		for(int i=0; i<holes; i++){
			GEOM2WKB.writeSeq(polygon.getInterior()[i], buff);
		}
	}

	/**************************************
		MULTIPOLYGON to WKB
	 **************************************/
	private static void writeMultiPolygon(XMultiPolygon multiPolygon, ExByteBuffer buff) 
	{
		GEOM2WKB.writeByteOrder(buff, buff.order());
	    buff.putInt(6);
		int polys = multiPolygon.getNumPolygon();
		buff.putInt(polys);
		
		for(int i=0; i<polys; i++){
			GEOM2WKB.writePolygon(multiPolygon.getPolygon(i), buff);
		}
	}

	/**************************************
		GEOMETRYCOLLECTION to WKB
	 **************************************/
	private static void writeCollection(XCollection collection, ExByteBuffer buff)
	{
		GEOM2WKB.writeByteOrder(buff, buff.order());
	    buff.putInt(7);
		int num = collection.getNumGeometry();
		buff.putInt(num);
		
		XGeometry geom = null;
		for(int i=0; i<num; i++){
			geom = collection.getGeometryN(i);
            switch(geom.getType()){
			case 1:
		        GEOM2WKB.writePoint(((XPoint)geom), buff);
		    break;
		    case 2:
		        GEOM2WKB.writeLineString(((XLineString)geom), buff);
		    break;
		    case 3:
		        GEOM2WKB.writePolygon(((XPolygon)geom), buff);
		    break;
		    case 4:
		        GEOM2WKB.writeMultiPoint(((XMultiPoint)geom), buff);
		    break;
		    case 5:
		        GEOM2WKB.writeMultiLineString(((XMultiLineString)geom), buff);
		    break;
		    case 6:
		        GEOM2WKB.writeMultiPolygon(((XMultiPolygon)geom), buff);
		    break;
		    case 7:
		        GEOM2WKB.writeCollection(((XCollection)geom), buff);
		    break;
		    }
		}
	}

	/* writeByteOrder
	 */
	private static void writeByteOrder(ExByteBuffer buff, ByteOrder order)
	{
		if(order == ByteOrder.BIG_ENDIAN){
			buff.put((byte)0);
		}else{
			buff.put((byte)1);
		}
	}
	
	/* writeSeq
	 */
	private static void writeSeq(CoordinateSeq seq, ExByteBuffer buff)
	{
		buff.putInt(seq.size());
		writeCoordinates(seq, buff);
	}

	/* writeCoordinates
	 */
	private static void writeCoordinates(CoordinateSeq seq, ExByteBuffer buff)
	{
	    double x = 0d;
	    double y = 0d;

	    for(int i=0; i<seq.size(); i++)
	    {
	        x = seq.getX(i);
	        y = seq.getY(i);

	        buff.putDouble(x);
	        buff.putDouble(y);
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
