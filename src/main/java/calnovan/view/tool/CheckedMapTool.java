/*
 * Toggles a check marker on the object under a single left click in one named layer. The layer
 * must be visible and the map scale within its limits, and the hit object is found within a
 * 5-pixel tolerance. The object's key names an AddOnChecked marker on the map view. An existing
 * marker is removed and an UnCheckObject event fired; otherwise a marker is placed at the object's
 * label position and a CheckObject event fired.
 */
package calnovan.view.tool;

import calnovan.geom.Coordinate;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.view.AddOnChecked;
import calnovan.view.LayerInfo;
import calnovan.view.MapEvent;
import calnovan.view.MapLayer;
import calnovan.view.SelectObjectEvent;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * 点选对象工具
 *   检测鼠标位置处的对象，若有对象存在，则切换其勾选状态
 */
public class CheckedMapTool extends MapTool {
	/**
	 * Name of the only layer searched for objects.
	 */
	private String layerName = null;

	/**
	 * 构造<code>CheckedMapTool</code>实例
	 */
	public CheckedMapTool(String layerName){
		this.layerName = layerName;
		System.out.println(">>>>>>>>>>>>>> Lyer"+layerName);
	}

	/** 工具名称
	 * @see MapTool#getName()
	 * @return CheckObject
	 */
	public String getName() { return "CheckObject"; }

	//--------------------------------------------------------------------------------
	// Event -----------------------------------------------------------------

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (SwingUtilities.isLeftMouseButton(e)) {
			// A left press sets the PANNING state and creates the temporary image before the click is
			// handled.
			this.state = PANNING;
			this.createTmpImage();
		}
	}

	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		if (!SwingUtilities.isLeftMouseButton(e) ) return;
		// The second press of a double click is ignored, so a double click toggles only once.
		if(e.getClickCount() > 1 ) return;

		int x = getCurX(), y = getCurY();

		ScaleCtrl sc = mapView.getScaleCtrl();
		int map_scale = sc.getMapScaleFactor();
		double wx = sc.toWorldX(x), wy = sc.toWorldY(y);
		MapLayer ml = mapView.getLayer(this.layerName);
		if(ml == null) return;
		LayerInfo li = ml.getLayerInfo();
		if(!li.isLayerVisible() ) return;
		// The scale limits are inclusive; only scales strictly outside them skip the hit test.
		if(map_scale < li.getLayerMinScale()) return;
		if(map_scale > li.getLayerMaxScale()) return;

		// The tolerance is 5 view pixels converted to world units, so it stays 5 pixels on screen
		// at any scale.
		XGeometry geom = ml.selected(wx, wy, sc.toWorldX(5) - sc.toWorldX(0));
		if(geom != null){
			String keyColumn = li.getKeyColumn();
			String keyValue = geom.get(li.getKeyColumn()).toString();
			// Joins layer, column and value, e.g. layer roads, column ID and value 7 give
			// roadsID7; the same key later finds and removes the marker.
			String addOnKey = layerName + keyColumn + keyValue;

			if(mapView.containsAddOnShape(addOnKey)){
				mapView.removeAddOnShape(addOnKey);
				mapView.redrawAddOnScreen();
				SelectObjectEvent soe = new SelectObjectEvent(layerName, keyColumn, keyValue); 
				MapEvent me = new MapEvent(this, soe, "UnCheckObject");
				mapView.fireMapEvent(me);
			}else{
				AddOnChecked checked = new AddOnChecked(addOnKey);
				Coordinate lbl = geom.getLabelLocate();
				checked.set(lbl.x, lbl.y);
				checked.setVisible(true);
				mapView.insertAddOnShape(checked);
				mapView.redrawAddOnScreen();
				
				SelectObjectEvent soe = new SelectObjectEvent(layerName, keyColumn, keyValue); 
				MapEvent me = new MapEvent(this, soe, "CheckObject");
				mapView.fireMapEvent(me);
			}
		}
	}
}
