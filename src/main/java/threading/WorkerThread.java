package threading;

import java.util.concurrent.BlockingQueue;

import app.cluster.ClusterMessage;
import app.cluster.ClusterRequest;
import app.cluster.ClusterWorker;

/**
 * Background thread of a worker. Kind 0 serves the point clustering: it takes the worker's
 * queued messages one at a time and applies them (a ClusterRequest collects the points of new
 * tiles, a ClusterMessage updates the buckets) until it is interrupted.
 */
public final class WorkerThread extends Thread {
    public final Object worker;
    public final int kind;

    public WorkerThread(Object worker, int kind) {
        super("ClusterWorker");
        this.worker = worker;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ClusterWorker clusterWorker = (ClusterWorker) worker;
        BlockingQueue queue = (BlockingQueue) clusterWorker.queue;
        while (!isInterrupted()) {
            Object message;
            try {
                message = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            if (message instanceof ClusterRequest) {
                ClusterWorker.applyRequest(clusterWorker, (ClusterRequest) message);
            } else if (message instanceof ClusterMessage) {
                ClusterWorker.applyUpdate(clusterWorker, (ClusterMessage) message);
            }
        }
    }
}
