package sdk.common.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one after another on a single background worker.
 */
public class TaskExecutor {
    private static final ThreadPoolExecutor WORKER = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), r -> new Thread(r, "TaskExecutor"));

    /**
     * Drops the tasks still queued; a running one finishes.
     */
    public static void reset() {
        WORKER.getQueue().clear();
    }

    public static void execute(Task task) {
        WORKER.execute(task::vrun);
    }
}
