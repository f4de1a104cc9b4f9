package app.core.common.base.util.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the background hook on a worker thread, then the result hook on the main thread. Three
 * name sets start and handle the same chain: execute/doInBackground/onPostExecute,
 * launch/doWork/onWorkDone and start/runInBackground/onResult; a subclass overrides one set.
 * Anonymous subclasses reach their enclosing class's members by simple name, so this class
 * declares nothing else that is not private.
 */
public abstract class BaseTask<P, R> {
    private final String taskName;

    public BaseTask() {
        this("BaseTask");
    }

    public BaseTask(String name) {
        taskName = name;
    }

    public R doInBackground(P param) {
        return doWork(param);
    }

    public void onPostExecute(R result) {
        onWorkDone(result);
    }

    public void execute() {
        runChain();
    }

    public R doWork(P param) {
        return runInBackground(param);
    }

    public void onWorkDone(R result) {
        onResult(result);
    }

    public void launch() {
        runChain();
    }

    public R runInBackground(P param) {
        return null;
    }

    public void onResult(R result) {
    }

    public void start() {
        runChain();
    }

    private void runChain() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final R result = doInBackground(null);
            mainHandler.post(() -> onPostExecute(result));
        }, taskName).start();
    }
}
