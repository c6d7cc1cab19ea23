/*
 * Carries one layer menu action: the layer's settings, the chosen menu item and a key value
 * string, all fixed at construction and only readable afterwards.
 */
package calnovan.view;

public class LayerMenuEvent {
	private LayerInfo layerInfo = null;
	private MenuItem menuItem = null;
	private String keyValue = null;
	public LayerMenuEvent(LayerInfo layerInfo,MenuItem menuItem,String keyValue){
		this.layerInfo = layerInfo;
		this.menuItem = menuItem;
		this.keyValue = keyValue;
	}
	public LayerInfo getLayerInfo(){
		return this.layerInfo;
	}
	public MenuItem getMenuItem(){
		return this.menuItem;
	}
	public String getKeyValue(){
		return this.keyValue;
	}
}
