/*
 * Labels multi-line features like single lines, but runs the label along the longest member line.
 */
package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.geom.XLineString;
import calnovan.geom.XMultiLineString;

public class MLineStringLayer extends LineStringLayer{
	public MLineStringLayer(MapView mapView, LayerInfo layerInfo) {
		super(mapView, layerInfo);
	}
	
	@Override
	protected XLineString getLineForLinearLabel(XGeometry linkedGeom){
		return ((XMultiLineString)linkedGeom).getLongest();
	}
}//end class.
