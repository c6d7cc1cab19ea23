/*
 * Shifts the imagery of visible open-map layers by a distance the user marks with clicks, and
 * lists each such layer's current offsets in a panel. The first single click starts marking. Once
 * two marks exist, the next single click calls doAfterDrawLine, and if two marks remain, it passes
 * their world-space difference to moveLayerOffsets. That method adds the difference to every
 * visible open-map layer and resets the view extent. A double click stops marking.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.view.LayerInfo;
import calnovan.view.MapLayer;
import calnovan.view.OpenMap;
import calnovan.view.OpenMapLayer;
import calnovan.view.OpenMapLayerInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class SatPanTool extends LineTool {
	public SatPanTool() {}

	public String getName() { return "SatPanTool"; }

	public int getType() { return MAP_TOOL; }
	
	public void drawMapToolEvent(Graphics g) {
		if ( mapView == null ) return;
		super.drawMapToolEvent(g);
		
		ArrayList<String> infoLst = new ArrayList<String> ();
		MapLayer layer = null;
		LayerInfo info = null;
		OpenMap mapSrc = null;
		int count = 0;
		
		// Each visible open-map layer yields one row string, with the layer name and its offsets
		// joined by '>', so the drawing loop can put the two parts in separate columns.
		final int layerSize = mapView.getLayerSize();
		for (int i = 0; i < layerSize; i++) {
			layer = mapView.getLayer(i);
			info = layer.getLayerInfo();

			if (!info.isLayerVisible() ) continue;
			if (info.getLayerType() != LayerInfo.LAYER_OPENMAP) continue;
			mapSrc = ((OpenMapLayer) layer).getOpenMapProvider();
			StringBuilder ostr = new StringBuilder(50);
			ostr.append(info.getLayerName()).append(" >");
			ostr.append("   가로: ").append(String.format("%.2f(m)", mapSrc.getYeOffset()));
			ostr.append("   세로: ").append(String.format("%.2f(m)", mapSrc.getXnOffset()));
			infoLst.add(ostr.toString());
			count++;
		}
		// When no open-map layer is visible, no panel is drawn at all.
		if (count == 0) return;
		
		// The panel is 400 px wide at the right edge and 14 px per row plus 20 tall, so two layers
		// give 48 px. The title sits at y 19 and the rows at 33, 47 and so on.
		int xpos = mapView.getWidth()-400;
		int vheight = (infoLst.size()*14) + 20;
		g.setColor( new Color(0, 102, 0, 120));
		g.fillRect(xpos, 5, 400, vheight);
		
		xpos += 10;
		g.setFont(new Font("Dialog", Font.PLAIN, 12));
		g.setColor(Color.YELLOW);

		g.drawString("영상이미지 오프셋", xpos, 19);
		for (int i = 1; i <= infoLst.size(); i++) {
			String arr[] = (infoLst.get(i-1)).split(">");
			g.drawString(arr[0], xpos, 19 + i * 14);
			g.drawString(new StringBuilder(" = ").append(arr[1]).toString(), xpos + 120, 19 + i * 14);
		}
	}
	
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		if ( ! SwingUtilities.isLeftMouseButton(e) ) return;
		
		ScaleCtrl sc = mapView.getScaleCtrl();
		int clicks = e.getClickCount();
		Point2D.Double pt = new Point2D.Double(sc.toWorldX(e.getX()), sc.toWorldY(e.getY()));
		if (clicks == 1) {
			if ( ! isMarking() ) {
				clearMarking();
				setMarking(true);
				addMark(pt);
			} else {
				if ( getMarkSize() == 2 ) {
					doAfterDrawLine ( pt );
					setMarking(false);
					if (marks.size() >= 2) {
						double offX = ((Point2D.Double) marks.get( 1 )).x - ((Point2D.Double) marks.get( 0 )).x;
						double offY = ((Point2D.Double) marks.get( 1 )).y - ((Point2D.Double) marks.get( 0 )).y;
						// The y difference goes to the northing offset and the x difference to the
						// easting one, which is why the arguments appear swapped.
						moveLayerOffsets(offY, offX);
					}
					clearMarking();
				}
			}
		} else if (clicks >= 2) {
			setMarking(false);
		}
		mapView.repaint();
	}

	// 마우스포인터 이동거리만큼 (m)단위로 항공 및 위성영상 offset 이동시킨다. 
	private void moveLayerOffsets( double xnOffset, double yeOffset ) {
		MapLayer layer = null;
		LayerInfo info = null;
		OpenMap mapSrc = null;
		final int layerSize = mapView.getLayerSize();
		for (int i = 0; i < layerSize; i++) {
			layer = mapView.getLayer(i);
			info = layer.getLayerInfo();

			if (!info.isLayerVisible() ) continue;
			if (info.getLayerType() == LayerInfo.LAYER_OPENMAP) {
				mapSrc = ((OpenMapLayer) layer).getOpenMapProvider();
				OpenMapLayerInfo mapInfo = (OpenMapLayerInfo) info;
				// New offsets add to the current ones, and the layer info and the map provider
				// both receive the same values.
				double nx = mapSrc.getXnOffset() + xnOffset;
				double ny = mapSrc.getYeOffset() + yeOffset;
				mapInfo.setOffset(nx, ny);
				mapSrc.setXYOffset(nx, ny); //real apply
			}
		}
		mapView.resetExtent();
	}
}
