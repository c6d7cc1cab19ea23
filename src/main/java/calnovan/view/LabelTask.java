/*
 * Drains the layer's deferred queue on its own thread, turning each DrawItem into a label; it
 * polls without blocking and sleeps 1 ms when the queue is empty. Afterwards it finishes its
 * ExecGroup and notifies waiters; resetService registers with the group again.
 */
package calnovan.view;

import calnovan.utils.Debug;

final class LabelTask implements ExecGroupService, Runnable {
	private ExecGroup execGroup;
	private FeatureLayer layer;

	public LabelTask(FeatureLayer layer, ExecGroup execGroup) {
		this.layer = layer;
		this.execGroup = execGroup;
	}

	@Override
	public final void resetService() {
		execGroup.regist();
	}

	@Override
	public final void run() {
		do {
			if (layer.interrupted) {
				layer.deferredQueue.clear();
				Debug.debug(layer.layerInfo.getLayerName()
						+ "User Interrupted.... LabbelMaker");
				break;
			}

			DrawItem diItem = (DrawItem) layer.deferredQueue.removeNoWait();
			// Stops only once rendering has stopped and the queue is empty, so items queued
			// earlier are still drained.
			if (layer.renderStopped && diItem == null)
				break;
			if (diItem != null) {
				layer.addLabel(diItem.graphics, diItem.geometry, diItem.style);
			} else {
				try {
					Thread.sleep(1);
				} catch (InterruptedException interruptedException) {
				}
			}
		} while (true);
		execGroup.finish();
		try {
			synchronized (this) {
				notifyAll();
			}
		} catch (final Exception e) {
		}
	}
}
