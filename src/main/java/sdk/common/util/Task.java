package sdk.common.util;

/**
 * A named piece of work: start() runs vrun() on a new thread of that name; TaskExecutor runs it
 * on its worker.
 */
public abstract class Task {
    private final String taskName;

    public Task(String name) {
        taskName = name;
    }

    public abstract void vrun();

    public void start() {
        new Thread(this::vrun, taskName).start();
    }
}
