/*
 * Swing timer callback started by resetTiles that runs the tile fade. Each tick first waits until
 * the manager's tile pool has no active threads or 3000 ms have passed. It then raises
 * fadeProgress in steps of 0.25. Past 1.0 it drops the snapshot, resets the tool's temporary
 * extent, and stops and clears the shared timer.
 */
package calnovan.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FadeAnimationListener implements ActionListener {
    private OpenMapTileManager manager;
    private final long startTime;

    FadeAnimationListener(OpenMapTileManager mgr, long st) {
        this.manager = mgr;
        this.startTime = st;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // After the 1 ms initial delay, every later tick comes 25 ms apart.
        manager.refreshTimer.setDelay(25);
        if ((manager.executor.getActiveCount() != 0) && (System.currentTimeMillis() - startTime < 3000L)) return;

        manager.mapView.repaint();
        // Starting from 0.0, ticks reach 0.25, 0.5, 0.75 and 1.0 and return each time; the fifth
        // tick gives 1.25 and ends the fade.
        manager.fadeProgress += 0.25F;
        if (manager.fadeProgress <= 1.0F) return;

        manager.fadeProgress = 1.0F;
        manager.snapshot = null;
        manager.snapshotExtent = null;

        if (manager.mapView.mapTool != null) {
            manager.mapView.mapTool.resetTmpExtent();
        }

        manager.mapView.repaint();
        manager.refreshTimer.stop();
        manager.refreshTimer = null;
    }
}
