/*
 * Builds a select request from a column list, a target, an optional clause and setter columns that
 * carry typed values for that clause. asXML writes the columns, the target in CDATA, and a
 * conditions block holding the clause and setters. RequestParser fills these fields while reading
 * a select element.
 */
package calnovan.io;

import calnovan.utils.XMLUtil;

import java.util.ArrayList;

public class ReqSelect extends Request
{
	private ArrayList columns = new ArrayList();
	private String targetName = null;
	private String clause = null;
	/**
	 * Only a setter's value and type are serialized; its name is not written.
	 */
	private ArrayList setters = new ArrayList();
	
	public ReqSelect()
	{}
	
	public ReqSelect(String node)
	{
		init(node);
	}
	
	public void init(String node)
	{
		super.init(node, SELECT);
	}
	
	public void addColumn(XColumn col)
	{
		columns.add(col);
	}
	
	/**
	 * Appends the columns in array order after any already added; a null array throws.
	 */
	public void addAll(XColumn[] cols)
	{
		for(int i = 0 ; i < cols.length ; ++ i)
			columns.add(cols[i]);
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
	
	public void addSetter(XColumn col) {
		setters.add(col);
	}
	
	public void clearSetters()
	{
		setters.clear();
	}
	
	public void setTargetName(String tn)
	{
		targetName = tn;
	}
	
	public String getTargetName()
	{
		return targetName;
	}
	
	public void setClause(String clause)
	{
		this.clause = clause;
	}
	
	public String getClause()
	{
		return clause;
	}
	
	public int getNumSetter() {
		return setters.size();
	}
	
	public XColumn getSetter(int i)
	{
		return (XColumn)setters.get(i);
	}
	
	protected String asXML()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<select>");
		
		// 存取的字段集合
		sb.append("<columns>");
		for(int i = 0 ; i < columns.size() ; ++ i) {
			XColumn col = (XColumn)columns.get(i);
			sb.append("<item name='").append(col.getName()).append("'");
			sb.append(" type='").append(col.getType()).append("'");
			sb.append("/>");
		}
		sb.append("</columns>");
		
		// 目标
		sb.append("<target>");
		sb.append("<![CDATA[").append(targetName).append("]]>");
		sb.append("</target>");
		
		// The conditions block needs a clause longer than one character. A null, empty or
		// single-character clause drops both the clause and every setter from the output.
		if(clause != null && clause.length() > 1) {
			
			sb.append("<conditions>");
			// 条件
			sb.append("<clause>");
			sb.append("<![CDATA[").append(clause).append("]]>");
			sb.append("</clause>");
			
			for(int j = 0 ; j < setters.size() ; ++ j) {
				XColumn item = (XColumn)setters.get(j);
				sb.append("<setter value=");
				// The value text comes from XMLUtil.cvt and is placed straight after the equals
				// sign, with no quotes added here.
				sb.append(XMLUtil.cvt(item.getValue()));
				sb.append(" type = '").append(item.getType()).append("'");
				sb.append("/>");
			}
			
			sb.append("</conditions>");
		}
		
		sb.append("</select>");
		return sb.toString();
	}

	public void reset()
	{
		super.reset();
		if(columns != null)
			columns.clear();
		if(setters != null)
			setters.clear();
		targetName = null;
		clause = null;
	}
	
	public void cleanUp()
	{
		// After reset the lists are nulled, so only reset leaves the object reusable.
		reset();
		columns = null;
		setters = null;
	}
}
