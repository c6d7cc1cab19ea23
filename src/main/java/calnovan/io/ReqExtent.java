/*
 * Describes an extent query: a target name, the columns to return, a bounding box, and an optional
 * clause, excepted key and disjoint envelope. RequestParser fills these through the setters while
 * reading XML. asXML renders them as the body that Request.toXML wraps in a req element. reset
 * clears everything except pkey so the object can be filled again, while cleanUp also drops the
 * column list.
 */
package calnovan.io;

import calnovan.geom.Envelope;

import java.util.ArrayList;

public class ReqExtent extends Request
{
	private String targetName = null;
	private ArrayList columns = new ArrayList();
	private double minX = 0.0, maxX = 0.0;
	private double minY = 0.0, maxY = 0.0;
	private String clause = null;
	/**
	 * Defaults to _gid; reset does not clear it and asXML does not write it.
	 */
	private String pkey = "_gid";
	private String exceptedKey = null;
	private Envelope disjoint = null;
	
	public ReqExtent()
	{}
	
	public ReqExtent(String node)
	{
		init(node);
	}
	
	public void init(String node)
	{
		super.init(node, EXTENT);
	}
	
	public String getClause()
	{
		return clause;
	}
	
	public void setClause(String clause)
	{
		this.clause = clause;
	}
	
	public void setTargetName(String tn)
	{
		targetName = tn;
	}
	
	public String getTargetName()
	{
		return targetName;
	}
	
	public void addColumn(XColumn col)
	{
		columns.add(col);
	}
	
	public XColumn getColumn(int i)
	{
		return (XColumn)columns.get(i);
	}
	
	public int getNumColumn()
	{
		return columns.size();
	}
	
	public ArrayList getColumns()
	{
		return columns;
	}
	
	/**
	 * Arguments come in min-x, min-y, max-x, max-y order, which differs from the field declaration
	 * order; RequestParser passes them in the same order.
	 */
	public void setBound(double xmin, double ymin, double xmax, double ymax)
	{
		minX = xmin;
		minY = ymin;
		maxX = xmax;
		maxY = ymax;
	}
	
	public double getMinX() { return minX; }
	public double getMinY() { return minY; }
	public double getMaxX() { return maxX; }
	public double getMaxY() { return maxY; }
	
	public void setExceptedKey(String key)
	{
		exceptedKey = key;
	}
	
	public Envelope getDisjoint() { return disjoint; }
	public void setDisjoint(Envelope disjoint) { this.disjoint = disjoint; }
	
	public String getExceptedKey()
	{
		return exceptedKey;
	}
	
	public String getPkey() { return pkey; }
	public void setPkey(String key) { pkey = key; }
	
	protected String asXML()
	{
		StringBuilder sb = new StringBuilder(4000);
		sb.append("<extent>");
		sb.append("<target>").append(targetName).append("</target>");
		
		sb.append("<columns>");
		for(int j = 0 ; j < columns.size() ; ++ j) {
			XColumn col = (XColumn)columns.get(j);
			sb.append("<item name='").append(col.getName()).append("'");
			sb.append(" type='").append(col.getType()).append("'");
			sb.append("/>");
		}
		sb.append("</columns>");
		
		// The bound element is always written. If setBound was never called, all four values
		// render as 0.0.
		sb.append("<bound");
		sb.append(" minx='").append(minX).append("'");
		sb.append(" miny='").append(minY).append("'");
		sb.append(" maxx='").append(maxX).append("'");
		sb.append(" maxy='").append(maxY).append("'");
		sb.append("/>");
		
		// An empty clause still produces an empty clause element, because only null skips it;
		// exceptedKey below skips empty strings as well.
		if(clause != null) {
			sb.append("<clause>");
			sb.append("<![CDATA[").append(clause).append("]]>");
			sb.append("</clause>");
		}
		
		if(exceptedKey != null && exceptedKey.length() > 0) {
			sb.append("<excepted>");
			sb.append("<![CDATA[");
			sb.append(exceptedKey);
			sb.append("]]>");
			sb.append("</excepted>");
		}
		
		// An envelope whose isNull reports true is skipped just like a null one.
		if(disjoint != null && !disjoint.isNull()) {
			sb.append("<disjoint");
			sb.append(" minx='").append(disjoint.minx).append("'");
			sb.append(" miny='").append(disjoint.miny).append("'");
			sb.append(" maxx='").append(disjoint.maxx).append("'");
			sb.append(" maxy='").append(disjoint.maxy).append("'");
			sb.append("/>");
		}
		
		sb.append("</extent>");
		return sb.toString();
	}

	public void reset()
	{
		super.reset();
		if(columns != null)
			columns.clear();
		targetName = null;
		clause = null;
		exceptedKey = null;
		disjoint = null;
		minX = minY = maxX = maxY = 0.0;
	}
	
	public void cleanUp()
	{
		// Clears through reset first and then nulls the column list, so only reset leaves the
		// object reusable.
		reset();
		columns = null;
	}
}
