/*
 * Collects an insert request: a target, the column list, and a flat list of string values in which
 * each record occupies numColumn consecutive entries. asXML writes the columns once, then regroups
 * the flat values into record elements by index arithmetic. reset empties both lists for reuse,
 * while cleanUp nulls them.
 */
package calnovan.io;

import java.util.ArrayList;

public class ReqInsert extends Request {

	private String targetName = null;
	private ArrayList columns = new ArrayList();
	private ArrayList values = new ArrayList();
	
	public ReqInsert()
	{}
	
	public ReqInsert(String node)
	{
		init(node);
	}
	
	public void init(String node)
	{
		super.init(node, INSERT);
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
	
	public ArrayList getColumns()
	{
		return columns;
	}
	
	public int getNumColumn()
	{
		return columns.size();
	}
	
	public void addValue(String val)
	{
		values.add(val);
	}
	
	/**
	 * Integer division counts whole records and then adds one, so 3 columns with 6 values return
	 * 3; asXML subtracts the extra one back.
	 */
	public int getNumRecord() { 
		// 最后一个多一个
		return values.size() / getNumColumn() + 1;
	}
	
	public String[] getRecord(int recIndex)
	{
		int numColumn = getNumColumn();
		String[] rec = new String[numColumn];
		// Record recIndex starts at recIndex * numColumn, so index 1 with 3 columns reads flat
		// entries 3, 4 and 5.
		int offset = recIndex * numColumn;
		for(int j = 0 ; j < numColumn ; ++ j)
			rec[j] = (String)values.get(offset + j);
		return rec;
	}
	
	protected String asXML()
	{
		StringBuilder sb = new StringBuilder(4000);
		
		sb.append("<insert>");
		sb.append("<target>").append(targetName).append("</target>");
		
		sb.append("<columns>");
		int numCol = columns.size();
		for(int j = 0 ; j < numCol ; ++ j) {
			XColumn col = (XColumn)columns.get(j);
			sb.append("<item name='").append(col.getName()).append("'");
			sb.append(" type='").append(col.getType()).append("'");
			sb.append("/>");
		}
		sb.append("</columns>");
		
		sb.append("<values>");
		// Removing the extra one gives 2 record elements for 6 values over 3 columns, and a
		// trailing partial record is dropped.
		int numRec = getNumRecord() - 1;
		for(int i = 0 ; i < numRec ; ++ i) {
			sb.append("<record>");
			for(int j = 0 ; j < numCol ; ++ j) {
				sb.append("<value><![CDATA[");
				sb.append((String)values.get(i * numCol + j));
				sb.append("]]></value>");
			}
			sb.append("</record>");
		}
		sb.append("</values>");		
		sb.append("</insert>");
	
		return sb.toString();
	}

	public void reset()
	{
		super.reset();
		if(columns != null)
			columns.clear();
		if(values != null)
			values.clear();
		targetName = null;
	}
	
	public void cleanUp()
	{
		reset();
		columns = null;
		values = null;
	}
}
