/*
 * Shows an OpenMap provider's tiles as a layer, fetching and drawing them with MapTileTask jobs on
 * a thread pool. load asks the provider to reset for the current view, builds a grid of tasks in
 * stage 10 and waits up to 3 seconds. renderLayer then stops those tasks and submits the same ones
 * again in stage 20 with visible set, while printLayer draws them on the calling thread.
 * interrupt, and the start of each load or render, cancel tasks by setting stage -1. currentTiles
 * and the volatile flags are shared between callers and the pool.
 */
package calnovan.view;

import calnovan.geom.Envelope;
import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;
import calnovan.utils.Debug;
import calnovan.utils.LiteList;

import java.awt.Graphics2D;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OpenMapLayer extends MapLayer {
	OpenMap openMap = null;
	private ThreadPoolExecutor executor = null ;
	private MapTileTask[][] currentTiles = null ;
	
	boolean needsReprojection = false;
	
	/** 레이어 로딩이 완료되었는지 여부 */
	private volatile boolean loadComplete = false;

	/** 로딩있는 쓰레드가 중지되었는지 여부  */
	private volatile boolean interrupted = false;	
	
	public OpenMapLayer(MapView view, LayerInfo info) {
		super(view, info);
		initLayer() ;
	}
	
	public OpenMapLayer(MapView view, LayerInfo info, OpenMap map) {
		super(view, info);
		openMap = map ;
		initLayer() ;
	}	
	
	
   @Override
   protected void initLayer() {
		// Ten core and fifteen maximum threads, with idle extra threads ending after 5 seconds. At
		// most 64 tasks wait in the queue, and further ones go to QueueWaitRejectHandler.
		this.executor = new ThreadPoolExecutor(10, 15, 5, TimeUnit.SECONDS,
	               new ArrayBlockingQueue<Runnable>(64),
	               new QueueWaitRejectHandler());
      
	   // The three-argument constructor sets openMap before this runs; the two-argument one leaves
	   // it null, and such a layer draws nothing. Any difference in base or ellipsoid marks the
	   // layer for reprojection.
	   if ( openMap != null && (!openMap.baseBase.equals(openMap.appBase) || !openMap.baseEllipsoid.equals(openMap.appEllipsoid))) {
		   needsReprojection = true;
	   }
   }
   
   @Override
   public void destroy() {
   	// Clears waiting tasks and interrupts running ones; exceptions from the pool are ignored so
   	// that super.destroy is still reached.
   	if(executor == null) return;
   	try {
   		executor.getQueue().clear();
   		executor.setCorePoolSize(0);
   		executor.setKeepAliveTime(100, TimeUnit.MILLISECONDS);
   		executor.shutdownNow();
   	}catch(Exception e) {}
   	
   	super.destroy();
   }

   public OpenMap getOpenMapProvider() {
	   return openMap ;
   }
   
   
	@Override
	public void resetRenderOption() {
		if ( openMap == null ) {
			drawLayer = false;		
			return;
		}

		// Draws only when a provider exists, the layer is visible and the scale factor lies within
		// its min and max, both inclusive.
		int mapServiceScale = mapView.getScaleCtrl().getMapScaleFactor();
		
		if (layerInfo.isLayerVisible() &&
				mapServiceScale >= layerInfo.getLayerMinScale() &&
				mapServiceScale <= layerInfo.getLayerMaxScale()) {
			drawLayer = true;
		} else {
			drawLayer = false;
		}		
	}	
	
	
      @Override
      public boolean printLayer(Graphics2D g) {
         resetRenderOption() ;

		if ( !drawLayer ) {
			return false ;
		}
         
      	// currentTiles is indexed [column][row]; tiles are drawn row by row, and the result is
      	// always false.
      	if (currentTiles != null) {
      		int ylen = currentTiles[0].length;
      		int xlen = currentTiles.length;
      		for (int iy = 0; iy < ylen ; iy++) {
      			for (int ix = 0; ix < xlen ; ix++) {
      				if (currentTiles[ix][iy] != null ) {      					
	         			currentTiles[ix][iy].draw(g);
	         		}
      			}
      		}
      	}         
         
         return false ;
      }
   
      @Override
      public boolean isLoadComplete() {
         return loadComplete;
      }	
      
      
      @Override
      public void load() {
         // Clears the flag so that a stop from a previous run does not end this load's wait.
         interrupted = false;
         if (executor != null) {
         	executor.getQueue().clear();
         }
         
				// Tasks from the last view are hidden, marked stopped and removed from the queue
				// before the grid is replaced. executor.remove does not touch a task that is
				// already running.
				if (currentTiles != null) {
					int ylen = currentTiles[0].length;
					int xlen = currentTiles.length;
					for (int iy = 0; iy < ylen ; iy++) {
						for (int ix = 0; ix < xlen ; ix++) {
							if (currentTiles[ix][iy] != null ) {
								currentTiles[ix][iy].visible = false;
								currentTiles[ix][iy].stage = -1; // 중지
								executor.remove(currentTiles[ix][iy]);
							}

						}
					}
				}

		   ScaleCtrl scaleCtrl = mapView.getScaleCtrl();
    	  int mapServiceScale = scaleCtrl.getMapScaleFactor();

    	  if (openMap != null && layerInfo.isLayerVisible() &&
                 mapServiceScale >= layerInfo.getLayerMinScale() &&
                 mapServiceScale <= layerInfo.getLayerMaxScale()) {
    		  loadComplete = false;
    		  
    		  Envelope env = scaleCtrl.getWorldExtent();
	          // reset must run before the getters below, since it sets the level, grid size and
	          // start indices they return.
	          openMap.reset(scaleCtrl.getScreenWidth(), scaleCtrl.getScreenHeight(), env);
	          
	          int mapLevel = openMap.getMapLevel() ;
	          int ylen = openMap.getRows();
	          int xlen = openMap.getCols();
	          int startXPos = openMap.getStartCol();
	          int startYPos = openMap.getStartRow();
	          
	          currentTiles = new MapTileTask[xlen][ylen];
	          for (int y = 0; y < ylen; y++) {
	        	  for(int x = 0; x < xlen; x++) {
	        		  // Columns count right from the start column, and rows count down from the
	        		  // start row, which is the view's top edge: start row 40 with 3 rows gives
	        		  // rows 40, 39 and 38.
	        		  currentTiles[x][y] = new MapTileTask(this, x + startXPos, startYPos - y, mapLevel, scaleCtrl);
	        		  currentTiles[x][y].stage = 10 ; // 로딩
	        		  executor.execute(currentTiles[x][y]);
	        	  }
	          }        
	          
	          // Polls every 10 ms until no thread is busy, interrupt is called or 3 seconds pass,
	          // whichever comes first. loadComplete is then set even if tiles are still loading.
	          long start = System.currentTimeMillis();
	          while (executor.getActiveCount() != 0) {
	             if (interrupted) break ;
	             if ((System.currentTimeMillis() - start) >= 3000) {
	                 break;
	             }
	             try {
	                Thread.sleep(10);
	             } catch (InterruptedException ex) {
	                // Restores the thread's interrupt status before leaving the wait.
	                Thread.currentThread().interrupt();
	                break;
	             }
	          }
	          loadComplete = true;
	          return ;          
    	  } else { 
			 Debug.debug(layerInfo.getLayerName() + " 스케일범위 벗어남 : " + mapServiceScale) ;
			 // Out of scale range, hidden or without openMap: nothing is loaded, but the layer is
			 // still marked complete.
			 loadComplete = true;
		 }
      }      
      
      
      @Override
      public void setScaleCtrl(ScaleCtrl scaleCtrl) {
      	// Passes the new ScaleCtrl to each existing tile's load; no new tiles are made.
      	if (currentTiles != null) {
      		int ylen = currentTiles[0].length;
      		int xlen = currentTiles.length;
      		for (int iy = 0; iy < ylen ; iy++) {
      			for (int ix = 0; ix < xlen ; ix++) {
      				if (currentTiles[ix][iy] != null ) {
	         			currentTiles[ix][iy].load(scaleCtrl);
	         		}
      			}
      		}
      	}               
      }
      
   
      @Override
      public void interrupt() {
         // loadComplete is set too, so the layer reports done once stopped.
         interrupted = true ;
         loadComplete = true ;
         
         synchronized (this) {
            try {
               // Wakes any thread waiting on this layer's monitor.
               notifyAll();
            } catch (Exception ex) {
            }
         }

         if (executor != null) {
         	executor.getQueue().clear();
        }
		 

			if (currentTiles != null) {
				int ylen = currentTiles[0].length;
				int xlen = currentTiles.length;
				for (int iy = 0; iy < ylen ; iy++) {
					for (int ix = 0; ix < xlen ; ix++) {
						if (currentTiles[ix][iy] != null ) {
							currentTiles[ix][iy].visible = false;
							currentTiles[ix][iy].stage = -1;
							executor.remove(currentTiles[ix][iy]);
						}

					}
				}
			}
         
      }
   
      @Override
      public void renderLabel(Graphics2D g, LiteList list) {
         // don't render anything
      }
   
      @Override
      public void render(Graphics2D g, XGeometry shape) {
         // don't render anything
      }
      
      
      @Override
      public boolean renderLayer(OffScreen screen) {
 
          // The previous round is stopped first, as in load, before the same tasks are submitted
          // again.
          if (executor != null) {
            	executor.getQueue().clear();
          }             
         
			 if (currentTiles != null) {
				 int ylen = currentTiles[0].length;
				 int xlen = currentTiles.length;
				 for (int iy = 0; iy < ylen; iy++) {
					 for (int ix = 0; ix < xlen; ix++) {
						 if (currentTiles[ix][iy] != null) {
							 currentTiles[ix][iy].visible = false;
							 currentTiles[ix][iy].stage = -1;
							 executor.remove(currentTiles[ix][iy]);
						 }
					 }
				 }
			 }

			 	resetRenderOption() ;

			// Nothing is submitted when the layer is not drawn or load has not built a grid.
			if (!drawLayer || currentTiles == null) {
				  return false;  
			}

      		int ylen = currentTiles[0].length;
      		int xlen = currentTiles.length;
      		for (int iy = 0; iy < ylen ; iy++) {
      			for (int ix = 0; ix < xlen ; ix++) {
      				if (currentTiles[ix][iy] != null ) {
	         			currentTiles[ix][iy].visible = true;
	         			currentTiles[ix][iy].stage = 20 ; // 렌더링
	         			executor.execute(currentTiles[ix][iy]);
	         		}
      			}
      		}
         
          // Same bounded wait as in load: up to 3 seconds in 10 ms steps, ended early by
          // interrupt. The result is always false.
          long start = System.currentTimeMillis();
          while (executor.getActiveCount() != 0) {
             if (interrupted) break ;
             if ((System.currentTimeMillis() - start) >= 3000) {
                 break;
             }
             try {
                Thread.sleep(10);
             } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
             }
          }
          
          return false;
      }
	
}
