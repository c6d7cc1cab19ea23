/*
 * Groups several requests into one transaction and serializes them under a single req element.
 * Each child's asXML body is inlined, so the children's own node, user and crs are not written.
 * reset calls cleanUp on every child before clearing the list.
 */
package calnovan.io;

import java.util.ArrayList;

public class ReqTransaction extends Request {
	
	private ArrayList requests = new ArrayList();
	
	public ReqTransaction()
	{}
	
	public ReqTransaction(String node)
	{
		init(node);
	}
	
	public void init(String node)
	{
		super.init(node, TRANSACTION);
	}
	
	public void addRequest(Request req)
	{
		requests.add(req);
	}
	
	public Request getRequest(int i) { 
		return (Request)requests.get(i);
	}
	
	public int getNumRequest() { return requests.size(); }
	
	/**
	 * Overrides Request.toXML rather than asXML because the child bodies must sit inside a
	 * transaction element within the same req element.
	 */
	public String toXML()
	{
		StringBuilder sb = new StringBuilder(4000);
		sb.append("<?xml version='1.0' encoding='UTF-8'?>");
		sb.append("<req type='");
		sb.append(Request.getTypeName(getType())).append("'");
		sb.append(" node='").append(getNodeName()).append("'");
		sb.append(" user='").append(getUser()).append("'");
		sb.append(" crs='").append(getCRS()).append("'>");
		sb.append("<transaction>");
		for(int i = 0 ; i < requests.size() ; ++ i) {
			Request req = (Request)requests.get(i);
			sb.append(req.asXML());
		}
		sb.append("</transaction>");
		sb.append("</req>");
		return sb.toString();
	}
	
	public void reset()
	{
		super.reset();
		for(int i = 0 ; i < requests.size() ; ++ i) {
			Request req = (Request)requests.get(i);
			req.cleanUp();
		}
		if(requests != null)
			requests.clear();
	}
	
	public void cleanUp()
	{
		reset();
		requests = null;
	}
}
