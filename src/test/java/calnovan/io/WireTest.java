/*
 * Exercises the wire formats. DataOutput writes a status header, numbered typed fields in plain
 * and deflated records, and a tailer, and DataInput reads them back in the same order through
 * readMore. The tests also cover IOUtil.sendError's error reply, ExByteBuffer growth, mark,
 * equality and GZIP streams, and the XML round-trip of each Request type through RequestParser.
 * ReadNet decodes a length-prefixed feature feed served by a local HttpServer.
 */
package calnovan.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import calnovan.geom.Envelope;
import calnovan.geom.XGeometry;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class WireTest {

	/**
	 * The 8-byte buffer is smaller than any record here, and the header is read at once so that
	 * getStatus can be asked straight away.
	 */
	static DataInput reader(byte[] reply) {
		DataInput in = new DataInput(ExByteBuffer.allocate(8));
		in.registerChannel(Channels.newChannel(new ByteArrayInputStream(reply)));
		in.readHeader();
		return in;
	}

	@Test
	void brokerReplyWrittenAndReadBack() throws Exception {
		XGeometry[] geoms = GeometryCodecTest.geometries();
		byte[] wkb = GeometryCodecTest.bytes(GeometryCodecTest.wkb(geoms[2], ByteOrder.LITTLE_ENDIAN));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
		String big = "가나다 ".repeat(2000);

		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		DataOutput out = new DataOutput(ExByteBuffer.allocate(16), 1 << 20);
		out.registerChannel(Channels.newChannel(sent));
		// The header with its status must come first, then records, each closed by writeRecord,
		// then the tailer.
		out.writeHeader(DataIO.STATUS_OK);
		out.setString(1, "경계 A");
		out.setByte(2, (byte) -7);
		out.setShort(3, (short) 300);
		out.setInt(4, -70000);
		out.setLong(5, 1L << 40);
		out.setFloat(6, 1.25f);
		out.setDouble(7, -3.5);
		out.setBytes(8, new byte[] { 1, 2, 3 });
		// Geometry 2 is sent as raw WKB, and geometry 5 is turned into GMX at scale 10 on the way
		// out.
		out.setWKB(9, wkb);
		out.setGMXFromWKB(10, GeometryCodecTest.wkb(geoms[5], ByteOrder.LITTLE_ENDIAN), 10);
		out.setBytes(11, png.toByteArray());
		// writeRecord closes the first record, so the fields set after it go to the second.
		out.writeRecord();
		// Compression is switched on after the first record, so it applies to the second.
		out.setZipType(DataIO.COMPRESS);
		out.setString(1, big);
		out.setGMXFromWKB(2, wkb, 10, ExByteBuffer.allocate(8));
		out.writeRecord();
		out.writeTailer();
		out.flush();
		// the second record went out deflated
		assertTrue(sent.size() < big.getBytes("UTF-8").length / 10);

		DataInput in = reader(sent.toByteArray());
		assertEquals(DataIO.STATUS_OK, in.getStatus());
		// readMore returns true once per record and false after the tailer.
		assertTrue(in.readMore());
		assertEquals("경계 A", in.getString(1));
		assertEquals(-7, in.getByte(2));
		assertEquals(300, in.getShort(3));
		assertEquals(-70000, in.getInt(4));
		assertEquals(1L << 40, in.getLong(5));
		assertEquals(1.25f, in.getFloat(6));
		assertEquals(-3.5, in.getDouble(7));
		assertEquals(3, in.getBytes(8)[2]);
		assertEquals(geoms[2].toString(), in.getGeomFromWKB(9).toString());
		assertEquals(geoms[5].toString(), in.getGeomFromGMX(10).toString());
		assertEquals(3, in.getImage(11).getWidth());
		assertTrue(in.readMore());
		assertEquals(big, in.getString(1));
		assertEquals(geoms[2].toString(), in.getGeomFromGMX(2).toString());
		assertFalse(in.readMore());

		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// The error reply reads as an error status with one record holding the message in field 1.
		IOUtil.sendError(err, "no table");
		in = reader(err.toByteArray());
		assertEquals(DataIO.STATUS_ERROR, in.getStatus());
		assertTrue(in.readMore());
		assertEquals("no table", in.getString(1));
		assertFalse(in.readMore());
	}

	@Test
	void imageFieldThenNextFieldAndCutStream() throws Exception {
		// ImageIO stops at the image's end chunk, before the image field's last bytes
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.util.Random noise = new java.util.Random(1);
		for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, noise.nextInt());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		DataOutput out = new DataOutput(ExByteBuffer.allocate(16), 1 << 20);
		out.registerChannel(Channels.newChannel(sent));
		out.writeHeader(DataIO.STATUS_OK);
		out.setBytes(1, png.toByteArray());
		out.setInt(2, 42);
		out.writeRecord();
		out.writeTailer();
		out.flush();
		DataInput in = reader(sent.toByteArray());
		assertTrue(in.readMore());
		assertEquals(64, in.getImage(1).getWidth());
		// A correct field 2 shows that the reader skipped the image field's unread tail.
		assertEquals(42, in.getInt(2));

		// a record announcing 10 bytes of which the stream holds 3
		DataInput cut = reader(new byte[] { DataIO.STATUS_OK, 0, 0, 0, 10, DataIO.UNCOMPRESS, 1, 2, 3 });
		// The hard timeout makes a reader that waits forever on the cut stream fail the test
		// instead of hanging; readMore must throw an IOException.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(IOException.class, cut::readMore));
	}

	@Test
	void byteBufferGrowsWithItsContentAndComparesByContent() throws Exception {
		ExByteBuffer b = ExByteBuffer.allocate(8);
		// Index 7 lies inside the initial capacity of 8.
		b.put(7, (byte) 9);
		// The mark is set at position 2, and four more bytes bring the position to 6.
		b.put(new byte[2]).mark().put(new byte[4]);
		// position 6 + 4 bytes grows the buffer
		b.putInt(0, 5);
		assertTrue(b.capacity() > 8);
		assertEquals(9, b.get(7));
		assertEquals(5, b.getInt(0));
		assertEquals(6, b.position());
		// reset goes back to the mark at 2.
		assertEquals(2, b.reset().position());
		ExByteBuffer read = ExByteBuffer.allocate(8).put(new byte[7]);
		read.limit(7).putInt(0, 1);
		// An absolute write inside the limit leaves the limit at 7.
		assertEquals(7, read.limit());

		ExByteBuffer x = ExByteBuffer.allocate(4).putInt(7).flip();
		ExByteBuffer y = ExByteBuffer.allocate(16).putInt(7).flip();
		// The buffers are equal because their remaining 4 bytes match, though their capacities are
		// 4 and 16.
		assertEquals(x, y);
		assertEquals(x.hashCode(), y.hashCode());

		// The buffer starts with no room and grows as the GZIP stream writes into it.
		ExByteBuffer zip = ExByteBuffer.allocate(0);
		try (java.io.OutputStream o = zip.asGZIPOutputStream()) {
			o.write("abc".getBytes("UTF-8"));
		}
		assertEquals("abc", new String(zip.flip().asGZIPInputStream().readAllBytes(), "UTF-8"));
	}

	@Test
	void everyRequestTypeParsesBack() {
		ReqSelect sel = new ReqSelect("gmx");
		sel.addColumn(new XColumn("_contents", 27));
		sel.setTargetName("_gmx_style");
		sel.setClause("_owner=? and _title=?");
		// The clause has two ? marks, and there are two setters.
		sel.addSetter(new XColumn("", 27, "admin"));
		sel.addSetter(new XColumn("", 27, "t1"));
		ReqExtent ext = new ReqExtent("gmx");
		ext.setTargetName("road");
		ext.addColumn(new XColumn("_gid", 24));
		ext.addColumn(new XColumn("geom", 15));
		ext.setBound(1, 2, 3.5, 4);
		ext.setClause("kind = 'a' and w < 3");
		ext.setExceptedKey("1,2,3");
		ext.setDisjoint(new Envelope(1, 2, 2, 3));
		ReqInsert ins = new ReqInsert("gmx");
		ins.setTargetName("road");
		ins.addColumn(new XColumn("name", 27));
		ins.addColumn(new XColumn("w", 26));
		// The value "a<b" puts a markup character into the XML text.
		for (String v : new String[] { "a<b", "1.5", "c", "2" }) ins.addValue(v);
		ReqUpdate upd = new ReqUpdate("gmx");
		upd.setTargetName("road");
		upd.addValue(new XColumn("name", 27, "x & y"));
		upd.setClause("_gid=?");
		upd.addSetter(new XColumn("", 24, "7"));
		ReqDelete del = new ReqDelete("gmx");
		del.setTargetName("road");
		del.setClause("_gid=?");
		del.addSetter(new XColumn("", 24, "8"));
		ReqExecute exe = new ReqExecute("gmx");
		exe.setSQL("vacuum road");
		ReqTransaction tx = new ReqTransaction("gmx");
		tx.addRequest(ins);
		tx.addRequest(upd);
		tx.addRequest(del);

		for (Request r : new Request[] { sel, ext, ins, upd, del, exe, tx }) {
			// Each request gets a CRS before it is serialized.
			r.setCRS("5186");
			Request back = RequestParser.parse(r.toXML(), new RequestParser());
			assertEquals(r.getClass(), back.getClass());
			assertEquals(r.getType(), back.getType());
			// Comparing the regenerated XML turns anything the parser dropped into a text
			// difference.
			assertEquals(r.toXML(), back.toXML());
		}
		// a reset extent request reused for another query carries none of the old conditions
		ext.reset();
		ext.init("gmx");
		ext.setTargetName("road");
		ext.setCRS("5186");
		ReqExtent fresh = new ReqExtent("gmx");
		fresh.setTargetName("road");
		fresh.setCRS("5186");
		// After reset and init, the reused request must match a fresh one built the same way.
		assertEquals(fresh.toXML(), ext.toXML());
		ReqTransaction txBack = (ReqTransaction) RequestParser.parse(tx.toXML(), new RequestParser());
		assertEquals(3, txBack.getNumRequest());
		// The & in the update value must survive the transaction's XML.
		assertEquals("x & y", ((ReqUpdate) txBack.getRequest(1)).getValue(0).getValue());
		// an execute inside a transaction is kept as the other three are
		tx.addRequest(exe);
		txBack = (ReqTransaction) RequestParser.parse(tx.toXML(), new RequestParser());
		assertEquals("vacuum road", ((ReqExecute) txBack.getRequest(3)).getSQL());
	}

	@Test
	void setterValuesWithQuotesAndMarkupParseBack() {
		String name = "O'Neil \"Bar\" <b> & Co";
		ReqSelect sel = new ReqSelect("gmx");
		ReqUpdate upd = new ReqUpdate("gmx");
		ReqDelete del = new ReqDelete("gmx");
		sel.setClause("_owner=?");
		upd.setClause("_owner=?");
		del.setClause("_owner=?");
		sel.addSetter(new XColumn("", 27, name));
		upd.addSetter(new XColumn("", 27, name));
		del.addSetter(new XColumn("", 27, name));
		// The value mixes single and double quotes, angle brackets and &, and must come back
		// unchanged from each of the three request types.
		assertEquals(name, ((ReqSelect) RequestParser.parse(sel.toXML(), new RequestParser())).getSetter(0).getValue());
		assertEquals(name, ((ReqUpdate) RequestParser.parse(upd.toXML(), new RequestParser())).getSetter(0).getValue());
		assertEquals(name, ((ReqDelete) RequestParser.parse(del.toXML(), new RequestParser())).getSetter(0).getValue());
	}

	@Test
	void featureFeedReadOverHttp() throws Exception {
		ByteArrayOutputStream feed = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(feed);
		// The header holds an int, two strings and two EPSG ints, then the column count and, for
		// each column, a name, a type and a string. Rows follow, each led by its byte length, and
		// -9999 ends the feed.
		d.writeInt(3);
		str(d, "node");
		str(d, "도로");
		d.writeInt(2097);
		d.writeInt(5186);
		String[][] cols = { { "_gid", "24" }, { "geom", "13" }, { "name", "27" }, { "lanes", "23" },
				{ "w", "25" }, { "len", "26" } };
		d.writeInt(cols.length);
		for (String[] c : cols) {
			str(d, c[0]);
			d.writeInt(Integer.parseInt(c[1]));
			str(d, "26,6");
		}
		XGeometry[] geoms = GeometryCodecTest.geometries();
		for (int i = 0; i < 2; i++) {
			ByteArrayOutputStream row = new ByteArrayOutputStream();
			DataOutputStream r = new DataOutputStream(row);
			r.writeLong(100 + i);
			byte[] wkb = GeometryCodecTest.bytes(GeometryCodecTest.wkb(geoms[i + 1], ByteOrder.LITTLE_ENDIAN));
			r.writeInt(wkb.length);
			r.write(wkb);
			str(r, "road " + i);
			r.writeInt(2 + i);
			r.writeFloat(3.5f);
			r.writeDouble(12.25 * i);
			// The length prefix lets the reader take each row as one block.
			d.writeInt(row.size());
			d.write(row.toByteArray());
		}
		d.writeInt(-9999);

		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed", x -> {
			// A length of 0 tells HttpServer to send the body chunked, with no length given in
			// advance.
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(feed.toByteArray());
			x.close();
		});
		server.start();
		try {
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/feed?L=1&MINX=0&MINY=0&MAXX=9&MAXY=9");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			assertEquals(200, conn.getResponseCode());
			ReadNet net = new ReadNet(Channels.newChannel(conn.getInputStream()));
			net.execute();
			assertEquals("도로", net.getTblName());
			assertEquals(5186, net.getTgtEPSG());
			XColumn[] columns = net.getColumns();
			assertEquals(6, columns.length);
			// Column types come back as written in the feed.
			assertEquals(13, columns[1].getType());

			// The polygon's WKB takes 1 + 4 + 4 + (4 + 4 * 16) + (4 + 5 * 16) = 161 bytes, more
			// than the 64 allocated. clear before each put makes every WKB start at 0.
			ExByteBuffer buffer = ExByteBuffer.allocateDirect(64);
			for (int i = 0; i < 2; i++) {
				assertTrue(net.next());
				// The field getters count columns from 1.
				assertEquals(100L + i, net.getLong(1));
				buffer.clear();
				buffer.put(net.getWKB(2));
				buffer.flip();
				assertEquals(geoms[i + 1].toString(), WKB2GEOM.convert(buffer, null).toString());
				assertEquals("road " + i, net.getString(3));
				assertEquals(2 + i, net.getInt(4));
				assertEquals(3.5f, net.getFloat(5));
				assertEquals(12.25 * i, net.getDouble(6));
			}
			// The -9999 marker ends the rows.
			assertFalse(net.next());
			net.close();
		} finally {
			server.stop(0);
		}
		// a feed that is only the end marker has no header to read
		ReadNet empty = new ReadNet(Channels.newChannel(new ByteArrayInputStream(java.nio.ByteBuffer.allocate(4).putInt(-9999).array())));
		// With no header before the marker, execute fails with this exact message.
		assertEquals("end of record", assertThrows(IOException.class, empty::execute).getMessage());
	}

	/**
	 * Writes the UTF-8 byte length, not the character count, as a big-endian int, then the bytes;
	 * "도로" has 2 characters but 6 bytes.
	 */
	static void str(DataOutputStream d, String s) throws IOException {
		byte[] b = s.getBytes("UTF-8");
		d.writeInt(b.length);
		d.write(b);
	}
}
