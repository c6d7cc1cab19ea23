/*
 * Turns a request XML document back into Request objects through SAX callbacks. The req element
 * supplies node, user and crs, which are copied into every request created afterwards. Each
 * request tag sets elementType, and that code decides how later start and end tags fill the
 * current request. Character data is buffered and read at end tags. Inside a transaction, closing
 * insert, update, delete or execute tags move the finished request into the transaction, and
 * getRequest prefers the transaction over a lone request.
 */
package calnovan.io;

import calnovan.geom.Envelope;
import calnovan.utils.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class RequestParser extends DefaultHandler
{
	private StringBuilder text = null;
	private Request request = null;
	private String node = "";
	private String crs = "-1";
	private String user = "calnovan";
	private Request transactionRequest = null;
	private boolean inTransaction = false;
	/**
	 * Takes the codes set in startElement (10 to 14, 16 and 100); -1 means no request tag has been
	 * seen yet in this document.
	 */
	private int elementType = -1;
	
	/**
	 * Feeds the string as UTF-8 bytes to XMLUtil.parseSAX with rp as the handler and returns
	 * whatever rp collected. Any failure, checked exceptions included, is rethrown unchanged
	 * through sneakyThrow, so callers need not declare it.
	 */
	public static Request parse(String req, RequestParser rp)
	{
		try {
			InputStream is = null;
			try {
				is = new ByteArrayInputStream(req.getBytes("UTF-8"));
				XMLUtil.parseSAX(is, rp);
			} catch(Exception e) {
				throw e;
			} finally {
				// Runs on both the success and failure paths; if the stream was never created, the
				// resulting NullPointerException is swallowed as well.
				try { is.close(); } catch(Exception e) {}
			}
			
			return rp.getRequest();
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Clears per-document state so one parser instance can be reused across calls to parse. user
	 * and crs are not cleared here but are overwritten by the next req element.
	 */
	public void startDocument()
	{
		text = new StringBuilder(8192);
		inTransaction = false;
		request = null;
		transactionRequest = null;
		currentColumn = null;
		elementType = -1;
		node = "";
	}
	
	public void endDocument()
	{
	}
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes)
	{
		// Emptying the buffer at each start tag means the text read at an end tag holds only
		// characters since the latest opened element, such as the name inside target.
		text.setLength(0);
		
		if(qName.equalsIgnoreCase("req")) {
			node = attributes.getValue("node");
			user = attributes.getValue("user");
			crs = attributes.getValue("crs");
		}
		
		// This chain must run before the switch below so the new elementType already applies to
		// the request tag itself. Within a transaction, each child tag replaces request and
		// elementType.
		if(qName.equalsIgnoreCase("extent")) {
			request = new ReqExtent(node);
			request.setCRS(crs);
			request.setUser(user);
			elementType = 10;
		} else if(qName.equalsIgnoreCase("insert")) {
			request = new ReqInsert(node);
			request.setCRS(crs);
			request.setUser(user);
			elementType = 11;
		} else if(qName.equalsIgnoreCase("update")) {
			request = new ReqUpdate(node);
			request.setCRS(crs);
			request.setUser(user);
			elementType = 12;
		} else if(qName.equalsIgnoreCase("delete")) {
			request = new ReqDelete(node);
			request.setCRS(crs);
			request.setUser(user);
			elementType = 13;
		} else if(qName.equalsIgnoreCase("select")) {
			request = new ReqSelect(node);
			request.setCRS(crs);
			request.setUser(user);
			elementType = 14;
		} else if(qName.equalsIgnoreCase("execute")) {
			request = new ReqExecute(node);
			request.setCRS(crs);
			request.setUser(user);
			elementType = 16;
		} else if(qName.equalsIgnoreCase("transaction")) {
			transactionRequest = new ReqTransaction(node);
			transactionRequest.setCRS(crs);
			transactionRequest.setUser(user);
			elementType = 100;
			inTransaction = true;
		}
		
		// Routes child tags by the current request kind and ignores tags that match no branch.
		// Type attributes go through Integer.parseInt, which throws on a missing or non-numeric
		// value.
		switch(elementType) {
		case 10: {
			if(qName.equalsIgnoreCase("item")) {
				((ReqExtent)request).addColumn(
						new XColumn(attributes.getValue("name"),
						Integer.parseInt(attributes.getValue("type"))));
			} else if(qName.equalsIgnoreCase("bound")) {
				((ReqExtent)request).setBound(
						Double.parseDouble(attributes.getValue("minx")),
						Double.parseDouble(attributes.getValue("miny")),
						Double.parseDouble(attributes.getValue("maxx")),
						Double.parseDouble(attributes.getValue("maxy")));
			} else if(qName.equalsIgnoreCase("disjoint")) {
				((ReqExtent)request).setDisjoint(
						new Envelope(Double.parseDouble(attributes.getValue("minx")),
						Double.parseDouble(attributes.getValue("miny")),
						Double.parseDouble(attributes.getValue("maxx")),
						Double.parseDouble(attributes.getValue("maxy"))));
			}
		}
		break;
		case 11: {
			if(qName.equalsIgnoreCase("item")) {
				((ReqInsert)request).addColumn(
						new XColumn(attributes.getValue("name"),
						Integer.parseInt(attributes.getValue("type"))));
			}
		}
		break;
		case 12: {
			if(qName.equalsIgnoreCase("item")) {
				// The item's value is its text content, so the column waits in currentColumn until
				// endElement fills it and stores it.
				currentColumn = new XColumn(attributes.getValue("name"),
						Integer.parseInt(attributes.getValue("type")));
			} else if(qName.equalsIgnoreCase("setter")) {
				((ReqUpdate)request).addSetter(
						new XColumn("", Integer.parseInt(attributes.getValue("type")),
						attributes.getValue("value")));
			}
		}
		break;
		case 13: {
			if(qName.equalsIgnoreCase("setter")) {
				((ReqDelete)request).addSetter(
						new XColumn("", Integer.parseInt(attributes.getValue("type")),
						attributes.getValue("value")));
			}
		}
		break;
		case 14: {
			if(qName.equalsIgnoreCase("item")) {
				((ReqSelect)request).addColumn(
						new XColumn(attributes.getValue("name"),
						Integer.parseInt(attributes.getValue("type"))));
			} else if(qName.equalsIgnoreCase("setter")) {
				((ReqSelect)request).addSetter(
						new XColumn("", Integer.parseInt(attributes.getValue("type")),
								attributes.getValue("value")));
			}
		}
		break;
		}
	}
	
	public void endElement(String uri, String localName, String qName)
	{
		switch(elementType) {
		case 10: { // Extent
			if(qName.equalsIgnoreCase("target"))
				((ReqExtent)request).setTargetName(text.toString().trim());
			else if(qName.equalsIgnoreCase("columns"))
				;
			else if(qName.equalsIgnoreCase("bound"))
				;
			else if(qName.equalsIgnoreCase("clause"))
				((ReqExtent)request).setClause(text.toString().trim());
			else if(qName.equalsIgnoreCase("excepted"))
				((ReqExtent)request).setExceptedKey(text.toString().trim());
		}
		break;
		case 11: { // Insert
			if(qName.equalsIgnoreCase("target"))
				((ReqInsert)request).setTargetName(text.toString().trim());
			else if(qName.equalsIgnoreCase("value"))
				((ReqInsert)request).addValue(text.toString().trim());
			else if(qName.equalsIgnoreCase("insert")) { // 父节点
				// Moves the finished request into the transaction and nulls request, so each child
				// is added once and getRequest returns the transaction.
				if(inTransaction) {
					((ReqTransaction)transactionRequest).addRequest(request);
					request = null;
				}
			}
		}
		break;
		case 12: { // Update
			if(qName.equalsIgnoreCase("target"))
				((ReqUpdate)request).setTargetName(text.toString().trim());
			else if(qName.equalsIgnoreCase("item")) {
				// Takes the trimmed text collected since the item start tag as the value, then
				// adds the column to the update.
				currentColumn.setValue(text.toString().trim());
				((ReqUpdate)request).addValue(currentColumn);
			} else if(qName.equalsIgnoreCase("values"))
				;
			else if(qName.equalsIgnoreCase("clause"))
				((ReqUpdate)request).setClause(text.toString().trim());
			else if(qName.equalsIgnoreCase("setter"))
				;
			else if(qName.equalsIgnoreCase("update")) { // 父节点
				if(inTransaction) {
					((ReqTransaction)transactionRequest).addRequest(request);
					request = null;
				}
			}
		}
		break;
		case 13: { // Delete
			if(qName.equalsIgnoreCase("target"))
				((ReqDelete)request).setTargetName(text.toString().trim());
			else if(qName.equalsIgnoreCase("clause"))
				((ReqDelete)request).setClause(text.toString().trim());
			else if(qName.equalsIgnoreCase("setter"))
				;
			else if(qName.equalsIgnoreCase("delete")) { // 父节点
				if(inTransaction) {
					((ReqTransaction)transactionRequest).addRequest(request);
					request = null;
				}
			}
		}
		break;
		// Select, like extent, has no closing-tag branch, so neither is added to an enclosing
		// transaction.
		case 14: { // Select
			if(qName.equalsIgnoreCase("columns"))
				;
			else if(qName.equalsIgnoreCase("target"))
				((ReqSelect)request).setTargetName(text.toString().trim());
			else if(qName.equalsIgnoreCase("clause"))
				((ReqSelect)request).setClause(text.toString().trim());
		}
		break;
		case 16: { // Execute
			if(qName.equalsIgnoreCase("sql"))
				((ReqExecute)request).setSQL(text.toString().trim());
			else if(qName.equalsIgnoreCase("execute")) { // 父节点
				if(inTransaction) {
					((ReqTransaction)transactionRequest).addRequest(request);
					request = null;
				}
			}
		}
		}
	}
	
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}
	
	public void error(SAXParseException e) throws SAXException
	{
		super.error(e);
	}
	
	public void fatalError(SAXParseException e) throws SAXException
	{
		super.fatalError(e);
	}
	
	/**
	 * Returns the transaction if one was started in this document, otherwise the single request,
	 * which is null if no request tag appeared.
	 */
	public Request getRequest()
	{
		if(transactionRequest != null)
			return transactionRequest;
		return request;
	}
	
	/**
	 * Sets node to null, unlike startDocument, which restores it to an empty string before the
	 * next parse.
	 */
	public void reset()
	{
		transactionRequest = null;
		request = null;
		node = null;
		currentColumn = null;
		if(text != null)
			text.setLength(0);
	}
	
	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
	
	private XColumn currentColumn = null;
}
