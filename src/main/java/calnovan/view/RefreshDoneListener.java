/*
 * Timer callback started by reloadTiles. It repaints on every tick, with ticks 25 ms apart after
 * the first. Once the tile pool has no active threads or 3000 ms have passed, it drops the
 * snapshot, repaints, and stops and clears the manager's timer.
 */
package calnovan.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshDoneListener implements ActionListener {
    private OpenMapTileManager manager;
    private final long startTime;

    RefreshDoneListener(OpenMapTileManager mgr, long st) {
        this.manager = mgr;
        this.startTime = st;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        manager.mapView.repaint();

        manager.refreshTimer.setDelay(25);
        if ((manager.executor.getActiveCount() != 0) && (System.currentTimeMillis() - startTime < 3000L)) return;

        manager.snapshot = null;
        manager.snapshotExtent = null;

        manager.mapView.repaint();
        manager.refreshTimer.stop();
        manager.refreshTimer = null;
    }
}
