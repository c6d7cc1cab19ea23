/*
 * Loads a layer's features through a Connector into the layer's geoList on a worker thread.
 * setExtent writes the bounds into the request, and setGeometries may hand over geometries already
 * held. run keeps the held geometries that fall in the new extent and passes the ids of kept ones
 * outside the old-new overlap as excepted keys, with the overlap set via setDisjoint. It then
 * executes the request and reads either an error message or features. In every case it closes the
 * connector and reader, returns the borrowed buffer and signals the layer.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.io.Connector;
import calnovan.io.DataInput;
import calnovan.io.ReqExtent;
import calnovan.io.XColumn;
import calnovan.utils.Debug;
import calnovan.utils.ExBufferManager;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;

import java.io.IOException;

final class ConnectorLoadTask implements FeatureTask {

	private ReqExtent reqInfo;
	private DataInput res;
	private Connector connector;
	private XGeometry[] objs;
	private Envelope currExt;
	/**
	 * Extent of the last run that reused held geometries; the next such run intersects it with
	 * currExt.
	 */
	private Envelope cachedExt;
	private FeatureLayer layer;

	public ConnectorLoadTask(FeatureLayer layer, ReqExtent reqInfo,
			Connector connector) {
		this.layer = layer;
		this.res = null;
		this.objs = null;
		this.currExt = null;
		this.cachedExt = null;
		this.reqInfo = reqInfo;
		this.connector = connector;
	}

	@Override
	public final void release() {
		IOUtil.close(connector, res);
		objs = null;
	}

	@Override
	public final void setExtent(Envelope ext) {
		this.currExt = ext.clone();
		// The request gets the same bounds as currExt, so the query and the local reuse test cover
		// one area.
		reqInfo.setBound(ext.minx, ext.miny, ext.maxx, ext.maxy);
	}

	@Override
	public final void setGeometries(XGeometry[] objs) {
		this.objs = objs;
	}

	@Override
	public final synchronized void wakeUp() {
		// The connector is closed before waiters are notified; notifyAll needs this object's
		// monitor, which the synchronized method holds.
		if (connector != null)
			connector.close();
		try {
			notifyAll();
		} catch (final Exception e) {
		}
	}

	/**
	 * Appends the first string field of each remaining record after the layer name and fires the
	 * text as an ErrorMessage event; an interrupt throws instead, and run only logs that.
	 */
	private void readErrorMessage(DataInput res) throws IOException {
		StringBuilder sbMsg = new StringBuilder(128);
		sbMsg.append(layer.layerInfo.getLayerName()).append(" >> ");
		do {
			if (!res.readMore())
				break;
			sbMsg.append(res.getString(1));
			if (layer.interrupted)
				throw new IOException("User Interrupted.... error(DataInput res)");
		} while (true);
		layer.mapView
		.fireMapEvent(new MapEvent(this, sbMsg.toString(), "ErrorMessage"));
	}


	private void loadFeatures(DataInput res) throws IOException {
		int step = 0;
		ScaleCtrl scaleCtrl = layer.mapView.getScaleCtrl();
		XColumn[] extentColumns = layer.layerInfo.getExtentColumns();

		while (res.readMore()) {
			if (layer.interrupted)
				throw new IOException(
						"User Interrupted.... load(DataInput res)");

			XGeometry fObj = FeatureLayer.readGeometry(extentColumns,res);
			if (fObj != null) {

				Long gid = (Long) fObj.get(layer.gidColumn);
				fObj.setFID(gid);

				// Duplication avoid.
				if (!layer.geoList.contains(gid)) {
					fObj.setScaleCtrl(scaleCtrl);
					layer.geoList.add(fObj);
					step++;
				}

				// trigger to refresh screen.
				if (step % FeatureLayer.WAKEUP_CNT == 0) {
					layer.wakeupRenderLock();
					Thread.yield();
				}
			}
		}

	}

	@Override
	public final void run() {

		// res is set back to null in finally, so each run reads through a fresh DataInput.
		if (res == null) {
			res = new DataInput();
		}

		long timeDiff = System.currentTimeMillis();
		ExBufferManager manager = ExBufferManager.getManager();
		ExByteBuffer buffer = manager.getByteBuffer();
		try {
			if (objs != null && layer.layerInfo.isCachable()) {
				// None held (the layer was hidden or out of scale): nothing of the old extent is
				// cached.
				Envelope middleExt = objs.length == 0 ? null : Envelope.intersection(cachedExt, currExt);
				StringBuilder sbCached = new StringBuilder(512);

				// With no held geometries middleExt is null, but the loop body never runs, so it
				// is not dereferenced.
				for (int i = 0; i < objs.length; i++) {
					if (layer.interrupted)
						throw new IOException("User Interrupted.... prepare()");

					Envelope extent = objs[i].getEnvelope();
					// Geometries inside the overlap are kept as they are; ones only inside the new
					// extent are kept and their ids listed, comma-separated; the rest are dropped.
					if (middleExt.contains(extent)) {
						layer.geoList.add(objs[i]);
					} else if (currExt.contains(extent)) {
						layer.geoList.add(objs[i]);
						if (sbCached.length() > 0) {
							sbCached.append(",");
						}
						Object fid = objs[i].get(layer.gidColumn);
						sbCached.append(fid);
					}
				}

				reqInfo.setExceptedKey(sbCached.toString());
				reqInfo.setDisjoint(middleExt);
				cachedExt = currExt.clone();
			}

			connector.open();
			connector.execute(reqInfo, res, buffer);
			res.readHeader();
			// an error status carries an error message instead of features
			if (res.getStatus() == DataInput.STATUS_ERROR) {
				readErrorMessage(res);
			} else {
				loadFeatures(res);
			}
		} catch (IOException ie) {
			Debug.debug(layer.layerInfo.getLayerName() + " >> " + ie);
		} catch (Exception e) {
			StringBuilder sbMsg = new StringBuilder(256);
			sbMsg.append(layer.layerInfo.getLayerName()).append(" >> ");
			sbMsg.append(IOUtil.getStackTrace(e));
			layer.mapView.fireMapEvent(new MapEvent(this, sbMsg.toString(),
					"ErrorMessage"));
		} finally {
			IOUtil.close(connector, res);
			res = null;
			layer.finish();
			manager.putByteBuffer(buffer);
			layer.loadComplete();
			timeDiff = System.currentTimeMillis() - timeDiff;
			Debug.debug(layer.layerInfo.getLayerName() + " LOAD Elapse: "
					+ timeDiff + "(ms) COUNT: " + layer.geoList.size());
			layer.taskComplete();
		}
	}

}
