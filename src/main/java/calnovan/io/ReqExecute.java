/*
 * Holds one raw SQL string as an execute request and writes it inside a CDATA section;
 * Request.toXML supplies the enclosing req element.
 */
package calnovan.io;

public class ReqExecute extends Request 
{
	private String sql = null;
	
	public ReqExecute()
	{}
	
	public ReqExecute(String node)
	{
		init(node);
	}
	
	public void init(String node)
	{
		super.init(node, EXECUTE);
	}
	
	public void setSQL(String sql)
	{
		this.sql = sql;
	}
	
	public String getSQL()
	{
		return sql;
	}
	
	protected String asXML()
	{
		StringBuilder sb = new StringBuilder(1024);
		
		sb.append("<execute>");
		// A null sql is appended as the text null.
		sb.append("<sql><![CDATA[").append(sql).append("]]></sql>");
		sb.append("</execute>");
		
		return sb.toString();
	}
	
	public void cleanUp()
	{
		super.cleanUp();
		sql = null;
	}
}
