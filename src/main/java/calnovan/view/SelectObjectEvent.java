package calnovan.view;

/**
 * The feature a tool selected or checked: its layer, key column and key value.
 */
public class SelectObjectEvent {

	private String layerName = null;
	private String keyColumn = null;
	private String keyValue = null;

	public SelectObjectEvent(String layerName, String keyColumn, String keyValue) {
		this.layerName = layerName;
		this.keyColumn = keyColumn;
		this.keyValue = keyValue;
	}

	public String getLayerName() {
		return layerName;
	}

	public String getKeyColumn() {
		return keyColumn;
	}

	public String getKeyValue() {
		return keyValue;
	}
}
