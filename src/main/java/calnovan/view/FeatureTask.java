/*
 * Runnable loader contract: set an extent and held geometries, run it, then wake or release it.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.geom.XGeometry;

interface FeatureTask extends Runnable {

	void setExtent(Envelope env);

	void wakeUp();

	void setGeometries(XGeometry[] objs);

	void release();

}
