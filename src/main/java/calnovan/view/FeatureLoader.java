/*
 * Fetches features for the current view from an HTTP service and fills the owning layer's geometry
 * list. setExtent must run before run(), because the query it builds is appended to baseUrl. run()
 * reads the response with ReadNet and turns each row into an XGeometry through readRow. Each
 * geometry gets its attributes, the view's ScaleCtrl and an FID, and goes into layer.geoList, with
 * the renderer woken after every row. release and setGeometries do nothing.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.io.ReadNet;
import calnovan.io.WKB2GEOM;
import calnovan.io.XColumn;
import calnovan.io.geotrans.GeoTrans;
import calnovan.utils.Debug;
import calnovan.utils.ExByteBuffer;
import calnovan.utils.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.util.HashMap;

/*
 * 실시간 데이터를 특정 도형 영역에서부터 로딩 처리한다.
 */
final class FeatureLoader implements FeatureTask {

    /**
     * Query-string suffix built by setExtent; run() appends it to baseUrl unchanged.
     */
    private String query;
    private String baseUrl;
    private FeatureLayer layer;

    public FeatureLoader(FeatureLayer layer, String baseUrl) {
        this.layer = layer; this.query = null; this.baseUrl = baseUrl;
    }
    
    @Override
    public final void release() {

    }
    
    @Override
    public final void setExtent(Envelope extent) {
        // The bounds are reverse-transformed through the layer's GeoTrans, while readRow passes
        // the same GeoTrans to WKB2GEOM.convert for the returned geometry.
        GeoTrans trans = layer.geoTrans;

        if(trans != null) {
            extent = trans.reverseTrans(extent);
        }

        // The suffix starts with '&', so it extends parameters already in baseUrl; bounds 10.5,
        // 20.0, 30.5, 40.0 give &MINX=10.5&MINY=20.0&MAXX=30.5&MAXY=40.0.
        StringBuilder builder = new StringBuilder();
        builder.append("&MINX=").append(extent.minx);
        builder.append("&MINY=").append(extent.miny);
        builder.append("&MAXX=").append(extent.maxx);
        builder.append("&MAXY=").append(extent.maxy);

        query = builder.toString();
    }

    @Override
    public final void setGeometries(XGeometry[] geos) {
    }

    @Override
    public final synchronized void wakeUp() {
        // notifyAll needs this object's monitor, so the method is synchronized; without the lock
        // it would throw IllegalMonitorStateException.
        try { notifyAll(); } catch (Exception ex) { }
    }
    
    /**
     * Loads one batch with a POST that has no body and replaces layer.geoList with the decoded
     * rows. The finally block always finishes the list, signals completion and completes the
     * task, even after a non-200 return or a failure.
     */
    @Override
    public final void run() {
        long start = System.currentTimeMillis();
        ScaleCtrl sc = layer.mapView.getScaleCtrl();

        HttpURLConnection conn = null;
        InputStream in = null;
        ReadNet reader = null;

        try {
            StringBuilder builder = new StringBuilder(String.valueOf(baseUrl));
            builder.append(query);

            URL url = new URL(builder.toString());
            conn = (HttpURLConnection) url.openConnection();

            // The request is a POST with output enabled, but nothing is written; every parameter
            // travels in the URL.
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.connect();

            int code = conn.getResponseCode();
            // A non-200 status returns before geoList is cleared, so the previous features stay;
            // the finally block still runs.
            if(code != HttpURLConnection.HTTP_OK) return;

            in = conn.getInputStream();

            reader = new ReadNet(Channels.newChannel(in));
            reader.execute();

            XColumn[] columns = reader.getColumns();
            // Column metadata is stored on the layer info only the first time; later loads keep
            // the first response's columns.
            if(layer.layerInfo.getExtentColumns() == null) {
                layer.layerInfo.setExtentColumns(columns);
            }

            layer.geoList.clear();
            XGeometry xGeo = null;
            // One direct buffer of 1024 * 1024 bytes is allocated per run and reused by readRow
            // for every row's WKB.
            ExByteBuffer geoBuffer = ExByteBuffer.allocateDirect(1024 * 1024);

            while(reader.next()) {
                xGeo = readRow(columns, reader, geoBuffer, layer.geoTrans);
                if(xGeo == null) continue;

                xGeo.setScaleCtrl(sc);
                // The FID comes from the layer's gid column and must be a Long (type 24 in
                // readRow); any other value fails the cast and lands in the generic catch.
                xGeo.setFID((Long)xGeo.get(layer.gidColumn));

                // Cancellation is checked after each row is decoded; the IOException reaches the
                // first catch, so it is only logged and no error event is fired.
                if(layer.interrupted) {
                    throw new IOException("User Interrupted.... prepare()");
                }

                layer.geoList.add(xGeo);
                // Waking the render lock after every added row lets drawing proceed while the rest
                // of the response is still being read.
                layer.wakeupRenderLock();
                Thread.yield();
            }
        } catch (IOException ex1) {
            Debug.debug(layer.layerInfo.getLayerName() + " >> " + ex1);
        } catch (Exception ex2) {
            // Failures other than IOException are logged and also sent to the view as an
            // ErrorMessage MapEvent carrying the layer name and stack trace.
            Debug.debug(layer.layerInfo.getLayerName() + " >> " + IOUtil.getStackTrace(ex2));

            StringBuilder builder = new StringBuilder(256);
            builder.append(layer.layerInfo.getLayerName());
            builder.append(" >> ");
            builder.append(IOUtil.getStackTrace(ex2));
            layer.mapView.fireMapEvent(new MapEvent(this, builder.toString(), "ErrorMessage"));
        } finally {
            // The stream resources are released first, then the layer is finished and told that
            // loading is complete; taskComplete is called last, after the elapsed time and row
            // count are logged.
            if(reader != null) reader.close();
            if(conn != null) conn.disconnect();
            layer.finish();
            layer.loadComplete();

            long end = System.currentTimeMillis();
            Debug.debug(layer.layerInfo.getLayerName() + " LOAD Elapse: " + (end - start) + "(ms)" + " COUNT: " + layer.geoList.size());
            layer.taskComplete();

        }
    }

    private static XGeometry readRow(XColumn[] columns, ReadNet readNet, ExByteBuffer buffer, GeoTrans geoTrans) {
        XColumn column = null;
        XGeometry xGeo = null;
        // The map is sized to the column count, which includes the geometry column.
        HashMap<String,Object> properties = new HashMap<String,Object>(columns.length);

        // ReadNet getters take index + 1, so column 0 is read as field 1.
        for(int index = 0; index < columns.length; index++) {
            column = columns[index];

            switch(column.getType()) {
                // Type 13 is geometry: its WKB is copied into the shared buffer, flipped for
                // reading and converted; a second type 13 column would overwrite xGeo.
                case 13 :
                    buffer.clear();
                    buffer.put(readNet.getWKB(index + 1));
                    buffer.flip();
                    xGeo = WKB2GEOM.convert(buffer, geoTrans);
                    break;
                // Types 23 to 27 become Integer, Long, Float, Double and String attributes keyed
                // by column name; any other type is skipped.
                case 23 :
                    properties.put(column.getName(), readNet.getInt(index + 1));
                    break;
                case 24 :
                    properties.put(column.getName(), readNet.getLong(index + 1));
                    break;
                case 25 :
                    properties.put(column.getName(), readNet.getFloat(index + 1));
                    break;
                case 26 :
                    properties.put(column.getName(), readNet.getDouble(index + 1));
                    break;
                case 27 :
                    properties.put(column.getName(), readNet.getString(index + 1));
                    break;
            }
        }

        // A row without a type 13 column returns null, and run() skips it.
        if(xGeo != null) xGeo.setProperties(properties);

        return xGeo;
    }

}
