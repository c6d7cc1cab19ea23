/*
 * Handles a task the executor refuses by waiting until its queue has room and then enqueuing it;
 * an interrupt during that wait becomes a RuntimeException.
 */
package calnovan.view;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class QueueWaitRejectHandler implements RejectedExecutionHandler {
    @Override
    public final void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        try {
            executor.getQueue().put(task);
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while submitting task", e);
        }
    }
}
