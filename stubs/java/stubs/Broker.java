/*
 * Answers map data requests over HTTP and over a line-based TCP socket by running SQL through JDBC
 * against a database with PostGIS functions. The HTTP handler picks a path from the SVC query
 * value: GetGmxMap inflates the zlib body and passes the XML to serve, GetOpenMap fetches the
 * given URL, and GetFeature builds a binary row feed for one table. Each socket line is decoded
 * from Base64 and answered with the same bytes serve returns. serve opens a new connection for
 * every request, parses the XML, and dispatches on the request type to methods that build SQL and
 * bind text values by their type codes. The whole reply is held in memory until the end, so any
 * failure still becomes an error reply, and a transaction is rolled back if any of its requests
 * fails. If either port cannot be bound, start calls stop before rethrowing; stop closes both
 * listeners and the thread pool.
 */
package stubs;

import calnovan.io.DataIO;
import calnovan.io.DataOutput;
import calnovan.io.DeleteDB;
import calnovan.io.InsertDB;
import calnovan.io.QueryDB;
import calnovan.io.ReqDelete;
import calnovan.io.ReqExecute;
import calnovan.io.ReqExtent;
import calnovan.io.ReqInsert;
import calnovan.io.ReqSelect;
import calnovan.io.ReqTransaction;
import calnovan.io.ReqUpdate;
import calnovan.io.Request;
import calnovan.io.RequestParser;
import calnovan.io.XColumn;
import calnovan.utils.Debug;
import calnovan.utils.ExByteBuffer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Stands in for the map data broker that BrokerConnector (HTTP) and DirectConnector (socket) talk
 * to, over PostgreSQL with PostGIS (stubs/db.sh, stubs/gmx.sql).
 *<pre>
 * HTTP  POST {path}?SVC=GetGmxMap&NODE=..      body Zip.zip(request XML): EXTENT, SELECT, INSERT,
 *                                              UPDATE, DELETE, EXECUTE, TRANSACTION
 *       GET  {path}?SVC=GetOpenMap[2]&BODY=url the bytes of that tile URL, fetched through the
 *                                              JVM proxy settings (http.proxyHost/-Port)
 *       POST {path}?SVC=GetFeature&TABLE=t&MINX=..&MINY=..&MAXX=..&MAXY=..
 *                                              the feature feed Shp@Net@Layer layers read (ReadNet)
 * TCP   one Base64 request line (CRLF) in, the same reply as GetGmxMap out, repeated per line
 *</pre>
 * Settings (system properties, or name=value arguments of main): broker.httpPort (8080),
 * broker.socketPort (9090), broker.jdbcUrl (jdbc:postgresql://127.0.0.1:5432/gmx), broker.user
 * (gmx), broker.password (gmx), broker.compress (true: records over 500 bytes are zlib records).
 */
public class Broker {

	private static final Pattern IDENT = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

	private final String jdbcUrl;
	private final String user;
	private final String password;
	private final boolean compress;
	private final ExecutorService pool;
	private HttpServer http;
	private ServerSocket server;

	private Broker(String jdbcUrl, String user, String password, boolean compress) {
		this.jdbcUrl = jdbcUrl;
		this.user = user;
		this.password = password;
		this.compress = compress;
		this.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "broker");
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * Starts with the settings of the system properties (defaults above).
	 */
	public static Broker start() throws IOException {
		return start(Integer.getInteger("broker.httpPort", 8080),
				Integer.getInteger("broker.socketPort", 9090),
				System.getProperty("broker.jdbcUrl", "jdbc:postgresql://127.0.0.1:5432/gmx"),
				System.getProperty("broker.user", "gmx"),
				System.getProperty("broker.password", "gmx"));
	}

	/**
	 * Listens on 127.0.0.1; a port of 0 takes a free one (see getHttpPort, getSocketPort).
	 */
	public static Broker start(int httpPort, int socketPort, String jdbcUrl, String user, String password) throws IOException {
		Broker b = new Broker(jdbcUrl, user, password,
				Boolean.parseBoolean(System.getProperty("broker.compress", "true")));
		InetAddress lo = InetAddress.getLoopbackAddress();
		try {
			b.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
			b.http.createContext("/", b::handle);
			b.http.setExecutor(b.pool);
			b.http.start();
			b.server = new ServerSocket(socketPort, 50, lo);
		} catch (IOException e) {
			b.stop();
			throw e;
		}
		b.pool.execute(b::accept);
		return b;
	}

	public int getHttpPort() { return http.getAddress().getPort(); }
	public int getSocketPort() { return server.getLocalPort(); }

	public void stop() {
		if (http != null) http.stop(0);
		try { if (server != null) server.close(); } catch (IOException e) {}
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		for (String a : args) {
			int eq = a.indexOf('=');
			if (eq > 0) System.setProperty(a.substring(0, eq), a.substring(eq + 1));
		}
		Broker b = start();
		System.out.println("broker: http 127.0.0.1:" + b.getHttpPort() + ", socket 127.0.0.1:" + b.getSocketPort()
				+ ", " + b.jdbcUrl);
	}

	// ---------------------------------------------------------------- transports

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String svc = q.getOrDefault("SVC", "");
			if (svc.equalsIgnoreCase("GetGmxMap")) {
				byte[] reply;
				try {
					reply = serve(new String(inflate(ex.getRequestBody().readAllBytes()), StandardCharsets.UTF_8));
				} catch (DataFormatException e) {
					reply = errorReply(e);
				}
				send(ex, 200, "application/octet-stream", reply);
			} else if (svc.equalsIgnoreCase("GetOpenMap") || svc.equalsIgnoreCase("GetOpenMap2")) {
				fetch(ex, q.get("BODY"));
			} else if (svc.equalsIgnoreCase("GetFeature")) {
				try {
					send(ex, 200, "application/octet-stream", feed(q));
				} catch (Exception e) {
					log(e);
					send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(ex, 400, "text/plain", ("unknown SVC: " + svc).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				pool.execute(() -> session(s));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** DirectConnector: each line is base64(request XML); each reply goes back on the socket. */
	private void session(Socket s) {
		try (Socket sock = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = sock.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty()) continue;
				byte[] reply;
				try {
					reply = serve(new String(Base64.getMimeDecoder().decode(line), StandardCharsets.UTF_8));
				} catch (IllegalArgumentException e) {
					reply = errorReply(e);
				}
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			// the client closed the socket
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	/** GetOpenMap(2): the tile URL fetched as any client would, so the JVM proxy settings apply. */
	private static void fetch(HttpExchange ex, String url) throws IOException {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			send(ex, 400, "text/plain", ("bad BODY: " + url).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] bytes;
		String type;
		try {
			URLConnection c = new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(15000);
			try (InputStream in = c.getInputStream()) {
				bytes = in.readAllBytes();
			}
			type = c.getContentType();
		} catch (IOException e) {
			send(ex, 502, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (raw == null) return map;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) map.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Inverse of calnovan.utils.Zip.zip (zlib). */
	static byte[] inflate(byte[] data) throws DataFormatException {
		Inflater inf = new Inflater();
		try {
			inf.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4 + 64);
			byte[] buf = new byte[8192];
			while (!inf.finished()) {
				int n = inf.inflate(buf);
				if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
					throw new DataFormatException("incomplete zlib request body");
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			inf.end();
		}
	}

	// ---------------------------------------------------------------- broker requests

	/**
	 * Runs one request XML and returns the whole reply: status, records, tail. Any failure gives a
	 * status 51 reply with the message as its one string field.
	 */
	byte[] serve(String xml) {
		Debug.debug("broker << " + xml);
		DataOutput out = newOutput();
		try (Connection conn = DriverManager.getConnection(jdbcUrl, user, password)) {
			Request req = RequestParser.parse(xml, new RequestParser());
			if (req == null) throw new IllegalArgumentException("no request in: " + xml);
			out.writeHeader(DataIO.STATUS_OK);
			if (req.getType() == Request.TRANSACTION) {
				ReqTransaction tx = (ReqTransaction) req;
				conn.setAutoCommit(false);
				try {
					for (int i = 0; i < tx.getNumRequest(); i++) run(conn, tx.getRequest(i), out);
					conn.commit();
				} catch (Exception e) {
					conn.rollback();
					throw e;
				}
			} else {
				run(conn, req, out);
			}
			out.writeTailer();
			return bytes(out);
		} catch (Throwable t) {
			log(t);
			return errorReply(t);
		}
	}

	private DataOutput newOutput() {
		// never flushed before the end, so a late failure can still become an error reply
		DataOutput out = new DataOutput(ExByteBuffer.allocate(64 * 1024), Integer.MAX_VALUE);
		out.setZipType(compress ? DataIO.COMPRESS : DataIO.UNCOMPRESS);
		return out;
	}

	private byte[] errorReply(Throwable t) {
		try {
			DataOutput out = newOutput();
			out.writeHeader(DataIO.STATUS_ERROR);
			out.setString(1, String.valueOf(t));
			out.writeRecord();
			out.writeTailer();
			return bytes(out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] bytes(DataOutput out) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream(out.getSize());
		out.registerChannel(Channels.newChannel(bo));
		out.flush();
		return bo.toByteArray();
	}

	private void run(Connection conn, Request req, DataOutput out) throws Exception {
		switch (req.getType()) {
		case Request.SELECT: select(conn, (ReqSelect) req, out); break;
		case Request.EXTENT: extent(conn, (ReqExtent) req, out); break;
		case Request.INSERT: insert(conn, (ReqInsert) req, out); break;
		case Request.UPDATE: update(conn, (ReqUpdate) req, out); break;
		case Request.DELETE: delete(conn, (ReqDelete) req, out); break;
		case Request.EXECUTE: execute(conn, (ReqExecute) req, out); break;
		default: throw new IllegalArgumentException("unsupported request " + Request.getTypeName(req.getType()));
		}
	}

	/** SELECT cols FROM target [WHERE clause], the setters bound to the clause's ? marks. */
	private void select(Connection conn, ReqSelect req, DataOutput out) throws Exception {
		XColumn[] cols = (XColumn[]) req.getColumns().toArray(new XColumn[0]);
		StringBuilder sql = new StringBuilder("SELECT ").append(columnList(cols))
				.append(" FROM ").append(req.getTargetName());
		String clause = clause(req.getClause());
		if (clause != null) sql.append(" WHERE ").append(clause);
		QueryDB q = new QueryDB(conn, sql.toString());
		try {
			int pos = 1;
			for (int i = 0; i < req.getNumSetter(); i++) pos = bind(q, pos, req.getSetter(i), 0);
			q.execute();
			writeRows(q.getStatement().getResultSet(), cols, out);
		} finally {
			q.cleanUp();
		}
	}

	/**
	 * The layer's rows whose geometry meets the bound, less the excepted gids and the rows whose
	 * box lies inside the disjoint extent (both already held by the client).
	 */
	private void extent(Connection conn, ReqExtent req, DataOutput out) throws Exception {
		XColumn[] cols = (XColumn[]) req.getColumns().toArray(new XColumn[0]);
		XColumn geom = XColumn.getGeom(cols);
		if (geom == null) throw new IllegalArgumentException("EXTENT without a geometry column: " + req.getTargetName());
		String g = geom.getName();
		// the gid column the client dedupes on: _gid beside the geometry column's prefix
		String gid = geom.getPrefix() == null ? "_gid" : geom.getPrefix() + "._gid";
		StringBuilder sql = new StringBuilder("SELECT ").append(columnList(cols))
				.append(" FROM ").append(req.getTargetName())
				.append(" WHERE ").append(g).append(" && ST_MakeEnvelope(?, ?, ?, ?, ST_SRID(").append(g).append("))");
		String clause = clause(req.getClause());
		if (clause != null) sql.append(" AND (").append(clause).append(")");
		ArrayList<Long> excepted = new ArrayList<>();
		if (req.getExceptedKey() != null) {
			for (String k : req.getExceptedKey().split(",")) {
				if (!k.trim().isEmpty()) excepted.add(Long.valueOf(k.trim()));
			}
		}
		if (!excepted.isEmpty()) sql.append(" AND NOT (").append(gid).append(" = ANY (?))");
		boolean disjoint = req.getDisjoint() != null && !req.getDisjoint().isNull();
		if (disjoint) sql.append(" AND NOT (ST_MakeEnvelope(?, ?, ?, ?, ST_SRID(").append(g).append(")) ~ ").append(g).append(")");
		QueryDB q = new QueryDB(conn, sql.toString());
		try {
			q.setDouble(1, req.getMinX());
			q.setDouble(2, req.getMinY());
			q.setDouble(3, req.getMaxX());
			q.setDouble(4, req.getMaxY());
			int pos = 5;
			if (!excepted.isEmpty())
				q.getStatement().setArray(pos++, conn.createArrayOf("bigint", excepted.toArray()));
			if (disjoint) {
				q.setDouble(pos++, req.getDisjoint().minx);
				q.setDouble(pos++, req.getDisjoint().miny);
				q.setDouble(pos++, req.getDisjoint().maxx);
				q.setDouble(pos++, req.getDisjoint().maxy);
			}
			q.execute();
			writeRows(q.getStatement().getResultSet(), cols, out);
		} finally {
			q.cleanUp();
		}
	}

	/** One INSERT per record; the reply is one record with the number of rows inserted. */
	private void insert(Connection conn, ReqInsert req, DataOutput out) throws Exception {
		XColumn[] cols = (XColumn[]) req.getColumns().toArray(new XColumn[0]);
		int[] srids = new int[cols.length];
		StringBuilder names = new StringBuilder(), marks = new StringBuilder();
		for (int j = 0; j < cols.length; j++) {
			if (j > 0) { names.append(", "); marks.append(", "); }
			names.append(cols[j].getName());
			marks.append(mark(cols[j]));
			srids[j] = cols[j].getType() == 13 || cols[j].getType() == 14 || cols[j].getType() == 15
					? srid(conn, req.getTargetName(), cols[j].getName()) : 0;
		}
		InsertDB q = new InsertDB(conn, "INSERT INTO " + req.getTargetName() + " (" + names + ") VALUES (" + marks + ")");
		int count = 0;
		try {
			// getNumRecord counts one more than the records sent (ReqInsert)
			for (int r = 0; r < req.getNumRecord() - 1; r++) {
				String[] rec = req.getRecord(r);
				int pos = 1;
				for (int j = 0; j < cols.length; j++)
					pos = bind(q, pos, new XColumn(cols[j].getName(), cols[j].getType(), rec[j]), srids[j]);
				q.execute();
				count += q.getUpdateCount();
				q.clearStmt();
			}
		} finally {
			q.cleanUp();
		}
		out.setInt(1, count);
		out.writeRecord();
	}

	private void update(Connection conn, ReqUpdate req, DataOutput out) throws Exception {
		StringBuilder sql = new StringBuilder("UPDATE ").append(req.getTargetName()).append(" SET ");
		int[] srids = new int[req.getNumValue()];
		for (int j = 0; j < req.getNumValue(); j++) {
			XColumn c = req.getValue(j);
			if (j > 0) sql.append(", ");
			sql.append(c.getName()).append(" = ").append(mark(c));
			srids[j] = c.getType() == 13 || c.getType() == 14 || c.getType() == 15
					? srid(conn, req.getTargetName(), c.getName()) : 0;
		}
		String clause = clause(req.getClause());
		if (clause != null) sql.append(" WHERE ").append(clause);
		InsertDB q = new InsertDB(conn, sql.toString());
		try {
			int pos = 1;
			for (int j = 0; j < req.getNumValue(); j++) pos = bind(q, pos, req.getValue(j), srids[j]);
			for (int i = 0; i < req.getNumSetter(); i++) pos = bind(q, pos, req.getSetter(i), 0);
			q.execute();
			out.setInt(1, q.getUpdateCount());
			out.writeRecord();
		} finally {
			q.cleanUp();
		}
	}

	private void delete(Connection conn, ReqDelete req, DataOutput out) throws Exception {
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(req.getTargetName());
		String clause = clause(req.getClause());
		if (clause != null) sql.append(" WHERE ").append(clause);
		DeleteDB q = new DeleteDB(conn, sql.toString());
		try {
			int pos = 1;
			for (int i = 0; i < req.getNumSetter(); i++) pos = bind(q, pos, req.getSetter(i), 0);
			q.execute();
			out.setInt(1, q.getUpdateCount());
			out.writeRecord();
		} finally {
			q.cleanUp();
		}
	}

	/**
	 * The caller's SQL as given: a result set comes back row by row, typed from its metadata;
	 * otherwise one record with the update count.
	 */
	private void execute(Connection conn, ReqExecute req, DataOutput out) throws Exception {
		QueryDB q = new QueryDB(conn, req.getSQL());
		try {
			q.execute();
			ResultSet rs = q.getStatement().getResultSet();
			if (rs == null) {
				out.setInt(1, q.getUpdateCount());
				out.writeRecord();
				return;
			}
			ResultSetMetaData md = rs.getMetaData();
			XColumn[] cols = new XColumn[md.getColumnCount()];
			for (int i = 0; i < cols.length; i++) cols[i] = new XColumn(md.getColumnLabel(i + 1), typeOf(md, i + 1));
			writeRows(rs, cols, out);
		} finally {
			q.cleanUp();
		}
	}

	/** Geometry columns named plainly are read as ST_AsBinary(name); expressions go as given. */
	private static String columnList(XColumn[] cols) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cols.length; i++) {
			if (i > 0) sb.append(", ");
			String name = cols[i].getName();
			if (cols[i].isGeom() && IDENT.matcher(name).matches()) sb.append("ST_AsBinary(").append(name).append(")");
			else sb.append(name);
		}
		return sb.toString();
	}

	/** The client's clause, without the trailing ';' MapView.searchAndMove leaves on "key in (..);". */
	private static String clause(String clause) {
		if (clause == null) return null;
		String c = clause.trim();
		while (c.endsWith(";")) c = c.substring(0, c.length() - 1).trim();
		return c.isEmpty() ? null : c;
	}

	private static String mark(XColumn c) {
		switch (c.getType()) {
		case 13: case 15: return "ST_GeomFromWKB(?, ?)";
		case 14: return "ST_GeomFromText(?, ?)";
		default: return "?";
		}
	}

	/** The SRID recorded for a geometry column, 0 when PostGIS has none. */
	private static int srid(Connection conn, String table, String column) throws SQLException {
		String t = table.substring(table.lastIndexOf('.') + 1).replace("\"", "");
		String c = column.substring(column.lastIndexOf('.') + 1).replace("\"", "");
		QueryDB q = new QueryDB(conn, "SELECT srid FROM geometry_columns WHERE f_table_name = ? AND f_geometry_column = ?");
		try {
			q.setString(1, t.toLowerCase());
			q.setString(2, c.toLowerCase());
			q.execute();
			ResultSet rs = q.getStatement().getResultSet();
			return rs.next() ? rs.getInt(1) : 0;
		} finally {
			q.cleanUp();
		}
	}

	/**
	 * Binds a value given as text by its type code: numbers parsed, 13/15/28/40 as hex bytes, 14 as
	 * WKT; geometry marks also take the SRID. Returns the next position.
	 */
	private static int bind(QueryDB q, int pos, XColumn col, int srid) throws SQLException {
		String v = col.getValue();
		int type = col.getType();
		if (v == null || (v.trim().isEmpty() && type != 27)) {
			q.getStatement().setNull(pos++, Types.NULL);
		} else {
			v = v.trim();
			switch (type) {
			case 21: q.setByte(pos++, Byte.parseByte(v)); break;
			case 22: q.setShort(pos++, Short.parseShort(v)); break;
			case 23: q.setInt(pos++, Integer.parseInt(v)); break;
			case 24: q.setLong(pos++, Long.parseLong(v)); break;
			case 25: q.setFloat(pos++, Float.parseFloat(v)); break;
			case 26: q.setDouble(pos++, Double.parseDouble(v)); break;
			case 13: case 15: q.setWKB(pos++, HexFormat.of().parseHex(v)); break;
			case 14: q.setWKT(pos++, v); break;
			case 28: case 40: q.setBytes(pos++, HexFormat.of().parseHex(v)); break;
			default: q.setString(pos++, col.getValue());
			}
		}
		if (type == 13 || type == 14 || type == 15) q.setInt(pos++, srid);
		return pos;
	}

	/**
	 * One record per row, each field by its column's type. Rows with a null geometry are left out
	 * (the client has no encoding for one).
	 */
	private static void writeRows(ResultSet rs, XColumn[] cols, DataOutput out) throws Exception {
		ExByteBuffer tmp = ExByteBuffer.allocate(8192);
		rows:
		while (rs.next()) {
			for (int i = 0; i < cols.length; i++) {
				if (cols[i].isGeom() && rs.getBytes(i + 1) == null) continue rows;
			}
			for (int i = 0; i < cols.length; i++) {
				int seq = i + 1;
				switch (cols[i].getType()) {
				case 21: out.setByte(seq, rs.getByte(seq)); break;
				case 22: out.setShort(seq, rs.getShort(seq)); break;
				case 23: out.setInt(seq, rs.getInt(seq)); break;
				case 24: out.setLong(seq, rs.getLong(seq)); break;
				case 25: out.setFloat(seq, rs.getFloat(seq)); break;
				case 26: out.setDouble(seq, rs.getDouble(seq)); break;
				case 13: out.setWKB(seq, rs.getBytes(seq)); break;
				case 15: out.setGMXFromWKB(seq, rs.getBytes(seq), out.getGMXScale(), tmp); break;
				case 28: case 40: {
					byte[] b = rs.getBytes(seq);
					out.setBytes(seq, b == null ? new byte[0] : b);
				}
				break;
				default: out.setString(seq, rs.getString(seq));
				}
			}
			out.writeRecord();
		}
	}

	/** Type code of a result column: 22..26 numbers, 28 bytea, 27 anything else as text. */
	private static int typeOf(ResultSetMetaData md, int i) throws SQLException {
		switch (md.getColumnType(i)) {
		case Types.SMALLINT: return 22;
		case Types.INTEGER: return 23;
		case Types.BIGINT: return 24;
		case Types.REAL: return 25;
		case Types.DOUBLE: case Types.FLOAT: case Types.NUMERIC: case Types.DECIMAL: return 26;
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return 28;
		default: return 27;
		}
	}

	// ---------------------------------------------------------------- feature feed

	/**
	 * The ReadNet stream of a table's rows meeting MINX..MAXY: header, rows, -9999. Geometry goes
	 * as WKB (13), smallint/integer as 23, bigint 24, real 25, double/numeric 26, bytea is left
	 * out and everything else is text (27).
	 */
	private byte[] feed(Map<String, String> q) throws Exception {
		String table = q.get("TABLE");
		if (table == null || !IDENT.matcher(table).matches()) throw new IllegalArgumentException("bad TABLE: " + table);
		String from = "\"" + table.replace(".", "\".\"") + "\"";
		try (Connection conn = DriverManager.getConnection(jdbcUrl, user, password)) {
			ArrayList<String> names = new ArrayList<>();
			ArrayList<Integer> types = new ArrayList<>();
			ArrayList<Integer> sizes = new ArrayList<>();
			StringBuilder list = new StringBuilder();
			String geom = null;
			QueryDB meta = new QueryDB(conn, "SELECT * FROM " + from + " WHERE false");
			try {
				meta.execute();
				ResultSetMetaData md = meta.getStatement().getResultSet().getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String name = md.getColumnName(i);
					int type = "geometry".equals(md.getColumnTypeName(i)) ? 13 : typeOf(md, i);
					if (type == 28) continue;
					if (type == 22) type = 23;
					if (list.length() > 0) list.append(", ");
					if (type == 13) {
						list.append("ST_AsBinary(\"").append(name).append("\")");
						if (geom == null) geom = name;
					} else {
						list.append('"').append(name).append('"');
					}
					names.add(name);
					types.add(type);
					sizes.add(md.getPrecision(i));
				}
			} finally {
				meta.cleanUp();
			}
			if (geom == null) throw new IllegalArgumentException("no geometry column in " + table);
			int srid = srid(conn, table, geom);

			ByteArrayOutputStream bo = new ByteArrayOutputStream(8192);
			DataOutputStream out = new DataOutputStream(bo);
			out.writeInt(0); // table type: ReadNet does not use it
			writeStr(out, q.getOrDefault("NODE", "gmx"));
			writeStr(out, table);
			out.writeInt(srid);
			out.writeInt(srid);
			out.writeInt(names.size());
			for (int i = 0; i < names.size(); i++) {
				writeStr(out, names.get(i));
				out.writeInt(types.get(i));
				writeStr(out, String.valueOf(sizes.get(i)));
			}
			QueryDB sel = new QueryDB(conn, "SELECT " + list + " FROM " + from + " WHERE \"" + geom
					+ "\" && ST_MakeEnvelope(?, ?, ?, ?, ST_SRID(\"" + geom + "\"))");
			try {
				sel.setDouble(1, Double.parseDouble(q.get("MINX")));
				sel.setDouble(2, Double.parseDouble(q.get("MINY")));
				sel.setDouble(3, Double.parseDouble(q.get("MAXX")));
				sel.setDouble(4, Double.parseDouble(q.get("MAXY")));
				sel.execute();
				ResultSet rs = sel.getStatement().getResultSet();
				ByteArrayOutputStream rowBytes = new ByteArrayOutputStream(512);
				DataOutputStream row = new DataOutputStream(rowBytes);
				rows:
				while (rs.next()) {
					rowBytes.reset();
					for (int i = 0; i < names.size(); i++) {
						int c = i + 1;
						switch (types.get(i)) {
						case 13: {
							byte[] wkb = rs.getBytes(c);
							if (wkb == null) continue rows;
							row.writeInt(wkb.length);
							row.write(wkb);
						}
						break;
						case 23: row.writeInt(rs.getInt(c)); break;
						case 24: row.writeLong(rs.getLong(c)); break;
						case 25: row.writeFloat(rs.getFloat(c)); break;
						case 26: row.writeDouble(rs.getDouble(c)); break;
						default: writeStr(row, rs.getString(c));
						}
					}
					row.flush();
					out.writeInt(rowBytes.size());
					rowBytes.writeTo(out);
				}
			} finally {
				sel.cleanUp();
			}
			out.writeInt(DataIO.END_OF_PACKET);
			out.flush();
			return bo.toByteArray();
		}
	}

	private static void writeStr(DataOutputStream out, String s) throws IOException {
		byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	private static void log(Throwable t) {
		System.err.println("broker: " + t);
	}
}
