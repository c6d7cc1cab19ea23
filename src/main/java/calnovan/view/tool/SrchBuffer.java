/*
 * Turns a clicked feature into a buffer search area. Every click first clears earlier search
 * shapes, before any button or layer check. A single left click on a visible, selectable layer
 * within its scale range picks the feature under the cursor. queryBufferPolygon then asks the
 * layer's server for that feature's geometry buffered by the set distance. The result is drawn as
 * an AddOnSrchBuffer and fired as a "SearchBuffer" event, or an "ErrorMessage" event is fired when
 * no polygon comes back.
 */
package calnovan.view.tool;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.TypeDef;
import calnovan.geom.XGeometry;
import calnovan.geom.XPolygon;
import calnovan.io.Connector;
import calnovan.io.DataIO;
import calnovan.io.DataInput;
import calnovan.io.ReqSelect;
import calnovan.io.XColumn;
import calnovan.utils.Debug;
import calnovan.utils.ExBufferManager;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;
import calnovan.utils.StrUtil;
import calnovan.view.AddOnSrchBuffer;
import calnovan.view.LayerInfo;
import calnovan.view.MapEvent;
import calnovan.view.MapLayer;
import calnovan.view.SrchAreaEvent;
import calnovan.view.style.Style;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * 
 * SrchBuffer로 Buffer Shape 그려주는 tool. 
 * 
 *
 */

public class SrchBuffer extends MapTool {

	private String layerName = null;
	private double bufferDistance = 0.1;
	private Style bufferStyle;

	public SrchBuffer(String layerName, double distance) {
		this(layerName, distance, null);
	}

	public SrchBuffer(String layerName, double distance, Style style) {
		this.layerName = layerName;
		this.bufferDistance = distance;
		// A distance of zero or less falls back to 0.1, and a missing style falls back to
		// Style.getSelectedStyle(null).
		if (this.bufferDistance <= 0) {
			this.bufferDistance = 0.1;
		}
		this.bufferStyle = style;
		if (this.bufferStyle == null) {
			this.bufferStyle = Style.getSelectedStyle(null);
		}
	}

	public String getName() {
		return "SrchBuffer";
	}

	public void mouseClicked(MouseEvent e) {
		mapView.removeAddOnTypes("Srch");
		mapView.redrawAddOnScreen();
		super.mouseClicked(e);

		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		if (e.getClickCount() > 1)
			return;

		int x = getCurX(), y = getCurY();

		ScaleCtrl sc = mapView.getScaleCtrl();
		mapView.clearSelectedValue();
		int scale = sc.getMapScaleFactor();
		double selX = sc.toWorldX(x);
		double selY = sc.toWorldY(y);

		MapLayer mlayer = mapView.getLayer(layerName);
		if (mlayer == null) {
			Debug.debug("MapLayer not found: "+layerName);
			return;
		}
		LayerInfo li = mlayer.getLayerInfo();

		if (!li.isLayerVisible() || !li.isLayerSelectable()) {
			Debug.debug("MapLayer is not available: "+layerName);
			return;
		}
		if ((scale < li.getLayerMinScale()) || (scale > li.getLayerMaxScale())) {
			Debug.debug("MapLayer is not available: "+layerName);
			return;
		}

		// The hit tolerance is the world width of 5 pixels around the click.
		XGeometry geo = mlayer.selected(selX, selY, sc.toWorldX(5) - sc.toWorldX(0));
		if (geo == null)
			return;

		// Only layers with a geometry column among their extent columns go on, because the server
		// query names that column.
		XColumn geomColumn = XColumn.getGeom(li.getExtentColumns());
		if (geomColumn == null) {
			Debug.debug("MapLayer is not FeatureLayer: "+layerName);
			return;
		}
		
		String keyValue = geo.get(li.getKeyColumn()).toString();
		
		// get bufferDistance polygon from server.
		XPolygon buffer = queryBufferPolygon(li, keyValue, this.bufferDistance);
		if (buffer == null) {
			mapView.fireMapEvent(new MapEvent(this, "Create Buffered Shape Error.", "ErrorMessage"));
			return;
		}
		buffer.setScaleCtrl(sc);
		
		mapView.removeAddOnShape("AddOnGeomMarker");
		AddOnSrchBuffer mo = new AddOnSrchBuffer("AddOnSrchBuffer"+System.currentTimeMillis());
		mo.set(buffer, this.bufferStyle);
		mo.setVisible(true);
		mapView.insertAddOnShape(mo);
		mapView.redrawAddOnScreen();
		MapEvent ev = new MapEvent(this, new SrchAreaEvent(buffer), "SearchBuffer");
		mapView.fireMapEvent(ev);
	}
	
	/**
	 * Builds one select on the layer's dataset whose only column is
	 * ST_AsBinary(ST_Buffer(geom,dist)), read back as a GMX geometry. It is filtered to the
	 * clicked key and, when one is set, the layer's extent clause. For example, key column ID,
	 * value 12 and distance 5.0 give the clause ID ='12' and the column
	 * ST_AsBinary(ST_Buffer(geom,5.0)).
	 */
	private static XPolygon queryBufferPolygon(LayerInfo layer, String keyValue, double bufferDist) {
		ReqSelect req = new ReqSelect(layer.getNodeName());
		XColumn geomColumn = XColumn.getGeom(layer.getExtentColumns());
		String geomName = geomColumn.getName();
		StringBuilder buf = new StringBuilder(50);
		buf.append("ST_AsBinary(");
		buf.append("ST_Buffer(").append(geomName).append(",").append(bufferDist).append(")"); 
		buf.append(")");
		XColumn col = new XColumn(buf.toString(), TypeDef.GMX_TYPE);
		req.addColumn(col);
		req.setTargetName( layer.getDataset() );
		req.setCRS( layer.getCrsName() );
		req.setUser( layer.getUserName() );
		buf.setLength(0);
		buf.append( layer.getKeyColumn());
		// 작은따옴표를 이중화하여 문자열 리터럴을 벗어나지 않게 한다.
		buf.append(" ='").append(keyValue.replace("'", "''")).append("'");

		String extcls = layer.getExtentClause();
		if ( StrUtil.isEmpty( extcls ) ) {
			req.setClause(buf.toString());
		} else {
			// The extent clause is joined with "and", so it narrows the key match.
			req.setClause(buf.toString() + " and " + extcls);
		}
		DataInput res = new DataInput();
		Connector conn = layer.getConnector();
		ExBufferManager bm = ExBufferManager.getManager();
		ExByteBuffer evtbuf = bm.getByteBuffer();
		
		XPolygon poly = null;
		try {
			//send to server
			conn.open();
			conn.execute(req, res, evtbuf);

			res.readHeader();
			// Any status other than STATUS_OK yields null.
			if (res.getStatus() != DataIO.STATUS_OK) {
				return poly;
			}
			XGeometry geom;
			// The first row with a non-null geometry is taken as the buffer polygon, and the loop
			// stops there.
			while (res.readMore()) {
				//geometry
				geom = res.getGeomFromGMX( 1 );
				if (geom == null) continue;

				poly = (XPolygon) geom;
				break;
			}
		} catch (Exception ex) {
			// Any failure is logged with the layer name and stack trace and yields null, which the
			// caller turns into an ErrorMessage event.
			poly = null;
			StringBuilder err = new StringBuilder(400);
			err.append(layer.getLayerName()).append(" >> ");
			err.append( IOUtil.getStackTrace(ex) );
			Debug.debug(err.toString());
		} finally {
			// This runs on every path, including the early status return, so the pooled byte
			// buffer goes back to the manager and the connection, input and request are closed.
			bm.putByteBuffer(evtbuf);
			IOUtil.close(conn, res, req);
		}
		return poly;
	}

}
