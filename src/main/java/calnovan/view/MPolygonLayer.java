package calnovan.view;

/**
 * Multi polygon layer: PolygonLayer draws every member polygon of the path.
 */
public class MPolygonLayer extends PolygonLayer{
	public MPolygonLayer(MapView mapView, LayerInfo layerInfo) {
		super(mapView, layerInfo);
	}
}//end class.
