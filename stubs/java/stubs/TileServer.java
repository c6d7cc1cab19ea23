package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the map tile hosts of the tile providers in calnovan.view (DaumMap, DaumOverlay,
 * DaumRoadView, NaverMap, NaverBicycle, NaverOverlay, NsdiMap, TmsMap, WmtsMap), which cannot be
 * reached here. Every tile is drawn from its request: 256x256, jpg or png by the extension (png
 * when there is none), a colour that differs from its eight neighbours, a black border and its
 * level, row and column as text, so tiles differ and their placement can be checked.
 *
 * It takes absolute-URI requests, which the JVM sends for the provider hosts when run with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, and plain paths, for a TmsMap BaseURL or a
 * WmtsMap base URL pointed at it. Path forms (the last segments of the path; the query is ignored):
 *   Daum, Nsdi   .../L{level}/{row}/{col}.ext   (Nsdi's URL level is its mapLevel + 1)
 *   Naver        .../{level}/{group}/{folder}/{col}-{row}.ext
 *   Tms          .../tms/.../{level}/{col}/{row}.ext   (any path with a "tms" segment)
 *   Wmts, other  .../{level}/{row}/{col}.ext
 * Anything else gets 404.
 *
 * Run: java -cp CLASSES stubs.TileServer [port]   (or -Dtileserver.port=N; default 8088, 0 picks
 * a free port). Tests call start(0) and read the port from getAddress().getPort().
 */
public class TileServer {

	public static final int TILE_SIZE = 256;

	/** Starts on 127.0.0.1:port (0 = a free port) and returns the running server. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", TileServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("tileserver.port", 8088);
		HttpServer server = start(port);
		System.out.println("TileServer listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Returns {level, row, col} from the path, or null when it has none of the forms above. */
	static int[] parse(String path) {
		String[] s = path.split("/");
		int n = s.length;
		if (n < 4) return null;
		String last = s[n-1];
		int dot = last.lastIndexOf('.');
		if (dot >= 0) last = last.substring(0, dot);
		try {
			// Naver's last segment is col-row; a leading '-' is a negative col, not the separator.
			int dash = last.indexOf('-', 1);
			if (dash > 0)
				return n < 5 ? null : new int[] { Integer.parseInt(s[n-4]),
						Integer.parseInt(last.substring(dash+1)), Integer.parseInt(last.substring(0, dash)) };
			String lv = s[n-3];
			if (lv.startsWith("L"))
				return new int[] { Integer.parseInt(lv.substring(1)), Integer.parseInt(s[n-2]), Integer.parseInt(last) };
			int level = Integer.parseInt(lv), a = Integer.parseInt(s[n-2]), b = Integer.parseInt(last);
			return Arrays.asList(s).contains("tms") ? new int[] { level, b, a } : new int[] { level, a, b };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static BufferedImage render(int level, int row, int col, String host, boolean jpg) {
		BufferedImage img = new BufferedImage(TILE_SIZE, TILE_SIZE, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		// Hue steps of 5/16 per column and 3/16 per row: all eight neighbours get another hue.
		float hue = Math.floorMod(col * 5 + row * 3, 16) / 16f;
		g.setColor(Color.getHSBColor(hue, 0.45f, 1f - Math.floorMod(level, 4) * 0.1f));
		g.fillRect(0, 0, TILE_SIZE, TILE_SIZE);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, TILE_SIZE-1, TILE_SIZE-1);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
		g.drawString("L " + level, 20, 60);
		g.drawString("R " + row, 20, 120);
		g.drawString("C " + col, 20, 180);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
		if (host != null) g.drawString(host, 20, 236);
		g.dispose();
		return img;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			int[] t = path == null ? null : parse(path);
			if (t == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			String lower = path.toLowerCase();
			boolean jpg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ImageIO.write(render(t[0], t[1], t[2], host, jpg), jpg ? "jpg" : "png", buf);
			ex.getResponseHeaders().set("Content-Type", jpg ? "image/jpeg" : "image/png");
			ex.sendResponseHeaders(200, buf.size());
			try (OutputStream out = ex.getResponseBody()) {
				buf.writeTo(out);
			}
		}
	}
}
