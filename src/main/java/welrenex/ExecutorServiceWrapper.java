package welrenex;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs tasks on the host's ExecutorService. A task refused because the host shut the service down
 * is logged and dropped.
 */
public class ExecutorServiceWrapper implements Executor {

    private static final Logger2 log = LoggerFactory.getLogger(ExecutorServiceWrapper.class);
    private final ExecutorService service;

    public ExecutorServiceWrapper(ExecutorService service) {
        this.service = service;
    }

    @Override
    public void execute(Runnable task) {
        try {
            service.execute(task);
        } catch (RejectedExecutionException e) {
            log.error("task dropped: executor shut down", e);
        }
    }
}
