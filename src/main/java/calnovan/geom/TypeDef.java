/*
 * Holds shared constants: OGC function names, a CRLF line break, and integer codes for geometry
 * kinds, encodings and field data types, with byte lengths for the fixed-size types. asInteger and
 * asString convert between a case-insensitive name and a code, and isGeomType picks out the seven
 * geometry codes. The codes sit in separate bands (geometry 1 to 7, encodings 13 to 15, field
 * types 21 to 29, plus 40 and 100), so one int can hold any of them without collision.
 */
package calnovan.geom;

public class TypeDef{
	// OGC function definition
	public static final String ST_Envelope   = "ST_Envelope";
    /**
     * Each function constant's value is exactly its own name, so the name can be used directly as
     * text.
     */
    public static final String ST_AsText     = "ST_AsText";
    public static final String ST_AsBinary   = "ST_AsBinary";
    public static final String ST_IsEmpty    = "ST_IsEmpty";
    public static final String ST_IsSimple   = "ST_IsSimple";
    public static final String ST_Boundary   = "ST_Boundary";
    public static final String ST_Equals     = "ST_Equals";
    public static final String ST_Disjoint   = "ST_Disjoint";
    public static final String ST_Intersects = "ST_Intersects";
    public static final String ST_Touches    = "ST_Touches";
    public static final String ST_Crosses    = "ST_Crosses";
    public static final String ST_Within     = "ST_Within";
    public static final String ST_Contains   = "ST_Contains";
    public static final String ST_Overlaps   = "ST_Overlaps";
    public static final String ST_Relate     = "ST_Relate";
    public static final String ST_Distance   = "ST_Distance";
    public static final String ST_Buffer     = "ST_Buffer";
    public static final String ST_ConvexHull = "ST_ConvexHull";
    public static final String ST_Intersection = "ST_Intersection";
    public static final String ST_Union        = "ST_Union";
    public static final String ST_Difference     = "ST_Difference";
    public static final String ST_SymDifference  = "ST_SymDifference";
    public static final String ST_Length         = "ST_Length";
    public static final String ST_Area           = "ST_Area";
    public static final String ST_GeomFromText   = "ST_GeomFromText";
    public static final String ST_GeomFromWKB    = "ST_GeomFromWKB";
	
	/** \r\n 换行符 **/
	public static final String CRLF = "\r\n";
	
	/**
	 * asInteger returns this for any name it does not know, and asString gives "UNKNOWN" for it,
	 * as for any unlisted code.
	 */
	public final static int UNKNOWN           = -1;
	
	/** 点 **/
	public final static int POINT             = 1;
	/** 线 **/
	public final static int LINESTRING        = 2;
	/** 面 **/
	public final static int POLYGON           = 3;
	/** 多点 **/
	public final static int MULTIPOINT        = 4;
	/** 多线 **/
	public final static int MULTILINESTRING   = 5;
	/** 多面 **/
	public final static int MULTIPOLYGON      = 6;
	/** 几何集合 **/
	public final static int COLLECTION        = 7;
	
	/** 图像 **/
	public final static int IMAGE             = 100;
	
	public final static int WKB_TYPE          = 13;
	public final static int WKT_TYPE          = 14;

	public final static int GMX_TYPE          = 15;

	/**
	 * STRING and BINARY have no length constant below; the other codes from 21 to 26 each have
	 * one.
	 */
	public static final int BYTE_TYPE         = 21;
	public static final int SHORT_TYPE        = 22;
	public static final int INTEGER_TYPE      = 23;
	public static final int LONG_TYPE         = 24;
	public static final int FLOAT_TYPE        = 25;
	public static final int DOUBLE_TYPE       = 26;
	public static final int STRING_TYPE       = 27;
	public static final int BINARY_TYPE       = 28;
	
	public static final int SERIAL_TYPE       = 29;

	/**
	 * asInteger maps "IMAGE" to IMAGE_TYPE (40), and asString names only 40. Neither handles IMAGE
	 * (100), so asString(100) gives "UNKNOWN".
	 */
	public static final int IMAGE_TYPE        = 40;
	
	/**
	 * These match Java's primitive sizes in bytes: byte 1, short 2, int 4, long 8, float 4, double
	 * 8.
	 */
	public static final int BYTE_TYPE_LEN     = 1;
	public static final int SHORT_TYPE_LEN    = 2;
	public static final int INTEGER_TYPE_LEN  = 4;
	public static final int LONG_TYPE_LEN     = 8;
	public static final int FLOAT_TYPE_LEN    = 4;
	public static final int DOUBLE_TYPE_LEN   = 8;
	
	/** 由字符串获取类型ID **/
	public static int asInteger(String tn){
		// Names are compared ignoring case, so "point" and "Point" both give 1. A null name throws
		// NullPointerException at this first comparison.
		if(tn.equalsIgnoreCase("BYTE"))
			return BYTE_TYPE;
		else if(tn.equalsIgnoreCase("SHORT"))
			return SHORT_TYPE;
		else if(tn.equalsIgnoreCase("INTEGER"))
			return INTEGER_TYPE;
		else if(tn.equalsIgnoreCase("LONG"))
			return LONG_TYPE;
		else if(tn.equalsIgnoreCase("FLOAT"))
			return FLOAT_TYPE;
		else if(tn.equalsIgnoreCase("DOUBLE"))
			return DOUBLE_TYPE;
		else if(tn.equalsIgnoreCase("STRING"))
			return STRING_TYPE;
		else if(tn.equalsIgnoreCase("BINARY"))
			return BINARY_TYPE;
		else if(tn.equalsIgnoreCase("POINT"))
			return POINT;
		else if(tn.equalsIgnoreCase("LINESTRING"))
			return LINESTRING;
		else if(tn.equalsIgnoreCase("POLYGON"))
			return POLYGON;
		else if(tn.equalsIgnoreCase("MULTIPOINT"))
			return MULTIPOINT;
		else if(tn.equalsIgnoreCase("MULTILINESTRING"))
			return MULTILINESTRING;
		else if(tn.equalsIgnoreCase("MULTIPOLYGON"))
			return MULTIPOLYGON;
		else if(tn.equalsIgnoreCase("COLLECTION"))
			return COLLECTION;
		else if(tn.equalsIgnoreCase("WKB"))
			return WKB_TYPE;
		else if(tn.equalsIgnoreCase("WKT"))
			return WKT_TYPE;
		else if(tn.equalsIgnoreCase("GMX"))
			return GMX_TYPE;
		else if(tn.equalsIgnoreCase("IMAGE"))
			return IMAGE_TYPE;
		else if(tn.equalsIgnoreCase("SERIAL"))
			return SERIAL_TYPE;
		return UNKNOWN;
	}

	/** 由类型ID获取字符串 **/
	public static String asString(int tt){
		// Returns upper-case names, so asString(asInteger(name)) gives the upper-case form of
		// every name asInteger knows.
		switch (tt) {
		case BYTE_TYPE:
			return "BYTE";
		case SHORT_TYPE:
			return "SHORT";
		case INTEGER_TYPE:
			return "INTEGER";
		case LONG_TYPE:
			return "LONG";
		case FLOAT_TYPE:
			return "FLOAT";
		case DOUBLE_TYPE:
			return "DOUBLE";
		case STRING_TYPE:
			return "STRING";
		case BINARY_TYPE:
			return "BINARY";
		case POINT:
			return "POINT";
		case LINESTRING:
			return "LINESTRING";
		case POLYGON:
			return "POLYGON";
		case MULTIPOINT:
			return "MULTIPOINT";
		case MULTILINESTRING:
			return "MULTILINESTRING";
		case MULTIPOLYGON:
			return "MULTIPOLYGON";
		case COLLECTION:
			return "COLLECTION";
		case WKB_TYPE:
			return "WKB";
		case WKT_TYPE:
			return "WKT";
		case GMX_TYPE:
			return "GMX";
		case SERIAL_TYPE:
			return "SERIAL";
		case IMAGE_TYPE:
			return "IMAGE";
		}
		return "UNKNOWN";
	}
	
	/** 如果是图形对象则返回true, 否则返回false **/
	public static boolean isGeomType(int type){
		// Only point, line, polygon, their multi forms and COLLECTION count. IMAGE, IMAGE_TYPE and
		// the field and encoding codes give false.
		switch (type) {
		case POINT:
		case MULTIPOINT:
		case LINESTRING:
		case MULTILINESTRING:
		case POLYGON:
		case MULTIPOLYGON:
		case COLLECTION:
			return true;
		}
		return false;
	}

}
