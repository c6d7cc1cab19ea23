/*
 * Swing panel that hosts a MapView inside a JLayeredPane for manual testing. The constructor
 * installs a panning tool, and init/reset configure the view from a MapCfg: scale control, label
 * collision, auto refresh, thread pool and visible layers. A debounced resize listener keeps the
 * view's bounds matched to the pane. main loads a configuration over a broker connection and shows
 * a 1200x800 frame. It calls init only after the frame is visible, because reset reads the pane's
 * size.
 */
package calnovan.view.test;

import calnovan.geom.ScaleCtrl;
import calnovan.io.BrokerConnector;
import calnovan.view.LayerInfo;
import calnovan.view.MapView;
import calnovan.view.cfg.MapCfg;
import calnovan.view.cfg.MapCfgManager;
import calnovan.view.tool.Panning;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class MapViewTest extends JPanel {

	private JLayeredPane layerPane;
	private MapView mapView;

	public MapViewTest(MapView mapView) {
		this.mapView = mapView;
		this.mapView.setMapTool(new Panning()); //초기에는 panning을 지원한다.
		setLayout(new BorderLayout());
		layerPane = new JLayeredPane();
		layerPane.add(this.mapView, JLayeredPane.DEFAULT_LAYER);
		add(layerPane, BorderLayout.CENTER);
	}
	
	public void init(MapCfg mapCfg) {
		// Uses 72 dpi when no dpi is given.
		init(mapCfg, 72d);
	}
	public void init(MapCfg mapCfg, double dpi) {
		// Each init call registers another resize listener; reset alone reconfigures without
		// adding one.
		reset(mapCfg, dpi);
		addComponentListener(new MapViewResizeListener(this));
	}
	public void reset(MapCfg mapCfg) {
		reset(mapCfg, 72d);
	}
	public void reset(MapCfg mapCfg, double dpi) {
		
		if ( mapView != null ) {
			mapView.clearLayers(); //기존 레이어 삭제
		}
		
		//mapview configuration
		mapView.setLabelCollisionMode(mapCfg.getLabelCollisionLevel());
		// Sizes the view to the pane before ScaleCtrl is built from the view's width and height; a
		// pane not yet laid out gives 0x0 here.
		mapView.setBounds(0, 0, layerPane.getWidth(), layerPane.getHeight());
		System.out.println("mapView.size " + mapView.getBounds());
		
		ScaleCtrl scaleCtrl = new ScaleCtrl(
				mapView.getWidth(),
				mapView.getHeight(),
				mapCfg.getInitExtent(),
				mapCfg.getFullExtent(),
				mapCfg.getMinScale(),
				mapCfg.getMaxScale(),
				dpi
				);
		mapView.setLabelCollisionMode(mapCfg.getLabelCollisionLevel());
		mapView.init(scaleCtrl);
		mapView.setAutoRefresh(mapCfg.isDrawWithAutoRefresh());
		mapView.setThreadPoolExecutor(mapCfg.getThreadPool());
		
		// Only layers flagged visible are added, and sortLayer runs once after all adds.
		for ( LayerInfo layerInfo : (ArrayList<LayerInfo>) mapCfg.getLayerInfos() ) {
			if  (layerInfo.isLayerVisible()) {
				mapView.addLayer(layerInfo);
			}
		}
		mapView.sortLayer();
	}
	
	public void resized() {
		// Ignores zero-size states such as a hidden pane, and keeps both the view bounds and its
		// screen size in step with the pane.
		if ( layerPane.getWidth() > 0 && layerPane.getHeight() > 0 ) {
			mapView.setBounds(0, 0, layerPane.getWidth(), layerPane.getHeight());
			mapView.resizeScreen(layerPane.getWidth(), layerPane.getHeight());
		}

	}
	
	public static void main(String[] args) {
		
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setTitle("MapViewTest");
		MapCfg mapCfg = null;
		URL url = (new Object()).getClass().getResource("/");
		System.out.println(url);
		// Any failure while connecting or loading the style prints the trace and exits with status
		// 1.
		try {
			BrokerConnector connector = new BrokerConnector("acme", new URL("http://127.0.0.1:8080/gmx/ACME"), "gmx");
			mapCfg = MapCfgManager.loadStyle("gmx", connector, "admin", "<password>");
			System.out.println(mapCfg.toXML());
		} catch ( Exception e ) {
			e.printStackTrace();
			System.exit(1);
		}
		
		MapView mapView = new MapView();
		MapViewTest mapTest = new MapViewTest(mapView);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add( mapTest, BorderLayout.CENTER);
		((JPanel)frame.getContentPane()).updateUI();
		frame.pack();
		frame.setSize(new Dimension(1200, 800));
		frame.setVisible(true);
		
		mapTest.init(mapCfg);
		mapTest.mapView.initExtent();
		
		double v = Double.parseDouble(String.format("%.6f", 298.257223563));
		System.out.println(v);
	}
}
