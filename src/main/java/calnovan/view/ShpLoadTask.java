/*
 * Loads features of a local shapefile store into the layer's geoList. The constructor opens the
 * store and only logs a failure, and setExtent must be called before run. run clears geoList and
 * queries the store with the extent mapped back through geoTrans when one is set. It adds each
 * geometry whose envelope intersects the extent and wakes the renderer every WAKEUP_CNT records.
 * It ends by calling finish, loadComplete and taskComplete.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.geom.shp.ShpDataStore;
import calnovan.io.XColumn;
import calnovan.utils.Debug;
import calnovan.utils.IOUtil;

import java.io.IOException;
import java.util.ArrayList;

final class ShpLoadTask implements FeatureTask {

	private ShpDataStore dataStore;
	private Envelope extent;
	private FeatureLayer layer;

	public ShpLoadTask(FeatureLayer layer) {
		this.layer = layer;
		this.extent = null;
		dataStore = new ShpDataStore();
		try {
			dataStore.open(layer.layerInfo.getDataset());
		} catch (Exception e) {
			Debug.debug(layer.layerInfo.getLayerName() + " >> "
					+ IOUtil.getStackTrace(e));
		}
	}

	@Override
	public final void release() {
		if (dataStore != null)
			dataStore.close();
	}

	@Override
	public final void setExtent(Envelope ext) {
		this.extent = ext.clone();
	}

	/** 
	 * requested geometries are not used by this task.*/
	@Override
	public final void setGeometries(XGeometry[] objs) {
	}

	@Override
	public final synchronized void wakeUp() {
		try {
			notifyAll();
		} catch (final Exception e) {
		}
	}

	@Override
	public final void run() {
		long timeDiff = System.currentTimeMillis();
		ScaleCtrl scaleCtrl = layer.mapView.getScaleCtrl();
		try {
			ArrayList<XColumn> columns = dataStore.getXColumns();
			// Built once per layer: the store's columns followed by four extra ones, so the store
			// columns keep their positions.
			if (layer.layerInfo.getExtentColumns() == null) {
				ArrayList<XColumn> cols = new ArrayList<XColumn>(columns);

				cols.add(new XColumn("_gid", 24));

				cols.add(new XColumn("_annox", 26));
				cols.add(new XColumn("_annoy", 26));

				cols.add(new XColumn("_geometry", 15));
				layer.layerInfo
				.setExtentColumns(cols.toArray(new XColumn[cols.size()]));
			}
			int step = 0;
			// Held geometries are ignored, because setGeometries does nothing, so every run
			// rebuilds the list from the store.
			layer.geoList.clear();
			// The store is queried with the reverse-transformed extent, while the filter below
			// compares envelopes of geometries read through geoTrans against the untransformed
			// extent.
			Envelope retrievedEnv = layer.geoTrans != null ? layer.geoTrans
					.reverseTrans(extent) : extent;
					dataStore.execute(retrievedEnv);

					while (dataStore.next()) {
						XGeometry feat = dataStore.getGeometry(layer.geoTrans);
						if (feat != null) {
							feat.setScaleCtrl(scaleCtrl);
							Long gid = (Long) feat.get(layer.gidColumn);
							feat.setFID(gid);

							Envelope env = feat.getEnvelope();
							if (extent.intersect(env))
								layer.geoList.add(feat);
							// Counts every non-null record read, including ones outside the
							// extent, so wake-ups follow read progress rather than additions.
							step++;

							if (layer.interrupted)
								throw new IOException(
										"User Interrupted.... prepare()");

							if (step % FeatureLayer.WAKEUP_CNT == 0) {
								layer.wakeupRenderLock();
								Thread.yield();
							}
						}
					}
		} catch (IOException ie) {
			Debug.debug(layer.layerInfo.getLayerName() + " >> " + ie);
		} catch (Exception e) {
			Debug.debug(layer.layerInfo.getLayerName() + " >> "
					+ IOUtil.getStackTrace(e));
			StringBuilder sbMsg = new StringBuilder(256);
			sbMsg.append(layer.layerInfo.getLayerName()).append(" >> ");
			sbMsg.append(IOUtil.getStackTrace(e));
			layer.mapView.fireMapEvent(new MapEvent(this, sbMsg.toString(),
					"ErrorMessage"));
		} finally {
			layer.finish();
			layer.loadComplete();
			timeDiff = System.currentTimeMillis() - timeDiff;
			Debug.debug(layer.layerInfo.getLayerName() + "Store SHP: "
					+ dataStore.getShpRecords() + " IDX: "
					+ dataStore.getIndexCounts() + " LOAD Elapse: " + timeDiff
					+ "(ms) COUNT: " + layer.geoList.size());
			layer.taskComplete();
		}
	}
}
