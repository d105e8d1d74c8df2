/*
 * Runs queued operations one at a time on a dedicated worker thread. The worker takes an
 * operation, gives it the shared semaphore, runs it, then blocks on the semaphore until the
 * operation releases it, which happens at onStop or immediately if the operation was no longer
 * waiting. add and addFirst feed the deque from any thread, cancel acts on operations still
 * queued, and onDestroy stops the loop.
 */
package com.selrozo.movescount.util.workqueue;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;

public class WorkQueueImpl extends WorkQueueImplBase {
    private BlockingDeque<QueueOperation> queue = new LinkedBlockingDeque<>();
    /**
     * Zero permits means acquire blocks until the current operation calls releaseQueue; each
     * operation releases at most once because releaseQueue clears its reference.
     */
    private Semaphore semaphore = new Semaphore(0);
    private volatile boolean stopRequested = false;
    private final Thread workerThread;

    private static final String TAG = WorkQueueImpl.class.getSimpleName();

    public WorkQueueImpl() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopRequested) {
                    try {
                        // take blocks while the deque is empty; an interrupt from onDestroy ends
                        // the wait and the loop checks stopRequested again.
                        QueueOperation op = queue.take();

                        // The semaphore must be set before running, or the operation would have
                        // nothing to release and the worker would block forever.
                        op.setQueueBlockingSemaphore(semaphore);

                        runOperation(op);
                        // For async operations this waits past runOperation until their completion
                        // callback, which keeps execution strictly serial.
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        String tag = TAG;
                    }
                }
            }
        });
        workerThread = t;
        t.start();
    }

    public void add(QueueOperation queueOperation) {
        if (stopRequested) {
            throw new IllegalStateException("Can not add operations, queue already destroyed");
        }
        queue.add(queueOperation);
    }

    @Override
    public void addFirst(QueueOperation queueOperation) {
        if (stopRequested) {
            throw new IllegalStateException("Can not add operations, queue already destroyed");
        }
        // Puts the operation at the head, so it runs after the current operation finishes but
        // before everything else queued.
        queue.addFirst(queueOperation);
    }

    @Override
    public void cancel(Object tag) {
        if (tag != null) {
            // Only operations still in the deque are seen; the one already taken by the worker is
            // not cancelled here. A cancelled waiting operation is rejected at once, and when
            // later taken its run() only releases the semaphore.
            for (QueueOperation op : queue) {
                if (tag.equals(op.getTag())) {
                    op.cancel();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Semaphore has to be released, if the operation is running in the loop above
        stopRequested = true;
        // The release unblocks a worker waiting in acquire; the interrupt below covers a worker
        // blocked in take.
        semaphore.release();
        workerThread.interrupt();
    }

    protected void runOperation(QueueOperation op) {
        // Runs inline on the worker thread; subclasses override this to run the operation
        // elsewhere, such as on another thread.
        op.run();
    }
}
