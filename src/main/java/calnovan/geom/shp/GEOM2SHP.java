package calnovan.geom.shp;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.TypeDef;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;

/**
 * <p>
 * 주어진 XGeometry 타입을 Shp타입으로 변환한다.
 * XGeometryCollection 타입은 아직 미지원된다.
 * Shp Polygon 의 Hole 생성 설명
 * 1. ESRI Shape Type 의 Polygon (poloygon, polygon+hole, multipolygon, multipolygon+hole)은 
 *    모두 하나의 shape(1개의 Polygon Record)로 표현되는 것을 기본으로 한다.
 * 2. Polygon 을 표현하기 위한 기본단위는 Linear ring(closing, Start/End point가 일치하는 선형체)이다.
 * 3. 오직 하나의 Exterior ring 이 필수이고, Interior ring(s) [hole이 된다]은 옵션이다.
 *   - Exterior ring 은 반드시 Clock-Wise 여야 한다.
 *   - Interior ring 은 반드시 Counter-Clock-Wise 여야 한다.
 * 4. 모든 Polygon ring들은 closed 되어야 한다. Start/End point가 일치
 * </p>
 */
public class GEOM2SHP {

	/**
	 * Maps the geometry type code to its shapefile form. Codes 7 and -1 throw; any other code not
	 * listed falls through and returns null.
	 */
	public static ShpShape convert(XGeometry geom) {
		try
		{
			ShpShape shape=null;
			switch(geom.getType())
			{
				case TypeDef.POINT :
					shape=GEOM2SHP.doPoint((XPoint)geom);
					break;
				case TypeDef.LINESTRING :
					shape=GEOM2SHP.doLineString((XLineString)geom);
					break;
				case TypeDef.MULTILINESTRING :
					shape=GEOM2SHP.doMultiLineString((XMultiLineString)geom);
					break;
				case TypeDef.POLYGON :
					shape=GEOM2SHP.doPolygon((XPolygon)geom);
					break;
				case TypeDef.MULTIPOLYGON :
					shape=GEOM2SHP.doMultiPolygon((XMultiPolygon)geom);
					break;
				case TypeDef.MULTIPOINT :
					shape=GEOM2SHP.doMultiPoint((XMultiPoint)geom);
					break;
				case TypeDef.UNKNOWN :
				case TypeDef.COLLECTION :
					throw new Exception(" XCollection Type is Not Support");
			}
			return shape;
		}
		catch(Throwable e)
		{
			// Checked exceptions are rethrown unchanged without being declared, so callers get the
			// original exception type.
			throw sneakyThrow(e);
		}
	}
	
	public static ShpPoint doPoint(XPoint point)
	{
		// Only x and y are carried over into the point.
		return new ShpPoint(new ShpCoord(point.x,point.y));
	}
	
	public static ShpMultiPoint doMultiPoint(XMultiPoint multiPoint)
	{
		int points=multiPoint.getNumPoint();
		CoordinateSeq seq=new CoordinateSeq(points);
		for(int i=0;i<points;i++)
		{
			XPoint point=multiPoint.getPoint(i);
			seq.append(point.x,point.y);
		}
		// An empty multipoint throws here, because toShpCoords rejects empty sequences.
		ShpCoord[] coords=toShpCoords(seq);
		return new ShpMultiPoint(coords);
	}
	
	/**
	 * LineString to ShpPolyLine
	 */
	public static ShpPolyLine doLineString(XLineString geom) {
		CoordinateSeq seq=geom.getCoordinate();
		ShpCoord[][] coords=new ShpCoord[1][seq.size()];
		coords[0]=toShpCoords(seq);
		return new ShpPolyLine(coords);
	}
	
	/**
	 * MultiLineString to ShpPolyLine 
	 */
	public static ShpPolyLine doMultiLineString(XMultiLineString geom) {
		// Each line string becomes one part of a single polyline record, in the same order.
		CoordinateSeq[] seqSets=geom.getCoordinate();
		int size;
		ShpCoord[][] coords=new ShpCoord[size=seqSets.length][] ;
		for(int i=0;i<size;i++)
		{
			coords[i]=toShpCoords(seqSets[i]);
		}
		return new ShpPolyLine(coords);
	}
	
	/**
	 * Polygon to ShpPolygon 
	 * (Shp::Polygon형 Hole 생성시 반드시 지켜야할 규칙은...
	 * Exterior Ring(반드시 하나, Clock-Wise)
	 * Interior Ring(optimalization, Counter-Clock-Wise)) 만들것.
	 */
	public static ShpPolygon doPolygon(XPolygon geom)
	{
        // Part 0 is always the exterior and parts 1..n are the holes, in the polygon's interior
        // order.
        CoordinateSeq[] interior=geom.getInterior();
        CoordinateSeq exterior=geom.getExterior();
        ShpCoord[][] coords=new ShpCoord[interior.length+1][];
        
        // The shapefile exterior must be clockwise, so a counter-clockwise ring is reversed before
        // copying.
        if(Utility.isCCW(exterior))
        {
        	CoordinateSeq.reverse(exterior);
        }
        coords[0]=toShpCoords(exterior);
        
        for(int i=0;i<interior.length;i++)
        {
        	// Holes must be counter-clockwise, the opposite of the exterior, so readers can tell
        	// them apart by orientation.
        	if(!Utility.isCCW(interior[i]))
        	{
        		CoordinateSeq.reverse(interior[i]);
        	}
        	coords[i+1]=toShpCoords(interior[i]);
        }

		return new ShpPolygon(coords);
	}
	
	/**
	 * MultiPolygon to ShpPolygon
	 * WARNING Polygon can have per one Exterior.
	 * Multi Exterior Ring(반드시 Clock-Wise 로) 만들것. 
	 */
	public static ShpPolygon doMultiPolygon(XMultiPolygon geom)
	{
        // All polygons are merged into one record. For example, two polygons where one has a hole
        // give 2 + 1 = 3 parts.
        int polys=geom.getNumPolygon();
        ShpPolygon[] polygons=new ShpPolygon[polys];
        int numParts=0;
		for(int i=0;i<polys;i++)
		{
			// doPolygon fixes each ring's orientation, so every exterior here is clockwise and
			// every hole counter-clockwise.
			polygons[i]=doPolygon(geom.getPolygon(i));
			numParts+=polygons[i].getNumParts();
		}
		ShpCoord[][] coords=new ShpCoord[numParts][];
		int k=0;
		// The parts keep polygon order, with each exterior followed by its own holes.
		for(int i=0;i<polys;i++)
		{
			ShpCoord[][] points=polygons[i].getShpPoints();
			for(int j=0;j<points.length;j++)
			{
				coords[k]=points[j];
				k++;
			}
		}
		return new ShpPolygon(coords);
	}


	private static ShpCoord[] toShpCoords(CoordinateSeq seq) {
		try
		{
			// Null and empty sequences both throw, so every part written has at least one
			// coordinate.
			if(seq==null || seq.isEmpty())
				throw new Exception("parameter CoordinateSeq is null..");
			int size=seq.size();
			ShpCoord[] coords=new ShpCoord[size];
			for(int i=0;i<size;i++)
			{
				coords[i]=new ShpCoord(seq.getX(i),seq.getY(i));
			}
			return coords;
		}
		catch(Throwable e)
		{
			throw sneakyThrow(e);
		}
	}	

	/** 검사 예외를 선언 없이 그대로 다시 던진다. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
