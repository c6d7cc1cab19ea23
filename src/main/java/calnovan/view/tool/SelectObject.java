/*
 * Selects a feature of one named layer on a single left click and highlights it. The click is
 * ignored when the layer is missing, hidden or outside its scale range, or when nothing is hit. A
 * hit replaces the earlier "SelectObject" marker with one drawn in the layer's selected style. It
 * then fires a SelectObjectEvent with the layer name, key column and key value.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.view.AddOnGeomMarker;
import calnovan.view.LayerInfo;
import calnovan.view.MapEvent;
import calnovan.view.MapLayer;
import calnovan.view.MapView;
import calnovan.view.SelectObjectEvent;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * 
 * 객체 선택 tool class
 * 
 *
 */

public class SelectObject extends MapTool {
	private String layerName = null;

	public SelectObject(String layerName) {
		this.layerName = layerName;
	}

	public String getName() {
		return "SelectObject";
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked( e );

		if ( ! SwingUtilities.isLeftMouseButton(e) ) return;
		if ( e.getClickCount() >  1 ) return;

		int x = getCurX(), y = getCurY();

		ScaleCtrl sc = mapView.getScaleCtrl();
		mapView.clearSelectedValue();
		int scale = sc.getMapScaleFactor();
		double selX = sc.toWorldX(x); 
		double selY = sc.toWorldY(y);
		
		MapLayer mlayer = mapView.getLayer(layerName);
		if(mlayer == null) return;
		LayerInfo li = mlayer.getLayerInfo();

		if(!li.isLayerVisible() ) return;
		if( (scale < li.getLayerMinScale())|| (scale > li.getLayerMaxScale()) ) return;

		// The hit tolerance is the world width of 5 pixels; at 0.5 m per pixel that is 2.5 m.
		XGeometry geo = mlayer.selected(selX, selY, sc.toWorldX(5) - sc.toWorldX(0)); 
		if(geo == null) return;

		String key = li.getKeyColumn();
		
		String keyValue = geo.get(li.getKeyColumn()).toString();
		
		mapView.removeAddOnShape( "SelectObject");
		
		AddOnGeomMarker overSelObj = new AddOnGeomMarker( "SelectObject");
		if( LayerInfo.isPolygon( li.getLayerType()) ) {
			// R2.5D mode 에서 다각형 제어 가능.
			if( mapView.getDrawMode() == MapView.DRAW_25D ) {
				String heightStr = null;
				int height = 0;
				// A missing or non-numeric height leaves height at 0, and the polygon is still set
				// to 2.5D drawing.
				try {
					heightStr = geo.get(li.getHeightColumn()).toString();
					height = ((heightStr == null) ? 0 : Integer.parseInt( heightStr )); 
				} catch(Exception ex) {}
				overSelObj.setDraw25D( true, height);
			}
		}
		overSelObj.set(geo, li.getSelectedStyle());
		overSelObj.setVisible(true);
		mapView.insertAddOnShape(overSelObj);
		mapView.redrawAddOnScreen();
		MapEvent ev = new MapEvent(this, new SelectObjectEvent(layerName, key, keyValue), "SelectObject");
		mapView.fireMapEvent(ev);
	}
}
