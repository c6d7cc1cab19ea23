package calnovan.geom.shp;

import calnovan.geom.CoordinateSeq;
import calnovan.geom.Utility;
import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;
import calnovan.geom.XMultiPoint;
import calnovan.geom.XMultiPolygon;
import calnovan.geom.XPoint;
import calnovan.geom.XPolygon;
import calnovan.io.geotrans.GeoTrans;
import calnovan.io.geotrans.XnYe;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

/**
 * 주어진 Shp 타입을 XGeometry 타입으로 변환한다.
 * Shp Polygon 의 Hole 생성 설명
 * 1. ESRI Shape Type 의 Polygon (poloygon, polygon+hole, multipolygon, multipolygon+hole)은 
 *    모두 하나의 shape(1개의 Polygon Record)로 표현되는 것을 기본으로 한다.
 * 2. Polygon 을 표현하기 위한 기본단위는 Linear ring(closing, Start/End point가 일치하는 선형체)이다.
 * 3. 오직 하나의 Exterior ring 이 필수이고, Interior ring(s) [hole이 된다]은 옵션이다.
 *   - Exterior ring 은 반드시 Clock-Wise 여야 한다.
 *   - Interior ring 은 반드시 Counter-Clock-Wise 여야 한다.
 * 4. 모든 Polygon ring들은 closed 되어야 한다. Start/End point가 일치
 */
public class SHP2GEOM {

	/**
	 * 좌표변환 없이 변환
	 */
	public static XGeometry convert(ShpShape shp) {
		// Delegates with no transform, so coordinates are copied as they are.
		return convert(shp,null);
	}
	/**
	 * trans가 주어지면 좌표를 변환하여 XGeometry로 만든다.
	 * @see doPoint, doLineString, doMultiLineString, doPolygon, doMultiPolygon 메쏘드 참조 
	 */
	public static XGeometry convert(ShpShape shp,GeoTrans trans) {
		XGeometry geom=null;
		try
		{
			// A null shape throws. Types other than 1, 3, 5 and 8, such as a null record's type 0,
			// return null.
			if(shp==null)
				throw new Exception("Shp is Null");
			switch(shp.getShpType())
			{
			case ShpShape.POINT:
				geom= doPoint((ShpPoint)shp,trans);
				break;
			case ShpShape.POLYLINE:
				// Polylines always come back as XMultiLineString and polygons as XMultiPolygon,
				// even when there is only one part.
				geom= doMultiLineString((ShpPolyLine)shp,trans);
				break;
			case ShpShape.POLYGON:
				geom= doMultiPolygon((ShpPolygon)shp,trans);
				break;
			case ShpShape.MULTI_POINT:
				geom= doMultiPoint((ShpMultiPoint)shp,trans);
				break;
			}
		}
		catch(Throwable e)
		{
			throw sneakyThrow(e);
		}
		return geom;
	}
	
	public static XPoint doPoint(ShpPoint shp)
	{
		return doPoint(shp,null);
	}
	
	public static XMultiPoint doMultiPoint(ShpMultiPoint shp)
	{
		return doMultiPoint(shp,null);
	}
	
	public static XLineString doLineString(ShpPolyLine shp)
	{
		return doLineString(shp,null);
	}

	public static XMultiLineString doMultiLineString(ShpPolyLine shp)
	{
		return doMultiLineString(shp,null);
	}

	public static XPolygon doPolygon(ShpPolygon shp)
	{
		return doPolygon(shp,null);
	}
	
	public static XMultiPolygon doMultiPolygon(ShpPolygon shp)
	{
		return doMultiPolygon(shp,null);
	}

	public static XPoint doPoint(ShpPoint point,GeoTrans trans)
	{
		if(trans!=null)
		{
			// STM2TTM takes y before x, and the result is read back as (y, x). toCoordSeq uses the
			// same argument order.
			XnYe stm=trans.STM2TTM(point.getY(), point.getX());
			return new XPoint(stm.y,stm.x);
		}
		return new XPoint(point.getX(),point.getY());
	}
	
	public static XMultiPoint doMultiPoint(ShpMultiPoint point,GeoTrans trans)
	{
		// Only the first coordinate array is read; it supplies all of the multipoint's points.
		CoordinateSeq seq=toCoordSeq(point.getShpPoints()[0],trans);
		return new XMultiPoint(seq);
	}

	public static XLineString doLineString(ShpPolyLine line,GeoTrans trans)  {
		try
		{
			// More than one part throws. Use doMultiLineString for those shapes.
			if( line.getNumParts()!=1)
				throw new Exception("type missmatch..Input Shape is multipolyline type.");
			return new XLineString(toCoordSeq(line.getShpPoints()[0],trans)) ;
		}
		catch(Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	public static XMultiLineString doMultiLineString(ShpPolyLine line,GeoTrans trans) {
		int parts=line.getNumParts();
		CoordinateSeq[] list=new CoordinateSeq[parts];
		for(int i=0;i<parts;i++)
		{
			list[i]=toCoordSeq(line.getShpPoints()[i],trans);
		}
		return new XMultiLineString(list);
	}

	public static XPolygon doPolygon(ShpPolygon shp,GeoTrans trans)  {
		try
		{
			int parts=shp.getNumParts();
			if( parts==1)
			{
				CoordinateSeq outer=toCoordSeq(shp.getShpPoints()[0],trans);
				int len=outer.size();
				// An open ring is closed by appending its first point. For example, A B C becomes
				// A B C A.
				if(!outer.get(0).equals(outer.get(len-1)) )
				{
					outer.append(outer.getX(0), outer.getY(0));
				}
				
				// A single-part polygon has no holes, so its only ring is forced clockwise.
				if(Utility.isCCW(outer) )//WARNING simple polygon is force clockwise
				{
					CoordinateSeq.reverse(outer);
				}
				
				return new XPolygon(outer);
			}
			
			// With several parts, every ring goes into one path. Area applies the path's default
			// non-zero winding rule, so counter-clockwise rings inside a clockwise ring become
			// holes.
			GeneralPath path=new GeneralPath();
			for(int i=0;i<parts;i++)
			{
				CoordinateSeq seq=toCoordSeq(shp.getShpPoints()[i],trans);
				int len=seq.size();
				if(!seq.get(0).equals(seq.get(len-1)))
				{
					seq.append(seq.getX(0), seq.getY(0));
				}
				path.append(seq.toPath(), false);
			}
			
			XMultiPolygon multiGeom=Utility.toPolygon(new Area(path));
			// Several outer areas throw. Only a shape that resolves to one polygon is accepted.
			if(multiGeom.getNumPolygon()>1)
				throw new Exception("type missmatch..Input Shape is multipolygon type.");
			
			return multiGeom.getPolygon(0);
		}
		catch(Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	public static XMultiPolygon doMultiPolygon(ShpPolygon shp,GeoTrans trans)        {
		int parts=shp.getNumParts();
		if( parts==1)
		{
			CoordinateSeq outer=toCoordSeq(shp.getShpPoints()[0],trans);
			int len=outer.size();
			if(!outer.get(0).equals(outer.get(len-1)) )
			{
				outer.append(outer.getX(0), outer.getY(0));
			}
			
			if(Utility.isCCW(outer) )//WARNING simple polygon is force clockwise
			{
				CoordinateSeq.reverse(outer);
			}
			
			// A single part becomes a multipolygon with one ring and no holes.
			return new XMultiPolygon(new CoordinateSeq[]{outer},new int[1]);
		}
		else
		{
			GeneralPath path=new GeneralPath();
			for(int i=0;i<parts;i++)
			{
				CoordinateSeq seq=toCoordSeq(shp.getShpPoints()[i],trans);
				int len=seq.size();
				if(!seq.get(0).equals(seq.get(len-1)) )
				{
					seq.append(seq.getX(0), seq.getY(0));
				}
				path.append(seq.toPath(), false);
			}
			path.closePath();
			
			// Area splits the rings into separate polygons and holes, using the same winding rule
			// as doPolygon.
			return Utility.toPolygon(new Area(path));
		}
	}

	private static CoordinateSeq toCoordSeq(ShpCoord[] coords,GeoTrans trans) {
		try
		{
			// A null array throws; an empty array gives an empty sequence.
			if(coords==null)
				throw new Exception("parameter ShpCoord[] is null..");
			
			int size=coords.length;
			CoordinateSeq seq=new CoordinateSeq(size);
			if(trans!=null)
			{
				XnYe ye;
				for(int i=0;i<size;i++)
				{
					// The transform gets the same y-before-x order as doPoint.
					ye=trans.STM2TTM(coords[i].y,coords[i].x);
					seq.append(ye.y,ye.x);
				}
			}
			else
			{
				for(int i=0;i<size;i++)
				{
					seq.append(coords[i].x,coords[i].y);
				}
			}
			return seq;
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
