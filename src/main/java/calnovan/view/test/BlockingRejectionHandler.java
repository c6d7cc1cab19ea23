/*
 * Called by a ThreadPoolExecutor when it rejects a task: it prints a trace line to stdout, then
 * blocks the submitting thread until the executor's queue accepts the task.
 */
package calnovan.view.test;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

//큐가 가득 차면 자리가 날 때까지 기다렸다가 넣는다.
final class BlockingRejectionHandler implements RejectedExecutionHandler {
    public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
    	System.out.println(">>>>> rejectedExecution(Runnable r, ThreadPoolExecutor executor)");
        try {
            executor.getQueue().put(r);
        } catch (InterruptedException e) {
            // An interrupt during the wait is rethrown unchecked, and the task is not queued.
            throw new RuntimeException("Interrupted while submitting task", e);
        }
    }
}
