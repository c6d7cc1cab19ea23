/*
 * Timer callback started after a pan. It polls every 25 ms until the tile pool has no active
 * threads or 3000 ms have passed, then calls reloadTiles, which stops this timer when it proceeds
 * past its checks.
 */
package calnovan.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TileReloadListener implements ActionListener {
    private OpenMapTileManager manager;
    private final long startTime;

    TileReloadListener(OpenMapTileManager mgr, long st) {
        this.manager = mgr;
        this.startTime = st;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        manager.refreshTimer.setDelay(25);
        if ((manager.executor.getActiveCount() != 0) && (System.currentTimeMillis() - startTime < 3000L)) return;

        manager.reloadTiles();
    }
}
