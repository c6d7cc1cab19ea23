/*
 * Serves as the base of all request kinds: it holds the numeric type, node name, crs and user, and
 * wraps a subclass's asXML body in a req element that carries these as attributes. Subclasses call
 * the protected init with their type constant. getTypeName and getType(String) translate between
 * the constants and tag names.
 */
package calnovan.io;

public abstract class Request {
	public static final int EXTENT = 1;
	public static final int SELECT = 2;
	public static final int UPDATE = 3;
	public static final int INSERT = 4;
	public static final int DELETE = 5;
	public static final int EXECUTE = 7;
	public static final int TRANSACTION = 100;
	
	/**
	 * Stays -1 until init runs, and getTypeName maps -1 to UNKNOWN.
	 */
	private int type = -1;
	private String nodeName = null;
	/**
	 * crs defaults to -1 and user to calnovan; reset nulls crs but leaves user and type untouched.
	 */
	private String crs = "-1";
	private String user = "calnovan";
	
	protected void init(String node, int type)
	{
		this.nodeName = node;
		this.type = type;
	}
	
	public abstract void init(String node);
	
	public String getCRS() { return crs; }
	public void setCRS(String crs) { this.crs = crs; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	
	public int getType() { return type; }
	
	public static String getTypeName(int reqType)
	{
		switch(reqType) {
		case EXTENT:
			return "EXTENT";
		case INSERT:
			return "INSERT";
		case UPDATE:
			return "UPDATE";
		case DELETE:
			return "DELETE";
		case SELECT:
			return "SELECT";
		case EXECUTE:
			return "EXECUTE";
		case TRANSACTION:
			return "TRANSACTION";
		default:
			return "UNKNOWN";
		}
	}
	
	public String toXML()
	{
		StringBuilder sb = new StringBuilder(4100);
		sb.append("<?xml version='1.0' encoding='UTF-8'?>");
		sb.append("<req type='");
		sb.append(Request.getTypeName(getType())).append("'");
		sb.append(" node='").append(getNodeName()).append("'");
		sb.append(" user='").append(getUser()).append("'");
		sb.append(" crs='").append(getCRS()).append("'>");
		sb.append(asXML());
		sb.append("</req>");
		return sb.toString();
	}
	
	/**
	 * Works as the case-insensitive inverse of getTypeName. Unrecognized names return -1, and a
	 * null tagName throws.
	 */
	public static int getType(String tagName)
	{
		int type = -1;
		if(tagName.equalsIgnoreCase("extent")) {
			type = Request.EXTENT;
		} else if(tagName.equalsIgnoreCase("insert")) {
			type = Request.INSERT;
		} else if(tagName.equalsIgnoreCase("update")) {
			type = Request.UPDATE;
		} else if(tagName.equalsIgnoreCase("delete")) {
			type = Request.DELETE;
		} else if(tagName.equalsIgnoreCase("select")) {
			type = Request.SELECT;
		} else if(tagName.equalsIgnoreCase("execute")) {
			type = Request.EXECUTE;
		} else if(tagName.equalsIgnoreCase("TRANSACTION")) {
			type = Request.TRANSACTION;
		}
		
		return type;
	}

	public String getNodeName() { return nodeName; }
	/**
	 * The default body is empty, so a request that does not override it serializes as an empty req
	 * element.
	 */
	protected String asXML()
	{
		return "";
	}
	public void reset()
	{
		nodeName = null;
		crs = null;
	}
	
	public void cleanUp()
	{
		reset();
	}
}
