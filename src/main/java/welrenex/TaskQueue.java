package welrenex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Holds tasks until release(), then hands them to the executor in the order added; tasks added
 * after the release go to the executor at once. Safe to use from several threads.
 */
public class TaskQueue {

    private final Executor executor;
    private final List<Runnable> held = new ArrayList<Runnable>();
    private boolean released;

    public TaskQueue(Executor executor) {
        this.executor = executor;
    }

    public synchronized void add(Runnable task) {
        if (released) {
            executor.execute(task);
        } else {
            held.add(task);
        }
    }

    /** A second release does nothing. */
    public synchronized void release() {
        if (released) {
            return;
        }
        released = true;
        for (Runnable task : held) {
            executor.execute(task);
        }
        held.clear();
    }

    public synchronized boolean isReleased() {
        return released;
    }
}
