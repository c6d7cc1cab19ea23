/*
 * Draws every point of a multi-point feature with the style's symbol, reusing the single-point
 * drawing routine at each point's screen position.
 */
package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.geom.XMultiPoint;
import calnovan.view.style.Style;
import calnovan.view.style.SymbolStyle;

import java.awt.Graphics2D;

public class MPointLayer extends FeatureLayer{
	public MPointLayer(MapView mapView, LayerInfo layerInfo) {
		super(mapView, layerInfo);
	}

	@Override
	public void renderShape(XGeometry geom, Style style, Graphics2D offg){
		XMultiPoint mpoint = (XMultiPoint)geom;

		SymbolStyle symbolStyle = style.getSymbolStyle();

		for(int i=0,len=mpoint.getNumPoint(); i<len; i++){
			PointLayer.drawPoint(mpoint.getScrX(i), mpoint.getScrY(i), symbolStyle, offg);
		}
	}//end renderShape...
}//end class.
