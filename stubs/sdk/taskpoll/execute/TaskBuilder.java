package taskpoll.execute;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Stand-in for the taskpoll library (not served): runs each job handed to execute on a
 * background thread, one run per call.
 */
public class TaskBuilder {
    private static final TaskBuilder instance = new TaskBuilder();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskBuilder getInstance() {
        return instance;
    }

    public void execute(final BaseProcessable processable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                processable.run(new ProcessParam());
            }
        });
    }
}
