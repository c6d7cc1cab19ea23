package calnovan.view;

import calnovan.io.BrokerConnector;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;
import calnovan.view.test.MapViewTest;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import stubs.Broker;
import stubs.TileServer;

/**
 * Test fixture: the tile and broker stand-ins (the broker on 8080, as the stored configuration
 * names it, over the database that stubs/db.sh loads) and a MapView that MapViewTest builds from
 * that configuration, as its main does. Events records what the view fires. With another port
 * set in broker.httpPort, the configuration's connectors are pointed at it by ensureConnector.
 */
public final class BrokerMap {

	public static final int PORT = Integer.getInteger("broker.httpPort", 8080);
	public static final String URL = "http://127.0.0.1:" + PORT + "/gmx/ACME";

	public static Broker broker;
	private static HttpServer tiles;

	public static synchronized void startServers() throws Exception {
		if (broker != null) return;
		tiles = TileServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(tiles.getAddress().getPort()));
		broker = Broker.start(PORT, 0, System.getProperty("broker.jdbcUrl", "jdbc:postgresql://127.0.0.1:5432/gmx"), "gmx", "gmx");
	}

	public static BrokerConnector connector() throws Exception {
		return new BrokerConnector("acme", new URL(URL), "gmx");
	}

	public static MapCfg loadCfg() throws Exception {
		startServers();
		MapCfg cfg = MapCfgManager.loadStyle("gmx", connector(), "admin", "<password>");
		if (PORT != 8080) MapCfgManager.ensureConnector(cfg, connector());
		return cfg;
	}

	/**
	 * A w x h MapView set up by MapViewTest.init from the stored configuration and drawn at its
	 * initial extent.
	 */
	public static MapView open(int w, int h, Events events) throws Exception {
		return open(loadCfg(), w, h, events);
	}

	public static MapView open(MapCfg cfg, int w, int h, Events events) throws Exception {
		MapView mapView = new MapView();
		MapViewTest panel = new MapViewTest(mapView);
		panel.setSize(w, h);
		panel.doLayout();
		mapView.setMapEventListener(events);
		panel.init(cfg);
		events.run(() -> mapView.initExtent(), "RenderMapFinished");
		return mapView;
	}

	/**
	 * The view's image, taken on the Swing event thread as a Swing host paints it, where the back
	 * map's timers also run.
	 */
	public static BufferedImage mapImage(MapView view, boolean composite) throws Exception {
		BufferedImage[] image = new BufferedImage[1];
		SwingUtilities.invokeAndWait(() -> image[0] = view.getMapImage(composite));
		return image[0];
	}

	/**
	 * Collects the view's events.
	 */
	public static class Events implements MapEventListener {
		public final ArrayList<MapEvent> list = new ArrayList<MapEvent>();

		public synchronized void performMapEvent(MapEvent event) {
			list.add(event);
			notifyAll();
		}

		/**
		 * Clears the list, runs the action and waits up to 30 s for an event named name.
		 */
		public MapEvent run(Runnable action, String name) throws InterruptedException {
			synchronized (this) {
				list.clear();
			}
			action.run();
			return await(name);
		}

		public synchronized MapEvent await(String name) throws InterruptedException {
			long end = System.currentTimeMillis() + 30000;
			while (true) {
				for (MapEvent e : list) {
					if (name.equals(e.getEventString())) return e;
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) throw new AssertionError("no " + name + " in " + names());
				wait(left);
			}
		}

		public synchronized ArrayList<String> names() {
			ArrayList<String> names = new ArrayList<String>();
			for (MapEvent e : list) names.add(e.getEventString());
			return names;
		}
	}
}
