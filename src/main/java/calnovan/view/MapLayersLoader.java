/*
 * Loads every map layer of the view in order and then redraws the off-screen image. It skips the
 * layer whose name matches the background service's visible layer, and the backMapServiceActive
 * and backMapServiceDeactive calls bracket the work.
 */
package calnovan.view;

import java.util.ArrayList;

final class MapLayersLoader implements Runnable {
    private MapView mapView;

    MapLayersLoader(MapView mapView) {
        this.mapView = mapView;
    }
    
    @Override
    public final void run() {
    	mapView.backMapServiceActive();

        final ArrayList<MapLayer> allLayers = (ArrayList<MapLayer>) mapView.mapLayers;
        for(MapLayer layer : allLayers) {
            // A cancel seen before any layer ends the run at once, skipping both drawOffScreen and
            // backMapServiceDeactive.
            if(mapView.drawCancelled) return;

            if(mapView.backMapService != null){
            	if(mapView.backMapService.getVisibleLayerName().equals(layer.getLayerInfo().getLayerName())){
            		continue;
            	}
            }

            layer.load();
        }

        mapView.drawOffScreen();
    	mapView.backMapServiceDeactive();
    }
}
