/*
 * When the timer fires, applies the pending wheel zoom, then stops and clears the timer so the
 * next wheel event starts a fresh one.
 */
package calnovan.view.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZoomTimerListener implements ActionListener {
	private MapInteractionListener handler;

	ZoomTimerListener(MapInteractionListener handler) {
		this.handler = handler;
	}

	public final void actionPerformed(ActionEvent e) {
		// 执行放大/缩小
		handler.applyZoom();
		// 停止定时器
		handler.zoomTimer.stop();
		handler.zoomTimer = null;
	}
}
