/*
 * Runs submitted tasks one at a time, in submission order, on a backing executor. It queues a
 * wrapper for each task and starts the next wrapper only when the previous one finishes, so tasks
 * never overlap, even on a pooled executor.
 */
package welrenex;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its tasks one at a time, in the order given, on a backing executor.
 */
public class SerialExecutor implements Executor {

    private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    private final Executor backing;
    /**
     * The wrapper currently handed to the backing executor; null means idle, so the next execute
     * must start the chain itself.
     */
    private Runnable active;

    public SerialExecutor(Executor backing) {
        this.backing = backing;
    }

    @Override
    public synchronized void execute(final Runnable task) {
        tasks.add(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Runs in finally so that a task which throws still lets the queue move on.
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            backing.execute(active);
        }
    }
}
