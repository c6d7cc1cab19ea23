/*
 * Builds the layer object that matches a layer description's type; the open-map type is created by
 * reflection from a class name held in the dataset field. createLayer dispatches on the type.
 * createOpenMapLayer loads the named class from this package and sets its projection parameters.
 * Tile models that are TmsMap but not WmtsMap also get base URLs, extent, tile size, zoom and
 * format. Any failure there is logged and yields null, as does an unrecognised type.
 */
package calnovan.view;

import calnovan.io.geotrans.GeoParam;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;

import java.util.ArrayList;

public class MapLayerFactory {
  /** method:  createLayer
   *
   */
  public static MapLayer createLayer(MapView mapView, LayerInfo layerInfo){
    MapLayer layer = null;

    switch(layerInfo.getLayerType()){
    case LayerInfo.LAYER_POINT: //point
	    layer = new PointLayer(mapView, layerInfo);
      break;
    case LayerInfo.LAYER_LINESTRING: //line string
	    layer = new LineStringLayer(mapView, layerInfo);
      break;
    case LayerInfo.LAYER_POLYGON: //polygon
	    layer = new PolygonLayer(mapView, layerInfo);
      break;
    case LayerInfo.LAYER_MULTIPOINT: //multi point
	    layer = new MPointLayer(mapView, layerInfo);
      break;
    case LayerInfo.LAYER_MULTILINESTRING: //multi line string
	    layer = new MLineStringLayer(mapView, layerInfo);
    	break;
    case LayerInfo.LAYER_MULTIPOLYGON: //multi polygon
	    layer = new MPolygonLayer(mapView, layerInfo);
      break;
    case LayerInfo.LAYER_COLLECTION: //collection
	    layer = new CollectionLayer(mapView, layerInfo);
      break;
    case LayerInfo.LAYER_OPENMAP: //open map
      // The open-map type requires the description to be an OpenMapLayerInfo, otherwise this cast
      // throws.
      layer = createOpenMapLayer(mapView, (OpenMapLayerInfo)layerInfo);
      break;
    }//end switch...

    return layer;
  }//end createLayer...

  /** method:  createOpenMapLayer
   *
   */
  private static MapLayer createOpenMapLayer(MapView mapView, OpenMapLayerInfo layerInfo){
    MapLayer layer = null;

    String className = layerInfo.getDataset();
    Class cls = null;
    // The class name is resolved inside this package; the class needs a no-argument constructor
    // and must be an OpenMap.
    String fullname = "calnovan.view."+className;
    
    try {
      cls = Class.forName(fullname);
      OpenMap model = (OpenMap) cls.newInstance();
      
      // Only the application side carries the x/y offsets; the base side is built with zero
      // offsets.
      GeoParam appParam = new GeoParam(layerInfo.getAppEllipsoid(), layerInfo.getAppBase(), layerInfo.getOffsetX(), layerInfo.getOffsetY());
      GeoParam baseParam = new GeoParam(layerInfo.getBaseEllipsoid(), layerInfo.getBaseBase(),0,0);
      model.initParam(baseParam, appParam);
      
      model.setBaseMapVersion(layerInfo.getBaseMapVersion());
      
      // WmtsMap models are skipped here even when they are also TmsMap instances.
      if(!(model instanceof WmtsMap) && model instanceof TmsMap){
        TmsMap tmsModel = (TmsMap) model;
        
        // The base URL field holds a semicolon-separated list.
        tmsModel.setBaseURL(splitNoExistEmpty(layerInfo.getBaseURL()));
        
        tmsModel.setMapSize(layerInfo.getMinx(), layerInfo.getMiny(), 
            layerInfo.getMaxx(), layerInfo.getMaxy(), 
            layerInfo.getTileSize());
        tmsModel.setZoomScale(layerInfo.getMaxScale(), layerInfo.getScaleLevel());
        tmsModel.setFormat(layerInfo.getFormat());
      }
      
      layer = new OpenMapLayer(mapView, layerInfo, model);
    }
    catch(Exception ex){
      Debug.debug(IOUtil.getStackTrace(ex));
    }//end try

    return layer;
  }//end createOpenMapLayer...
  
  /**
   * Splits on semicolons and drops empty parts, so "a;;b;" gives ["a","b"]. A null string throws
   * here, and createOpenMapLayer's catch turns that into a null layer.
   */
  private static String[] splitNoExistEmpty(String str){
    ArrayList<String> rets = new ArrayList<String>();
    String[] all = str.split(";");
    for(String each : all){
      if(StrUtil.isEmpty(each)) continue;
      
      rets.add(each);
    }
    
    return rets.toArray(new String[rets.size()]);
  }//end splitNoExistEmpty...
}//end class.
