/*
 * Represents an update: a target, named and typed columns that each carry a new value, and an
 * optional clause with typed setter values. asXML writes the values as item elements whose text is
 * the value in CDATA. It adds a conditions block only for a clause longer than one character.
 * reset empties the lists for reuse, while cleanUp nulls them.
 */
package calnovan.io;

import calnovan.utils.XMLUtil;

import java.util.ArrayList;

public class ReqUpdate extends Request
{
	/**
	 * Holds XColumn objects that carry name, type and value, unlike the flat string list in
	 * ReqInsert.
	 */
	private ArrayList values = new ArrayList();
	private String targetName = null;
	private String clause = null;
	private ArrayList setters = new ArrayList();
	
	public ReqUpdate()
	{}
	
	public ReqUpdate(String node)
	{
		init(node);
	}
	
	public void init(String node)
	{
		super.init(node, UPDATE);
	}
	
	public void addValue(XColumn col)
	{
		values.add(col);
	}
	
	public XColumn getValue(int i)
	{
		return (XColumn)values.get(i);
	}
	
	public void addSetter(XColumn col) {
		setters.add(col);
	}
	
	public int getNumValue()
	{
		return values.size();
	}
	
	public ArrayList getValues()
	{
		return values;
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
		sb.append("<update>");
		
		sb.append("<target>");
		sb.append("<![CDATA[").append(targetName).append("]]>");
		sb.append("</target>");
		
		sb.append("<values>");
		for(int i = 0 ; i < values.size() ; ++ i) {
			XColumn col = (XColumn)values.get(i);
			sb.append("<item name='").append(col.getName()).append("'");
			sb.append(" type='").append(col.getType()).append("'>");
			// A null value is appended as the text null inside the CDATA section.
			sb.append("<![CDATA[").append(col.getValue()).append("]]>");
			sb.append("</item>");
		}
		sb.append("</values>");
		
		// A null clause, or one of length zero or one, suppresses the clause and all setters.
		if(clause != null && clause.length() > 1) {
			sb.append("<conditions>");
			sb.append("<clause>");
			sb.append("<![CDATA[").append(clause).append("]]>");
			sb.append("</clause>");
			
			for(int j = 0 ; j < setters.size() ; ++ j) {
				XColumn col = (XColumn)setters.get(j);
				sb.append("<setter value=");
				// Setter values pass through XMLUtil.cvt, and no quotes are written around the
				// attribute here.
				sb.append(XMLUtil.cvt(col.getValue()));
				sb.append(" type = '").append(col.getType());
				sb.append("'/>");
			}
			
			sb.append("</conditions>");
		}
		
		sb.append("</update>");		
	
		return sb.toString();
	}
	
	public void reset()
	{
		super.reset();
		if(values != null)
			values.clear();
		if(setters != null)
			setters.clear();
		targetName = null;
		clause = null;
	}
	
	public void cleanUp()
	{
		reset();
		values = null;
		setters = null;
	}
}
